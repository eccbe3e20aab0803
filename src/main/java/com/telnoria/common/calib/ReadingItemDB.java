/*
 * Reads and writes calib.readingitems rows, each of which places one item, named by its group
 * (agrp) and ansitem, at a sequence position in a reading list. search builds a filtered, paged
 * query through SQLQuery, and findGroupsByReading counts a list's items per group. findByTin
 * starts from a pin and follows the user's batch and variant to the reading list, turning each
 * joined row into a ReadingItemBean through initBean and putting each new parent item ahead of its
 * first child. insertItem and deleteByReading write rows, and every method that prepares its own
 * statement closes it, and any result set, in a finally block.
 */
package com.telnoria.common.calib;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.database.Data;
import com.telnoria.common.database.SQLQuery;
import com.telnoria.common.web.PagingContext;
import com.telnoria.common.web.ResultHelper;
import com.telnoria.common.web.SortingContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 *  This Class provides Database Access to the ReadingItem Table
 */
public final class ReadingItemDB extends BaseDB {

    /**
     * Used only by findByTin, to trace whether a parent entry was added or skipped.
     */
    private static final Logger logger = Logger.getLogger(ReadingItemDB.class);

    /**
     *  This method searches the reading items, optionally matching the numeric fields by prefix.
     * @param connection Database connection
     * @param pagingContext 
     * @param sortingContext 
     * @param reading 
     * @param item 
     * @param agrp 
     * @param ansitem 
     * @param description 
     * @param useRegex 
     * @return ReadingItemBeans in Data
     * @throws SQLException
     */
    public static Data search(final Connection connection,
                               final PagingContext pagingContext,
                               final SortingContext sortingContext,
                               final Integer reading,
                               final Integer item,
                               final Integer agrp,
                               final Integer ansitem,
                               final String description,
                               final boolean useRegex) throws SQLException {
        // The default order is group, then sequence; the sorting and paging contexts go to
        // SQLQuery along with it.
        SQLQuery query = new SQLQuery(sortingContext, pagingContext, "agrp, seq");
        // grp_ansitem joins group and ansitem with a dot, so agrp 12 and ansitem 3 give "12.3";
        // r.key is the key of the recording reached through the outer joins below.
        query.sel.add("ri.*, i.item, i.description, ri.agrp||'.'||ri.ansitem grp_ansitem, r.key");
        query.frm.add("calib.readingitems ri, calib.items i, calib.cuelangs cl, calib.recordings r");
        // A reading item refers to its item by the (group, ansitem) pair rather than by item id,
        // so both columns must match.
        query.whr.add("ri.agrp = i.grp");
        query.whr.add("ri.ansitem = i.ansitem");
        // The (+) marks Oracle outer joins, so items with no cue language row, or whose cue
        // language has no recording, still appear, with a null key.
        query.whr.add("i.cue = cl.cue(+)");
        query.whr.add("cl.recording = r.recording(+)");
        // In regex mode each number is matched as a prefix of the column's text through the '^'
        // anchor, so reading 12 matches 12, 120 and 1234.
        if(useRegex) {
            query.whr.add("regexp_like(ri.reading, '^'||?)", reading);
            query.whr.add("regexp_like(ri.item, '^'||?)", item);
            query.whr.add("regexp_like(ri.agrp, '^'||?)", agrp);
            query.whr.add("regexp_like(ri.ansitem, '^'||?)", ansitem);
        } else {
            // Otherwise each number must match its column exactly.
            query.whr.add("ri.reading = ?", reading);
            query.whr.add("ri.item = ?", item);
            query.whr.add("ri.agrp = ?", agrp);
            query.whr.add("ri.ansitem = ?", ansitem);
        }
        // Case-insensitive substring test: instr returns the 1-based position of the match, or 0
        // when the text is absent.
        query.whr.add("instr(lower(i.description), lower(?)) > 0", description);
        return query.executeQuery(connection);
    }


    /** Returns a ResultHelper containing all of the groups and item counts for a given reading list.
     * @param connection
     * @param readingList
     * @throws SQLException
     * @return ResultHelper with group, itemcount
     */
    public static ResultHelper findGroupsByReading(final Connection connection,
                                           final Integer readingList) throws SQLException {

        // Declared outside the try block so the finally block can close whatever was opened.
        ResultSet resultSet = null;
        PreparedStatement srst = null;

        // One row per group with its item count, ordered by group; a list whose items fall in
        // groups 3, 3 and 5 gives (3, 2) and (5, 1).
        final String SELECT =
            "SELECT r.agrp grp, " +
               "count(*) itemcount " +
            "FROM   calib.readingitems r " +
            "WHERE  r.reading = ? " +
            "GROUP BY r.agrp " +
            "ORDER BY r.agrp";

        try {
            srst = connection.prepareStatement(SELECT);

            setInteger(srst, 1, readingList);

            resultSet = srst.executeQuery();

            // The helper is built here, while the result set is still open; the finally block
            // closes it right after.
            return new ResultHelper(resultSet, null, null);
        } finally {
            close(resultSet);
            close(srst);
        }
    }


