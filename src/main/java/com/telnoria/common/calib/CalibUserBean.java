/*
 * Holds a user's place in a batch: the batch key and index, completed and used counts, and child
 * ReadingBean and PersonBean objects. Both child beans start as new empty objects rather than
 * null. toString prints every field, nulls included.
 */
package com.telnoria.common.calib;

import com.telnoria.common.beans.BaseBean;
import com.telnoria.common.master.PersonBean;

@SuppressWarnings("serial")
public final class CalibUserBean extends BaseBean {
	
	@Override
	public String toString() {
		// Output starts with the runtime class name. Unset fields print as "null", e.g. "...[
		// primaryKey=null, batch=7, ...".
		StringBuffer result = new StringBuffer();

		result.append( this.getClass().getName() + "[ " );
		result.append("primaryKey=" ).append(m_primaryKey).append(", ");
		result.append("batch=" ).append(this.batch ).append(", " );
		result.append("batchIndex=" ).append(this.batchIndex ).append(", " );
		result.append("readingBean=" ).append(this.readingBean ).append(", " );
		result.append("personBean=" ).append(this.personBean ).append(", " );
		result.append("completedCount=" ).append(this.completedCount ).append(", " );
		result.append("usedCount=" ).append(this.usedCount );
		
		result.append(" ]");

		return result.toString();
	}
	
	//	ATTRIBUTES
	private Integer batch;
	/**
	 * Boxed Integers, so a count or index that was never set stays null rather than 0.
	 */
	private Integer batchIndex;
	private Integer completedCount;
	private Integer usedCount;
	
	
	//	CHILD BEAN
	private ReadingBean readingBean = new ReadingBean();
	/**
	 * Both child beans exist from construction, so their getters return non-null unless a setter
	 * was passed null.
	 */
	private PersonBean personBean = new PersonBean();
	
	//	ACCESSORS
	public Integer getBatch() {
		return batch;
	}
	public void setBatch(Integer batch) {
		this.batch = batch;
	}
	public Integer getBatchIndex() {
		return batchIndex;
	}
	public void setBatchIndex(Integer batchIndex) {
		this.batchIndex = batchIndex;
	}
	public ReadingBean getReadingBean() {
		return readingBean;
	}
	public void setReadingBean(ReadingBean readingBean) {
		this.readingBean = readingBean;
	}
	public PersonBean getPersonBean() {
		return personBean;
	}
	public void setPersonBean(PersonBean personBean) {
		this.personBean = personBean;
	}
	public Integer getCompletedCount() {
		return completedCount;
	}
	public void setCompletedCount(Integer completedCount) {
		this.completedCount = completedCount;
	}
	public Integer getUsedCount() {
		return usedCount;
	}
	public void setUsedCount(Integer usedCount) {
		this.usedCount = usedCount;
	}
}
