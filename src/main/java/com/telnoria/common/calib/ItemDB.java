/*
 * Reads and writes rows of calib.items through static JDBC helpers, turning each row into an
 * ItemBean with the private initBean mapper. Lookups build their SQL either with SQLQuery select,
 * from and where lists or as raw prepared statements, and release statements in finally blocks,
 * while the Connection is always supplied by the caller. The single-item lookups and findByCue run
 * a second query for rows whose parent is the found item and attach those as children. insert
 * takes the key from calib.seq_item and, when the bean has no ansitem, numbers it with
 * getNextAnsitem. search returns paged, sorted Data built from optional filters.
 */
package com.telnoria.common.calib;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.database.Data;
import com.telnoria.common.database.GenericData;
import com.telnoria.common.database.SQLQuery;
import com.telnoria.common.web.PagingContext;
import com.telnoria.common.web.ResultHelper;
import com.telnoria.common.web.SortingContext;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Only static methods; it uses the BaseDB helpers setInteger, setLong, getInteger and close for
 * binding parameters, reading columns and releasing statements.
 */
public final class ItemDB extends BaseDB {


    /**
     * Returns null when no row has this key; otherwise the item comes back with its parent's
     * group, ansitem and description and a list of its child items.
     */
    public static ItemBean findByPrimaryKey(Connection conn, Integer itemKey)
        throws SQLException
    {
        ItemBean item = null;
        ResultSet rs = null;
        SQLQuery sql = new SQLQuery();
        SQLQuery itemGroupsSql = new SQLQuery();

        try {
            sql.sel.add("i.item, i.grp, i.ansitem, i.cue, i.difficulty, i.exclusivity, i.itemset, i.itemseq");
            sql.sel.add("i.description, i.gradeable, i.notes, i.maxtime, i.init_to, i.end_to, i.parent, i.type");
            sql.sel.add("pi.grp parent_grp, pi.ansitem parent_ansitem, pi.description parent_description");
            sql.frm.add("calib.items i, calib.items pi");
            // Oracle's (+) makes pi the optional side, so an item with no parent still matches and
            // its parent_ columns come back null.
            sql.whr.add("i.parent = pi.item(+)");
            sql.whr.add("i.item = ?", itemKey);
            rs = sql.executeStatement(conn);
            // Only the first row is read, with fetchParent true because the parent_ columns are
            // selected above.
            if (rs.next())
                item = initBean(rs, false, true);
            else
                item = null;

            // The child query selects no parent_ columns, so children are built with fetchParent
            // false; true would make initBean ask for columns that are not there.
            if (item != null)
            {
                itemGroupsSql.sel.add("i.item, i.grp, i.ansitem, i.cue, i.difficulty, i.exclusivity, i.itemset, i.itemseq");
                itemGroupsSql.sel.add("i.description, i.gradeable, i.notes, i.maxtime, i.init_to, i.end_to, i.parent, i.type");
                itemGroupsSql.frm.add("calib.items i");
                itemGroupsSql.whr.add("i.parent = ?", itemKey);
                rs = itemGroupsSql.executeStatement(conn);
                while (rs.next())
                    item.addChild(initBean(rs, false, false));
            }
        }
        finally {
            // Both queries are closed even when an exception stops the method before the child
            // query runs.
            sql.close();
            itemGroupsSql.close();
        }

        return item;
    }