    /** Returns a list of ReadingItemBeans that define a given Pin's test. It will be ordered by the fixed
     * variant sequence and the reading sequence.
     * @param connection
     * @param pin
     * @throws SQLException
     * @return the ReadingItemBeans, each new parent item placed before its first child
     */
    public static List<ReadingItemBean> findByTin(final Connection connection, final Integer pin) throws SQLException {
        // Order matters to callers: rows arrive in variant-block order, then reading sequence,
        // with parents inserted among them.
        final List<ReadingItemBean> readingItemBeans = new ArrayList<>();

        ResultSet resultSet = null;
        PreparedStatement srst = null;

        // The joins lead from the pin to the user's batch and variant, keep only variants whose
        // numprinted is above zero, and keep only items whose group is in that variant. Cue
        // languages are limited to the group's lcode as L2, or left open when the group has no
        // lcode. Inner joins drop any item that lacks a cue or a cue language.
        final String SELECT =
            "select r.reading, " +
                    "r.seq, " +
                    "r.agrp, " +
                    "i.item, " +
                    "i.grp, " +
                    "i.ansitem, " +
                    "i.parent, " +
                    "i.type, " +
                    "i.difficulty, " +
                    "i.exclusivity, " +
                    "i.itemset, " +
                    "i.itemseq, " +
                    "i.description, " +
                    "i.gradeable, " +
                    "i.notes, " +
                    "i.maxtime, " +
                    "i.init_to, " +
                    "i.end_to, " +
                    "c.cue, " +
                    "c.descr, " +
                    "c.cuetype, " +
                    "l.cuelang, " +
                    "l.l1, " +
                    "l.l2, " +
                    "l.recording, " +
                    "l.markup " +
            "from calib.users u, " +
                    "calib.batches b, " +
                    "calib.variantblocks v, " +
                    "calib.readingitems r, " +
                    "calib.items i, " +
                    "calib.groups g, " +
                    "calib.cues c, " +
                    "calib.cuelangs l " +
             "where u.pin = ? " +
             "and u.batch = b.batch " +
             "and b.variant = v.variant " +
             "and nvl(v.numprinted,0) > 0 " +
             "and u.readinglist = r.reading " +
             "and r.agrp = i.grp " +
             "and r.ansitem = i.ansitem " +
             "and i.grp = v.grp " +
             "and i.grp = g.grp " +
             "and i.cue = c.cue " +
             "and c.cue = l.cue " +
             "and (l.l2 = g.lcode or g.lcode is null) " +
             "order by v.seq, r.seq";

        try {
            srst = connection.prepareStatement(SELECT);

            setInteger(srst, 1, pin);

            resultSet = srst.executeQuery();
            // Holds parent item ids already emitted for the whole result, so each parent is added
            // once, even when its children are not next to each other.
            List<Integer> seenParents = new ArrayList<>();
            while(resultSet.next()) {
                // Full initialisation is needed because this select returns every item, cue and
                // cue language column that initBean reads.
                ReadingItemBean readingItemBean = initBean(resultSet, connection, true);

                Integer parentInt = readingItemBean.getItemBean().getParent();
                // A null parent means the item stands alone and is added without any extra entry.
                if(parentInt != null) {
                    Integer origGrpInt = readingItemBean.getItemBean().getGroupBean().getPrimaryKeyInteger();
                    Integer origAnsitem = readingItemBean.getItemBean().getAnsitem();

                    // Example: children A and B with parent 7, then C with no parent, give the
                    // list [parent 7, A, B, C].
                    if(seenParents.contains(parentInt)) {
                        logger.debug("Item " + origGrpInt + "." + origAnsitem + " has existing parent " + parentInt + ". Not adding...");
                    } else {
                        logger.debug("Item " + origGrpInt + "." + origAnsitem + " requires new parent " + parentInt + ". Adding...");
                        // The parent entry borrows reading and seq from the child's current row,
                        // so it shares that child's sequence number.
                        ReadingItemBean newParentBean = new ReadingItemBean();

                        newParentBean.setPrimaryKey(getInteger(resultSet, "reading"));
                        newParentBean.setReading(getInteger(resultSet, "reading"));
                        newParentBean.setSequence(getInteger(resultSet, "seq"));

                        // look up the parent item together with its cues
                        ItemBean parentItem = ItemDB.findByPrimaryKeyWithCues(connection, parentInt);
                        newParentBean.setItemBean(parentItem);

                        readingItemBeans.add(newParentBean);
                        seenParents.add(parentInt);
                    }
                }
                // The child always comes after any parent entry that was just added.
                readingItemBeans.add(readingItemBean);
            }
        } finally {
            close(resultSet);
            close(srst);
        }

        // Empty when the pin matches no printed variant or reading list.
        return readingItemBeans;
    }


