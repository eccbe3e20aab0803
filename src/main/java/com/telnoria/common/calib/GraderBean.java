/*
 * Carries one grader's data for the calib code: validity timestamps, a type string, several
 * counters, two time totals, and nested person, billing, variant and transcriber beans. The nested
 * beans are created with the object, so callers can set their keys without null checks. The
 * constructor seeds the variant bean's key with 0 before any caller sees the object. The fields
 * hold whatever the setters were given, with no checks between them.
 */
package com.telnoria.common.calib;

import com.telnoria.common.auth.UserBean;
import com.telnoria.common.beans.BaseBean;
import com.telnoria.common.master.BillingBean;
import com.telnoria.common.master.PersonBean;

import java.sql.Timestamp;

public final class GraderBean extends BaseBean
{
	/**
	 * The person, billing, variant and transcriber beans are all built eagerly. Their getters only
	 * return null after a setter has been handed null.
	 */
	private BillingBean billingBean = new BillingBean();
	private String gtype;
	private Integer numCalls;
	private Integer numGrades;
	private Integer numHtrans;
	private Integer numWebCalls;
	/**
	 * Kept as Long so a missing total stays null instead of becoming 0. The same holds for the
	 * Integer counters above.
	 */
	private Long onlineGradingTime;
	private Long onlineTranscribingTime;
	private PersonBean personBean = new PersonBean();

	/**
	 * Both bounds are plain Timestamps with no rule in this bean that validStart precedes
	 * validEnd. Either may be null.
	 */
	private Timestamp validEnd;
	private Timestamp validStart;

	private VariantBean variantBean = new VariantBean();

	private UserBean transcriberBean = new UserBean();

	/**
	 * Gives a new grader a variant key of 0 rather than null. A bean passed to setVariantBean
	 * later replaces this, key and all.
	 */
	public GraderBean()
	{
		this.variantBean.setPrimaryKey(new Integer(0));
	}
	
	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append( this.getClass().getName() + "[ ");
		buf.append( "primaryKey=" ).append( m_primaryKey ).append(", ");
		buf.append("validStart=" ).append( validStart ).append(", ");
		buf.append("validEnd=" ).append( validEnd ).append(", ");
		buf.append("gtype=" ).append( gtype ).append(", ");
		buf.append("numGrades=" ).append( numGrades ).append(", ");
		buf.append("numHtrans=" ).append( numHtrans ).append(", ");
		buf.append("numCalls=" ).append( numCalls ).append(", ");
		buf.append("numWebCalls=" ).append( numWebCalls ).append(", ");
		buf.append("onlineGradingTime=" ).append( onlineGradingTime ).append(", ");
		buf.append("onlineTranscribingTime=" ).append( onlineTranscribingTime ).append(", ");
		buf.append("personBean=" ).append( personBean ).append(", ");
		buf.append("billingBean=" ).append( billingBean ).append(", ");
		buf.append("variantBean=" ).append( variantBean ).append(", ");
		buf.append("transcriberBean=" ).append( transcriberBean ).append(" ]");
		return buf.toString();
	}

	public Integer getNumWebCalls()
	{
		return numWebCalls;
	}

	public void setNumWebCalls(Integer numWebCalls)
	{
		this.numWebCalls = numWebCalls;
	}

	public Long getOnlineGradingTime()
	{
		return onlineGradingTime;
	}

	public void setOnlineGradingTime(Long onlineGradingTime)
	{
		this.onlineGradingTime = onlineGradingTime;
	}

	public Long getOnlineTranscribingTime()
	{
		return onlineTranscribingTime;
	}

	public void setOnlineTranscribingTime(Long onlineTranscribingTime)
	{
		this.onlineTranscribingTime = onlineTranscribingTime;
	}

	public Integer getNumCalls()
	{
		return numCalls;
	}

	public void setNumCalls(Integer i)
	{
		this.numCalls = i;
	}

	public Integer getNumGrades()
	{
		return numGrades;
	}

	public void setNumGrades(Integer i)
	{
		this.numGrades = i;
	}

	public Integer getNumHtrans()
	{
		return numHtrans;
	}

	public void setNumHtrans(Integer i)
	{
		this.numHtrans = i;
	}

	public BillingBean getBillingBean()
	{
		return billingBean;
	}

	public void setBillingBean(BillingBean billingBean)
	{
		this.billingBean = billingBean;
	}

	public String getGtype()
	{
		return gtype;
	}

	public void setGtype(String s)
	{
		this.gtype = s;
	}

	public PersonBean getPersonBean()
	{
		return personBean;
	}

	public void setPersonBean(PersonBean b)
	{
		this.personBean = b;
	}

	public Timestamp getValidEnd()
	{
		return this.validEnd;
	}

	public void setValidEnd(Timestamp date)
	{
		this.validEnd = date;
	}

	public Timestamp getValidStart()
	{
		return this.validStart;
	}

	public void setValidStart(Timestamp date)
	{
		this.validStart = date;
	}

	public VariantBean getVariantBean()
	{
		return this.variantBean;
	}

	public void setVariantBean(VariantBean variantBean)
	{
		this.variantBean = variantBean;
	}

	public UserBean getTranscriberBean()
	{
		return transcriberBean;
	}

	/**
	 * The transcriber is held as a UserBean from the auth package, not as a PersonBean. Replacing
	 * it drops the instance created with the grader.
	 */
	public void setTranscriberBean(UserBean userBean)
	{
		this.transcriberBean = userBean;
	}

}
