/*
 * Reads and writes rows of the delivery dialouts table with hand-written Oracle SQL. Lookups join
 * each dialout to its variant, that variant's fsm and its site. Outer joins to the call tables
 * mean dialouts without a matching call are still returned, and the rows are copied into Data.
 * Search appends a filter and its bound value for each non-empty argument, then adds sorting and
 * paging through BaseDB helpers. Delete and update can add a username condition to limit the row
 * to one user, and insert takes its key from a sequence inside a PL/SQL block and writes it back
 * into the form data.
 */
package com.telnoria.common.delivery;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.database.Data;
import com.telnoria.common.database.GenericData;
import com.telnoria.common.util.Functions;
import com.telnoria.common.web.Field;
import com.telnoria.common.web.FormData;
import com.telnoria.common.web.PagingContext;
import com.telnoria.common.web.SortingContext;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Vector;

public final class Dialouts extends BaseDB {
    /**
     * Each constant serves as a form-data key in insert and update and carries the Type given in
     * its declaration.
     */
    public enum Column implements Field {
        dialout(Type.INTEGER),
        when(Type.TIMESTAMP),
        telnum(Type.STRING),
        completed(Type.TIMESTAMP),
        retries(Type.INTEGER),
        interval(Type.INTEGER),
        site(Type.INTEGER),
        status(Type.STRING),
        attempts(Type.INTEGER),
        call(Type.INTEGER),
        variant(Type.INTEGER),
        username(Type.STRING),
        tin(Type.INTEGER),
        emails(Type.STRING)
        ;

        private Type m_type;

        Column(Type type) {
            m_type = type;
        }

        public Type type() {
            return m_type;
        }
    }

    /**
     * Finds dialouts by primary key.
     *
     * @param din
     *
     * @return Results containing Dialouts table columns
     */
    public static Data findByPrimaryKey(Connection con, Integer din) throws SQLException {
        // A null username means the lookup matches on the key alone.
        return findByPrimaryKeyAndUsername(con, din, null);
    }

    /**
     * Finds dialouts by primary key and/or username.
     *
     * @param din
     *
     * @return Results containing Dialouts table columns
     */
    public static Data findByPrimaryKeyAndUsername(Connection con, Integer din, String username) throws SQLException {

        final boolean IS_USERNAME_EMPTY = empty(username);

        // The variant, fsm and site joins are inner joins, so a dialout lacking any of them is not
        // returned. The (+) marks make satcalls and calls optional, leaving the call columns null
        // when unmatched.
        String sql = ""

        + "SELECT d.dialout, d.when, d.telnum, d.completed, d.retries, d.interval, d.status, d.attempts, d.localcall, d.telserver, d.variant, d.username, d.tin, d.emails, d.site, ds.name site_name,          "
        + "       v.descr variant_descr, f.fsm, f.descr fsm_descr, c.call, c.pin call_pin, c.status call_status         "
        + "FROM  delivery.dialouts d, master.variants v, calib.fsms f, master.satcalls s, master.calls c,              "
        + "      delivery.sites ds                                                                               "
        + "WHERE d.dialout = ?                                                                                   "
        + "and   d.variant = v.variant                                                                           "
        + "and   v.fsm = f.fsm                                                                                   "
        + "and   d.site = ds.site                                                                                "
        + "and   d.localcall = s.localcall(+)                                                                    "
        + "and   d.telserver = s.telserver(+)                                                                    "
        + "and   s.call = c.call(+) "
        ;
        // Without a username only one placeholder exists. With one, the username condition is
        // appended last, so it binds at index 2.
        if (!IS_USERNAME_EMPTY) {
            sql += "and d.username = ?";
        }

        ResultSet rs = null;
        PreparedStatement stmt = null;

        try {
            stmt = con.prepareStatement(sql);

            setInteger(stmt, 1, din);

            if (!empty(username)) {
                stmt.setString(2, username);
            }

            rs = stmt.executeQuery();

            Data data = new GenericData(rs);

            return data;
        } finally {
            // The result set and statement are closed in this block once GenericData has been
            // built, or when anything above throws.
            close(rs);
            close(stmt);
        }
    }

