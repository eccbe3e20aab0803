package com.telnoria.common.database;

import com.telnoria.common.util.Functions;
import com.telnoria.common.web.PagingContext;
import com.telnoria.common.web.SortingContext;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.regex.Pattern;

import javax.servlet.jsp.jstl.sql.Result;

import org.apache.log4j.Logger;

/**
 * Common database functions
 * 
 */
public class BaseDB
{

    /** The logger */
    private static Logger logger = Logger.getLogger(BaseDB.class);

    /** Column reference accepted in an order by clause: a position or a (qualified) column name */
    private static final Pattern SORT_COLUMN = Pattern.compile("[A-Za-z0-9_$#]+(\\.[A-Za-z0-9_$#]+)*");

    /**
     * Enumeration used to represent schema names
     */
    public enum Schema
    {

        CALIB("calib"),
        /**
         * The constant name and the schema string differ here, so SQL built from CDT refers to the
         * "idt" schema.
         */
        CDT("idt"),
        CINOP("cinop"),
        CORPORATE("corporate"),
        DELIVERY("delivery"),
        ECOMMERCE("ecommerce"),
        GLOBAL("global"),
        IT("it"),
        MAILSTORE("mailstore"),
        MASTER("master"),
        OFS("ofs"),
        OMI("omi"),
        OMS("oms"),
        ORF("orf"),
        OSS("oss"),
        PEARSON("pearson"),
        PPASSUSER("ppassuser"),
        SERVICES("services"),
        TRANSCRIBER("transcriber"),
        SIGNON("signon");

        /**
         * The name of the schema
         */
        private String name;

        /**
         * Constructor which stores the schema name
         *
         * @param name schema name
         */
        private Schema(String name)
        {
            this.name = name;
        }

        /**
         * Getter for schema name
         *
         * @return schema name
         */
        public String getName()
        {
            return this.name;
        }

        /**
         * Getter for schema prefix
         *
         * @return schema prefix
         */
        public String getPrefix()
        {
            // The trailing dot lets callers write prefix + table directly, for example "calib." +
            // "x" gives "calib.x".
            return this.name + ".";
        }

    }

    /**
     * Gets the table/view prefix based on the specified schema. If schema is null, an empty string will be returned.
     * 
     * @param   schema  the schema
     * @return  schema prefix/name
     */
    protected static String prefix(Schema schema)
    {
        // A null schema yields an empty prefix, so the table name stays unqualified and resolves
        // against the session's own schema.
        return schema == null ? "" : schema.getPrefix();
    }
    
    /**
     * Checks whether the passed object is empty or not.
     * 
     * @param obj
     * @return true if empty; false otherwise
     * 
     * @see Functions
     */
    protected static boolean empty(Object obj)
    {
        return Functions.empty(obj);
    }

    /**
     * Get the BigDecimal based on the passed column label.
     * 
     * @param label    column label
     * @return         BigDecimal
     * @throws         SQLException
     */
    protected static BigDecimal getBigDecimal(ResultSet rs, String label) throws SQLException
    {
        // getBigDecimal can return null for SQL NULL, but wasNull is checked so all these getters
        // follow the same pattern.
        BigDecimal value = rs.getBigDecimal(label);
        if (!rs.wasNull())
        {
            return value;
        }
        return null;
    }

    /**
     * Get the BigDecimal based on the passed column index.
     * 
     * @param  index column index
     * @return BigDecimal
     * @throws SQLException
     */
    protected static BigDecimal getBigDecimal(ResultSet rs, int index) throws SQLException
    {
        BigDecimal value = rs.getBigDecimal(index);
        if (!rs.wasNull())
        {
            return value;
        }
        return null;
    }

    /**
     * Get the int based on the passed column label.
     * 
     * @param   label   column label
     * @return  int
     * @throws  SQLException
     */
    protected static int getInt(ResultSet rs, String label) throws SQLException
    {
        // A primitive cannot carry NULL, so a SQL NULL comes back as -999999; callers must test
        // for that value, not for null.
        int value = rs.getInt(label);
        if (!rs.wasNull())
        {
            return value;
        }
        return -999999;
    }

    /**
     * Get the Integer based on the passed column label.
     * 
     * @param   label   column label
     * @return  Integer
     * @throws  SQLException
     */
    protected static Integer getInteger(ResultSet rs, String label) throws SQLException
    {
        // getInt returns 0 for SQL NULL, so wasNull is the only way to tell a stored 0 from NULL.
        int value = rs.getInt(label);

        if (!rs.wasNull())
        {
            return new Integer(value);
        }
        return null;
    }

