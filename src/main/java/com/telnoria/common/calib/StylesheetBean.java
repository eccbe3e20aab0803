package com.telnoria.common.calib;

import com.telnoria.common.beans.BaseBean;
import com.telnoria.common.util.Functions;

import java.util.HashMap;
import java.util.Map;

/**
 * Stylesheet with optional per-language entries keyed by l1. The key "NULL" holds the entry whose
 * l1 was empty and serves as the default.
 */
public final class StylesheetBean extends BaseBean
{
	private String	name;
	private String	descr;

	/**
	  * Map of StylesheetLangBeans
	  *
	  */
	private Map<String, StylesheetLangBean> stylesheetLangBeans;

	public String toString()
	{
		final StringBuffer	sb	=	new StringBuffer();

		sb.append(this.getClass().getName() + "[ ")
		  .append("primaryKey=")	.append(m_primaryKey)	.append(", ")
		  .append("name=")			.append(name)			.append(", ")
		  .append("descr=")			.append(descr)			.append(" ]");

		return sb.toString();
	}

	/**
	 * Based on the given language returns the XSL file name.
	 * File name has the form <name>.<language>.xsl
	 */
	public String getFileName(String language) {
		// Null when no entry matches and no "NULL" default exists. Example with name "report": l1
		// "*ABC" or "ABC" gives "report.ABC.xsl", and an empty l1 gives "report.xsl".
		StylesheetLangBean stylesheetLangBean = getStylesheetBeanByL1(language);

		if (stylesheetLangBean != null) {
			// The default entry has an empty l1, so the file name has no language part.
			if (Functions.empty(stylesheetLangBean.getL1()))
				return (name + ".xsl");
			// A leading "*" is dropped, so "*X" and "X" name the same file.
			if (stylesheetLangBean.getL1().startsWith("*"))
				return (name + "." + stylesheetLangBean.getL1().substring(1) + ".xsl");
			else
				return (name + "." + stylesheetLangBean.getL1() + ".xsl");
		}
		else
			return (null);
	}

	/**
	 * An exact l1 match wins. Otherwise the "NULL" default is returned, or null if there is none.
	 */
	public StylesheetLangBean getStylesheetBeanByL1(String l1) {
		// no language entries were loaded for this stylesheet
		if (stylesheetLangBeans == null)
			return (null);
		if (stylesheetLangBeans.containsKey(l1))
			return (stylesheetLangBeans.get(l1));
		else
			return (stylesheetLangBeans.get("NULL"));
	}

	/**
	 * A second entry with the same l1 replaces the first.
	 */
	public void addStylesheetLangBean(String l1, StylesheetLangBean stylesheetLangBean) {
		if (stylesheetLangBeans == null) {
			stylesheetLangBeans = new HashMap<String, StylesheetLangBean>();
		}

		stylesheetLangBeans.put(l1, stylesheetLangBean);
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
	 * Getter for property name.
	 * @return Value of property name.
	 */
	public String getName()
	{
		return this.name;
	}

	/**
	 * Setter for property name.
	 * @param name New value of property name.
	 */
	public void setName( String name )
	{
		this.name = name;
	}
}
