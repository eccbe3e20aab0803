/*
 * Reads calib.durstatsets rows into DurStatSetBean objects through BaseDB helpers. Both lookups
 * prepare a fixed query, run it on the caller's connection and map each row with initBean, so the
 * selected columns and the bean setters must stay in step. Each method closes its result set and
 * statement in finally but leaves the connection open.
 */
package com.telnoria.common.calib;

import com.telnoria.common.database.BaseDB;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public final class DurStatSetDB
        extends BaseDB {

    /**
     * Returns the row whose key equals durstatset, or null when no row matches; only the first row
     * is read.
     */
    public static DurStatSetBean findByPrimaryKey(Connection DB, Integer durstatset)
            throws SQLException {

        ResultSet rset = null;
        PreparedStatement psmt = null;

        try {

            /******** EXECUTE QUERY *******/

            String query = "SELECT d.durstatset, d.descr " +
                    "FROM   calib.durstatsets d " +
                    "WHERE  d.durstatset = ?";

            psmt = DB.prepareStatement(query);

            int i = 1;
            setInteger(psmt, i++, durstatset);

            rset = psmt.executeQuery();

            /******** BUILD RESULTS *******/

            if (rset.next())
                return initBean(rset);

        } finally {

            close(rset);
            close(psmt);
        }

        // Reached only when no row matched, after the finally block has closed the cursor and
        // statement.
        return null;
    }

    public static DurStatSetBean[] findAll(Connection DB)
            throws SQLException {

        ResultSet rset = null;
        PreparedStatement psmt = null;

        try {

            /******** EXECUTE QUERY *******/

            String query = "SELECT d.durstatset, d.descr " +
                    "FROM   calib.durstatsets d " +
                    "ORDER BY d.durstatset";

            psmt = DB.prepareStatement(query);

            rset = psmt.executeQuery();

            /******** BUILD RESULTS *******/

            ArrayList al = new ArrayList();

            while (rset.next())
                al.add(initBean(rset));

            // Rows arrive ordered by key, so the array keeps that order; an empty table gives a
            // zero-length array, not null.
            return (DurStatSetBean[]) al.toArray(new DurStatSetBean[0]);

        } finally {

            close(rset);
            close(psmt);
        }
    }

    /*
      * Initializes the row with data from the result set
      */
    private static DurStatSetBean initBean(ResultSet rset)
            throws SQLException {

        DurStatSetBean bean = new DurStatSetBean();

        bean.setPrimaryKey(getInteger(rset, "durstatset"));
        bean.setDescr(rset.getString("descr"));

        return bean;
    }
}
