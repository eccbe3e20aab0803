/*
 * Holds one entry of a cue list: the list id, its position seq and the cue it points to. Its
 * toString prints every field, nulls included.
 */
package com.telnoria.common.calib;

import com.telnoria.common.beans.BaseBean;

/**
 * CueListItemBean
 */
public class CueListItemBean extends BaseBean {

	private Integer cueList;
	private Integer seq;
	/**
	 * Must be non-null before CueListItemDB insert or update, both of which read its primary key.
	 */
	private CueBean cueBean;
	
	public String toString() {
		return new StringBuffer()
		.append(this.getClass().getName() + "[ ")
		.append("primaryKey=").append(m_primaryKey).append(", ")
		.append("cueList=").append(cueList).append(", ")
		.append("seq=").append(seq).append(", ")
		.append("cueBean=").append(cueBean).append(" ]")
		.toString();
	}
	
	public CueBean getCueBean() {
		return cueBean;
	}
	public void setCueBean(CueBean cueBean) {
		this.cueBean = cueBean;
	}
	public Integer getCueList() {
		return cueList;
	}
	public void setCueList(Integer cueList) {
		this.cueList = cueList;
	}
	public Integer getSeq() {
		return seq;
	}
	public void setSeq(Integer seq) {
		this.seq = seq;
	}
}
