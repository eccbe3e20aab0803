/*
 * Builds a SELECT statement from six clause lists that callers fill piece by piece, keeping each
 * clause's bind values beside its text so placeholders and values stay in step. getSQL joins the
 * non-empty clauses in SQL order. When a paging context was given, getSQL wraps the result in an
 * Oracle rownum query whose two bounds become the last bind values. getParamValues returns values
 * in that same order, and every execution path prepares getSQL and binds getParamValues, so
 * clauses must not change between those two calls. Sorting contexts rewrite the ORDER BY clause.
 * executeQuery copies results into Data and closes everything, while executeStatement leaves the
 * statement open until close().
 */
package com.telnoria.common.database;

import com.telnoria.common.util.Functions;
import com.telnoria.common.web.PagingContext;
import com.telnoria.common.web.SortingContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Allows simple code and overcomes issues with dynamic queries.
 *
 */
public class SQLQuery {
    private static final Logger logger = Logger.getLogger(SQLQuery.class);

    /**
     * Public so callers add expressions directly. SELECT and FROM are always printed even when
     * empty, while the other four appear only when they hold at least one expression.
     */
    public Clause sel = new Clause(ClauseType.SELECT);
    public Clause frm = new Clause(ClauseType.FROM);
    public Clause whr = new Clause(ClauseType.WHERE);
    public Clause grp = new Clause(ClauseType.GROUPBY);
    public Clause hav = new Clause(ClauseType.HAVING);
    public Clause ord = new Clause(ClauseType.ORDERBY);

    /**
     * Set only by executeStatement and released by close(); executeQuery and getPreparedStatement
     * never touch these two fields.
     */
    private PreparedStatement statement;
    private ResultSet resultSet;
    /**
     * Null unless setRowLimits received a non-null context; getSQL, getParamValues and
     * getParamCount each check it before use.
     */
    private RowLimiter limiter;
    private PagingContext paging;
    private SortingContext sorting;

    public SQLQuery() {
    }

    public SQLQuery(PagingContext pc) {
        this();
        setRowLimits(pc);
    }

    public SQLQuery(SortingContext sc) {
        this();
        setSorting(sc);
    }

    public SQLQuery(SortingContext sc, String defaultSortExpression) {
        this();
        setSorting(sc, defaultSortExpression, "asc");
    }

    public SQLQuery(SortingContext sc, String defaultSortExpression, String defaultSortOrder) {
        this();
        setSorting(sc, defaultSortExpression, defaultSortOrder);
    }

    /**
     * Row limits and sorting are applied independently, so either context may be null. A null
     * sorting context still yields an ORDER BY, because setSorting(sc) supplies the default
     * expression "1".
     */
    public SQLQuery(SortingContext sc, PagingContext pc) {
        this(sc);
        setRowLimits(pc);
    }

    public SQLQuery(SortingContext sc, PagingContext pc, String defaultSortExpression) {
        this(pc);
        setSorting(sc, defaultSortExpression, "asc");
    }

    public SQLQuery(SortingContext sc, PagingContext pc, String defaultSortExpression, String defaultSortOrder) {
        this(pc);
        setSorting(sc, defaultSortExpression, defaultSortOrder);
    }

    public String getSQL() {
        StringBuffer buf = new StringBuffer();
        buf.append("  select ").append(sel).append("\n");
        buf.append("    from ").append(frm).append("\n");

        if (!whr.list.isEmpty()) {
            buf.append("   where ").append(whr).append("\n");
        }
        if (!grp.list.isEmpty()) {
            buf.append("group by ").append(grp).append("\n");
        }
        if (!hav.list.isEmpty()) {
            buf.append("  having ").append(hav).append("\n");
        }
        if (!ord.list.isEmpty()) {
            buf.append("order by ").append(ord).append("\n");
        }

        // Wrap the query in the row limiting outer query when paging
        if (limiter != null) {
        	return limiter.getLimitedQuery(buf.toString());
        }

        return buf.toString();
    }



    public PreparedStatement getPreparedStatement(Connection dbConx) throws SQLException {
        String sql = getSQL();
        if (logger.isTraceEnabled()) {
            logger.trace("SQL: " + sql + "\nParameters: " + getParamValues());
        }

        PreparedStatement stmt = dbConx.prepareStatement(sql);
        // The caller owns the returned statement and must close it. Only a failure while binding
        // closes it here, before the exception is rethrown.
        try {
            loadParamValues(stmt);
        } catch (SQLException e) {
            // If the paramValues are invalid, try and close the statement
            BaseDB.close(stmt);
            throw e;
        }
        return stmt;
    }