    /**
     * Like findByPrimaryKey, but it also inner-joins the group, cue and cue language, so an item
     * without a cue or without a matching cue language yields null.
     */
    public static ItemBean findByPrimaryKeyWithCues(Connection conn, Integer itemKey)
        throws SQLException
    {
        ItemBean item = null;
        ResultSet rs = null;
        SQLQuery sql = new SQLQuery();
        SQLQuery itemGroupsSql = new SQLQuery();
        try {
            sql.sel.add("i.item, i.grp, i.ansitem, i.cue, i.difficulty, i.exclusivity, i.itemset, i.itemseq");
            sql.sel.add("i.description, i.gradeable, i.notes, i.maxtime, i.init_to, i.end_to, i.parent, i.type");
            sql.sel.add("c.cue, c.descr, c.cuetype, l.cuelang, l.l1, l.l2, l.recording, l.markup");
            sql.sel.add("pi.grp parent_grp, pi.ansitem parent_ansitem, pi.description parent_description");
            sql.frm.add("calib.items i, calib.items pi, calib.groups g, calib.cues c, calib.cuelangs l");
            sql.whr.add("i.parent = pi.item(+)");
            sql.whr.add("i.item = ?", itemKey);
            sql.whr.add("i.grp = g.grp");
            sql.whr.add("i.cue = c.cue");
            sql.whr.add("c.cue = l.cue");
            // Keeps cue languages whose l2 equals the group's lcode, or any language when the
            // group has no lcode; because only the first row is read, just one CueLangBean is
            // attached even when several match.
            sql.whr.add("(l.l2 = g.lcode or g.lcode is null)");
            rs = sql.executeStatement(conn);
            // fetchCue true reads descr, cuetype, cuelang, l1, l2, recording and markup, all
            // selected above.
            if (rs.next())
                item = initBean(rs, true, true);
            else
                item = null;

            if (item != null)
            {
                itemGroupsSql.sel.add("i.item, i.grp, i.ansitem, i.cue, i.difficulty, i.exclusivity, i.itemset, i.itemseq");
                itemGroupsSql.sel.add("i.description, i.gradeable, i.notes, i.maxtime, i.init_to, i.end_to, i.parent, i.type");
                itemGroupsSql.frm.add("calib.items i");
                itemGroupsSql.whr.add("i.parent = ?", itemKey);
                rs = itemGroupsSql.executeStatement(conn);
                while (rs.next())
                    item.addChild(initBean(rs, false, false));
            }
        }
        finally {
            sql.close();
            itemGroupsSql.close();
        }

        return item;
    }


    /**
     * Looks an item up by its group and its ansitem within that group instead of by key, and
     * returns null when no row matches.
     */
    public static ItemBean findByGrpAnsitem(Connection conn, Integer grp, Integer ansitem)
        throws SQLException
    {
        ItemBean item = null;
        ResultSet rs = null;
        SQLQuery sql = new SQLQuery();
        SQLQuery itemGroupsSql = new SQLQuery();
        try {
            sql.sel.add("i.item, i.grp, i.ansitem, i.cue, i.difficulty, i.exclusivity, i.itemset, i.itemseq");
            sql.sel.add("i.description, i.gradeable, i.notes, i.maxtime, i.init_to, i.end_to, i.parent, i.type");
            sql.sel.add("pi.grp parent_grp, pi.ansitem parent_ansitem, pi.description parent_description");
            sql.frm.add("calib.items i, calib.items pi");
            sql.whr.add("i.parent = pi.item(+)");
            sql.whr.add("i.grp = ?", grp);
            sql.whr.add("i.ansitem = ?", ansitem);
            rs = sql.executeStatement(conn);
            if (rs.next())
                item = initBean(rs, false, true);
            else
                item = null;

            if (item != null) {
                itemGroupsSql.sel.add("i.item, i.grp, i.ansitem, i.cue, i.difficulty, i.exclusivity, i.itemset, i.itemseq");
                itemGroupsSql.sel.add("i.description, i.gradeable, i.notes, i.maxtime, i.init_to, i.end_to, i.parent, i.type");
                itemGroupsSql.frm.add("calib.items i");
                // The item key is not a parameter here, so the children are selected by the key of
                // the row just read.
                itemGroupsSql.whr.add("i.parent = ?", item.getPrimaryKeyInteger());
                rs = itemGroupsSql.executeStatement(conn);
                while (rs.next())
                    item.addChild(initBean(rs, false, false));
            }
        }
        finally {
            sql.close();
            itemGroupsSql.close();
        }

        return item;
    }


