/*
 * Wraps a JDBC ResultSet or a JSTL Result as a Data row set, copying the ResultSet's rows into a
 * ResultImpl at construction and capturing per-column metadata alongside. A cursor made of
 * m_currentIndex and isFirst selects the current row; next, reposition, reset, getNextRow and
 * getRow move it, and each instance typed getter reads from whichever row it points at. Numeric
 * getters expect BigDecimal values, and nested cursor columns come back as Result or Data. Static
 * helpers apply the same conversions to a bare row map outside any cursor.
 */
package com.telnoria.common.database;

import com.telnoria.common.util.Functions;
import com.telnoria.common.web.FormData;
import com.telnoria.common.web.PagingContext;
import com.telnoria.common.web.SortingContext;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;

import javax.servlet.jsp.jstl.sql.Result;

import org.apache.log4j.Logger;

public class GenericData implements Data {

    private static final Logger m_logger = Logger.getLogger(GenericData.class);
    /**
     * One map per column in column order, keyed columnName and isCaseSensitive; stays null when
     * built from a Result or when reading metadata fails.
     */
    protected HashMap<String, Object>[] m_metadata;
    /**
     * Index of the current row; getCurrentRow reads it directly, so before any next() call it
     * names row 0.
     */
    protected int m_currentIndex = 0;
    /**
     * True until next() first advances, so that call lands on row 0 rather than row 1;
     * reposition(0) sets it again.
     */
    private boolean isFirst = true;
    /**
     * Null when toResult failed, which isEmpty and getRowCount treat as zero rows.
     */
    protected Result m_result;
    protected PagingContext m_paging;
    protected SortingContext m_sorting;


    /**
     * If toResult fails, m_result is null and the new paging context gets a result size of 0.
     */
    public GenericData(ResultSet rs) {

        this.m_result = GenericData.toResult(rs);
        PagingContext pc = new PagingContext();
        pc.setResultSize(new Integer(this.m_result == null ? 0 : this.m_result.getRowCount()));
        this.m_paging = pc;
        this.m_sorting = new SortingContext();

        this.setMetadata(rs);
    }

    /**
     * The caller's contexts are kept as given and may be null; the paging result size is set only
     * when both paging and the result exist.
     */
    public GenericData(ResultSet rs, PagingContext paging, SortingContext sorting) {

        this.m_result = GenericData.toResult(rs);
        if (paging != null && this.m_result != null)
            paging.setResultSize(new Integer(this.m_result.getRowCount()));
        this.m_paging = paging;
        this.m_sorting = sorting;

        this.setMetadata(rs);
    }

    /**
     * result must not be null, since its row count is read directly; metadata is not filled here.
     */
    public GenericData(Result result) {

        this.m_result = result;
        PagingContext pc = new PagingContext();
        pc.setResultSize(new Integer(this.m_result.getRowCount()));
        this.m_paging = pc;
        this.m_sorting = new SortingContext();
    }

    /**
     * Stamps the given context with this result's row count before keeping it.
     */
    public void setPaging(PagingContext paging) {

        if (paging != null && this.m_result != null)
            paging.setResultSize(new Integer(this.m_result.getRowCount()));
        this.m_paging = paging;
    }

    public void setSorting(SortingContext sorting) {

        this.m_sorting = sorting;
    }

    public String toString() {

        if (this.m_result != null) {

            return buildString(m_result.getRows(), null);
        }

        return super.toString();
    }

