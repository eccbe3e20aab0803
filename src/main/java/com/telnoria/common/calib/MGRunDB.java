/*
 * Loads a machine grading run by key, joined with its host row, and maps the result into an
 * MGRunBean with the host nested inside. findByPrimaryKey runs the query and hands the mapping to
 * initBean. It closes the result set and statement in finally, whether or not a row is found.
 */
package com.telnoria.common.calib;

import com.telnoria.common.database.BaseDB;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class MGRunDB extends BaseDB {

    public static MGRunBean findByPrimaryKey(
        Connection conn, Integer primaryKey)
    throws SQLException
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
           ps = conn.prepareStatement(
                   "select r.*, h.*, h.swrevision as hostswrevision from calib.mgruns r, master.mghosts h where r. mgrun = ? and r.mghost = h.mghost");
           setInteger(ps, 1, primaryKey);
           rs = ps.executeQuery();

           MGRunBean result = null;
           if (rs.next())
           {
               result = initBean(rs, true);
           }
           // Null when no run has that key; only the first row is mapped.
           return result;

        } finally {
            close(rs);
            close(ps);
        }
    }


    private static MGRunBean initBean(ResultSet rs, boolean fetchParent)
        throws SQLException
    {
        MGRunBean bean = new MGRunBean();
        bean.setPrimaryKey(getInteger(rs, "mgRun"));
        bean.setSwRevision(getInteger(rs, "swrevision"));
        bean.setStartTime(rs.getTimestamp("starttime"));
        bean.setEndTime(rs.getTimestamp("endtime"));
        bean.setUserId(rs.getString("userid"));
        bean.setCmdLine(rs.getString("cmdline"));

        // the host columns come from the joined mghosts row
        bean.getMgHostBean().setPrimaryKey(getInteger(rs, "mghost"));
        // With fetchParent false only the host key is set, leaving name, revision and enabled
        // unset; findByPrimaryKey always passes true.
        if (fetchParent)
        {
            bean.getMgHostBean().setHostName(rs.getString("hostname"));
            bean.getMgHostBean().setSwRevision(getInteger(rs, "hostswrevision"));
            bean.getMgHostBean().setEnabled(rs.getString("enabled"));
        }

        return bean;
    }

}