    /**
     * Get the Integer based on the passed column index.
     * 
     * @param  index   column index
     * @return Integer
     * @throws SQLException
     */
    protected static Integer getInteger(ResultSet rs, int index) throws SQLException
    {
        int value = rs.getInt(index);
        if (!rs.wasNull())
        {
            return new Integer(value);
        }
        return null;
    }

    /**
     * Get the Double based on the passed column label.
     * 
     * @param   label   column label
     * @return  Double
     * @throws  SQLException
     */
    protected static Double getDouble(ResultSet rs, String label) throws SQLException
    {
        double value = rs.getDouble(label);
        if (!rs.wasNull())
        {
            return new Double(value);
        }
        return null;
    }

    /**
     * Get the double based on the passed column label.
     * 
     * @param   label   column label
     * @return  double
     * @throws  SQLException
     */
    protected static double getDoub(ResultSet rs, String label) throws SQLException
    {
        double value = rs.getDouble(label);
        if (!rs.wasNull())
        {
            return value;
        }
        // As with getInt, a SQL NULL is returned as -999999.00 because a primitive double cannot
        // be null.
        return -999999.00;
    }

    /**
     * Get the Long based on the passed column label.
     * 
     * @param   label   column label
     * @return  Long
     */
    protected static Long getLong(ResultSet rs, String label) throws SQLException
    {
        long value = rs.getLong(label);
        if (!rs.wasNull())
        {
            return new Long(value);
        }
        return null;
    }

    /**
     * Get the Boolean based on the passed column label.
     * 
     * @param   label           column label
     * @param   allowNullTrue   param not being used
     * @return  Boolean
     */
    protected static Boolean getBoolean(ResultSet rs, String label, boolean allowNullTrue)
            throws SQLException
    {
        // Only a SQL NULL is mapped to false here; any non-null text follows the token rules of
        // the two-argument version.
        Boolean booleanResult = getBoolean(rs, label);

        if (booleanResult == null)
        {
            return new Boolean(false);
        }
        return booleanResult;
    }
    
    /**
     * Returns a boolean parsed from the string value of the column.
     * 
     * @param   label       column label
     * @return  Boolean
     * @throws  SQLException
     */
    protected static Boolean getBoolean(ResultSet rs, String label) throws SQLException
    {
        // wasNull must be read right after getString and before value is used, because a NULL
        // column leaves value null and trim() would throw.
        String value = rs.getString(label);

        if (!rs.wasNull())
        {
            // Matching is case-insensitive after trimming, so " Yes " and "ON" count as true; any
            // other non-null text, including "", is false.
            if ("true".equalsIgnoreCase(value.trim()) 
                || "1".equalsIgnoreCase(value.trim())
                || "yes".equalsIgnoreCase(value.trim()) 
                || "y".equalsIgnoreCase(value.trim())
                || "on".equalsIgnoreCase(value.trim()))
            {
                return new Boolean(true);
            }
            return new Boolean(false);
        }
        return null;
    }

    /**
     * Converts the boolean to a string value. If the boolean value is
     * null, the string "-1" will be returned. Otherwise, 1 is returned if boolean is true; 0 is returned
     * if boolean is false.
     * 
     * @param   aBoolean    boolean to convert
     * @return  String. -1 if boolean is null; 1 if boolean is true; 0 if boolean is false
     */
    protected static String getBinaryBoolean(Boolean aBoolean)
    {
        if (aBoolean != null)
        {
            return aBoolean.booleanValue() ? "1" : "0";
        }
        return "-1";
    }

    /**
     * Sets the int value in the PreparedStatement object with the specified parameter index to the given
     * java int value.
     * 
     * @param   stmt    the PreparedStatement
     * @param   index   parameter index to set the value to
     * @param   value   the value of the int
     * @throws  SQLException
     */
    protected static void setInt(PreparedStatement stmt, int index, int value) throws SQLException
    {
        // Boxing routes the primitive through the same path as Integer; the value is never null,
        // so setNull is not reached from here.
        setInteger(stmt, index, new Integer(value));
    }

    /**
     * Sets the java Integer value in the PreparedStatement object with the specified parameter index to
     * the given java int value. Will set parameter index to sql NULL if value is null.
     * 
     * @param   stmt    the PreparedStatement
     * @param   index   parameter index
     * @param   value   java Integer value
     * @throws  SQLException
     */
    protected static void setInteger(final PreparedStatement stmt, final int index, final Integer value)
            throws SQLException
    {
        if (value != null)
        {
            stmt.setInt(index, value.intValue());
        }
        else
        {
            stmt.setNull(index, java.sql.Types.INTEGER);
        }
    }