    /**
     * Renders each row as Row n [ key = value, ... ] and recurses with a tab prefix into cells
     * holding a nested Result or Data. Two rows with one column A give "2 rows:\n\tRow 1 [ A = x
     * ]\n\tRow 2 [ A = y ]\n".
     */
    private static String buildString(SortedMap<String, Object>[] rows, String prefix) {

        if (prefix == null)
            prefix = "";

        if (rows == null)
            return prefix + "0 rows:\n";

        StringBuffer buf = new StringBuffer(prefix + rows.length + " rows:\n");
        int rowNum = 1;

        for (SortedMap<String, Object> row : rows) {

            buf.append(prefix);
            buf.append("\tRow ");
            buf.append(rowNum++);
            buf.append(" [ ");

            // Keeps the ", " separator off the first cell of each row.
            boolean isFirst = true;

            for (Map.Entry<String, Object> cell : row.entrySet()) {

                if (isFirst) {

                    isFirst = false;
                } else {

                    buf.append(", ");
                }

                if (cell.getValue() instanceof Result) {

                    // we have an embedded cursor (within a Result)
                    buf.append(cell.getKey() + " = <Embedded Cursor Result>\n\t[");

                    // The cast requires every nested Result to be a ResultImpl, as the cursor
                    // columns ResultImpl builds are.
                    buf.append(buildString(((ResultImpl)cell.getValue()).getRows(), "\t"));

                    buf.append("\t]");
                } else if (cell.getValue() instanceof Data) {

                    // we have an embedded cursor (within a Data)
                    buf.append(cell.getKey() + " = <Embedded Cursor Data>\n\t[");

                    buf.append(buildString(((Data)cell.getValue()).getRows(), "\t"));

                    buf.append("\t]");
                } else {

                    buf.append(cell.getKey() + " = " + cell.getValue());
                }
            }

            buf.append(" ]\n");
        }

        return buf.toString();
    }
    
    /**
     * A maxRows of -1 means every row is copied; an SQLException is logged and becomes null, which
     * the constructors treat as an empty set.
     */
    public static final Result toResult(ResultSet rs) {
    	try {
    		return new ResultImpl(rs, -1);
    	} catch (SQLException sqle) {
    		GenericData.m_logger.error(sqle.getMessage(), sqle);
    		return null;
    	}
    }

    /**
     * Builds form fields from the current row only and returns null when Functions.empty reports
     * that row empty. Keys are lower-cased with underscores removed, so FIRST_NAME becomes
     * firstname; nested Result columns are skipped.
     */
    public FormData toForm() {
    	
    	if(Functions.empty(getCurrentRow())) {
    		
    		return null;
    		
    	}
    	

        FormData form = new FormData();

        for (Map.Entry<String, Object> cell : getCurrentRow().entrySet()) {

            String key = cell.getKey().toLowerCase().replaceAll("_", "");

            if (cell.getValue() instanceof Result) {

                m_logger.info("Column " + cell.getKey() + " is an embedded cursor...skipping form population.");
            } else {

                form.put(key, cell.getValue());
            }
        }

        m_logger.debug(form.toString());

        return form;
    }

    public PagingContext getPaging() {

        return m_paging;
    }

    public SortingContext getSorting() {

        return m_sorting;
    }

    public HashMap<String, Object>[] getMetadata() {

        return m_metadata;
    }

    public String[] getColumnNames() {

        return m_result.getColumnNames();
    }

    /**
     * JDBC columns are 1-based, hence x + 1 while filling the 0-based array. An SQLException stops
     * the loop with no logging and leaves m_metadata unset or partly filled.
     */
    @SuppressWarnings("unchecked")
    protected void setMetadata(ResultSet rs) {

        if (rs == null)
            return;

        try {

            ResultSetMetaData metadata = rs.getMetaData();

            if (metadata == null)
                return;

            m_metadata = new HashMap[metadata.getColumnCount()];

            for (int x = 0; x < metadata.getColumnCount(); x++) {

                HashMap<String, Object> meta = new HashMap<String, Object>();

                meta.put("columnName", metadata.getColumnName(x + 1));
                meta.put("isCaseSensitive", new Boolean(metadata.isCaseSensitive(x + 1)));

                m_metadata[x] = meta;
            }

        } catch (SQLException sqle) {

        }
    }

    @Override
    public boolean isEmpty() {

        if (m_result == null || m_result.getRowCount() < 1)
            return true;

        return false;
    }

