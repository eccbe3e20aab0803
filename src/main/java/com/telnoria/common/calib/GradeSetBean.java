/*
 * Holds the settings of one grade set, as GradeSetDB reads them from and writes them to the
 * calib.gradesets table. These settings are item bounds, coverage values, grader count, report
 * fraction and string flags. The group, grader set, user set and response set are held as nested
 * beans rather than raw keys. GradeSetDB.initBean fills a new instance and sets the primary key of
 * each nested bean. GradeSetDB.insert and update read those nested keys back as foreign keys, so
 * all four nested beans must be non-null when either is called.
 */
package com.telnoria.common.calib;

import com.telnoria.common.beans.BaseBean;

public class GradeSetBean extends BaseBean
{
	private Integer callCoverage;
	/**
	 * Starts as "y" only for a bean built with new. GradeSetDB.initBean overwrites it with the
	 * column value, which may be null, and GradeSetDB.insert writes whatever is held here.
	 */
	private String displayAc = "y"; // default value
	/**
	 * Same rule as displayAc. The default "y" only survives on a bean that was never loaded, and
	 * GradeSetDB.setStatus changes the stored column without touching any bean.
	 */
	private String enabled = "y"; // default value
	private String gparam;
	/**
	 * Created with the bean so GradeSetDB.initBean can set its key at once and
	 * GradeSetDB.insert/update can read it. Passing null to the setter makes those calls throw
	 * NullPointerException.
	 */
	private GraderSetBean graderSetBean = new GraderSetBean();
	private GroupBean groupBean = new GroupBean();
	private Integer itemCoverage;
	/**
	 * Default of 0 applies only to new beans. A loaded bean takes the itemcoveragetype column as
	 * is, including null.
	 */
	private Integer itemCoverageType = new Integer(0); // default value
	private Integer maxItem;
	private Integer minItem;
	private String newGraderSet;
	private String newUserSet;
	private Double numGraders;
	/**
	 * Default fraction of 0.1 for beans not loaded from the database. GradeSetDB.insert and update
	 * write it to the rptfrac column.
	 */
	private Double rptFrac = new Double(0.1); // default value
	private Integer seq;
	private UserSetBean userSetBean = new UserSetBean();

	/**
	 * The lookup query outer-joins responsesets, so after loading, this bean's key and description
	 * can be null. The other three nested beans come from inner joins and always carry a matching
	 * row.
	 */
	private ResponseSetBean responseSetBean = new ResponseSetBean();

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append( this.getClass().getName() + "[ ");
		buf.append( "minItem=" ).append( minItem ).append(", ");
		buf.append("maxItem=" ).append( maxItem ).append(", ");
		buf.append("numGraders=" ).append( numGraders ).append(", ");
		buf.append("enabled=" ).append( enabled ).append(", ");
		buf.append("gparam=" ).append( gparam ).append(", ");
		buf.append("seq=" ).append( seq ).append(", ");
		buf.append("itemCoverage=" ).append( itemCoverage ).append(", ");
		buf.append("itemCoverageType=" ).append( itemCoverageType ).append(", ");
		buf.append("callCoverage=" ).append( callCoverage ).append(", ");
		buf.append("rptFrac=" ).append( rptFrac ).append(", ");
		buf.append("displayAc=" ).append( displayAc ).append(", ");
		buf.append("newGraderSet=" ).append( newGraderSet ).append(", ");
		buf.append("newUserSet=" ).append( newUserSet ).append(", ");
		buf.append("groupBean=" ).append( groupBean ).append(", ");
		buf.append("graderSetBean=" ).append( graderSetBean ).append(", ");
		buf.append("userSetBean=" ).append( userSetBean ).append(", ");
		buf.append("responseSetBean=" ).append( responseSetBean ).append(" ]");
		return buf.toString();
	}
	
	public Integer getCallCoverage()
	{
		return callCoverage;
	}

	public String getDisplayAc()
	{
		return displayAc;
	}

	public String getEnabled()
	{
		return enabled;
	}

	public String getGparam()
	{
		return gparam;
	}

	public GraderSetBean getGraderSetBean()
	{
		return graderSetBean;
	}

	public GroupBean getGroupBean()
	{
		return groupBean;
	}

	public Integer getItemCoverage()
	{
		return itemCoverage;
	}

	public Integer getItemCoverageType()
	{
		return itemCoverageType;
	}

	public Integer getMaxItem()
	{
		return maxItem;
	}

	public Integer getMinItem()
	{
		return minItem;
	}

	public String getNewGraderSet()
	{
		return newGraderSet;
	}

	public String getNewUserSet()
	{
		return newUserSet;
	}

	public Double getNumGraders()
	{
		return numGraders;
	}

	public Double getRptFrac()
	{
		return rptFrac;
	}

	public Integer getSeq()
	{
		return seq;
	}

	public UserSetBean getUserSetBean()
	{
		return userSetBean;
	}

	public void setCallCoverage(Integer integer)
	{
		callCoverage = integer;
	}

	public void setDisplayAc(String string)
	{
		displayAc = string;
	}

	public void setEnabled(String string)
	{
		enabled = string;
	}

	public void setGparam(String string)
	{
		gparam = string;
	}

	public void setGraderSetBean(GraderSetBean graderSetBean)
	{
		this.graderSetBean = graderSetBean;
	}

	public void setGroupBean(GroupBean groupBean)
	{
		this.groupBean = groupBean;
	}

	public void setItemCoverage(Integer integer)
	{
		itemCoverage = integer;
	}

	public void setItemCoverageType(Integer integer)
	{
		itemCoverageType = integer;
	}

	public void setMaxItem(Integer integer)
	{
		maxItem = integer;
	}

	public void setMinItem(Integer integer)
	{
		minItem = integer;
	}

	public void setNewGraderSet(String string)
	{
		newGraderSet = string;
	}

	public void setNewUserSet(String string)
	{
		newUserSet = string;
	}

	public void setNumGraders(Double value)
	{
		numGraders = value;
	}

	public void setRptFrac(Double value)
	{
		rptFrac = value;
	}

	public void setSeq(Integer integer)
	{
		seq = integer;
	}

	public void setUserSetBean(UserSetBean userSetBean)
	{
		this.userSetBean = userSetBean;
	}

	public ResponseSetBean getResponseSetBean()
	{
		return responseSetBean;
	}

	/**
	 * Replacing this bean also changes the responseset foreign key that the next GradeSetDB.insert
	 * or update writes. Null here makes those calls throw NullPointerException.
	 */
	public void setResponseSetBean(ResponseSetBean responseSetBean)
	{
		this.responseSetBean = responseSetBean;
	}

}