    /**
     * Sets a java Date value in the PreparedStatement object with the specified parameter index to the
     * given java Date value.
     * 
     * @param   stmt    the PreparedStatement
     * @param   index   parameter index
     * @param   aDate   a java Date
     * @throws  SQLException
     */
    protected static void setDate(PreparedStatement stmt, int index, java.util.Date aDate) throws SQLException
    {
        if (aDate != null)
        {
            // Only the epoch milliseconds are carried over into java.sql.Date.
            stmt.setDate(index, new java.sql.Date(aDate.getTime()));
        }
        else
        {
            stmt.setNull(index, java.sql.Types.DATE);
        }
    }

    /**
     * Sets the BigDecimal value in the PreparedStatement object with the specified parameter index to
     * the given value as a double.
     * 
     * @param   stmt    the PreparedStatement
     * @param   index   the parameter index
     * @param   value   the BigDecimal value
     * @throws  SQLException
     */
    protected static void setBigDecimal(PreparedStatement stmt, int index, BigDecimal value)
            throws SQLException
    {
        if (value != null)
        {
            // The value passes through a double, so digits beyond double precision are not sent to
            // the statement.
            stmt.setDouble(index, value.doubleValue());
        }
        else
        {
            stmt.setNull(index, java.sql.Types.DOUBLE);
        }
    }

    /**
     * Sets the java Double value in the PreparedStatement object with the specified parameter index to
     * the given java double value.
     * 
     * @param   stmt    the PreparedStatement
     * @param   index   the parameter index
     * @param   value   the java Double value
     * @throws  SQLException
     */
    protected static void setDouble(final PreparedStatement stmt, final int index, final Double value)
            throws SQLException
    {
        if (value != null)
        {
            stmt.setDouble(index, value.doubleValue());
        }
        else
        {
            stmt.setNull(index, java.sql.Types.DOUBLE);
        }
    }

    /**
     * Sets the Float value in the PreparedStatement object with the specified parameter index to the
     * given java float value.
     * 
     * @param   stmt    the PreparedStatement
     * @param   index   the parameter index
     * @param   value   the java Float value
     * @throws  SQLException
     */
    protected static void setFloat(final PreparedStatement stmt, final int index, final Float value)
            throws SQLException
    {
        if (value != null)
        {
            stmt.setFloat(index, value.floatValue());
        }
        else
        {
            stmt.setNull(index, java.sql.Types.FLOAT);
        }
    }

    /**
     * Sets the Double value in the PreparedStatement object with the specified parameter index to the
     * given java float value.
     * 
     * @param   stmt    the PreparedStatement
     * @param   index   the parameter index
     * @param   value   the Double value; converted to a float
     * @throws  SQLException
     */
    protected static void setFloat(final PreparedStatement stmt, final int index, final Double value)
            throws SQLException
    {
        if (value != null)
        {
            // Narrowing to float keeps about seven significant digits, so a Double such as
            // 0.1234567891 is sent rounded.
            stmt.setFloat(index, value.floatValue());
        }
        else
        {
            stmt.setNull(index, java.sql.Types.FLOAT);
        }
    }

    /**
     * Sets the float value in the PreparedStatement object with the specified parameter index to the
     * given java float value.
     * 
     * @param   stmt    the PreparedStatement
     * @param   index   the parameter index
     * @param   value   the float value
     * @throws  SQLException
     */
    protected static void setFlt(final PreparedStatement stmt, final int index, final float value)
            throws SQLException
    {
        setFloat(stmt, index, new Float(value));
    }

    /**
     * Sets the java Long value in the PreparedStatement object with the specified parameter index to
     * the given java long value.
     * 
     * @param   stmt    the PreparedStatement
     * @param   index   the parameter index
     * @param   value   the java Long value
     * @throws  SQLException
     */
    protected static void setLong(final PreparedStatement stmt, final int index, final Long value)
            throws SQLException
    {
        if (value != null)
        {
            stmt.setLong(index, value.longValue());
        }
        else
        {
            stmt.setNull(index, java.sql.Types.BIGINT);
        }
    }

