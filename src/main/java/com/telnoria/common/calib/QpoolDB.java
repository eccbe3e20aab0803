/*
 * Static data-access helpers for calib.qpools. Key and description lookups map a single row
 * through initBean, while findAll and search return ResultHelper wrappers. search hands filtering,
 * sorting and paging to the omi.search_qpools procedure, which returns a cursor. insert runs a
 * PL/SQL block that draws the key from calib.seq_qpool and returns it. Statements are closed in
 * finally, and the connection stays with the caller.
 */
package com.telnoria.common.calib;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.web.PagingContext;
import com.telnoria.common.web.ResultHelper;
import com.telnoria.common.web.SortingContext;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public final class QpoolDB extends BaseDB {

    public static QpoolBean findByPrimaryKey(Connection conn, Integer qpool)
            throws SQLException {

        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT q.qpool, q.descr ");
            sql.append("FROM calib.qpools q ");
            sql.append("WHERE q.qpool = ?");

            stmt = conn.prepareStatement(sql.toString());
            setInteger(stmt, 1, qpool);

            rs = stmt.executeQuery();

            return initBean(rs);
        } finally {
            close(rs);
            close(stmt);
        }
    }

    /**
     * Matches descr exactly; returns null when there is no match, and the first row when several
     * pools share the description.
     */
    public static QpoolBean findByDescription(Connection conn, String descr)
            throws SQLException {

        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT q.qpool, q.descr ");
            sql.append("FROM calib.qpools q ");
            sql.append("WHERE q.descr = ?");

            stmt = conn.prepareStatement(sql.toString());
            stmt.setString(1, descr);

            rs = stmt.executeQuery();

            return initBean(rs);
        } finally {
            close(rs);
            close(stmt);
        }
    }

    /**
     * Returns every pool, ordered by the table's first column.
     */
    public static ResultHelper findAll(Connection conn) throws SQLException {

        ResultSet rs = null;
        PreparedStatement stmt = null;

        try {
            String statement = "select * from calib.qpools order by 1";

            stmt = conn.prepareStatement(statement);

            rs = stmt.executeQuery();

            return new ResultHelper(rs, null, null);

        } finally {
            close(rs);
            close(stmt);
        }

    }

    /**
     * sorting and paging must both be non-null, because their values are read without checks.
     * Parameters 2 and 3 are registered as both input and output, so their values can be read back
     * after the call. ResultHelper is given the executed statement rather than a ResultSet, and it
     * is built before finally closes that statement.
     */
    public static ResultHelper search(Connection conn, PagingContext paging,
            SortingContext sorting, Integer qpool, String descr)
            throws SQLException {

        CallableStatement stmt = null;

        try {
            StringBuilder sql = new StringBuilder();
            sql.append("{call omi.search_qpools (?, ?, ?, ?, ?, ?, ?)}");

            stmt = conn.prepareCall(sql.toString());

            // -10 is the Oracle REF CURSOR type
            stmt.registerOutParameter(1, -10);

            stmt.registerOutParameter(2, Types.VARCHAR);
            stmt.setString(2, sorting.getSortColumn());

            stmt.registerOutParameter(3, Types.VARCHAR);
            stmt.setString(3, sorting.getOrder());

            // Positions 4 and 5 take the values of getFirst and getMax; positions 6 and 7 carry
            // the optional key and description filters.
            setInteger(stmt, 4, paging.getFirst());
            setInteger(stmt, 5, paging.getMax());

            setInteger(stmt, 6, qpool);
            stmt.setString(7, descr);

            stmt.execute();

            return new ResultHelper(stmt, paging, sorting);
        } finally {
            close(stmt);
        }

    }

    /**
     * Returns the number of rows removed, 0 when no pool has that key.
     */
    public static int delete(Connection conn, Integer qpool)
            throws SQLException {

        PreparedStatement stmt = null;

        try {
            StringBuilder sql = new StringBuilder();
            sql.append("delete from calib.qpools ");
            sql.append("WHERE qpool = ?");

            stmt = conn.prepareStatement(sql.toString());

            setInteger(stmt, 1, qpool);

            return stmt.executeUpdate();

        } finally {
            close(stmt);
        }
    }

    /**
     * Returns the key that calib.seq_qpool generated, read from out parameter 2. The bean's own
     * key is left unchanged, so a caller that needs it must set it from the return value.
     */
    public static int insert(Connection conn, final QpoolBean bean)
            throws SQLException {

        CallableStatement stmt = null;

        try {
            StringBuilder sql = new StringBuilder();
            sql
                    .append("BEGIN insert into calib.qpools(qpool, descr) values (calib.seq_qpool.nextval,?) RETURNING qpool INTO ? ; END;");

            stmt = conn.prepareCall(sql.toString());

            stmt.setString(1, bean.getDescr());

            stmt.registerOutParameter(2, Types.INTEGER);

            stmt.execute();

            return stmt.getInt(2);

        } finally {
            close(stmt);
        }
    }

    /**
     * Changes only descr; returns the number of rows updated, 0 when the bean's key matches
     * nothing.
     */
    public static int update(Connection conn, QpoolBean bean)
            throws SQLException {

        PreparedStatement stmt = null;

        try {
            StringBuilder sql = new StringBuilder();
            sql
                    .append("update calib.qpools set descr = ? WHERE qpool = ?");

            stmt = conn.prepareStatement(sql.toString());

            stmt.setString(1, bean.getDescr());
            setInteger(stmt, 2, bean.getPrimaryKeyInteger());

            return stmt.executeUpdate();
        } finally {
            close(stmt);
        }
    }

    /**
     * Works on a fresh result set and on one already positioned on a row. getRow() is 0 before the
     * first row, so next() is called. A cursor already on row 1 is used as it is. Returns null for
     * a null or empty set.
     */
    private static QpoolBean initBean(ResultSet rs) throws SQLException {

        if (rs == null)
            return null;

        if ((rs.getRow() < 1) && !rs.next())
            return null;

        QpoolBean bean = new QpoolBean();

        bean.setPrimaryKey(getInteger(rs, "qpool"));
        bean.setDescr(rs.getString("descr"));

        return bean;
    }
}
