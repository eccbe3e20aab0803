/*
 * Declares a serializable row set that is walked like a cursor: a current row position moves
 * through next, reposition and reset, and typed getters read one column of that row by name or by
 * an enum constant. Rows are sorted maps from column name to value. A column may itself hold a
 * nested cursor, returned as a Result or as another Data.
 */
package com.telnoria.common.database;

import com.telnoria.common.web.FormData;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.SortedMap;

import javax.servlet.jsp.jstl.sql.Result;

public interface Data extends Serializable {

    FormData toForm();

    HashMap<String, Object>[] getMetadata();

    String[] getColumnNames();

    boolean next();

    SortedMap<String, Object> getNextRow();

    SortedMap<String, Object> getRow(int pos);

    boolean isEmpty();

    void reposition(int pos) throws IndexOutOfBoundsException;

    void reset() throws IndexOutOfBoundsException;

    SortedMap<String, Object> getCurrentRow();

    SortedMap<String, Object>[] getRows();

    int getRowCount();

    Object get(String column);

    String getString(String column);

    String getString(String column, String defaultVal);

    String getString(String column, boolean trim);

    Integer getInteger(String column);

    Integer getInteger(String column, Integer defaultVal);

    Double getDouble(String column);

    Double getDouble(String column, Double defaultVal);

    BigDecimal getBigDecimal(String column);

    BigDecimal getBigDecimal(String column, BigDecimal defaultVal);

    Float getFloat(String column);

    Float getFloat(String column, Float defaultVal);
    
    Long getLong(String column);

    Long getLong(String column, Long defaultVal);
    
    Timestamp getTimestamp(String column);

    Boolean getStringBoolean(String column);

    Result getCursorResult(String column);

    Data getCursorData(String column);

    /**
     * In GenericData the Enum overloads look a column up by the constant's name(), so constants
     * must be spelled like the columns they read.
     */
    Object get(Enum<?> column);

    String getString(Enum<?> column);

    Integer getInteger(Enum<?> column);

    Double getDouble(Enum<?> column);

    Float getFloat(Enum<?> column);

    Timestamp getTimestamp(Enum<?> column);

    Boolean getStringBoolean(Enum<?> column);

    Result getCursorResult(Enum<?> column);

    Data getCursorData(Enum<?> column);
    
    /**
     * In GenericData this writes into the current row only, not into every row.
     */
    void addColumn(Enum<?> column, Object value);
    
    void addColumn(String column, Object value);
    
}