    /**
     * Sets the Timestamp value in the PreparedStatement object with the specified parameter index to
     * the given Timestamp value.
     * 
     * @param   stmt    the PreparedStatement
     * @param   index   the parameter index
     * @param   tstamp  the Timestamp value
     * @throws  SQLException
     */
    protected static void setTimestamp(PreparedStatement stmt, int index, java.sql.Timestamp tstamp)
            throws SQLException
    {
        if (tstamp != null)
        {
            stmt.setTimestamp(index, tstamp);
        }
        else
        {
            stmt.setNull(index, java.sql.Types.TIMESTAMP);
        }
    }    
    
    /**
     * Sets the Timestamp value in the PreparedStatement object with the specified parameter index to
     * the given java Date value.
     * 
     * @param   stmt    the PreparedStatement
     * @param   index   the parameter index
     * @param   date    the java Date value to be passed to PreparedStatement
     * @throws  SQLException
     */
    protected static void setTimestamp(PreparedStatement stmt, int index, java.util.Date date) throws SQLException
    {
        if (date != null)
        {
            stmt.setTimestamp(index, new java.sql.Timestamp(date.getTime()));
        }
        else
        {
            stmt.setNull(index, java.sql.Types.TIMESTAMP);
        }
    }  

    /**
     * Populates the prepared statement with objects (List)
     * 
     * <p>
     * Each object instance in the list will be set using the appropriate set method.
     * </p>
     * 
     * <p>
     * All that needs to be done before this method is called, is the creation of the 
     * prepared statement. If the list is empty or null, the prepared statement will 
     * not be modified.
     * </p>
     * 
     * <p>
     * Supported object types: Integer, Double, Float, Long, Date, Timestamp, String.
     * Any other object instance type will cause an SQLException to be thrown.
     * </p>
     * 
     * <p>
     * Note: This is useful if it is not clear how many parameters are required for 
     * the prepared statement. For instance, with a comma delimited string, the list 
     * could be built by looping through each item and adding an instance to the 
     * list which constructor takes in a single variable of the particular type.
     * </p>
     * 
     * @param stmt The prepared statement
     * @param params The list with object instances (i.e., parameters)
     * @throws SQLException
     */
    protected static void populateStatement(PreparedStatement stmt, List<Object> params) throws SQLException
    {
        // A null or empty list leaves every placeholder unset; the statement will fail on execute
        // if it has any.
        if (empty(params))
        {
            // nothing to do here
            return;
        }

        // JDBC parameter indexes start at 1, hence i + 1: list element 0 binds to the first "?".
        for (int i = 0; i < params.size(); i++)
        {
            Object obj = params.get(i);
            
            // short circuit sql params
            if (obj instanceof SQLParam)
            {
                SQLParam sqlParam = (SQLParam) obj;
                
                // go ahead and set the param to null if value in object instance is null
                if (sqlParam.getValue() == null)
                {
                    stmt.setNull(i + 1, sqlParam.getSQLType());
                    continue;
                }
                else
                {
                    obj = sqlParam.getValue();
                }
            }
            
            // A bare null element matches none of the instanceof checks and ends in the "Unknown
            // object type" exception; nulls must be wrapped in an SQLParam.
            if (obj instanceof Integer)
            {
                setInteger(stmt, i + 1, (Integer) obj);
            }
            else if (obj instanceof Double)
            {
                setDouble(stmt, i + 1, (Double) obj);
            }
            else if (obj instanceof Float)
            {
                setFloat(stmt, i + 1, (Float) obj);
            }
            else if (obj instanceof Long)
            {
                setLong(stmt, i + 1, (Long) obj);
            }
            else if (obj instanceof Date && !(obj instanceof Timestamp))
            {
                stmt.setTimestamp(i + 1, new Timestamp(((Date) obj).getTime()));
            }
            else if (obj instanceof Timestamp)
            {
                stmt.setTimestamp(i + 1, (Timestamp) obj);
            }
            else if (obj instanceof String)
            {
                stmt.setString(i + 1, (String) obj);
            }
            else
            {
                throw new SQLException("Unknown object type");
            }

        }
    }    
    
    /**
     * Logs the JSTL result
     * 
     * @param result The JSTL result
     */
    public static void logResult(final Result result)
    {
        // The whole result is gathered first and logged as one info entry, with rows numbered from
        // 1.
        StringBuffer out = new StringBuffer();

        int rowCount = 0;
        for (; rowCount < result.getRows().length; rowCount++)
        {
            out.append("Row " + (rowCount + 1) + ": ");

            SortedMap row = result.getRows()[rowCount];
            int colCount = 0;
            // Columns print in the sorted key order of the row map, not in select-list order.
            for (String curCol : (Set<String>) row.keySet())
            {
                if (colCount++ > 0)
                {
                    out.append(", ");
                }

                out.append(curCol);
                out.append(" = ");
                out.append(row.get(curCol));
            }

            out.append("\n");
        }

        logger.info("Result [\n" + out + "]");
    }    
        
