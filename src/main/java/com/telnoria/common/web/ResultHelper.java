/*
 * Wraps a query result as a JSTL Result for page rendering, together with optional paging and
 * sorting contexts. Each constructor materialises or takes the rows, writes the row count into the
 * paging context, and keeps both contexts. The two JDBC constructors also record per-column name
 * and case-sensitivity metadata. The getters expose rows, column names and metadata to the view.
 */
package com.telnoria.common.web;

import com.telnoria.common.database.BaseDB;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.SortedMap;

import javax.servlet.jsp.jstl.sql.Result;
import javax.servlet.jsp.jstl.sql.ResultSupport;

public class ResultHelper {

	private HashMap<String, Object>[] metadata;
	private Result data;
	private PagingContext paging;
	private SortingContext sorting;

	public ResultHelper(CallableStatement cstmt, PagingContext pagingContext, SortingContext sortingContext) throws SQLException 
	{
		// Output parameter 1 must be a cursor result set; parameters 2 and 3 carry the statement's
		// default sort column and order.
		ResultSet rs = (ResultSet)cstmt.getObject(1);
		Result result = ResultSupport.toResult(rs);
		//If no sort column was given, take the column name and sorting order returned by the statement
		if(sortingContext != null && sortingContext.getColumn() == null) {
			sortingContext.setColumn(cstmt.getString(2));
			sortingContext.setOrder(cstmt.getString(3));
		}
		if(pagingContext != null)
			pagingContext.setResultSize(new Integer(result.getRowCount()));
		this.data = result;
		this.paging = pagingContext;
		this.sorting = sortingContext;
		// Metadata is read before BaseDB.close, since it needs the open result set; the rows are
		// already copied into result.
		setMetadata(rs);		
		BaseDB.close(rs);
	}

	public ResultHelper(ResultSet rs, PagingContext pagingContext, SortingContext sortingContext) 
	{
		// The result set is copied but not closed here, so closing it stays with the caller.
		this.data = ResultSupport.toResult(rs);
		if(pagingContext != null)
			pagingContext.setResultSize(new Integer(this.data.getRowCount()));
		this.paging = pagingContext;
		this.sorting = sortingContext;
		setMetadata(rs);		
	}

	public ResultHelper(Result result, PagingContext pagingContext, SortingContext sortingContext) 
	{
		// No result set is available, so getMetadata returns null for objects built this way.
		this.data = result;
		if(pagingContext != null)
			pagingContext.setResultSize(new Integer(result.getRowCount()));		
		this.paging = pagingContext;
		this.sorting = sortingContext;
	}
	
	public SortedMap<String, Object>[] getRows() { 
		// An empty result returns null instead of an empty array, so callers test for null to find
		// "no rows".
		return (data != null && data.getRows().length > 0) ? data.getRows() : null;
	}
	
	public Result getData()	{ return this.data; }
	public void setData(Result data) { this.data = data; }

	public PagingContext getPaging() { return paging; }
	public void setPaging(PagingContext paging) { this.paging = paging; }

	public SortingContext getSorting() { return sorting; }
	public void setSorting(SortingContext sorting) { this.sorting = sorting; }

	public HashMap<String, Object>[] getMetadata() { return metadata; }

	@SuppressWarnings("unchecked")
	private void setMetadata(ResultSet rs) 
	{
		if (rs == null)
			return;
		
		try
		{
			ResultSetMetaData rsmd = rs.getMetaData();
			if (rsmd == null)
				return;
			
			// The array index is zero-based, while JDBC columns are numbered from one, hence the
			// i+1 in each call.
			metadata = new HashMap[rsmd.getColumnCount()];
			for (int i = 0; i < rsmd.getColumnCount(); i++) {
				HashMap<String, Object> column = new HashMap<String, Object>();
				column.put("columnName", rsmd.getColumnName(i+1));
				column.put("isCaseSensitive", new Boolean(rsmd.isCaseSensitive(i+1)));
				metadata[i] = column;
			}
		}
		catch (SQLException e) {
		}
	}

	public String[] getColumnNames() {
		if (this.data == null)
			return null;
		else
			return this.data.getColumnNames();		    		
	}

    @Override
    public String toString() {
        return "data[" + data + "]";
    }

}
