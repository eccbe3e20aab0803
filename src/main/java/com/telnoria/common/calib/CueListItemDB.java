/*
 * Static JDBC access for calib.cuelistitems. Every finder goes through one SQLQuery that joins
 * items to their cues and orders them by seq. For each row it attaches a nested cursor over that
 * cue's cuelangs, optionally limited to one l1. initBean then turns each row into a
 * CueListItemBean whose cue is built by CueDB.initBean. Insert, update and the two deletes run
 * plain statements, and insert takes its key from a sequence.
 */
package com.telnoria.common.calib;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.database.SQLQuery;
import com.telnoria.common.util.Functions;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public final class CueListItemDB extends BaseDB {

    /**
     * Get a list of cuelistitems by cue list id
     *
     * @param conn
     * @param cuelistId
     * @return
     * @throws SQLException
     */
    public static List<CueListItemBean> findByCueList(Connection conn,
            Integer cuelistId)
            throws SQLException {
        // Delegates with no l1 and with cue type 56 kept.
        return findByCueListAndL1(conn, cuelistId, null, false);
    }

    /**
     * Get a list of cuelistitems by cue list id with cue (the cue language
     * preview is restricted to the specified language)
     *
     * @param conn
     * @param cuelistId
     * @return
     * @throws SQLException
     */
    public static List<CueListItemBean> findByCueListAndL1(Connection conn,
            Integer cuelistId, String l1)
            throws SQLException {
        return findByCueListAndL1(conn, cuelistId, l1, false);
    }

    /**
     * Get a list of cuelistitems by cue list id with cue (the cue language
     * preview is restricted to the specified language or it is omitted
     *
     * @param conn
     * @param cuelistId
     * @param l1
     * @param excludePrecuesAndContinuation
     * @return
     * @throws SQLException
     */
    public static List<CueListItemBean> findByCueListAndL1(Connection conn,
            Integer cuelistId, String l1, boolean excludePrecuesAndContinuation)
            throws SQLException {

        ResultSet rs = null;
        List<CueListItemBean> list = new ArrayList<CueListItemBean>();

        SQLQuery query = new SQLQuery();

        try {
            // The select, from, where and order parts are collected separately, and any value
            // given with a clause is bound in place of its "?".
            query.sel.add("cli.cuelistitem, cli.cuelist, cli.seq, cli.cue, c.descr, c.cuetype");

            if (Functions.empty(l1)) {
                // The cursor expression gives each row a nested result set, in column
                // cuelangs_csr, holding all cuelangs rows of that cue.
                query.sel.add("cursor (select l.* from calib.cuelangs l where l.cue = c.cue) cuelangs_csr");
            } else {
                // Here the nested cursor keeps only rows whose l1 matches, and the value is bound
                // as a parameter of that select part.
                query.sel.add("cursor (select l.* from calib.cuelangs l where l.cue = c.cue and l.l1 = ?) cuelangs_csr", l1);
            }

            query.frm.add("calib.cuelistitems cli, calib.cues c");

            query.whr.add("cli.cuelist = ?", cuelistId);
            query.whr.add("cli.cue = c.cue");

            if (excludePrecuesAndContinuation) {
                // Only rows whose cue type is 56 are removed; all other types stay.
                query.whr.add("c.cuetype != 56");
            }

            // Ordering by seq in SQL means callers get items in list order without calling
            // CueListBean.sortCueListItems.
            query.ord.add("seq");

            rs = query.executeStatement(conn);

            while (rs.next()) {
                list.add(initBean(rs, true));
            }
        } finally {
            // Closing the SQLQuery in finally runs even when reading a row throws.
            query.close();
        }

        return list;
    }

    public static int deleteByCueList(Connection conn, Integer cuelistId)
            throws SQLException {

        PreparedStatement ps = null;
        
        String insert = "delete from calib.cuelistitems WHERE cuelist = ?";

        try {

            ps = conn.prepareStatement(insert);
            setInteger(ps, 1, cuelistId);
            // Removes every item of the list and returns how many were removed; the cuelists row
            // itself is left in place.
            return ps.executeUpdate();

        } finally {
            close(ps);
        }
    }

    /** Delete a specific item from the list
     *
     * @param conn
     * @param itemId
     * @return
     * @throws SQLException
     */
    public static int delete(Connection conn, Integer itemId)
            throws SQLException {

        PreparedStatement ps = null;
        
        String insert = "delete from calib.cuelistitems WHERE cuelistitem = ?";

        try {

            ps = conn.prepareStatement(insert);
            setInteger(ps, 1, itemId);
            return ps.executeUpdate();

        } finally {
            close(ps);
        }
    }

    /**
     * Add a new cuelistitem
     */
    public static int insert(Connection conn, CueListItemBean bean) throws SQLException {
        CallableStatement cs = null;

        try {
            String insert = "BEGIN insert into calib.cuelistitems(cuelistitem, cuelist, seq, cue) values (calib.seq_cuelistitem.nextval,?,?,?) RETURNING cuelistitem INTO ? ; END;";

            cs = conn.prepareCall(insert);
            setInteger(cs, 1, bean.getCueList());
            setInteger(cs, 2, bean.getSeq());
            // getCueBean() must not be null here, or the call throws a NullPointerException before
            // anything is written.
            setInteger(cs, 3, bean.getCueBean().getPrimaryKeyInteger());
            cs.registerOutParameter(4, java.sql.Types.INTEGER);

            cs.execute();

            // The sequence-generated key is returned, not set on the bean.
            return cs.getInt(4);

        } finally {
            close(cs);
        }
    }

    public static int update(Connection conn, CueListItemBean bean)
            throws SQLException {

        PreparedStatement ps = null;

        try {

            // All three columns are overwritten from the bean, so a null seq or list id in the
            // bean is written as null.
            String insert = "update calib.cuelistitems set cuelist = ?, seq = ?, cue = ? WHERE cuelistitem = ?";

            ps = conn.prepareStatement(insert);
            setInteger(ps, 1, bean.getCueList());
            setInteger(ps, 2, bean.getSeq());
            setInteger(ps, 3, bean.getCueBean().getPrimaryKeyInteger());
            setInteger(ps, 4, bean.getPrimaryKeyInteger());

            return ps.executeUpdate();

        } finally {
            close(ps);
        }
    }

    private static CueListItemBean initBean(ResultSet rs, boolean initCueBean) throws SQLException {
        CueListItemBean cli = new CueListItemBean();

        cli.setPrimaryKey(getInteger(rs, "cuelistitem"));
        cli.setCueList(getInteger(rs, "cuelist"));
        cli.setSeq(getInteger(rs, "seq"));

        // With initCueBean set, the cue and its columns come from CueDB.initBean on the same row.
        // Otherwise only a CueBean carrying the cue key is made.
        if (initCueBean) {
            cli.setCueBean(CueDB.initBean(rs, false));
        } else {
            cli.setCueBean(new CueBean());
            cli.getCueBean().setPrimaryKey(getInteger(rs, "cue"));
        }

        return cli;
    }

}