    /**
     * Returns every item using this cue, each with its own children, or an empty array when none
     * uses it.
     */
    public static ItemBean[] findByCue(Connection conn, Integer cueKey)
        throws SQLException
    {
        ArrayList al = new ArrayList();
        ResultSet rs = null;
        SQLQuery sql = new SQLQuery();
        SQLQuery itemGroupsSql = new SQLQuery();

        try {
            sql.sel.add("i.item, i.grp, i.ansitem, i.cue, i.difficulty, i.exclusivity, i.itemset, i.itemseq");
            sql.sel.add("i.description, i.gradeable, i.notes, i.maxtime, i.init_to, i.end_to, i.parent, i.type");
            sql.sel.add("pi.grp parent_grp, pi.ansitem parent_ansitem, pi.description parent_description");
            sql.frm.add("calib.items i, calib.items pi");
            sql.whr.add("i.parent = pi.item(+)");
            sql.whr.add("i.cue = ?", cueKey);
            rs = sql.executeStatement(conn);
            while (rs.next())
            {
                ItemBean item = initBean(rs, false, true);
                al.add(item);

                if (item != null) {
                    // A new SQLQuery per row keeps the previous row's parent condition and
                    // statement from carrying into this one; the old one is closed first.
                    itemGroupsSql.close();
                    itemGroupsSql = new SQLQuery();
                    itemGroupsSql.sel.add("i.item, i.grp, i.ansitem, i.cue, i.difficulty, i.exclusivity, i.itemset, i.itemseq");
                    itemGroupsSql.sel.add("i.description, i.gradeable, i.notes, i.maxtime, i.init_to, i.end_to, i.parent, i.type");
                    itemGroupsSql.frm.add("calib.items i");
                    itemGroupsSql.whr.add("i.parent = ?", item.getPrimaryKeyInteger());
                    // A separate result set keeps the outer rs positioned for the next loop step.
                    ResultSet childRs = itemGroupsSql.executeStatement(conn);
                    while (childRs.next())
                        item.addChild(initBean(childRs, false, false));
                }
            }
        }
        finally {
            sql.close();
            itemGroupsSql.close();
        }

        return (ItemBean[])al.toArray(new ItemBean[0]);
    }


    /**
     * Returns items that share an exclusivity value, optionally limited to one group and leaving
     * out one item; a null exclusivity returns an empty array without querying.
     */
    public static ItemBean[] findByExclusivity(Connection conn, Long exclusivity, Integer grp, ItemBean exclusivityItem)
        throws SQLException
    {
        if (exclusivity == null)
            return new ItemBean[0];

        ArrayList itemList = new ArrayList();
        ResultSet rs = null;
        PreparedStatement pstmt = null;

        try {
            // Placeholder positions depend on which optional clauses are present; with grp 5 and
            // an item to leave out, the binds are 1, 2 and 3, while with grp null the excluded
            // item's key goes to position 2.
            int pi = 1;
            int grpPi = 2;
            int outsidePi = 2;
            String sql = "SELECT i.* " +
                "FROM calib.items i " +
                "WHERE i.exclusivity = ? ";

            if (grp != null)
            {
                outsidePi = 3;
                sql +=
                "AND i.grp = ? ";
            }
            else
            {
                // With no grp the clause has no placeholder, so grpPi is never bound.
                grpPi = 0;
                sql +=
                "AND i.grp <> 15 ";
            }

            if (exclusivityItem != null)
                sql +=
                "AND i.item <> ? ";
            else
                outsidePi = 0;

            pstmt = conn.prepareStatement(sql);
            setLong(pstmt, pi, exclusivity);

            if (grp != null)
                setInteger(pstmt, grpPi, grp);

            if (exclusivityItem != null)
                setInteger(pstmt, outsidePi, exclusivityItem.getPrimaryKeyInteger());

            rs = pstmt.executeQuery();
            while (rs.next()) {
                // SELECT i.* carries no parent_ or cue columns, so both fetch flags are false.
                ItemBean ib = initBean(rs, false, false);
                itemList.add(ib);
            }
        }
        finally {
            close(rs);
            close(pstmt);
        }

        return (ItemBean[])itemList.toArray(new ItemBean[0]);
    }