    /**
     * Throws only for an empty set. A pos at or beyond the row count is ignored and leaves the
     * cursor where it was.
     */
    public void reposition(int pos) throws IndexOutOfBoundsException {

        if (isEmpty())
            throw new IndexOutOfBoundsException("No rows. Data set is empty.");

        if (m_result.getRowCount() > pos) {

            m_currentIndex = pos;

            // Setting isFirst at row 0 lets a following next() return row 0 again instead of
            // skipping it.
            isFirst = (pos == 0 ? true : false);
        }
    }

    public void reset() throws IndexOutOfBoundsException {

        reposition(0);
    }

    /**
     * Walks rows 0..n-1, then past the last row calls reset and returns false, so a later loop
     * starts over. With 2 rows: the first call goes from -1 to 0 and returns true, the second to 1
     * and true, and the third finds 2 > 2 false, resets to 0 and returns false.
     */
    public boolean next() {

        if (isEmpty())
            return false;

        if (isFirst)
            m_currentIndex = -1;

        if (m_result.getRowCount() > m_currentIndex + 1) {

            m_currentIndex++;

            isFirst = false;

            return true;
        }

        reset();

        return false;
    }

    /**
     * Ignores isFirst, so on a fresh cursor it returns row 1. At the last row, reposition ignores
     * the out-of-range index, but the array read at nextIndex throws, which gives null. An empty
     * set throws from reposition, also giving null.
     */
    public SortedMap<String, Object> getNextRow() {

        try {

            int nextIndex = m_currentIndex + 1;

            reposition(nextIndex);

            return m_result.getRows()[nextIndex];
        } catch (IndexOutOfBoundsException ioobe) {

            return null;
        }
    }

    /**
     * An empty set makes reposition throw, which is caught and returned as null.
     */
    public SortedMap<String, Object> getRow(int pos) {

        try {

            reposition(pos);

            return m_result.getRows()[m_currentIndex];
        } catch (IndexOutOfBoundsException ioobe) {

            return null;
        }
    }

    /**
     * Returns null both for a failed result and for zero rows.
     */
    public SortedMap<String, Object> getCurrentRow() {

        if (m_result == null || Functions.empty(m_result.getRows()))
        	return null;
        
        return m_result.getRows()[m_currentIndex];
    }

    /**
     * Returns null, not an empty array, when there are no rows.
     */
    public SortedMap<String, Object>[] getRows() {

        if (!isEmpty())
            return m_result.getRows();

        return null;
    }

    public int getRowCount() {

        return m_result == null ? 0 : m_result.getRowCount();
    }

    /**
     * Rows built by ResultImpl use a case-insensitive map, so "name" and "NAME" find the same
     * value.
     */
    public Object get(String column) {

        SortedMap<String, Object> row = getCurrentRow();

        if (row == null)
            return null;

        return row.get(column);
    }

    /**
     * The value must be a String or null; any other type fails the cast.
     */
    public String getString(String column) {

        return (String) get(column);
    }

    public String getString(String column, String defaultVal) {

        String val = getString(column);

        return (val == null ? defaultVal : val);
    }

    public String getString(String column, boolean trim) {

        if (trim) {

            return Functions.trim((String) get(column));
        }

        return (String) get(column);
    }

    /**
     * Numeric getters require the column to hold a BigDecimal and narrow it. intValue drops the
     * fraction and keeps only the low 32 bits, so 2.9 gives 2 and 3000000000 gives -1294967296.
     */
    public Integer getInteger(String column) {

        BigDecimal num = (BigDecimal) get(column);

        return (num == null ? null : num.intValue());
    }

    public Integer getInteger(String column, Integer defaultVal) {

        Integer val = getInteger(column);

        return (val == null ? defaultVal : val);
    }

    public Double getDouble(String column) {

        BigDecimal num = (BigDecimal) get(column);

        return (num == null ? null : num.doubleValue());
    }

    public Double getDouble(String column, Double defaultVal) {

        Double val = getDouble(column);

        return (val == null ? defaultVal : val);
    }

    public BigDecimal getBigDecimal(String column) {

        BigDecimal num = (BigDecimal) get(column);

        return (num == null ? null : num);
    }

