/*
 * Reads environments from master.environments. findByPrimaryKey loads one row joined with its
 * telserver host name and audio format details, and search returns a paged, sorted listing
 * filtered by key prefixes. Both run a prepared statement and close the result set and statement
 * in finally, and initBean maps a joined row into an EnvironmentBean.
 */
package com.telnoria.common.master;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.web.PagingContext;
import com.telnoria.common.web.ResultHelper;
import com.telnoria.common.web.SortingContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class EnvironmentDB extends BaseDB {
    // The audio format columns are read under the hostname flag as well; the second flag is not consulted.
    private static EnvironmentBean initBean(ResultSet rs, boolean hostname, boolean audioformat) throws SQLException {
        EnvironmentBean bean = new EnvironmentBean();
        bean.setPrimaryKey(getInteger(rs, "environment"));
        bean.setTelifVer(getInteger(rs, "telifver"));
        bean.setLatency(getDouble(rs, "latency"));
        bean.setLatencyStd(getDouble(rs, "latencystd"));
        bean.setCreated(rs.getTimestamp("created"));
        bean.setNotes(rs.getString("notes"));
        // Foreign keys go into the nested beans that EnvironmentBean creates up front; columns
        // such as hostname exist only when the query joined them, which is what the flag signals.
        bean.getTelserverBean().setPrimaryKey(getInteger(rs, "telserver"));
        if (hostname) {
            bean.getTelserverBean().setHostname(rs.getString("hostname"));
        }

        bean.getAudioFormatBean().setPrimaryKey(getInteger(rs, "audioformat"));
        if (hostname) {
            bean.getAudioFormatBean().setSampleRate(getDouble(rs, "samplerate"));
            bean.getAudioFormatBean().setEncoding(rs.getString("encoding"));
        }

        bean.getMainLanguageBean().setPrimaryKey(rs.getString("mainlanguage"));
        return bean;
    }

    public static EnvironmentBean findByPrimaryKey(Connection con, Integer pk) throws SQLException {
        EnvironmentBean bean = null;
        ResultSet rs = null;
        PreparedStatement ps = null;

        try {
            // Telservers is an inner join, so an environment without a matching telserver yields
            // null; the (+) makes audioformats an Oracle outer join, so a missing format still
            // returns the row with null sample rate and encoding.
            ps = con.prepareStatement("select e.*, t.hostname, a.samplerate, a.encoding from master.environments e, master.telservers t, calib.audioformats a where e.telserver = t.telserver and e.audioformat = a.audioformat(+) and e.environment = ?");
            setInteger(ps, 1, pk);
            rs = ps.executeQuery();
            // Only the first row is read; null is returned when the key matches nothing.
            if (rs.next()) {
                bean = initBean(rs, true, true);
            }
        } finally {
            close(rs);
            close(ps);
        }

        return bean;
    }

    public static ResultHelper search(Connection con, PagingContext pgCtx, SortingContext sortCtx, Integer environment, Integer telserver) throws SQLException {
        ResultHelper res = null;
        ResultSet rs = null;
        PreparedStatement ps = null;
        String sql = null;
        int index = 0;
        Vector v = new Vector();
        sql = "SELECT e.*, t.hostname telserver_hostname FROM master.environments e, master.telservers t where e.telserver = t.telserver ";

        if (environment != null) {
            // Each filter binds the number's text plus a trailing %, so 12 matches keys whose text
            // starts with 12, such as 12 and 120.
            sql += "and e.environment like ? ";
            v.add(environment.toString());
        }

        if (telserver != null) {
            sql += "and e.telserver like ? ";
            v.add(telserver.toString());
        }

        sql += buildSortingClause(sortCtx);
        ps = con.prepareStatement(buildPagingStatement(pgCtx, sql));

        try {
            // Values sit in v in the same order their placeholders were appended, so index + 1
            // lines each one up with its ?.
            for (index = 0; index < v.size(); index++) {
                ps.setString(index + 1, v.get(index) + "%");
            }

            rs = ps.executeQuery();
            res = new ResultHelper(rs, pgCtx, sortCtx);
        } finally {
            close(rs);
            close(ps);
        }

        return res;
    }
}
