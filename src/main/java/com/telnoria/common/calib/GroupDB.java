/*
 * Reads and writes the calib.groups table and its companion calib.viewablegroups, where a row for
 * a group marks that group viewable. Every load goes through initBean, which turns one result row
 * into a GroupBean. findByPrimaryKey joins in the descriptions of the linked dictionary, cue, HMM
 * sets and duration-statistics set, while findAll reads the keys only. insert and update write the
 * groups row first and then call setViewable to bring the viewablegroups row in line with the
 * bean's flag. Every method uses the caller's connection and none commits.
 */
package com.telnoria.common.calib;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.database.Data;
import com.telnoria.common.database.GenericData;
import com.telnoria.common.web.PagingContext;
import com.telnoria.common.web.ResultHelper;
import com.telnoria.common.web.SortingContext;

import oracle.jdbc.OracleTypes;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public final class GroupDB extends BaseDB {

    /**
     * Retrieves all information, including dependents, about the indicated primary key.
     * 
     * @param conn the database connection
     * @param primaryKey the primary key
     * @return the requested group if found, else null
     * @throws SQLException SQLException
     */
    public static GroupBean findByPrimaryKey(Connection conn, Integer primaryKey) throws SQLException {

        GroupBean item = null;
        ResultSet rset = null;
        PreparedStatement pstmt = null;

        try {
            // Oracle (+) outer joins return the group row even when it has no viewablegroups row
            // or no linked HMM set, dictionary, cue or duration set; the missing side's columns
            // then come back null. decode turns the outer-joined v.grp into 'N' when it is absent
            // and 'Y' when it is present. calib.hmmsets is joined twice, as h1 for hmmset and h2
            // for nathmmset, with aliased descr columns so initBean can tell the two apart.
            pstmt = conn.prepareStatement(
            /* */"SELECT g.*, decode(v.grp, null, 'N', 'Y') viewable, h1.descr hmmset_descr, h2.descr nathmmset_descr, " +
            /* */"d.descr dict_descr, " +
            /* */"c.descr prcue_descr, " +
            /* */"dr.descr durstatset_descr " +
            /* */"FROM calib.groups g, " +
            /* */"calib.viewablegroups v, " +
            /* */"calib.hmmsets h1, " +
            /* */"calib.hmmsets h2, " +
            /* */"calib.dicts d, " +
            /* */"calib.cues c, " +
            /* */"calib.durstatsets dr " +
            /* */"WHERE g.grp = ? " +
            /* */"AND g.grp = v.grp(+) " +
            /* */"AND g.hmmset = h1.hmmset(+) " +
            /* */"AND g.nathmmset = h2.hmmset(+) " +
            /* */"AND g.dict = d.dict(+) " +
            /* */"AND g.prcue = c.cue(+) " +
            /* */"AND g.durstatset = dr.durstatset(+)" );
            setInteger(pstmt, 1, primaryKey);
            rset = pstmt.executeQuery();
            // grp is the lookup key, so only the first row is read; no match leaves item null.
            if (rset.next()) {
                // All description flags are true because this query selects dict_descr,
                // prcue_descr, durstatset_descr, hmmset_descr and nathmmset_descr.
                item = initBean(rset, true, true, true, true, true);
            }
        } finally {
            close(rset);
            close(pstmt);
        }
        return item;
    }

    /**
     * Retrieves all groups.
     * 
     * @param conn the database connection
     * @return the array of groups
     * @throws SQLException on error
     */
    public static GroupBean[] findAll(Connection conn) throws SQLException {

        ResultSet rset = null;
        PreparedStatement pstmt = null;

        try {
            // Selects only the groups columns plus the viewable flag, with no description joins.
            // This is why initBean is called with every flag false: turning one on would read a
            // column this query lacks and throw SQLException.
            pstmt = conn.prepareStatement(
            /* */"SELECT g.grp, g.anstype, g.beeps, g.maxtime, g.init_to, g.end_to, " +
            /* */"g.mindtmf, g.maxdtmf, g.qtype, g.dict, g.hmmset, g.descr, g.lcode, " +
            /* */"g.prcue, g.nathmmset, g.durstatset, g.gradefirstitem, " +
            /* */"decode(v.grp, null, 'N', 'Y') viewable " +
            /* */"FROM calib.groups g, " +
            /* */"calib.viewablegroups v " +
            /* */"WHERE g.grp = v.grp(+) " +
            /* */"ORDER BY g.grp" );
            rset = pstmt.executeQuery();

            List<GroupBean> lst = new ArrayList<GroupBean>();
            while (rset.next()) {
                lst.add(initBean(rset, false, false, false, false, false));
            }
            // An empty table gives an empty array, not null, and the order follows ORDER BY g.grp.
            return lst.toArray(new GroupBean[0]);
        } finally {
            close(rset);
            close(pstmt);
        }
    }

    /**
     * Retrieves all groups with items not associated with the indicated qpool.
     * 
     * @param conn the database connection
     * @param qpoolPk the qpool primary key
     * @return the groups with their item counts
     * @throws SQLException SQLException
     */
    public static ResultHelper findGroupsWithItemsByQpool(Connection conn, Integer qpoolPk)
                    throws SQLException {

        ResultSet rset = null;
        PreparedStatement pstmt = null;
        try {
            // For each group, counts the items whose exclusivity is non-zero or null and that have
            // no qpoolitems row for this qpool with the same grp and ansitem. A group whose items
            // are all in the qpool, or all have exclusivity 0, produces no row. For example, a
            // group with items A, B and C, where only A is in qpool 3 and C has exclusivity 0,
            // yields count 1 for qpool 3.
            pstmt = conn.prepareStatement(
            /* */"SELECT distinct g.grp, g.descr, count(i.item) count " +
            /* */"FROM calib.items i, calib.groups g " +
            /* */"WHERE i.grp = g.grp " +
            /* */"AND (exclusivity != 0 or exclusivity is null) " +
            /* */"AND NOT EXISTS ( " +
            /* */" SELECT 1 " +
            /* */" FROM calib.qpoolitems q " +
            /* */" WHERE qpool = ? " +
            /* */" AND q.grp = i.grp " +
            /* */" AND q.ansitem = i.ansitem " +
            /* */") " +
            /* */"group by g.grp, g.descr " +
            /* */"order by g.grp" );
            setInteger(pstmt, 1, qpoolPk);
            rset = pstmt.executeQuery();
            // The ResultHelper is built while the result set is still open, because the finally
            // block closes the result set immediately afterwards.
            return new ResultHelper(rset, null, null);
        } finally {
            close(rset);
            close(pstmt);
        }
    }

    /**
     * Searches for Groups using the indicated parameters.
     * 
     * @param conn the database connection
     * @param pageCtx the paging context
     * @param orderCtx the sorting context
     * @param scriptPk the script primary key
     * @param criteria the search criteria
     * @param sessTypePk the session type primary key
     * @return the Group data
     * @throws SQLException SQLException
     */
    public static Data search(Connection conn, PagingContext pageCtx, SortingContext orderCtx,
                    Integer scriptPk, String criteria, Integer sessTypePk) throws SQLException {

        CallableStatement cstmt = null;
        try {
            /* CALL->omi.search_groups */
            cstmt = conn.prepareCall("{call omi.search_groups (?, ?, ?, ?, ?, ?, ?, ?)}");
            // Parameter 1 returns an Oracle REF CURSOR holding the matching rows.
            cstmt.registerOutParameter(1, OracleTypes.CURSOR);
            // Parameters 2 and 3 are registered as out and also given input values, so the
            // procedure receives the sort column and order and may send back different ones; the
            // returned values are not read here.
            cstmt.registerOutParameter(2, Types.VARCHAR);
            cstmt.setString(2, orderCtx.getSortColumn());
            cstmt.registerOutParameter(3, Types.VARCHAR);
            cstmt.setString(3, orderCtx.getOrder());
            // The paging bounds from pageCtx go in as parameters 4 and 5, and the script, criteria
            // and session type filters follow in 6 to 8.
            setInteger(cstmt, 4, pageCtx.getFirst());
            setInteger(cstmt, 5, pageCtx.getMax());
            setInteger(cstmt, 6, scriptPk);
            cstmt.setString(7, criteria);
            setInteger(cstmt, 8, sessTypePk);
            cstmt.execute();
            // Takes the cursor from parameter 1 and wraps it with the paging and sorting contexts
            // before cstmt is closed in finally.
            return new GenericData((ResultSet)cstmt.getObject(1), pageCtx, orderCtx);
        } finally {
            close(cstmt);
        }
    }

    /**
     * Flips a group's visibility: if calib.viewablegroups has a row for grp, that row is deleted;
     * otherwise one is inserted. The lookup must run before the statement is chosen, and calling
     * this twice restores the original state.
     */
    public static void toggleViewable(Connection conn, Integer grp) throws SQLException {

        PreparedStatement pstmt = null;
        PreparedStatement updateStmt = null;
        try {
            pstmt = conn.prepareStatement(
            /* */"SELECT grp " +
            /* */"FROM calib.viewablegroups " +
            /* */"WHERE grp = ? " );
            setInteger(pstmt, 1, grp);
            if (pstmt.executeQuery().next()) {
                updateStmt = conn.prepareStatement(
                /* */"DELETE calib.viewablegroups " + "WHERE grp = ? " );
            } else {
                updateStmt = conn.prepareStatement(
                /* */"INSERT INTO calib.viewablegroups (grp) " + "VALUES (?) " );
            }
            setInteger(updateStmt, 1, grp);
            updateStmt.executeUpdate();
        } finally {
            close(pstmt);
            close(updateStmt);
        }
    }

    /**
     * Sets visibility to the requested state rather than flipping it, so repeated calls with the
     * same value change nothing after the first. insert and update call it after writing the
     * groups row.
     */
    private static void setViewable(Connection conn, Integer grp, boolean viewable) throws SQLException {

        PreparedStatement pstmt = null;
        try {
            if (viewable) {
                // INSERT ... SELECT FROM dual WHERE NOT EXISTS adds a row only when none exists
                // for grp, so a group already marked viewable gets no duplicate. grp is bound
                // twice: once as the inserted value and once for the existence check.
                pstmt = conn.prepareStatement(
                /* */"INSERT INTO calib.viewablegroups (grp) " +
                /* */"SELECT ? " +
                /* */"FROM dual " +
                /* */"WHERE NOT EXISTS (" +
                /* */"SELECT 1 " +
                /* */"FROM calib.viewablegroups " +
                /* */"WHERE grp = ?) " );
                setInteger(pstmt, 1, grp);
                setInteger(pstmt, 2, grp);
            } else {
                // Deleting when no row exists affects zero rows and raises no error.
                pstmt = conn.prepareStatement(
                /* */"DELETE calib.viewablegroups " + "WHERE grp = ? " );
                setInteger(pstmt, 1, grp);
            }
            pstmt.executeUpdate();
        } finally {
            close(pstmt);
        }
    }

    /**
     * Deletes the indicated Group primary key.
     * 
     * @param conn the database connection
     * @param primaryKey the primary key
     * @return the number of deleted rows
     * @throws SQLException SQLException
     */
    public static int delete(Connection conn, Integer primaryKey) throws SQLException {

        PreparedStatement pstmt = null;
        try {
            pstmt = conn.prepareStatement(
            /* */"delete from calib.groups " + "WHERE grp = ?");
            setInteger(pstmt, 1, primaryKey);
            // Returns the count of removed rows: 1 for an existing grp and 0 when none matches.
            // Only calib.groups is touched here; this method leaves any viewablegroups row in
            // place.
            return pstmt.executeUpdate();
        } finally {
            close(pstmt);
        }
    }

    /**
     * Inserts the indicated Group.
     * 
     * @param conn the database connection
     * @param bean the Group data
     * @return the primary key of the inserted Group
     * @throws SQLException SQLException
     */
    public static int insert(Connection conn, GroupBean bean) throws SQLException {

        PreparedStatement pstmt = null;
        try {
            pstmt = conn.prepareStatement(
            /* */"INSERT INTO calib.groups " +
            /* */"(grp, " +
            /* */"anstype, " +
            /* */"beeps, " +
            /* */"maxtime, " +
            /* */"init_to, " +
            /* */"end_to, " +
            /* */"mindtmf, " +
            /* */"maxdtmf, " +
            /* */"qtype, " +
            /* */"dict, " +
            /* */"hmmset, " +
            /* */"descr, " +
            /* */"lcode, " +
            /* */"prcue, " +
            /* */"nathmmset, " +
            /* */"durstatset, " +
            /* */"gradefirstitem) " +
            /* */"VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)" );
            // The key comes from the bean, not from a sequence, so the caller must set it before
            // calling; the same value is returned at the end.
            setInteger(pstmt, 1, bean.getPrimaryKeyInteger());
            // Calling name() on the two enums requires ansType and qtype to be non-null, else
            // NullPointerException. The linked beans must also be non-null; their default
            // instances ensure this unless a setter replaced one with null.
            pstmt.setString(2, bean.getAnsType().name());
            pstmt.setString(3, bean.getBeeps());
            setInteger(pstmt, 4, bean.getMaxTime());
            setInteger(pstmt, 5, bean.getInitTo());
            setInteger(pstmt, 6, bean.getEndTo());
            setInteger(pstmt, 7, bean.getMinDtmf());
            setInteger(pstmt, 8, bean.getMaxDtmf());
            pstmt.setString(9, bean.getQtype().name());
            setInteger(pstmt, 10, bean.getDictBean().getPrimaryKeyInteger());
            setInteger(pstmt, 11, bean.getHmmSetBean().getPrimaryKeyInteger());
            pstmt.setString(12, bean.getDescr());
            pstmt.setString(13, bean.getLcode());
            setInteger(pstmt, 14, bean.getPrCueBean().getPrimaryKeyInteger());
            setInteger(pstmt, 15, bean.getNatHmmSetBean().getPrimaryKeyInteger());
            setInteger(pstmt, 16, bean.getDurStatSetBean().getPrimaryKeyInteger());
            pstmt.setString(17, bean.getGradeFirstItem());
            pstmt.executeUpdate();
            // Runs only after the groups insert succeeds, so a failed insert leaves viewablegroups
            // untouched. When isViewableGroup is true it adds the row; otherwise it removes any
            // existing row.
            setViewable(conn, bean.getPrimaryKeyInteger(), bean.isViewableGroup());
            // Returns the caller-supplied key, unboxed to int.
            return bean.getPrimaryKeyInteger();
        } finally {
            close(pstmt);
        }
    }

    /**
     * Updates the indicated Group.
     * 
     * @param conn the database connection
     * @param bean the Group data
     * @throws SQLException SQLException
     */
    public static void update(Connection conn, GroupBean bean) throws SQLException {

        PreparedStatement pstmt = null;
        try {
            // Sets every column except grp, which is the WHERE key bound last as parameter 17. A
            // grp with no matching row updates zero rows, and no exception is raised here.
            pstmt = conn.prepareStatement(
            /* */"UPDATE calib.groups " +
            /* */"SET " +
            /* */"anstype = ?, " +
            /* */"beeps = ?, " +
            /* */"maxtime = ?, " +
            /* */"init_to = ?, " +
            /* */"end_to = ?, " +
            /* */"mindtmf = ?, " +
            /* */"maxdtmf = ?, " +
            /* */"qtype = ?, " +
            /* */"dict = ?, " +
            /* */"hmmset = ?, " +
            /* */"descr = ?, " +
            /* */"lcode = ?, " +
            /* */"prcue = ?, " +
            /* */"nathmmset = ?, " +
            /* */"durstatset = ?, " +
            /* */"gradefirstitem = ? " +
            /* */"WHERE  grp = ? " );
            pstmt.setString(1, bean.getAnsType().name());
            pstmt.setString(2, bean.getBeeps());
            setInteger(pstmt, 3, bean.getMaxTime());
            setInteger(pstmt, 4, bean.getInitTo());
            setInteger(pstmt, 5, bean.getEndTo());
            setInteger(pstmt, 6, bean.getMinDtmf());
            setInteger(pstmt, 7, bean.getMaxDtmf());
            pstmt.setString(8, bean.getQtype().name());
            setInteger(pstmt, 9, bean.getDictBean().getPrimaryKeyInteger());
            setInteger(pstmt, 10, bean.getHmmSetBean().getPrimaryKeyInteger());
            pstmt.setString(11, bean.getDescr());
            pstmt.setString(12, bean.getLcode());
            setInteger(pstmt, 13, bean.getPrCueBean().getPrimaryKeyInteger());
            setInteger(pstmt, 14, bean.getNatHmmSetBean().getPrimaryKeyInteger());
            setInteger(pstmt, 15, bean.getDurStatSetBean().getPrimaryKeyInteger());
            pstmt.setString(16, bean.getGradeFirstItem());
            setInteger(pstmt, 17, bean.getPrimaryKeyInteger());
            pstmt.executeUpdate();
            // Brings the viewablegroups row in line with the bean's flag after the column update,
            // in the same way as insert.
            setViewable(conn, bean.getPrimaryKeyInteger(), bean.isViewableGroup());
        } finally {
            close(pstmt);
        }
    }

    /**
     * Maps the current row into a new GroupBean, so the caller must first position the cursor with
     * next(). Each with flag says whether the query selected the matching description column,
     * since reading an absent column throws SQLException. withHmmSetDescr covers both hmmset_descr
     * and nathmmset_descr.
     */
    private static GroupBean initBean(ResultSet rset, final boolean withDictDescr,
                    final boolean withPrCueDescr, final boolean withDurStatSetDescr,
                    final boolean withHmmSetDescr, final boolean withExtra) throws SQLException {

        GroupBean bean = new GroupBean();
        bean.setPrimaryKey(getInteger(rset, "grp"));
        // valueOf needs the stored text to match a constant exactly. A null column gives
        // NullPointerException and unknown text gives IllegalArgumentException, either of which
        // aborts the whole load.
        bean.setAnsType(GroupBean.AnswerType.valueOf(rset.getString("anstype")));
        bean.setBeeps(rset.getString("beeps"));
        bean.setMaxTime(getInteger(rset, "maxtime"));
        bean.setInitTo(getInteger(rset, "init_to"));
        bean.setEndTo(getInteger(rset, "end_to"));
        bean.setMinDtmf(getInteger(rset, "mindtmf"));
        bean.setMaxDtmf(getInteger(rset, "maxdtmf"));
        bean.setQtype(GroupBean.QuestionType.valueOf(rset.getString("qtype")));
        bean.setDescr(rset.getString("descr"));
        bean.setLcode(rset.getString("lcode"));
        bean.setGradeFirstItem(rset.getString("gradefirstitem"));
        // Reads the column produced by the decode in each query, so it holds 'Y' or 'N'.
        bean.setViewable(rset.getString("viewable"));

        // The nested beans already exist from GroupBean's constructor, so only their keys are set
        // here, plus their descriptions when the query selected them.
        bean.getDictBean().setPrimaryKey(getInteger(rset, "dict"));
        if (withDictDescr) {
            bean.getDictBean().setDescr(rset.getString("dict_descr"));
        }

        bean.getPrCueBean().setPrimaryKey(getInteger(rset, "prcue"));
        if (withPrCueDescr) {
            bean.getPrCueBean().setDescr(rset.getString("prcue_descr"));
        }

        bean.getDurStatSetBean().setPrimaryKey(getInteger(rset, "durstatset"));
        if (withDurStatSetDescr) {
            bean.getDurStatSetBean().setDescr(rset.getString("durstatset_descr"));
        }

        bean.getHmmSetBean().setPrimaryKey(getInteger(rset, "hmmset"));
        if (withHmmSetDescr) {
            bean.getHmmSetBean().setDescr(rset.getString("hmmset_descr"));
        }

        bean.getNatHmmSetBean().setPrimaryKey(getInteger(rset, "nathmmset"));
        if (withHmmSetDescr) {
            bean.getNatHmmSetBean().setDescr(rset.getString("nathmmset_descr"));
        }

        return bean;
    }

}