    /**
     * Convenience method to close a statement and log any errors.
     * @param statement Statement A statement to be closed.
     */
    public static void close(final Statement statement)
    {
        // A null statement is a no-op and close errors are only logged, so this can sit in a
        // finally block without masking an earlier exception.
        if (statement == null)
        {
            return;
        }

        try
        {
            statement.close();
        }
        catch (SQLException sqle)
        {
            logger.error("Error closing statement: " + sqle.getMessage(), sqle);
        }
    }

    /**
     * Convenience method to close a result set and log any errors.
     * @param resultSet ResultSet A result set to be closed.
     */
    public static void close(final ResultSet resultSet)
    {
        if (resultSet == null)
        {
            return;
        }

        try
        {
            resultSet.close();
        }
        catch (SQLException sqle)
        {
            logger.error("Error closing resultset: " + sqle.getMessage(), sqle);
        }
    }

    /**
     * Convenience method to close a statement and a result set and log any errors.
     * @param resultSet ResultSet A result set to be closed.
     * @param statement Statement A statement to be closed.
     */
    public static void close(final ResultSet resultSet, final Statement statement)
    {
        // The result set is closed before the statement that produced it.
        close(resultSet);
        close(statement);
    }

    /**
     * Convenience method to close a connection and log any errors.
     * @param connection Connection A connection to be closed.
     */
    public static void close(Connection connection)
    {
        // Close failures are logged and swallowed; the caller never sees an exception from here.
        if (connection != null)
        {
            try
            {
                connection.close();
            }
            catch (SQLException sqle)
            {
                logger.error("Error closing connection: " + sqle.getMessage(), sqle);
            }
        }
    }

    /**
     * Convenience method to rollback a connection and log any errors.
     * @param connection Connection A connection to be rolled back.
     */
    public static void rollback(final Connection connection)
    {
        if (connection != null)
        {
            try
            {
                connection.rollback();
            }
            catch (SQLException sqle)
            {
                logger.error("Error rolling back connection: " + sqle.getMessage(), sqle);
            }
        }
    }    

    /**
     * Closes the statement. If the statement is null, nothing is done.
     * 
     * @param stmt Statement
     */
    public static void closeStatement(final Statement stmt)
    {
        if (stmt == null)
        {
            return;
        }
        try
        {
            stmt.close();
        }
        catch (SQLException exc)
        {
            // log the error but nothing more to be done
            logger.error(exc.getMessage(), exc);
        }
    }

    /**
     * Closes the result set. If the result set is null, nothing is done.
     * 
     * @param rs ResultSet
     */
    public static void closeResultSet(final ResultSet rs)
    {
        if (rs == null)
        {
            return;
        }
        try
        {
            rs.close();
        }
        catch (SQLException exc)
        {
            // log the error but nothing more to be done
            logger.error(exc.getMessage(), exc);
        }
    }

    /**
     * Closes the connection without rolling back any changes. If the connection is null; nothing is done.
     * 
     * @param conn Connection
     */
    public static void closeConnection(final Connection conn)
    {
        // Delegates with this class's logger; failures are logged at warn level rather than error
        // as in close(Connection).
        closeConnection(conn, logger);
    }

    /**
     * Closes the connection without rolling back any changes. If the connection is null; nothing is done.
     *
     * @param conn Connection
     * @param log The log instance
     */
    public static void closeConnection(final Connection conn, final Logger log)
    {
        if (conn != null)
        {
            try
            {
                conn.close();
            }
            catch (SQLException exc)
            {
                // log warning since nothing more to do at this point
                log.warn("Error closing connection", exc);
            }
        }
    }    
    
    /**
     * Rolls back the connection. If the connection is null; nothing is done.
     * 
     * @param conn
     */
    public static void rollbackConnection(final Connection conn)
    {
        if (conn != null)
        {
            try
            {
                conn.rollback();
            }
            catch (SQLException exc)
            {
                // log warning since nothing more to do at this point
                logger.warn("Error rolling back connection", exc);
            }
        }
    }
    