    /**
     * List of parameter value(s) including those used in limiters
     */
    public List<Object> getParamValues() {
        // The order must match the placeholder order in getSQL: clause by clause in SQL order,
        // then the limiter's upper bound and lower bound, which sit after the inner query in the
        // wrapper.
        List<Object> ret = new ArrayList<Object>(getParamCount());
        ret.addAll(sel.paramValues);
        ret.addAll(frm.paramValues);
        ret.addAll(whr.paramValues);
        ret.addAll(grp.paramValues);
        ret.addAll(hav.paramValues);
        ret.addAll(ord.paramValues);

        if (limiter != null) {
            ret.addAll(limiter.paramValues);
        }
        return ret;
    }

    public int getParamCount() {
        return sel.paramValues.size()
                + frm.paramValues.size()
                + whr.paramValues.size()
                + grp.paramValues.size()
                + hav.paramValues.size()
                + ord.paramValues.size()
                + (limiter != null ? limiter.paramValues.size() : 0);
    }

    /**
     * A null context is ignored and any earlier limiter is kept. A non-null context replaces both
     * the limiter and the paging context later passed to GenericData.
     */
    public void setRowLimits(PagingContext pc) {
        if (pc != null) {
            this.paging = pc;
            limiter = new RowLimiter(pc);
        }
    }

    /**
     * The defaults are expression "1" ascending, so even a null context produces an ORDER BY
     * entry.
     */
    public void setSorting(SortingContext sc) {
        setSorting(sc, "1", "asc");
    }

