/*
 * Holds one calib.answerchoices row. The answerchoice id is kept in the inherited primary key, and
 * every other column is a nullable field that AnswerChoiceDB fills in initBean and reads in
 * insert.
 */
package com.telnoria.common.calib;

import com.telnoria.common.beans.BaseBean;

/**
 * Row of the calib.answerchoices table.
 */
public final class AnswerChoiceBean extends BaseBean
{
	private Integer grp;
	private Integer ansitem;
	/**
	 * swRevision and maxRevision bound the revisions a choice applies to. AnswerChoiceDB keeps a
	 * row when swRevision <= revision and maxRevision is null or >= revision.
	 */
	private Integer swRevision;
	private Integer maxRevision;
	private String value;
	private Integer category;
	private String bnf;
	private Double apriori;
	private String tagstring;

	/**
	 * Lists the key and all nine columns, so a logged bean shows the whole row.
	 */
	public String toString()
	{
		return ( getClass().getName() + "[ "+
						"primaryKey=" + m_primaryKey + ", "+
						"grp=" + grp + ", "+
						"ansitem=" + ansitem + ", "+
						"swRevision=" + swRevision + ", "+
						"maxRevision=" + maxRevision + ", "+
						"value=" + value + ", "+
						"category=" + category + ", "+
						"bnf=" + bnf + ", "+
						"apriori=" + apriori + ", "+
						"tagstring=" + tagstring +
						" ]");
	}

	public Integer getAnsitem()
	{
		return ansitem;
	}
	public void setAnsitem( Integer ansitem )
	{
		this.ansitem = ansitem;
	}

	public Double getApriori()
	{
		return apriori;
	}
	public void setApriori( Double apriori )
	{
		this.apriori = apriori;
	}

	public String getBnf()
	{
		return bnf;
	}
	public void setBnf( String bnf )
	{
		this.bnf = bnf;
	}

	public Integer getCategory()
	{
		return category;
	}
	public void setCategory( Integer category )
	{
		this.category = category;
	}

	public Integer getGrp()
	{
		return grp;
	}
	public void setGrp( Integer grp )
	{
		this.grp = grp;
	}

	public Integer getMaxRevision()
	{
		return maxRevision;
	}
	public void setMaxRevision( Integer maxRevision )
	{
		this.maxRevision = maxRevision;
	}

	public Integer getSwRevision()
	{
		return swRevision;
	}
	public void setSwRevision( Integer swRevision )
	{
		this.swRevision = swRevision;
	}

	public String getTagstring()
	{
		return tagstring;
	}
	public void setTagstring( String tagstring )
	{
		this.tagstring = tagstring;
	}

	public String getValue()
	{
		return value;
	}
	public void setValue( String value )
	{
		this.value = value;
	}

}