    /**
     * Searches for dialouts.
     *
     * @param paging optional paging context
     * @param sorting optional sorting context
     *
     * @return Results containing Dialouts table columns
     *
     * @throws SQLException
     */
    public static Data search(Connection con, PagingContext paging, SortingContext sorting,
        Integer dialout,
        String status,
        String telnum,
        Timestamp whenFrom,
        Timestamp whenTo,
        Timestamp completedFrom,
        Timestamp completedTo,
        String username,
        String overrideUsername) throws SQLException {

        ResultSet rs = null;
        PreparedStatement stmt = null;

        try {
            // params collects bind values in the same order their '?' markers are appended to sql,
            // and populateStatement binds them in that order.
            Vector params = new Vector();

            String sql = ""

            + "SELECT d.dialout, d.when, d.telnum, d.completed, d.retries, d.interval, d.status, d.attempts, d.localcall, d.telserver, d.variant, d.username, d.tin, d.emails, d.site, ds.name site_name,          "
            + "       v.descr variant_descr, f.fsm, f.descr fsm_descr, c.call, c.pin call_pin, c.status call_status         "
            + "FROM  delivery.dialouts d, master.variants v, calib.fsms f, master.satcalls s, master.calls c,              "
            + "      delivery.sites ds                                                                               "
            + "WHERE d.variant = v.variant                                                                           "
            + "and   v.fsm = f.fsm                                                                                   "
            + "and   d.site = ds.site                                                                                "
            + "and   d.localcall = s.localcall(+)                                                                    "
            + "and   d.telserver = s.telserver(+)                                                                    "
            + "and   s.call = c.call(+) "
            ;

            final boolean IS_DIALOUT_EMPTY = empty(dialout);
            if (!IS_DIALOUT_EMPTY) {
                sql += "and d.dialout = ? ";
                params.add(dialout);
            }
            if (!Functions.empty(status)) {
                // A status of 'scheduled', in any case, keeps rows not Done or In progress that
                // still have attempts left. Any other non-empty status keeps rows that are Done or
                // out of retries. Neither branch binds a value.
                if ("scheduled".equalsIgnoreCase(status)) {
                    sql += "and (d.status is null or d.status not in ('Done', 'In progress')) and d.attempts < d.retries ";
                } else {
                    sql += "and (d.status = 'Done' or d.attempts >= d.retries)";
                }
            }
            if (!empty(telnum)) {
                // Example: telnum "45" binds "%45%", a case-insensitive substring match on the
                // stored number.
                sql += "and lower(d.telnum) like lower(?) ";
                params.add("%" + telnum + "%");
            }
            // Each date bound is inclusive and independent, so giving only a from date or only a
            // to date leaves the range open at the other end.
            if (!empty(whenFrom)) {
                sql += "and d.when >= ? ";
                params.add(whenFrom);
            }
            if (!empty(whenTo)) {
                sql += "and d.when <= ? ";
                params.add(whenTo);
            }
            if (!empty(completedFrom)) {
                sql += "and d.completed >= ? ";
                params.add(completedFrom);
            }
            if (!empty(completedTo)) {
                sql += "and d.completed <= ? ";
                params.add(completedTo);
            }
            // username wins when both are given; overrideUsername applies only when username is
            // empty.
            if (!empty(username)) {
                sql += "and d.username = ? ";
                params.add(username);
            } else if (!empty(overrideUsername)) {
                sql += "and d.username = ? ";
                params.add(overrideUsername);
            }

            // buildSortingClause's text is appended to the filtered query first, and
            // buildPagingStatement then receives the combined text.
            sql = buildPagingStatement(paging, sql + buildSortingClause(sorting));

            stmt = con.prepareStatement(sql);
            populateStatement(stmt, params);

            rs = stmt.executeQuery();

            // The paging and sorting contexts go into GenericData along with the rows.
            Data data = new GenericData(rs, paging, sorting);

            return data;
        } finally {
            close(rs);
            close(stmt);
        }
    }

    /**
     * Deletes a dialout by primary key.
     *
     * @param dialout
     *
     * @return Number of rows deleted
     */
    public static int delete(Connection con, Integer dialout) throws SQLException {
        // Delegates with a null username, so the delete matches on the key alone.
        return delete(con, dialout, null);
    }

    /**
     * Deletes a dialout by primary key and/or username.
     *
     * @param dialout
     *
     * @return Number of rows deleted
     */
    public static int delete(Connection con, Integer dialout, String username) throws SQLException {

        String SQL;
        // A non-empty username restricts the delete to that user's row. If the owner does not
        // match, nothing is deleted and executeUpdate returns 0.
        if (!empty(username)) {
            SQL = "DELETE from delivery.dialouts WHERE dialout = ? " + "and username = ?";
        } else {
            SQL = "DELETE from delivery.dialouts WHERE dialout = ? ";
        }

        PreparedStatement stmt = null;
        try {
            stmt = con.prepareStatement(SQL);

            setInteger(stmt, 1, dialout);
            if (!empty(username)) {
                stmt.setString(2, username);
            }

            return stmt.executeUpdate();

        } finally {
            close(stmt);
        }
    }