    /**
     * Returns, ordered by ansitem, the group's items that have no calib.qpoolitems row for this
     * pool with the same grp and ansitem.
     */
    public static ItemBean[] findGroupItemsNotInQPool(Connection conn, Integer grp, Integer qpool)
        throws SQLException
    {
        ArrayList alItems = new ArrayList();
        ResultSet rs = null;
        PreparedStatement pstmt = null;
        try {

            pstmt = conn.prepareStatement(
                "SELECT  i.* " +
                "FROM    calib.items i " +
                "WHERE   i.grp = ? " +
                "AND     (exclusivity != 0 or exclusivity is null) " +
                "AND     NOT EXISTS ( " +
                "                SELECT 1 " +
                "                 FROM   calib.qpoolitems q " +
                "                WHERE  qpool = ? " +
                "                AND    q.grp = i.grp " +
                "                AND    q.ansitem = i.ansitem) " +
                " ORDER BY ansitem " +
                "                 ");

            // Pre-increment binds grp to 1 and qpool to 2, the order of the placeholders.
            int col = 0;
            setInteger(pstmt, ++col, grp);
            setInteger(pstmt, ++col, qpool);

            rs = pstmt.executeQuery();

            while (rs.next())
                alItems.add(initBean(rs, false, false));
        }
        finally {
            close(rs);
            close(pstmt);
        }

        return (ItemBean[])(alItems.toArray(new ItemBean[0]));
    }


    /**
     * One query serves both sides: inQPool true gives the group's items that are in the pool,
     * false gives those that are not, each with an inqpool flag of y or n and the pool weight.
     */
    public static ResultHelper findQPoolGroupItems(Connection conn,
        Integer grp, Integer qpool, boolean inQPool)
        throws SQLException
    {
        ResultSet rs = null;
        PreparedStatement pstmt = null;
        try {
            pstmt = conn.prepareStatement(
                "SELECT  i.ansitem, i.description, i.exclusivity, i.gradeable, " +
                "decode(q.ansitem, null, 'n', 'y') inqpool, q.weight " +
                "FROM    calib.items i, calib.qpoolitems q " +
                "WHERE   i.grp = ? " +
                "AND     (i.exclusivity != 0 or i.exclusivity is null) " +
                "AND     q.qpool (+) = ? " +
                "AND     i.grp = q.grp (+) " +
                "AND     i.ansitem = q.ansitem (+) " +
                "AND     q.qpool is " +(inQPool? "not" : "")+" null " +
                "ORDER BY i.ansitem " +
                "");
            int col = 0;
            setInteger(pstmt, ++col, grp);
            setInteger(pstmt, ++col, qpool);
            rs = pstmt.executeQuery();

            // The finally block closes rs and pstmt as soon as this ResultHelper is returned.
            return new ResultHelper(rs, null, null);
        }
        finally {
            close(rs);
            close(pstmt);
        }
    }


