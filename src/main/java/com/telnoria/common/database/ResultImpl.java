/*
 * Copies a JDBC ResultSet into memory as a JSTL Result: column names and each row's values are
 * read eagerly in the constructor, and name-keyed views are built lazily on first request and
 * cached. Nested cursor columns become ResultImpl objects recursively, and Oracle TIMESTAMP and
 * TIMESTAMPTZ values are re-read as java.sql.Timestamp.
 */
package com.telnoria.common.database;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.servlet.jsp.jstl.sql.Result;

import oracle.sql.TIMESTAMP;
import oracle.sql.TIMESTAMPTZ;

public class ResultImpl implements Result, Serializable  {

    private Object[][] m_objectRows;
    private SortedMap<String, Object>[] m_sortedRows;
    private ArrayList<Object[]> m_rows = new ArrayList<>();
    private String[] m_columnNames;
    private boolean m_isLimitedByMaxRows;

    public ResultImpl(ResultSet rs, int maxRows) throws SQLException {
        ResultSetMetaData rsmd = rs.getMetaData();
        int j, k = rsmd.getColumnCount();

        m_columnNames = new String[k];
        for (j = 0; j < m_columnNames.length; j++) {
            m_columnNames[j] = rsmd.getColumnName(j + 1);
        }

        // A negative maxRows means no limit.
        if (maxRows < 0)
            maxRows = Integer.MAX_VALUE;

        // rs.next() runs before the counter test, so a row beyond the limit is fetched but not
        // stored. With maxRows 2 and 5 rows, the counter goes 2, 1, then the third check leaves
        // -1, which marks the result as limited. With exactly 2 rows, next() fails first and the
        // counter stays 0.
        while (rs.next() && maxRows-- > 0) {
            Object[] row = new Object[k];
            for (j = 0; j < k; j++) {
                int jj = j + 1;
                row[j] = rs.getObject(jj);
                if (row[j] instanceof ResultSet) {
                    ResultSet cursor = null;
                    try {
                        cursor = (ResultSet) row[j];
                        row[j] = new ResultImpl(cursor, -1);
                    } finally {
                        // if the column is a cursor, we must be nice and shut it down ourselves, since it's the
                        // property of this (i.e. master) result set
                        if (cursor != null) {
                            // The nested cursor is closed once copied, even if copying it failed.
                            cursor.close();
                        }
                    }
                }

                // Handle the TIMESTAMP and TIMESTAMPTZ types
                if (row[j] instanceof TIMESTAMP || row[j] instanceof TIMESTAMPTZ) {
                    // Re-reads the same column index through getTimestamp so callers receive a
                    // standard Timestamp.
                    row[j] = rs.getTimestamp(jj);
                }
            }
            m_rows.add(row);
        }

        if (maxRows < 0)
        	m_isLimitedByMaxRows = true;
    }

    public SortedMap<String, Object>[] getRows() {
        if (m_sortedRows == null) {
            // Built once; later calls return the same maps, so changes made to them persist.
            m_sortedRows = new SortedMap[m_rows.size()];

            for (int i = m_rows.size()-1; i >= 0; i--) {

                // Case-insensitive keys: if two columns differ only in case, the backward loop
                // lets the leftmost column's value win.
                SortedMap<String, Object> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                m_sortedRows[i] = map;
                Object[] oo = m_rows.get(i);
                for (int j = m_columnNames.length - 1; j >= 0; j--) {
                    map.put(m_columnNames[j], oo[j]);
                }
            }
        }

        return m_sortedRows;
    }

    public Object[][] getRowsByIndex() {
        if (m_objectRows == null) {
            m_objectRows = new Object[m_rows.size()][];
            // The returned arrays are the stored rows themselves.
            m_rows.toArray(m_objectRows);
        }
        return m_objectRows;
    }

    public String[] getColumnNames() {
        return m_columnNames;
    }

    public int getRowCount() {
        return m_rows.size();
    }

    public boolean isLimitedByMaxRows() {
    	return m_isLimitedByMaxRows;
    }
}
