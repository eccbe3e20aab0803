/*
 * Reads and writes the calib.machgradestodo queue of calls awaiting machine grading.
 * findProductionTodos lists pending rows by priority, isCallQueued checks whether a call is
 * present, and markCallForRegrade inserts one. The insert does not check for an existing row, so a
 * caller that wants one row per call must call isCallQueued first.
 */
package com.telnoria.common.calib;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.web.ResultHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class MachGradesTodoDB extends BaseDB {

    public static ResultHelper findProductionTodos(Connection conn)
    throws SQLException
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Rows with priority -1 or lower are left out; the rest come lowest priority value
            // first.
            ps = conn.prepareStatement("select * from calib.machgradestodo where priority > -1 order by priority");
            rs = ps.executeQuery();
            // The ResultHelper is built before finally closes rs, so it must read every row it
            // needs while it is being constructed.
            return new ResultHelper(rs, null, null);

        } finally {
            close(rs);
            close(ps);
        }
    }

    // queues a call to be graded again
    public static void markCallForRegrade(Connection conn, Integer call)
        throws SQLException
    {
        PreparedStatement ps = null;
        try {
            ps = conn.prepareStatement("INSERT INTO calib.machgradestodo (call, priority, insertions) VALUES (?, 5, 15) ");
            setInteger(ps, 1, call);
            ps.executeUpdate();
        } finally {
            close(ps);
        }
    }

    // returns true if there's already a request to grade this call
    public static boolean isCallQueued(Connection conn, Integer call)
        throws SQLException
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = conn.prepareStatement("SELECT call FROM calib.machgradestodo WHERE call = ? ");
            setInteger(ps, 1, call);
            rs = ps.executeQuery();
            return rs.next();
        } finally {
            close(rs);
            close(ps);
        }
    }
}