    /**
     * Builds a listing query from optional filters, joining cue languages, recordings and pool
     * tables only when their filters are given.
     */
    public static Data search(Connection conn,
        PagingContext paging, SortingContext sorting,
        Integer item, Integer grp, Integer ansitem, Integer cue,
        Integer exclusivity, String description, String lang, Integer qpool, Integer recording,
        String type, boolean ignoreCase)
        throws SQLException
    {
        // grp_ansitem is the text grp||'.'||ansitem, so sorting on it would order "1.10" before
        // "1.2"; sorting by the two numeric columns instead keeps numeric order, and the name is
        // restored after the query.
        if ("grp_ansitem".equals(sorting.getColumn())) {
            sorting.setColumn("i.grp, i.ansitem");
            sorting.setCaseSensitive(false);
        }

        SQLQuery sql = new SQLQuery(sorting, paging, "i.grp, i.ansitem");

        sql.sel.add("i.item, i.grp, i.ansitem, i.grp||'.'||i.ansitem grp_ansitem, i.cue, i.difficulty");
        sql.sel.add("i.description descr, i.exclusivity, i.itemset, i.itemseq, i.gradeable, i.maxtime, i.init_to");
        sql.sel.add("i.end_to, i.type, i.parent");
        sql.sel.add("pi.grp parent_grp, pi.ansitem parent_ansitem, pi.description parent_description");
        sql.frm.add("calib.items i, calib.items pi");
        sql.whr.add("i.parent = pi.item(+)");

        // prefix match on the numeric keys, otherwise exact match
        if (ignoreCase) {
            // For example an item value of 12 matches keys 12, 120 and 1234, since the numeric
            // column is compared as text from its start.
            sql.whr.add("regexp_like(i.item, '^'||?)", item);
            sql.whr.add("regexp_like(i.grp, '^'||?)", grp);
            sql.whr.add("regexp_like(i.ansitem, '^'||?)", ansitem);
        } else {
            sql.whr.add("i.item = ?", item);
            sql.whr.add("i.grp = ?", grp);
            sql.whr.add("i.ansitem = ?", ansitem);
        }
        sql.whr.add("i.cue = ?", cue);
        sql.whr.add("i.exclusivity = ?", exclusivity);
        // Case-insensitive substring match, so "doc" finds "A Document".
        sql.whr.add("instr(lower(i.description), lower(?)) > 0", description);

        // The value "none" selects items with no type; any other value must equal the type
        // exactly.
        if ("none".equals(type)) {
            sql.whr.add("i.type is null");
        } else {
            sql.whr.add("i.type = ?", type);
        }

        // Both joins are outer, but a filter on l.l2 or r.recording still drops items for which
        // the join found nothing.
        if (lang != null || recording != null) {
            sql.sel.add("r.transcript");
            sql.frm.add("calib.cuelangs l, calib.recordings r");
            sql.whr.add("i.cue = l.cue(+)");
            sql.whr.add("l.recording = r.recording(+)");

            if (lang != null)
                sql.whr.add("l.l2 = ?", lang);

            if (recording != null)
                sql.whr.add("r.recording = ?", recording);
        }

        // Inner joins on grp and ansitem restrict the list to items in this pool and add the pool
        // description and item weight.
        if (qpool != null) {
            sql.sel.add("q.descr qpool_descr, q.qpool, qi.weight");
            sql.frm.add("calib.qpools q, calib.qpoolitems qi");
            sql.whr.add("i.grp = qi.grp");
            sql.whr.add("i.ansitem = qi.ansitem");
            sql.whr.add("qi.qpool = q.qpool");

            sql.whr.add("qi.qpool = ?", qpool);
        }

        Data data = sql.executeQuery(conn);
        //remove modification of column for sorting, to make correct labels' order
        if ("i.grp, i.ansitem".equals(sorting.getColumn())) {
            ((GenericData)data).getSorting().setColumn("grp_ansitem");
        }

        return data;
    }


    /**
     * Each call consumes one number from calib.seq_itemset; dual returns a single row, so
     * rs.next() always lands on it.
     */
    public static int getNextItemSet(Connection conn)
        throws SQLException
    {
        ResultSet rs = null;
        PreparedStatement pstmt = null;

        try {
            pstmt = conn.prepareStatement("SELECT calib.seq_itemset.nextval FROM dual ");
            rs = pstmt.executeQuery();
            rs.next();

            return rs.getInt(1);
        }
        finally {
            close(rs);
            close(pstmt);
        }
    }

