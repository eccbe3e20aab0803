/*
 * Maintains the calib.userbatches links that tie a username to the batches it may use, and answers
 * access checks against those links. Each inserted row takes its key from calib.seq_userbatch, and
 * inserts report the number of rows written. The collection insert loops over the single-bean
 * insert and adds up the counts. Deletes remove links by batch or by username, findByBatch lists
 * who holds a batch, and the access checks return true as soon as their query yields one row. No
 * method commits or rolls back, so the transaction scope belongs to the caller.
 */
package com.telnoria.common.calib;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.web.ResultHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;

public final class UserBatchDB extends BaseDB {

    /**
     * Insert set of batches to a given user's authorized batches.
     *
     * @param c database connection
     * @param username username
     * @param collection specifying a set of BatchBean
     */
    public static int insert(final Connection c, final String username,
            final Collection<BatchBean> collection) throws SQLException {


        // Both the username and the collection are checked with empty() before any insert runs, so
        // a rejected call writes nothing.
        if (empty(username)) {
            throw new SQLException("Username cannot be null.");
        }

        if (empty(collection)) {
            throw new SQLException("Must have at least one batch.");
        }

        int rowsUpdated = 0;
        // Each element gets its own statement and its own sequence key, and a batch listed twice
        // is not filtered out here. If one insert fails part way, the earlier rows stay on the
        // connection for the caller to commit or roll back.
        for (Iterator<BatchBean> iter = collection.iterator(); iter.hasNext();) {
            final BatchBean bean = iter.next();
            rowsUpdated += insert(c, username, bean);
        }
        return rowsUpdated;
    }

    /**
     * Insert a batch to a given user's authorized batches.
     *
     * @param c database connection
     * @param username username
     * @param bean batch bean
     */
    public static int insert(final Connection c, final String username,
            final BatchBean bean) throws SQLException {

        if (empty(username)) {
            throw new SQLException("Username cannot be null.");
        }

        if (empty(bean)) {
            throw new SQLException("BatchBean cannot be null");
        }

        PreparedStatement pstmt = null;
        try {
            final String sql =
                    "INSERT INTO calib.userbatches (userbatch, username, batch) " + "values (calib.seq_userbatch.nextval, ?, ?) ";
            pstmt = c.prepareStatement(sql);

            pstmt.setString(1, username);
            // Only the batch's primary key is stored; no other part of the BatchBean is read.
            setInteger(pstmt, 2, bean.getPrimaryKeyInteger());

            // Returns the JDBC update count, which is 1 for this single-row insert.
            return pstmt.executeUpdate();

        } finally {
            close(pstmt);
        }
    }

    /**
     * @param conn database connection
     * @param batch batch
     * @throws SQLException SQL exception
     */
    public static int deleteByBatch(final Connection conn, final Integer batch)
            throws SQLException {

        PreparedStatement pstmt = null;
        try {
            final String sql = "delete from calib.userbatches WHERE batch = ?";
            pstmt = conn.prepareStatement(sql);

            // No argument check is made here; the return is the number of links removed, 0 when
            // the batch had none.
            setInteger(pstmt, 1, batch);

            return pstmt.executeUpdate();

        } finally {
            close(pstmt);
        }
    }

    /**
     * @param conn database connection
     * @param username username
     * @throws SQLException SQL exception
     */
    public static int deleteByUsername(final Connection conn,
            final String username) throws SQLException {

        PreparedStatement pstmt = null;
        try {
            final String sql =
                    "delete from calib.userbatches WHERE username = ?";
            pstmt = conn.prepareStatement(sql);

            pstmt.setString(1, username);

            return pstmt.executeUpdate();

        } finally {
            close(pstmt);
        }
    }

    public static ResultHelper findByBatch(Connection conn, Integer batch)
            throws SQLException {
        ResultSet rset = null;
        PreparedStatement pstmt = null;
        try {
            // The (+) outer joins keep every link of the batch even when its username has no
            // master.usernames row, or that user has no master.people row; the person and name
            // columns then come back null.
            final String sql =
                    "select ub.userbatch, u.username, p.person, p.first_name, p.last_name from calib.userbatches ub, master.usernames u, master.people p where ub.batch = ? and ub.username = u.username(+) and u.username = p.username(+)";
            pstmt = conn.prepareStatement(sql);
            setInteger(pstmt, 1, batch);

            rset = pstmt.executeQuery();
            return new ResultHelper(rset, null, null);
        } finally {
            close(rset);
            close(pstmt);
        }
    }

    /**
     * Checks access through the batch's batchkey by joining calib.batches, while the overload
     * below matches the numeric batch column directly. A call that passes a bare null as the third
     * argument does not compile, because both overloads fit.
     */
    public static Boolean isBatchAccessible(final Connection c,
            final String username, final String batchKey) throws SQLException {
        PreparedStatement pstmt = null;
        try {
            final String sql =
                    "select 1 from calib.userbatches u, calib.batches b "
                            + "WHERE u.username = ? and u.batch = b.batch and b.batchkey = ?";
            pstmt = c.prepareStatement(sql);
            pstmt.setString(1, username);
            pstmt.setString(2, batchKey);
            final ResultSet rSet = pstmt.executeQuery();
            // Any matching row grants access; the selected constant 1 is never read.
            return rSet.next() ? true : false;
        } finally {
            close(pstmt);
        }
    }

    public static Boolean isBatchAccessible(final Connection c,
            final String username, final Integer batch) throws SQLException {
        PreparedStatement pstmt = null;
        try {
            final String sql =
                    "select 1 from calib.userbatches "
                            + "WHERE username = ? and batch = ?";
            pstmt = c.prepareStatement(sql);
            pstmt.setString(1, username);
            setInteger(pstmt, 2, batch);
            final ResultSet rSet = pstmt.executeQuery();
            return rSet.next() ? true : false;
        } finally {
            close(pstmt);
        }
    }

    /**
     * 
     * @param c            database connection
     * @param username     current user
     * @param tin          pin
     * @return boolean     true if pin linked to tin exists in the current user's batches
     * @throws SQLException
     */
    public static boolean isTinAccessible(final Connection c,
            final String username, final Integer tin) throws SQLException {
        PreparedStatement pstmt = null;
        try {
            // The tin value is matched against calib.users.pin, and access holds when any batch of
            // that user record is linked to the username in calib.userbatches.
            final String sql =
                    "select 1 from calib.users u, calib.userbatches ub where u.pin = ? and u.batch = ub.batch and ub.username = ?";
            pstmt = c.prepareStatement(sql);
            setInteger(pstmt, 1, tin);
            pstmt.setString(2, username);
            final ResultSet rSet = pstmt.executeQuery();
            return rSet.next() ? true : false;
        } finally {
            close(pstmt);
        }
    }

}