    public void setSorting(SortingContext sc, String defaultSortExpression, String defaultSortOrder) {
    	// With no context but a default expression, a fresh context carries the defaults. When
    	// both are null nothing happens, and ORDER BY keeps whatever it held.
    	if (sc == null && defaultSortExpression != null) {
            sc = new SortingContext();
            sc.setColumn(defaultSortExpression);

            if (defaultSortOrder != null) {
            	sc.setOrder(defaultSortOrder);
            }
    	}

        if (sc != null) {
        	this.sorting = sc;
            // Clearing first makes this context the only sort entry, so repeated calls replace the
            // sort rather than stack it.
            ord.clear();
            // Apply sort
            if (sc.getColumn() == null) {
            	// A missing column or order on a supplied context is filled from the defaults,
            	// which changes the caller's object.
            	sc.setColumn(defaultSortExpression);
            }
            if (sc.getOrder() == null) {
            	sc.setOrder(defaultSortOrder);
            }
            // With no values passed, add throws only if the built expression contains a '?'. The
            // exception is printed and ORDER BY stays empty.
            try {
                ord.add(sc.getSortColumn() + " " + sc.getOrder());
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    public void loadParamValues(PreparedStatement stmt) throws SQLException {
        BaseDB.populateStatement(stmt, getParamValues());
    }

    /**
     * Holds two parallel lists: the expression texts, and the values for their placeholders in the
     * order they were added.
     */
    public class Clause {
        private ClauseType type;
        List<String> list;
        List<Object> paramValues;

        Clause(ClauseType t) {
            type = t;
            list = new ArrayList<String>();
            paramValues = new ArrayList<Object>();
        }

        /**
         * An expression whose '?' count differs from the number of values is rejected before
         * anything is stored, so text and values never fall out of step. A null expression is
         * silently ignored.
         */
        public void add(String expression, Object... params) throws SQLException {
            if (expression == null) {
                return;
            }

            // Strip leading and trailing commas
            expression = expression.replaceAll("\\s*,\\s*$", "").replaceAll("^\\s*,\\s*", "");

            // Verify that the number of parameters in the expression matches those
            // supplied.
        	if (Functions.countOccurrences(expression, '?') != params.length) {
        		throw new SQLException("Mismatch between number of parameters in 'expression' and number of params supplied.");
        	}

            if (params.length == 0) {
                list.add(expression);
            // If there is a single parameter, exclude it (and the expression) if the parameter is null or excluded by SQLParam
            } else if (params.length == 1 && (params[0] == null || SQLParam.excludeNull(params[0])) && this.type != ClauseType.SELECT) {
                // Ignore
            } else {
                list.add(expression);
                paramValues.addAll(Arrays.asList(params));
            }
        }

        public void add(SQLQuery sub) {
            add(sub, "");
        }

        /**
         * The subquery's SQL, including any rownum wrapper, is inlined in parentheses and all its
         * values are appended at once. Build the subquery fully before this call, because later
         * changes to it are not seen.
         */
        public void add(SQLQuery sub, String correlation) {
            if (sub == null) {
                return;
            } else {
                list.add("(" + sub.getSQL() + ") " + correlation + " ");
                paramValues.addAll(sub.getParamValues());
            }
        }

        public void addIf(boolean test, String expression, Object... params) throws SQLException {
            if (test == true) {
                add(expression, params);
            }
        }

        public void clear() {
            list.clear();
            paramValues.clear();
        }

        public String toString() {
            // WHERE and HAVING entries are ANDed on separate lines. Every other clause is joined
            // with commas, which is why add strips stray commas from the ends.
            return Functions.join(list, ((type == ClauseType.WHERE || type == ClauseType.HAVING) ? "\n     and " : ", "));
        }
    }

    private enum ClauseType {
        SELECT, FROM, WHERE, GROUPBY, HAVING, ORDERBY;
    }

    /**
     * Will perform all row limiting actions required to utilise SQLQuery.getSQL.
     * Deals particularly with limiting inner queries regardless of aggregate functions.
     */
    private class RowLimiter {
    	// Oracle rownum wrapper; the upper and lower row bounds are bound as parameters
    	private final String wrapperSQL = "select * from (select required_rows.*, rownum rnum from (INNER_QUERY) required_rows where rownum < ?) where rnum >= ? ";
    	List<Integer> paramValues;

    	/**
    	 * Example: first 21 and max 10 bind 31 then 21, keeping rows with rnum 21 to 30. A max of
    	 * Integer.MAX_VALUE is bound unchanged, since adding first to it would overflow to a
    	 * negative bound.
    	 */
    	RowLimiter(PagingContext pagingContext) {
    		paramValues = new ArrayList<Integer>(2);
    		int max = pagingContext.getMax();
    		if (pagingContext.getMax() != Integer.MAX_VALUE) {
    			max += pagingContext.getFirst();
    		}

    		paramValues.add(max);
    		paramValues.add(pagingContext.getFirst());
    	}

    	public String getLimitedQuery(String originalQuery) {
            // This is plain text substitution: the whole built query, ORDER BY included, becomes
            // the innermost subquery, so sorting happens before rownum is assigned.
            return wrapperSQL.replace("INNER_QUERY", originalQuery);
    	}
    }

    /**
     * Rows go into GenericData along with the paging and sorting contexts. The finally block then
     * closes the result set and statement, on success and on failure alike.
     */
    public Data executeQuery(Connection con) throws SQLException {
        ResultSet rs = null;
        PreparedStatement stmt = null;
        try {
            String sql = getSQL();
            if (logger.isTraceEnabled()) {
                logger.trace("SQL: " + sql + "\nParameters: " + getParamValues());
            }
            stmt = con.prepareStatement(sql);
            loadParamValues(stmt);

            // This timing covers only statement execution, not preparation or binding.
            long startTime = System.currentTimeMillis();
            rs = stmt.executeQuery();
        	if (logger.isTraceEnabled()) {
        		logger.trace("Executed query: " + (System.currentTimeMillis() - startTime));
        	}

            return new GenericData(rs, paging, sorting);
        } finally {
        	if (logger.isTraceEnabled()) {
        		logger.trace("Query complete");
        	}
            BaseDB.close(rs, stmt);
        }
    }

    /**
     * Use with caution: the statement and result set stay open until close() is called.
     */
    public ResultSet executeStatement(Connection con) throws SQLException {
    	// Unlike executeQuery, timing here starts before preparation and binding, and the open
    	// result set is returned. Each call overwrites the statement and result set that close()
    	// releases.
    	long startTime = System.currentTimeMillis();
        String sql = getSQL();
        if (logger.isTraceEnabled()) {
            logger.trace("SQL: " + sql + "\nParameters: " + getParamValues());
        }

        statement = con.prepareStatement(sql);
        loadParamValues(statement);
        // Closing the statement here would close the result set too, so both are left to close()
            resultSet = statement.executeQuery();
            if (logger.isTraceEnabled()) {
            	long executeTime = System.currentTimeMillis() - startTime;
            	if (executeTime >= 1000) {
            		logger.trace("Query executed: " + Functions.formatTime(executeTime));
            	} else {
            		logger.trace("Query executed: " + executeTime + " milliseconds");
            	}
            }

        return resultSet;
    }

    /**
     * Closes both the result set and the statement.
     */
    public void close() {
        BaseDB.close(resultSet, statement);
    }

    /**
     * Convenience method for debugging.
     */
    public String toString() {
        // Calls getSQL, so when a limiter is set the printed SQL includes the rownum wrapper.
        StringBuffer buf = new StringBuffer();
        buf.append(this.getClass().getName());
        buf.append("[ ");
        buf.append(getSQL());
        buf.append(" ]");
        return buf.toString();
    }

    public PreparedStatement getStatement() {
		return statement;
	}

	public ResultSet getResultSet() {
		return resultSet;
	}
}