    /**
     * The alias type lets both the ordering and getString use the same name; the list is empty
     * when the table has no rows.
     */
    public static List<String> getTypes(Connection conn) throws SQLException {
        SQLQuery q = new SQLQuery();
        q.sel.add("itemtype type");
        q.frm.add("calib.itemtypes");
        q.ord.add("type");
        List<String> res;
        try {
            res = new ArrayList<String>();
            ResultSet rs = q.executeStatement(conn);
            while (rs.next()) {
                res.add(rs.getString("type"));
            }
        } finally {
            q.close();
        }
        return res;
    }

    /**
     * Runs the insert in a PL/SQL block so RETURNING item INTO can pass the sequence-generated key
     * back through out parameter 12, after 11 inputs; gradeable is always 'n', and difficulty,
     * type and parent are not written.
     */
    public static int insert(Connection conn, ItemBean item)
        throws SQLException
    {
        CallableStatement cstmt = null;
        try {
            int col = 0;

            cstmt = conn.prepareCall(
                "BEGIN "+
                "INSERT INTO calib.items "+
                    "(item, grp, ansitem, cue, exclusivity, itemset, itemseq, description, "+
                     "gradeable, notes, maxtime, init_to, end_to) "+
                "VALUES (calib.seq_item.nextval, ?, ?, ?, ?, ?, ?, ?, 'n', ?, ?, ?, ?) RETURNING item INTO ? ; "+
                "END;");
            setInteger(cstmt, ++col, item.getGroupBean().getPrimaryKeyInteger());

            // Changes the caller's bean, and must run before its ansitem is bound as parameter 2.
            if (item.getAnsitem() == null)
                item.setAnsitem(getNextAnsitem(conn, item.getGroupBean().getPrimaryKeyInteger()));

            setInteger(cstmt, ++col, item.getAnsitem());
            setInteger(cstmt, ++col, item.getCueBean().getPrimaryKeyInteger());
            setLong(cstmt, ++col, item.getExclusivity());
            setInteger(cstmt, ++col, item.getItemset());
            setInteger(cstmt, ++col, item.getItemseq());
            cstmt.setString(++col, item.getDescription());
            cstmt.setString(++col, item.getNotes());
            setInteger(cstmt, ++col, item.getMaxTime());
            setInteger(cstmt, ++col, item.getInitTo());
            setInteger(cstmt, ++col, item.getEndTo());

            cstmt.registerOutParameter(++col, Types.INTEGER);
            cstmt.execute();

            // The key is stored on the bean, so the returned value and the bean agree.
            item.setPrimaryKey(cstmt.getInt(col));
        }
        finally {
            close(cstmt);
        }

        return item.getPrimaryKeyInteger();
    }


    /**
     * Returns the group's highest ansitem plus one, for example 6 when the group has 1, 2 and 5,
     * and 1 for an empty group because of nvl.
     */
    public static int getNextAnsitem(Connection conn, Integer grp)
        throws SQLException
    {
        ResultSet rs = null;
        PreparedStatement pstmt = null;

        try {
            pstmt = conn.prepareStatement(
                "SELECT nvl(max(ansitem), 0)+1 FROM calib.items WHERE grp = ? ");
            setInteger(pstmt, 1, grp);
            rs = pstmt.executeQuery();
            rs.next();

            return rs.getInt(1);
        }
        finally {
            close(rs, pstmt);
        }
    }


    /**
     * Returns true only when exactly one row changed, so an unknown item key gives false.
     */
    public static boolean updateExclusivity(Connection conn, Integer item, Long exclusivity)
        throws SQLException
    {
        PreparedStatement pstmt = null;

        try {
            pstmt = conn.prepareStatement(
                "UPDATE calib.items SET exclusivity = ? " +
                "WHERE  item = ? ");
            setLong(pstmt, 1, exclusivity);
            setInteger(pstmt, 2, item);

            return pstmt.executeUpdate() == 1;
        }
        finally {
            close(pstmt);
        }
    }

