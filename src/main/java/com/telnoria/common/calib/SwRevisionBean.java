package com.telnoria.common.calib;

import com.telnoria.common.beans.BaseBean;

/**
 * One calib.swrevisions row. usedThis, current and production hold the column strings as selected;
 * the queries test these columns against 'Y'. used is derived.
 */
public final class SwRevisionBean extends BaseBean
{
	/**
	 * True when this revision or any higher one has used = 'Y'. Not the same as usedThis.
	 */
	private boolean	used;
	/**
	 * This row's own used column, unlike used.
	 */
	private String	usedThis;
	/**
	 * The currentrev column. findCurrent selects the row where it is 'Y'.
	 */
	private String	current;
	private String 	production;

	public String toString()
	{
		final StringBuffer	sb	=	new StringBuffer();

		sb.append(this.getClass().getName() + "[ ")
		  .append("primaryKey=")	.append(m_primaryKey)	.append(", ")
		  .append("usedThis=")		.append(usedThis)		.append(", ")
		  .append("current=")  		.append(current)		.append(", ")
		  .append("production=")	.append(production)		.append(", ")
		  .append("used=")	   		.append(used)			.append(" ]");

		return sb.toString();
	}

	/**
	 * Getter for property used.
	 * @return Value of property used.
	 */
	public boolean isUsed()
	{
		return used;
	}

	/**
	 * Setter for property used.
	 * @param used New value of property used.
	 */
	public void setUsed( boolean used )
	{
		this.used = used;
	}

	/**
	 * Getter for property current.
	 * @return Value of property current.
	 */
	public String getCurrent()
	{
		return current;
	}

	/**
	 * Setter for property current.
	 * @param current New value of property current.
	 */
	public void setCurrent( String current )
	{
		this.current = current;
	}

	/**
	 * Getter for property production.
	 * @return Value of property production.
	 */
	public String getProduction()
	{
		return production;
	}

	/**
	 * Setter for property production.
	 * @param production New value of property production.
	 */
	public void setProduction( String production )
	{
		this.production = production;
	}

	/**
	 * Getter for property usedThis.
	 * @return Value of property usedThis.
	 */
	public String getUsedThis()
	{
		return usedThis;
	}

	/**
	 * Setter for property usedThis.
	 * @param usedThis New value of property usedThis.
	 */
	public void setUsedThis( String usedThis )
	{
		this.usedThis = usedThis;
	}
}