    public BigDecimal getBigDecimal(String column, BigDecimal defaultVal) {

        BigDecimal val = getBigDecimal(column);

        return (val == null ? defaultVal : val);
    }

    public Float getFloat(String column) {

        BigDecimal num = (BigDecimal) get(column);

        return (num == null ? null : num.floatValue());
    }

    public Float getFloat(String column, Float defaultVal) {

        Float val = getFloat(column);

        return (val == null ? defaultVal : val);
    }

    public Long getLong(String column) {

        BigDecimal num = (BigDecimal) get(column);

        return (num == null ? null : num.longValue());
    }
    
    public Long getLong(String column, Long defaultVal) {
    	
    	Long val = getLong(column);
    	
    	return val == null ? defaultVal : val;
    }

    /**
     * A java.sql.Date is widened to a Timestamp at the same instant; any value that is neither
     * Date nor Timestamp fails the cast.
     */
    public Timestamp getTimestamp(String column) {

    	Object obj = get(column);
    	if (obj instanceof Date) {
    	    return new Timestamp(((Date) obj).getTime());
        } else {
            return (Timestamp) obj;
        }
    }

    /**
     * Only "y" in either case maps to true; any other non-null string, including "yes", gives
     * false.
     */
    public Boolean getStringBoolean(String column) {

        String s = getString(column);

        return (s == null ? null : (s.equalsIgnoreCase("y") ? true : false));
    }

    public Result getCursorResult(String column) {

        Object val = get(column);

        if (val instanceof Result)
            return (Result) val;

        return null;
    }

    /**
     * Wraps the nested cursor in a new GenericData with its own cursor at row 0 and fresh
     * contexts. A column holding a Data rather than a Result yields null.
     */
    public Data getCursorData(String column) {

        Object val = get(column);

        if (val instanceof Result)
            return new GenericData((Result) val);

        return null;
    }

    public Object get(Enum<?> column) {
    	
    	return get(column.name());
    }

    public String getString(Enum<?> column) {
    	
    	return getString(column.name());
    }

    public Integer getInteger(Enum<?> column) {
    	
    	return getInteger(column.name());
    }

    public Double getDouble(Enum<?> column) {
    	
    	return getDouble(column.name());
    }

    public Float getFloat(Enum<?> column) {
    	
    	return getFloat(column.name());
    }

    public Timestamp getTimestamp(Enum<?> column) {
    	
    	return getTimestamp(column.name());
    }

    public Boolean getStringBoolean(Enum<?> column) {
    	
    	return getStringBoolean(column.name());
    }

    public Result getCursorResult(Enum<?> column) {
    	
    	return getCursorResult(column.name());
    }

    public Data getCursorData(Enum<?> column) {
    	
    	return getCursorData(column.name());
    }
    
    /**
     * Static helpers apply the same casts to a row passed in, with no cursor involved; row must
     * not be null.
     */
    public static String getString(String column, SortedMap<String, Object> row) {

        return (String) (row.get(column));
    }

    public static Integer getInteger(String column, SortedMap<String, Object> row) {

        BigDecimal num = (BigDecimal) row.get(column);

        return (num == null ? null : num.intValue());
    }

    public static Timestamp getTimestamp(String column, SortedMap<String, Object> row) {

    	Object obj = row.get(column);
        if (obj instanceof Date) {
            return new Timestamp(((Date)obj).getTime());
        } else {
            return (Timestamp)obj;
        }
    }

    public static Boolean getStringBoolean(String column, SortedMap<String, Object> row) {

        String s = (String) row.get(column);

        return (s == null ? null : (s.equalsIgnoreCase("y") ? true : false));
    }

	/**
	 * Add a new column and value to the current row.
	 */
	@Override
	public void addColumn(Enum<?> column, Object value) {

		addColumn(column.name(), value);
	}

	/**
	 * Add a new column and value to the current row.
	 */
	@Override
	public void addColumn(String column, Object value) {

		// ResultImpl caches the row maps, so the added value persists and appears in later getRows
		// calls. An empty set has no current row, so put is called on null.
		getCurrentRow().put(column, value);
	}
}