    /**
     * Only description and type are written, and the row is chosen by the item argument, not by
     * the bean's key.
     */
    public static boolean update(Connection conn, Integer item, ItemBean bean)
        throws SQLException
    {
        PreparedStatement pstmt = null;
        try {
            pstmt = conn.prepareStatement(
                "UPDATE calib.items SET description = ?, type = ? " +
                "WHERE  item = ? ");
            pstmt.setString(1, bean.getDescription());
            pstmt.setString(2, bean.getType());
            setInteger(pstmt, 3, item);

            return pstmt.executeUpdate() == 1;
        } finally {
            close(pstmt);
        }
    }

    /**
     * Sets the description of every item using the cue and returns how many rows changed, 0 when
     * none.
     */
    public static int updateDescriptionByCue(Connection conn, int cue, String descr) throws SQLException {
        PreparedStatement pstmt = null;
        try {
            pstmt = conn.prepareStatement("" +
                    "UPDATE calib.items SET description = ? " +
                    "WHERE  cue = ? ");
            pstmt.setString(1, descr);
            pstmt.setInt(2, cue);

            return pstmt.executeUpdate();
        } finally {
            close(pstmt);
        }
    }



    /**
     * Maps the current row; every caller must select item, grp, ansitem, cue, difficulty,
     * exclusivity, itemset, itemseq, description, gradeable, notes, maxtime, init_to, end_to,
     * parent and type, plus the parent_ columns for fetchParent and the cue and cue language
     * columns for fetchCue.
     */
    private static ItemBean initBean(ResultSet rs, boolean fetchCue,boolean fetchParent)
        throws SQLException
    {
        ItemBean item = new ItemBean();

        item.setPrimaryKey(getInteger(rs, "item"));
        item.setAnsitem(getInteger(rs, "ansitem"));
        item.setDifficulty(getDouble(rs, "difficulty"));
        item.setExclusivity(getLong(rs, "exclusivity"));
        item.setItemset(getInteger(rs, "itemset"));
        item.setItemseq(getInteger(rs, "itemseq"));
        item.setDescription(rs.getString("description"));
        item.setGradeable(rs.getString("gradeable"));
        item.setNotes(rs.getString("notes"));
        item.setMaxTime(getInteger(rs, "maxtime"));
        item.setInitTo(getInteger(rs, "init_to"));
        item.setEndTo(getInteger(rs, "end_to"));
        item.setType(rs.getString("type"));
        item.getGroupBean().setPrimaryKey(getInteger(rs, "grp"));
        item.getCueBean().setPrimaryKey(getInteger(rs, "cue"));

        // The parent key is set for every row; the parent's group, ansitem and description are
        // filled only when fetchParent is true.
        item.getParentItem(true).setPrimaryKey(getInteger(rs, "parent"));
        if(fetchParent) {
            item.getParentItem().getGroupBean().setPrimaryKey(getInteger(rs, "parent_grp"));
            item.getParentItem().setAnsitem(getInteger(rs, "parent_ansitem"));
            item.getParentItem().setDescription(rs.getString("parent_description"));
        }
        if(fetchCue) {
            item.getCueBean().setDescr(rs.getString("descr"));
            item.getCueBean().setCueType(getInteger(rs, "cuetype"));

            CueLangBean clb = new CueLangBean();
            clb.setPrimaryKey(getInteger(rs, "cuelang"));
            clb.setL1(rs.getString("l1"));
            clb.setL2(rs.getString("l2"));
            clb.getRecordingBean().setPrimaryKey(getInteger(rs, "recording"));
            clb.setMarkup(rs.getString("markup"));

            // Each row adds exactly one CueLangBean to the cue.
            item.getCueBean().addCueLangBean(clb);
        }

        return item;
    }

}
