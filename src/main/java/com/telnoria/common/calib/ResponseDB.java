/*
 * Read access to calib.responses. It covers a single-row lookup into ResponseBean, response counts
 * per call or per PIN, two stored-procedure searches whose cursors are wrapped in ResultHelper,
 * and two report queries wrapped in GenericData. The report queries choose one call per PIN and
 * nest that call's responses as a cursor column. Each method closes its statement and result set
 * in finally, after the wrapper has been built from them.
 */
package com.telnoria.common.calib;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.database.Data;
import com.telnoria.common.database.GenericData;
import com.telnoria.common.util.Functions;
import com.telnoria.common.web.PagingContext;
import com.telnoria.common.web.ResultHelper;
import com.telnoria.common.web.SortingContext;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.jdbc.OracleTypes;

public final class ResponseDB extends BaseDB {

    /**
     * Returns null when no response has this key. The key is bound as given, with no null check.
     */
    public static ResponseBean findByPrimaryKey(Connection conn, Integer primaryKey) throws SQLException {
        ResponseBean bean = null;
        ResultSet rs = null;

        PreparedStatement stmt = null;
        try {
            stmt = conn.prepareStatement("SELECT * FROM calib.responses WHERE response = ?");
            setInteger(stmt, 1, primaryKey);

            rs = stmt.executeQuery();
            if (rs.next()) {
                bean = initBean(rs);
            }
        } finally {
            close(rs);
        	close(stmt);
        }

        return bean;
    }

    /**
     * count(*) always returns one row, so an unknown call yields 0 rather than no result.
     */
    public static int getCountByCall(Connection conn, Integer callKey) throws SQLException {
        int retVal = 0;
        ResultSet rs = null;

        PreparedStatement stmt = null;

        try {
            stmt = conn.prepareStatement("SELECT  count(*) cnt FROM calib.responses r WHERE r.call = ?");
            setInteger(stmt, 1, callKey);

            rs = stmt.executeQuery();
            if (rs.next()) {
                retVal = rs.getInt("cnt");
            }
        } finally {
            close(rs);
            close(stmt);
        }

        return retVal;
    }

    /**
     * Counts responses across every call made with the PIN, by joining master.calls on the call
     * key.
     */
    public static int getCountByPin(Connection conn, Integer pinKey) throws SQLException {
        int retVal = 0;
        ResultSet rs = null;

        PreparedStatement stmt = null;

        try {
            stmt = conn.prepareStatement("SELECT count(*) cnt FROM master.calls c, calib.responses r WHERE c.pin = ? AND c.call = r.call");
            setInteger(stmt, 1, pinKey);

            rs = stmt.executeQuery();
            if (rs.next()) {
                retVal = rs.getInt("cnt");
            }
        } finally {
            close(rs);
            close(stmt);
        }

        return retVal;
    }

    /**
     * Runs omi.search_responses and wraps the statement itself in a ResultHelper, with the cursor
     * in parameter 1. Both contexts must be non-null, because they are dereferenced to fill
     * parameters 2 to 5.
     */
    public static ResultHelper searchResponses(Connection conn
                                               ,PagingContext pagingCtx
                                               ,SortingContext sortingCtx
                                               ,Integer productFilter
                                               ,Integer distrFilter
                                               ,Integer masterFilter
                                               ,Integer clusterFilter
                                               ,Integer testformFilter
                                               ,Integer schemaFilter) throws SQLException {
        CallableStatement stmt = null;
        try {
            stmt = conn.prepareCall("{call omi.search_responses (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}");

            stmt.registerOutParameter(1, OracleTypes.CURSOR);

            // Parameters 2 and 3 are registered as in/out, so the procedure receives the sort
            // column and order and can return them.
            stmt.registerOutParameter(2, java.sql.Types.VARCHAR);
            stmt.setString(2, sortingCtx.getSortColumn());

            stmt.registerOutParameter(3, java.sql.Types.VARCHAR);
            stmt.setString(3, sortingCtx.getOrder());

            setInteger(stmt, 4, pagingCtx.getFirst());
            setInteger(stmt, 5, pagingCtx.getMax());

            setInteger(stmt, 6, productFilter);
            setInteger(stmt, 7, distrFilter);
            setInteger(stmt, 8, masterFilter);
            setInteger(stmt, 9, clusterFilter);
            setInteger(stmt, 10, testformFilter);
            setInteger(stmt, 11, schemaFilter);

            stmt.execute();

            return new ResultHelper(stmt, pagingCtx, sortingCtx);
        } finally {
            close(stmt);
        }
    }

    /**
     * Reads the cursor returned by omi.get_greport_rasch_responses. The procedure takes variant,
     * reading, testpaper and aggregate in that order, which differs from this method's parameter
     * order.
     */
    public static ResultHelper findResponses(Connection conn
        ,Integer testpaper
        ,Integer variant
        ,Integer reading
        ,Integer aggregate) throws SQLException {
        ResultHelper retVal = null;
        ResultSet rs = null;
        CallableStatement stmt = null;

        try {
            stmt = conn.prepareCall("{call omi.get_greport_rasch_responses (?, ?, ?, ?, ?)}");

            stmt.registerOutParameter(1, OracleTypes.CURSOR);

            setInteger(stmt, 2, variant);
            setInteger(stmt, 3, reading);
            setInteger(stmt, 4, testpaper);
            setInteger(stmt, 5, aggregate);

            stmt.execute();

            // The out cursor is fetched as a plain ResultSet and wrapped with no paging or sorting
            // context.
            rs = (ResultSet) stmt.getObject(1);
            retVal = new ResultHelper(rs, null, null);
        } finally {
            close(rs);
            close(stmt);
        }

        return retVal;
    }