    /** This inserts a reading item row for the given bean, taking group and ansitem from its item.
     * @param connection
     * @param rip
     * @throws SQLException
     * @return number of rows inserted
     */
    public static int insertItem(final Connection connection, final ReadingItemBean rip) throws SQLException {
        PreparedStatement srst = null;

        // INSERT ... SELECT copies grp and ansitem from calib.items for the given item id; when no
        // item has that id, no row is inserted.
        final String INSERT =
            "insert into calib.readingitems " +
                "(reading, seq, agrp, ansitem) " +
                "select ?, ?, grp, ansitem from calib.items where item = ? ";

        try {
            srst = connection.prepareStatement(INSERT);

            // The bean's primary key is used as the reading number, matching initBean, which sets
            // both from the same column.
            setInteger(srst, 1, rip.getPrimaryKeyInteger());
            setInteger(srst, 2, rip.getSequence());
            setInteger(srst, 3, rip.getItemBean().getPrimaryKeyInteger());

            // Returns the count of inserted rows, which is 0 when the item id matched nothing.
            return srst.executeUpdate();
        } finally {
            close(srst);
        }
    }


    /**
     * Delete one or more ReadingItemBeans with given reading
     * @param connection Database connection
     * @param reading 
     * @return number of ReadingItemBeans deleted
     * @throws SQLException
     */
    public static int deleteByReading(final Connection connection,
                                      final Integer reading) throws SQLException {
        PreparedStatement pStmt = null;

        // Removes every item of the reading list at once and returns how many rows went; 0 when
        // the list was empty.
        final String DELETE = "delete calib.readingitems where reading = ?";

        try {
            pStmt = connection.prepareStatement(DELETE);
            setInteger(pStmt, 1, reading);

            return pStmt.executeUpdate();
        } finally {
            close(pStmt);
        }
    }

    /**
     * With fullInit false only reading, seq, group and ansitem are filled; findByTin passes true.
     */
    private static ReadingItemBean initBean(final ResultSet resultSet,
                                            final Connection connection,
                                            final boolean fullInit) throws SQLException {
        ReadingItemBean readingItemBean = new ReadingItemBean();

        readingItemBean.setPrimaryKey(getInteger(resultSet, "reading"));
        readingItemBean.setReading(getInteger(resultSet, "reading"));
        readingItemBean.setSequence(getInteger(resultSet, "seq"));
        // With fullInit the group is set again from i.grp, which equals agrp because of the join.
        readingItemBean.getItemBean().getGroupBean().setPrimaryKey(getInteger(resultSet, "agrp"));
        readingItemBean.getItemBean().setAnsitem(getInteger(resultSet, "ansitem"));

        if(fullInit) {
            readingItemBean.getItemBean().setPrimaryKey(getInteger(resultSet, "item"));
            readingItemBean.getItemBean().getGroupBean().setPrimaryKey(getInteger(resultSet, "grp"));
            readingItemBean.getItemBean().setAnsitem(getInteger(resultSet, "ansitem"));
            readingItemBean.getItemBean().setDifficulty(getDouble(resultSet, "difficulty"));
            readingItemBean.getItemBean().setExclusivity(getLong(resultSet, "exclusivity"));
            readingItemBean.getItemBean().setItemset(getInteger(resultSet, "itemset"));
            readingItemBean.getItemBean().setItemseq(getInteger(resultSet, "itemseq"));
            readingItemBean.getItemBean().setDescription(resultSet.getString("description"));
            readingItemBean.getItemBean().setGradeable(resultSet.getString("gradeable"));
            readingItemBean.getItemBean().setNotes(resultSet.getString("notes"));
            readingItemBean.getItemBean().setMaxTime(getInteger(resultSet, "maxtime"));
            readingItemBean.getItemBean().setInitTo(getInteger(resultSet, "init_to"));
            readingItemBean.getItemBean().setEndTo(getInteger(resultSet, "end_to"));

            readingItemBean.getItemBean().getParentItem(true).setPrimaryKey(getInteger(resultSet, "parent"));
            readingItemBean.getItemBean().setType(resultSet.getString("type"));

            // make up the cuelangs
            // remember, we are joined only to a specific L2 so we need not worry about repeating cues. 
            readingItemBean.getItemBean().getCueBean().setPrimaryKey(getInteger(resultSet, "cue"));
            readingItemBean.getItemBean().getCueBean().setDescr(resultSet.getString("descr"));
            readingItemBean.getItemBean().getCueBean().setCueType(getInteger(resultSet, "cuetype"));

            // Each row gives one cue language, attached to the item's cue.
            CueLangBean cueLangBean = new CueLangBean();
            cueLangBean.setPrimaryKey(getInteger(resultSet, "cuelang"));
            cueLangBean.setL1(resultSet.getString("l1"));
            cueLangBean.setL2(resultSet.getString("l2"));
            cueLangBean.getRecordingBean().setPrimaryKey(getInteger(resultSet, "recording"));
            cueLangBean.setMarkup(resultSet.getString("markup"));
            readingItemBean.getItemBean().getCueBean().addCueLangBean(cueLangBean);
        }

        return readingItemBean;
    }

}
