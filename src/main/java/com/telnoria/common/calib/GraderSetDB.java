/*
 * Maps calib.gradersets rows, a set number and a description, to GraderSetBean objects. Each
 * static method prepares one statement on the caller's connection and closes it in a finally
 * block. Lookups turn the first row into a bean through initBean and return null when nothing
 * matches, and list queries return a ResultHelper. New keys come from the calib.seq_graderset
 * sequence inside a PL/SQL block.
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
import java.util.Vector;

/**
 * Data Access Object for the CALIB.GRADERSETS table.
 */
public class GraderSetDB extends BaseDB {

    //
    // Public methods
    //

    public static int delete(Connection con, Integer graderset) throws SQLException {

        int rc = 0;
        PreparedStatement stmt = null;
        try {
            stmt = con.prepareStatement("delete from calib.gradersets WHERE graderset = ?");
            setInteger(stmt, 1, graderset);

            // Returns the number of rows deleted, which is 0 when no set has that key.
            rc = stmt.executeUpdate();
        } 
        finally {
            close(stmt);
        }

        return rc;
    }

    /**
     * Find a single GraderSet by it's primary key
     */
    public static GraderSetBean findByPrimaryKey(Connection con, Integer graderset) throws SQLException {

        ResultSet rs = null;
        PreparedStatement stmt = null;
        try {
            stmt = con.prepareStatement("select * from calib.gradersets where graderset = ?");
            setInteger(stmt, 1, graderset);
            rs = stmt.executeQuery();

            if (rs.next()) {
                return initBean(rs);
            }
        } 
        finally {
            close(rs);
            close(stmt);
        }

        return null;
    }

    /**
     * Return result helper for all Gradersets
     */
    public static ResultHelper findAll(Connection con) throws SQLException {

        ResultSet rs = null;
        PreparedStatement stmt = null;
        try {
            stmt = con.prepareStatement("select * from calib.gradersets order by graderset");
            rs = stmt.executeQuery();

            return new ResultHelper(rs, null, null);
        }
        finally {
            close(rs);
            close(stmt);
        }
    }

    /**
     * Find a single GraderSet by it's description, or null if not found
     */
    public static GraderSetBean findByDescr(Connection con, String descr) throws SQLException {

        ResultSet rs = null;
        PreparedStatement stmt = null;
        try {

            // This is an exact match on descr. If several sets share a description, only the first
            // row returned is used.
            stmt = con.prepareStatement("select * from calib.gradersets where descr = ?");
            stmt.setString(1, descr);
            rs = stmt.executeQuery();

            if (rs.next()) {
                return initBean(rs);
            }
        } 
        finally {
            close(rs);
            close(stmt);
        }

        return null;
    }

    public static ResultHelper search(Connection con, PagingContext paging, SortingContext sorting, Integer graderset, Integer pin)
            throws SQLException {

        ResultSet rs = null;
        PreparedStatement stmt = null;
        try {
            Vector params = new Vector();
            // The outer join to gradersetitems gives one row per item, so distinct collapses each
            // set back to one row. Sets with no items still appear when no pin is given.
            String sql = "SELECT distinct g.* "
                    + "from calib.gradersets g, calib.gradersetitems i "
                    + "where g.graderset = i.graderset(+) ";

            if (graderset != null) {
                // The set number is matched as a text prefix: 4 becomes '4%' and matches 4, 41 and
                // 403.
                sql += "and g.graderset like ? ";
                params.add(graderset + "%");
            }

            if (pin != null) {
                // The pin is compared for equality, unlike the prefix match on the set number.
                sql += "and pin = ? ";
                params.add(pin);
            }

            stmt = con.prepareStatement(sql);
            populateStatement(stmt, params);
            rs = stmt.executeQuery();

            return new ResultHelper(rs, null, null);
        } 
        finally {
            close(rs);
            close(stmt);
        }
    }

    /**
     * Insert new GraderSet
     */
    public static int insert(Connection con, GraderSetBean bean) throws SQLException {

        CallableStatement stmt = null;
        // The insert runs inside an anonymous PL/SQL block so that RETURNING INTO can pass the
        // sequence-generated key back through the second parameter. That parameter is registered
        // as an integer OUT parameter before execution.
        String sql = "BEGIN insert into calib.gradersets(graderset, descr) " + "values(calib.seq_graderset.nextval,?) RETURNING graderset INTO ? ; END;";

        try {
            stmt = con.prepareCall(sql);
            stmt.setString(1, bean.getDescription());
            stmt.registerOutParameter(2, java.sql.Types.INTEGER);
            stmt.execute();

            // return the new key
            return stmt.getInt(2);
        }
        finally {
            close(stmt);
        }
    }

    /**
     * Update an existing GraderSet
     */
    public static int update(Connection con, GraderSetBean bean) throws SQLException {

        PreparedStatement stmt = null;
        String sql = "update calib.gradersets set descr = ? WHERE graderset = ?";
        int rc = 0;
        try {
            stmt = con.prepareStatement(sql);
            stmt.setString(1, bean.getDescription());
            setInteger(stmt, 2, bean.getPrimaryKeyInteger());

            // Only descr is written. The result is the number of rows changed, which is 0 when the
            // bean's key matches no set.
            rc = stmt.executeUpdate();
        } 
        finally {
            close(stmt);
        }

        return rc;
    }

    //
    // Private methods
    //

    /**
     * Initialize bean from database.
     */
    private static GraderSetBean initBean(ResultSet rs) throws SQLException {

        GraderSetBean bean = new GraderSetBean();
        // Reads only graderset and descr, the two columns the insert writes.
        bean.setPrimaryKey(getInteger(rs, "graderset"));
        bean.setDescription(rs.getString("descr"));
        return bean;
    }
}