    /**
     * Picks one call per PIN and returns it with a nested cursor of that call's responses ordered
     * by recording time. The rows are ordered by the PIN's batch index.
     */
    public static Data getCompletedResponses(Connection conn, String batchIndex, Integer pin) throws SQLException {
        ResultSet rs = null;
        PreparedStatement pstmt = null;

        try {
            StringBuffer sql = new StringBuffer();
            // Calls are ranked per PIN by status (COMPLETED 1, ACTIVE 2, Late hangup 3, User hung
            // up 4, anything else 5), then by newest start time with nulls last, and seq = 1 keeps
            // the best. For example, an ACTIVE call at 10:00 loses to a COMPLETED call at 09:00,
            // because status is compared first. PINs with no calls drop out through the inner
            // join.
            sql.append("select   a.pin, a.status, a.call, a.start_time," +
                       " cursor ( " +
                       " select   r.grp, r.ansitem, r.key " +
                       " from     calib.responses r " +
                       " where    r.call = a.call " +
                       " order by r.rectime " +
                       " ) responses_csr" +
                       " from (" +
                       " select  u.batchindex, u.pin, c.status, c.call, c.start_time," +
                       " row_number() over ( " +
                       "  partition by c.pin " +
                       "  order by decode( " +
                       "       c.status, 'COMPLETED', 1, 'ACTIVE', 2, 'Late hangup', 3, 'User hung up', 4, 5 " +
                           "    ) asc, c.start_time desc " +
                       "            nulls last " +
                       "       ) seq " +
                       " from    calib.batches b, calib.users u, master.calls c ");

            // An empty batchIndex selects the single given PIN, which then must be non-null.
            // Otherwise every PIN of the batch with that batch key is selected. The same test
            // below chooses the bind type, so the two must stay in step.
            if (Functions.empty(batchIndex)) {
                sql.append("where u.pin = ? ");
            } else {
                sql.append("where b.batchkey = ? ");
            }

            sql.append(" and     b.batch = u.batch " +
                       " and     u.pin = c.pin " +
                       " ) a" +
                       " where a.seq = 1" +
                       " order by a.batchindex");

            pstmt = conn.prepareStatement(sql.toString());
            if (Functions.empty(batchIndex)) {
                pstmt.setInt(1, pin.intValue());
            } else {
                pstmt.setString(1, batchIndex);
            }
            rs = pstmt.executeQuery();

            return new GenericData(rs);
        } finally {
            close(rs, pstmt);
        }
    }

    /**
     * Applies the same one-call-per-PIN choice to a single PIN. The nested cursor keeps only
     * responses in viewable groups and adds the cue markup for the given language, or markup whose
     * l1 is null.
     */
    public static Data getCompletedSelectedResponses(Connection conn, Integer pin, String languageCode) throws SQLException {
        ResultSet rs = null;
        PreparedStatement pstmt = null;

        try {
            StringBuffer sql = new StringBuffer();
            sql.append("select   a.pin, a.status, a.call, a.start_time," +
                       " cursor ( " +
                       " select   r.grp, r.ansitem, r.key, r.rectime, l.markup " +
                       " from     calib.responses r, calib.viewablegroups v, calib.items i, calib.cuelangs l " +
                       "                where    r.call = a.call " +
                       " and      r.grp = v.grp " +
                       " and      r.grp = i.grp " +
                       " and      r.ansitem = i.ansitem " +
                       " and      i.cue = l.cue " +
                       " and      (l.l1 = ? or l.l1 is null) " +
                       " order by r.rectime " +
                       " ) responses_csr" +
                       " from (" +
                       " select  u.batchindex, u.pin, c.status, c.call, c.start_time," +
                       " row_number() over ( " +
                       "  partition by c.pin " +
                       "  order by decode( " +
                       "       c.status, 'COMPLETED', 1, 'ACTIVE', 2, 'Late hangup', 3, 'User hung up', 4, 5 " +
                       "    ) asc, c.start_time desc " +
                       "            nulls last " +
                       "       ) seq " +
                       " from    calib.batches b, calib.users u, master.calls c " +
                       "            where u.pin = ?" +
                       " and     b.batch = u.batch " +
                       " and     u.pin = c.pin " +
                       " ) a" +
                       " where a.seq = 1" +
                       " order by a.batchindex");

            pstmt = conn.prepareStatement(sql.toString());
            // Bind order follows the SQL text. The language inside the nested cursor comes first
            // and the PIN second. A null pin fails on unboxing.
            pstmt.setString(1, languageCode);
            pstmt.setInt(2, pin);
            rs = pstmt.executeQuery();

            return new GenericData(rs);
        } finally {
            close(rs, pstmt);
        }
    }

    /**
     * Maps every column of calib.responses, so it fits only queries that select the full row.
     */
    private static ResponseBean initBean(ResultSet rs) throws SQLException {
        ResponseBean bean = new ResponseBean();

        bean.setPrimaryKey(getInteger(rs, "response"));
        bean.setCall(getInteger(rs, "call"));
        bean.setGrp(getInteger(rs, "grp"));
        bean.setAnsItem(getInteger(rs, "ansitem"));
        bean.setRecTime(rs.getTimestamp("rectime"));
        bean.setAnsType(rs.getString("ansType"));
        bean.setValue(rs.getString("value"));
        bean.setKey(rs.getString("key"));

        return bean;
    }

}
