package com.telnoria.common.calib;

import com.telnoria.common.beans.BaseBean;

/**
 * One calib.stylesheetlangs row. An empty l1 marks the default entry. StylesheetBean.getFileName
 * strips a leading "*" from l1.
 */
public final class StylesheetLangBean extends BaseBean
{
	private String	descr;
	/**
	 * May be null or empty. StylesheetDB then files this entry under "NULL", while l1 itself stays
	 * unchanged.
	 */
	private String	l1;
	/**
	 * Key of the parent stylesheet, not a bean.
	 */
	private Integer	stylesheet;

	public String toString()
	{
		final StringBuffer	sb	=	new StringBuffer();

		sb.append(this.getClass().getName() + "[ ")
		  .append("primaryKey=")	.append(m_primaryKey)	.append(", ")
		  .append("stylesheet=")	.append(stylesheet)		.append(", ")
		  .append("l1=")			.append(l1)				.append(", ")
		  .append("descr=")			.append(descr)			.append(" ]");

		return sb.toString();
	}

	/**
	 * Getter for property descr.
	 * @return Value of property descr.
	 */
	public String getDescr()
	{
		return this.descr;
	}

	/**
	 * Setter for property descr.
	 * @param descr New value of property descr.
	 */
	public void setDescr( String descr )
	{
		this.descr = descr;
	}

	/**
	 * Getter for property l1.
	 * @return Value of property l1.
	 */
	public String getL1()
	{
		return this.l1;
	}

	/**
	 * Setter for property l1.
	 * @param l1 New value of property l1.
	 */
	public void setL1( String l1 )
	{
		this.l1 = l1;
	}

	/**
	 * Getter for property stylesheet.
	 * @return Value of property stylesheet.
	 */
	public Integer getStylesheet()
	{
		return this.stylesheet;
	}

	/**
	 * Setter for property stylesheet.
	 * @param stylesheet New value of property stylesheet.
	 */
	public void setStylesheet( Integer stylesheet )
	{
		this.stylesheet = stylesheet;
	}
}
