package com.telnoria.common.calib;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.web.ResultHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Static data access for calib.vrptstructs rows; every method takes the caller's connection and
 * leaves it open.
 */
public class VrptStructDB extends BaseDB {

    /*
     * findByPrimaryKey
     * @param connection The connection to query with.
     * @param primaryKey An integer pointing to the primary key in the calib.vrptstructs table.
     * @return A VrptStructBean representing the database record found by the primaryKey.
     * @see VrptStructBean
     */
    public static VrptStructBean findByPrimaryKey(
            Connection connection,
            Integer primaryKey) throws SQLException {
        VrptStructBean bean = null;
        ResultSet rs = null;
        PreparedStatement stmt = null;
        try {
            stmt = connection.prepareStatement(
                    "SELECT * FROM calib.vrptstructs "
            + "WHERE vrptstruct = ?");
            VrptStructDB.setInteger(stmt, 1, primaryKey);
            rs = stmt.executeQuery();
            // Only the first matching row is read; with no match the bean stays null and null is
            // returned.
            if (rs.next()) {
                bean = VrptStructDB.initBean(rs);
            }
        } finally {
            VrptStructDB.close(rs);
            VrptStructDB.close(stmt);
        }
        return bean;
    }

    public static ResultHelper findAll(
            final Connection connection) throws SQLException {
        ResultSet rs = null;
        PreparedStatement stmt = null;

        try {
            stmt = connection.prepareStatement(
                    "select * from calib.vrptstructs order by 1");
            rs = stmt.executeQuery();
            // The ResultHelper is built before the finally block closes rs and stmt.
            return new ResultHelper(rs, null, null);
        } finally {
            VrptStructDB.close(rs);
            VrptStructDB.close(stmt);
        }
    }

    /**
     * initBean
     * @param rs A ResultSet containing rows from the calib.vrptstructs table.
     * @see VrptStructBean
     */
    private static VrptStructBean initBean(ResultSet rs) throws SQLException {
        // Only vrptstruct and descr are copied; other columns from select * are ignored.
        VrptStructBean bean = new VrptStructBean();
        bean.setPrimaryKey(VrptStructDB.getInteger(rs, "vrptstruct"));
        bean.setDescr(rs.getString("descr"));

        return bean;
    }
}