    /**
     * Checks whether the passed column name is included in the result set.
     *   
     * @param rs ResultSet
     * @param columnName Column name
     * @return Whether or not the column was found in the result set 
     * (true = found | false = NOT found)
     */
    public static boolean hasColumn(ResultSet rs, String columnName)
    {
        boolean hasColumn = false;

        if (rs != null)
        {
            try
            {
                // findColumn throws for an unknown label; that exception is caught below and read
                // as "column not present".
                int columnIndex = rs.findColumn(columnName);

                if (columnIndex > 0)
                {
                    hasColumn = true;
                }
            }
            catch (SQLException e)
            {
                // don't care;
            }
        }

        return hasColumn;
    }
    
    /**
     * Returns the sorting clause to be used on a SQL query
     * <p>
     * If sorting context is null, nothing is done
     * </p>
     * 
     * @param sortingContext
     * @return order sql clause
     * 
     * @see SortingContext
     */
    protected static String buildSortingClause(SortingContext sortingContext)
    {
        StringBuffer order = new StringBuffer();

        // short circuit if no sorting context is found and do not log
        if (sortingContext != null)
        {
            // by default, sort by the first column
            if (sortingContext.getColumn() == null
                || !SORT_COLUMN.matcher(sortingContext.getColumn()).matches())
            {
                // The defaults are written back into the caller's context, so after this call it
                // reports the column and order actually used.
                sortingContext.setColumn("1");
            }

            // Only asc or desc (any case) is kept; null or any other word becomes "asc".
            if (sortingContext.getOrder() == null
                || !("asc".equalsIgnoreCase(sortingContext.getOrder())
                     || "desc".equalsIgnoreCase(sortingContext.getOrder())))
            {
                sortingContext.setOrder("asc");
            }

            // Example: column "a.name", order "DESC" gives "order by a.name DESC ". The trailing
            // space lets further text be appended.
            order.append("order by ");
            order.append(sortingContext.getColumn());
            order.append(" ");
            order.append(sortingContext.getOrder());
            order.append(" ");
        }

        return order.toString();
    }
    
    /**
     * Builds the paginated sql statement based on the specified paging context
     * and original SQL query/statement and returns the paginated sql
     * statement
     * 
     * <p>
     * The specified sql should not include the ordering statement.
     * </p>
     * 
     * @param pagingContext
     * @param sql
     * @return pagination sql
     * 
     * @see PagingContext
     */    
    protected static String buildPagingStatement(PagingContext pagingContext, String sql)
    {
        StringBuffer pagingSqlStmt = new StringBuffer();

        // short circuit if no paging context is found and do not log
        if (pagingContext != null)
        {
            // getMax is unboxed here, so a null max throws; it must always be set.
            int maxRowNum = pagingContext.getMax();
            // Integer.MAX_VALUE means "no upper limit"; adding first to it would overflow to a
            // negative bound, so it is left as is.
            if (!pagingContext.getMax().equals(Integer.MAX_VALUE))
            {
                maxRowNum += pagingContext.getFirst();
            }

            // Example: first 11, max 10 gives "rownum < 21" and "rnum >= 11", which returns rows
            // 11 to 20. The inner query must already be ordered for the pages to be stable.
            pagingSqlStmt.append("select * ");
            pagingSqlStmt.append("from (select required_rows.*, rownum rnum ");
            pagingSqlStmt.append("from (");
            pagingSqlStmt.append(sql);
            pagingSqlStmt.append(") required_rows ");
            pagingSqlStmt.append("where rownum < ");
            pagingSqlStmt.append(maxRowNum);
            pagingSqlStmt.append(") ");
            pagingSqlStmt.append("where rnum >= ");
            pagingSqlStmt.append(pagingContext.getFirst());
            
            return pagingSqlStmt.toString();
        }

        // Without a paging context the query is returned unchanged, with no row limit.
        return sql;
    }    
    
    /**
     * Obtains the current timestamp from the database.
     * 
     * @param   con Connection
     * @return  the current timestamp
     * @throws  SQLException
     */
    public static Timestamp getCurrentTimestamp(Connection con) throws SQLException
    {
        ResultSet result = null;
        PreparedStatement stmt = null;
        
        try
        {
            // systimestamp is the database server's clock, not the JVM's, so values agree with
            // timestamps set in SQL.
            stmt = con.prepareStatement("select systimestamp now from dual");
            result = stmt.executeQuery();
            // A select from dual always yields one row, so the result of next() is not checked.
            result.next();
            return result.getTimestamp("now");
        }
        finally
        {
            BaseDB.close(result, stmt);
        }
    }    
    
}