    /**
     * Inserts a dialout.
     *
     * @param data
     *
     * @return Key of the inserted dialout
     *
     * @throws SQLException
     */
    public static int insert(Connection con, FormData data) throws SQLException {

        CallableStatement cstmt = null;
        try {
            // The key comes from delivery.seq_dialout inside the block, so only nine values are
            // bound, and the tenth marker returns the new key.
            String sql = ""
            + "BEGIN "
            + "                                                   "
            + "  INSERT INTO delivery.dialouts"
            + "                                                   "
            + "    (dialout, when, telnum, retries, interval, variant, site, tin, username, emails)"
            + "                                                   "
            + "  VALUES (delivery.seq_dialout.nextval,?,?,?,?,?,?,?,?,?)"
            + "                                            "
            + "  RETURNING dialout INTO ? ; "
            + "END;";

            cstmt = con.prepareCall(sql);

            cstmt.setTimestamp(1, data.getTimestamp(Column.when));
            cstmt.setString(2, data.getString(Column.telnum));
            setInteger(cstmt, 3, data.getInteger(Column.retries));
            setInteger(cstmt, 4, data.getInteger(Column.interval));
            setInteger(cstmt, 5, data.getInteger(Column.variant));
            setInteger(cstmt, 6, data.getInteger(Column.site));
            setInteger(cstmt, 7, data.getInteger(Column.tin));
            cstmt.setString(8, data.getString(Column.username));
            cstmt.setString(9, data.getString(Column.emails));

            // This must be registered before execute. Afterwards the key is stored in data under
            // Column.dialout and read back as the return value.
            cstmt.registerOutParameter(10, Types.INTEGER);
            cstmt.execute();

            data.put(Column.dialout, cstmt.getInt(10));
            return data.getInteger(Column.dialout);

        } finally {
            close(cstmt);
        }
    }

    /**
     * Updates a dialout.
     *
     * @param data
     *
     * @return Number of rows updated
     *
     * @throws SQLException
     */
    public static int update(Connection con, FormData data) throws SQLException {
        // Delegates with a null username, so the row is matched by key alone.
        return update(con, data, null);
    }

    /**
     * Updates a dialout by primary key and/or username.
     *
     * @param data
     * @param username
     *
     * @return Number of rows updated
     *
     * @throws SQLException
     */
    public static int update(Connection con, FormData data, String username) throws SQLException {

        String SQL;
        // Both forms bind the same first nine values. username only narrows the WHERE clause and
        // is never written to the row.
        if (!empty(username)) {

            SQL = ""
            + "update delivery.dialouts"
            + "                                                                     "
            + " set when = ?, telnum = ?, retries = ?, interval = ?, variant = ?, site = ?, tin = ?, emails = ?"
            + "      where dialout = ? "
            + "and username = ?";

        } else {

            SQL = ""
            + "update delivery.dialouts"
            + "                                                                     "
            + " set when = ?, telnum = ?, retries = ?, interval = ?, variant = ?, site = ?, tin = ?, emails = ?"
            + "      where dialout = ? ";

        }

        PreparedStatement stmt = null;

        try {
            stmt = con.prepareStatement(SQL);

            stmt.setTimestamp(1, data.getTimestamp(Column.when));
            stmt.setString(2, data.getString(Column.telnum));
            setInteger(stmt, 3, data.getInteger(Column.retries));
            setInteger(stmt, 4, data.getInteger(Column.interval));
            setInteger(stmt, 5, data.getInteger(Column.variant));
            setInteger(stmt, 6, data.getInteger(Column.site));
            setInteger(stmt, 7, data.getInteger(Column.tin));
            stmt.setString(8, data.getString(Column.emails));
            // The row to change is located by Column.dialout taken from the form data, not by a
            // separate argument.
            setInteger(stmt, 9, data.getInteger(Column.dialout));
            if (!empty(username)) {
                stmt.setString(10, username);
            }

            return stmt.executeUpdate();

        } finally {
            close(stmt);
        }
    }
}
