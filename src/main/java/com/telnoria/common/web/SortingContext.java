/*
 * Holds the sort column, sort order and a case flag for a list page, read from the "s_c", "s_o"
 * and "s_i" request parameters or given directly. Two of the constructors default to column "1"
 * and order "asc". The request constructor leaves both null when no column was sent, so a caller
 * can fill them from the data source. getSortColumn and getReverseOrder derive values for building
 * queries and toggle links.
 */
package com.telnoria.common.web;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

public class SortingContext implements Serializable {

	private String servletPath;
	private String column;
	private String order;
	
	private boolean caseSensitive;
	
	public static final String ASC = "asc";
	public static final String DESC = "desc";
	
	public static SortingContext instance(String column, String order) {
		SortingContext sc = new SortingContext();
		sc.setColumn(column);
		sc.setOrder(order);
		return sc;
	}
	
	public SortingContext(HttpServletRequest request) {
		
		//Get the column to sort on
		String sortCol = request.getParameter("s_c");
		// Order and the case flag are read only when a non-blank column was sent; otherwise column
		// and order stay null.
		if (sortCol != null && sortCol.trim().length() > 0) {
			this.column = sortCol;
			//Get the sort order
			this.order = request.getParameter("s_o");
			// A blank order becomes null, not "asc".
			if (this.order != null && this.order.trim().length() == 0)
				this.order = null;
			String param = request.getParameter("s_i");
			
			// The flag is set only by the exact value "1".
			this.caseSensitive = (param != null && param.equals("1"));
		}
		setServletPath(request.getServletPath());
	}
	
	public SortingContext(HttpServletRequest request, String column, String order) {
		if (column == null)
			this.column = "1"; //First column
		else
			this.column = column;
		
		if (order == null)
			this.order = ASC;
		else
			this.order = order;
		setServletPath(request.getServletPath());
	}
	
	public SortingContext() {
		this.column = "1"; // first column
		this.order = ASC;  // ascending order
	}

	public String getColumn() {
		return this.column;
	}

	public void setColumn(String sCol) {
		this.column = sCol;
	}
	
	/**
	 * Returns column name depending on case sensitivity. This is to facilitate sort. 
	 */
	public String getSortColumn() {
		// When the flag is set, the column is wrapped as lower(ltrim(col)), e.g. "name" becomes
		// "lower(ltrim(name))"; the column text is inserted as given.
		if (caseSensitive) {
			return "lower(ltrim(" + this.column + "))";
		}
		else 
			return this.column;
	}
	
	public String getOrder() {
		return this.order;
	}

	public void setOrder(String sOrd) {
		this.order = sOrd;
	}
	
	public String getReverseOrder() {
		// The comparison is case-sensitive, so only "asc" flips to "desc"; "desc", "ASC" and null
		// all give "asc".
		if (this.order != null && this.order.equals(ASC))
			return DESC;
		else 
			return ASC;
	}
	
	public void setCaseSensitive(boolean caseSense) {
		caseSensitive = caseSense;
	}

	public String getServletPath() {
		return servletPath;
	}

	public void setServletPath(String servletPath) {
		this.servletPath = servletPath;
	}

	public String getASC() {
		return ASC;
	}
	
	public String getDESC() {
		return DESC;
	}
}
