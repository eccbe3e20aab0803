/*
 * Reads and writes calibration variant block rows in calib.variantblocks and their item limit rows
 * in calib.vbitemlimits through JDBC on a caller-supplied Connection. Loading runs one
 * outer-joined query per variant and turns each row into a VariantBlockBean with initBean. For
 * each block it issues a second query for the block's item limits while the first result set is
 * still open. Inserting takes the new key from a sequence inside an anonymous PL/SQL block, then
 * writes the bean's limiters under that key. None of the methods commits, so transaction control
 * stays with the caller's connection.
 */
package com.telnoria.common.calib;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.database.SQLQuery;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Data access object for the Calibration VariantBlock object.
 */
public final class VariantBlockDB extends BaseDB {

    /**
     * Find multiple VariantBlocks by variant ID, returns
     * a collection of VariantBlockBean objects.
     *
     * @param connection Connection
     * @param variantId
     * @return Collection
     */
    public static Collection<VariantBlockBean> findByVariant(Connection connection, Integer variantId) throws SQLException {
        ResultSet rs = null;
        PreparedStatement statement = null;
        Collection<VariantBlockBean> beans;

        try {
            // Oracle (+) outer joins keep a block even when its group, cue lists, counter cue or
            // compulsory items are null or unmatched; the related description columns then come
            // back null. Each compulsory item is matched on both the block's group and its
            // ansitem, so only an item from the same group is joined.
            statement = connection.prepareStatement(
                    "select  vb.variantblock, vb.variant, vb.seq, vb.grp, vb.itemcuelist, " +
                    "           vb.countercue, vb.instructcuelist, vb.ordering, vb.mingradeable, vb.maxgradeable, vb.numprinted,  " +
                    "           vb.numpresent, vb.compulsory1, vb.compulsory2, vb.bins, vb.gradeable, vb.bell, vb.itemcuemode,    " +
                    "           vb.printordering, vb.idtsectiongen, vb.displaycount, vb.xslstyle, vb.instrdisplay,                 " +
                    "           g.descr grp_descr, itemcl.descr itemcl_descr, c.descr countercue_descr,                            " +
                    "           instructcl.descr instructcl_descr,                                                                 " +
                    "           compitem1.item compitem1_item, compitem1.description compitem1_description,                        " +
                    "           compitem2.item compitem2_item, compitem2.description compitem2_description                         " +
                    "from    calib.variantblocks vb, calib.groups g, calib.cuelists itemcl, calib.cues c,                       " +
                    "          calib.cuelists instructcl, calib.items compitem1, calib.items compitem2                    " +
                    "where   vb.grp = g.grp(+)                                                                          " +
                    "and     vb.itemcuelist = itemcl.cuelist(+)                                                         " +
                    "and     vb.countercue = c.cue(+)                                                                   " +
                    "and     vb.instructcuelist = instructcl.cuelist(+)                                                 " +
                    "and     vb.grp = compitem1.grp(+)                                                                  " +
                    "and     vb.compulsory1 = compitem1.ansitem(+)                                                      " +
                    "and     vb.grp = compitem2.grp(+)                                                                  " +
                    "and     vb.compulsory2 = compitem2.ansitem(+)                                                      " +
                    "and     vb.variant = ?                                                                             " +
                    "order by vb.seq");

            setInteger(statement, 1, variantId);

            rs = statement.executeQuery();

            // The list is created only after the query succeeds; a variant with no blocks yields
            // an empty list, not null.
            beans = new ArrayList<VariantBlockBean>();

            while (rs.next()) {
                // Passing true makes initBean also read descriptions and run a separate item limit
                // query for this block, so loading n blocks costs n + 1 queries on this
                // connection.
                beans.add(initBean(connection, rs, true));
            }

        } finally {
            // The result set is closed before its statement, and both are closed even when reading
            // a row throws.
            close(rs);
            close(statement);
        }

        return beans;
    }

    /**
     * Find the sum of numPrinted in Variant blocks for the given BatchID
     * (returns zero if none found)
     *
     * @param conn Connection
     * @param batchId
     * @throws SQLException
     * @return Sum of numPrinted
     */
    public static int getNumPrintedByBatch(Connection conn, Integer batchId) throws SQLException {
        ResultSet rs = null;
        PreparedStatement statement = null;

        try {
            // An aggregate without GROUP BY returns one row, and nvl turns the null sum of no
            // matches into 0, so an unknown batch gives 0. Blocks are reached through the batch's
            // variant; for example, blocks printing 10, null and 5 give 15, because SUM skips
            // nulls.
            statement = conn.prepareStatement("select nvl(sum(numprinted),0) numprinted from calib.variantblocks t, " +
                    "calib.batches b where t.variant = b.variant " +
                    "and b.batch = ?");

            setInteger(statement, 1, batchId);

            rs = statement.executeQuery();

            // Falls back to the same 0 as the nvl default if no row comes back.
            if (!rs.next()) {
                return 0;
            }
            else {
                return rs.getInt("numprinted");
            }

        } finally {
            close(rs);
            close(statement);
        }
    }

  /**
   * Find the sum of numPrinted in Variant blocks for the given VariantID
   * (returns zero if none found)
   *
   * @param conn Connection
   * @param variantId
   * @throws SQLException
   * @return Sum of numPrinted
   */
  public static int getNumPrintedByVariant(Connection conn, Integer variantId) throws SQLException {
      ResultSet rs = null;
      PreparedStatement statement = null;
      try {
          // Sums the same way as getNumPrintedByBatch, but filters on the variant directly without
          // the batches join.
          statement = conn.prepareStatement("select nvl(sum(numprinted),0) numprinted from calib.variantblocks " +
                  "where variant = ?");

          setInteger(statement, 1, variantId);

          rs = statement.executeQuery();

          if (!rs.next()) {
              return 0;
          }
          else {
              return rs.getInt("numprinted");
          }
      } finally {
          close(rs);
          close(statement);
      }
  }

  /**
   * Delete a single VariantBlock by ID
   *
   * @param conn Connection
   * @param variantBlockId
   * @throws SQLException
   * @return Row count of deleted rows
   */
  public static int delete(Connection conn, Integer variantBlockId) throws SQLException {
      PreparedStatement statement = null;
      try {
          // Returns the executeUpdate row count, which is 0 when no block has that key.
          statement = conn.prepareStatement("delete from calib.variantblocks WHERE variantblock = ?");
          setInteger(statement, 1, variantBlockId);

          return statement.executeUpdate();
      } finally {
          close(statement);
      }
    }

    /**
     * Delete ALL VariantBlocks to a single Variant
     *
     * @param conn Connection
     * @param variantId
     * @throws SQLException
     * @return Row count of deleted rows
     */
    public static int deleteByVariant(Connection conn, Integer variantId) throws SQLException {
      PreparedStatement statement = null;
      PreparedStatement statement2 = null;
      try {
          // Delete VariantBlock Item Limits
          statement = conn.prepareStatement("delete from calib.vbitemlimits where variantblock in (select variantblock from calib.variantblocks where variant = ?)");
          setInteger(statement, 1, variantId);
          statement.executeUpdate();

          // Delete VariantBlock records
          statement2 = conn.prepareStatement("delete from calib.variantblocks WHERE variant = ?");
          setInteger(statement2, 1, variantId);

          // Only the block count is returned; the count of limit rows removed by the first
          // statement is discarded.
          return statement2.executeUpdate();
      } finally {
          close(statement);
          close(statement2);
        }
    }

    /**
     * Insert a single VariantBlockBean object.
     *
     * @param conn Connection
     * @param bean VariantBlockBean
     * @throws SQLException
     * @return ID of the new VariantBlock
     */
    public static int insert(Connection conn, VariantBlockBean bean) throws SQLException {

        // This starting value is never returned, because any failure before the out parameter is
        // read throws out of the method.
        int varBlockId = -1;
        PreparedStatement st = null;
        CallableStatement stmt = null;

        try {
            // The insert runs inside a PL/SQL block so RETURNING INTO can hand back the
            // sequence-generated variantblock key through out parameter 22. The 21 in parameters
            // follow the column list after variantblock.
            stmt = conn.prepareCall(
                "BEGIN " +
                "insert into calib.variantblocks(variantblock, variant, seq, grp, itemcuelist, countercue, instructcuelist, ordering, mingradeable, maxgradeable, numprinted, numpresent, compulsory1, compulsory2, bins, gradeable, bell, itemcuemode, printordering, displaycount, xslstyle, instrdisplay) values (calib.seq_variantblock.nextval,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) RETURNING variantblock INTO ? ; " +
                "END;" );

            setInteger(stmt, 1, bean.getVariant());
            setInteger(stmt, 2, bean.getSeq());
            // Foreign keys are taken from the nested beans, which must be non-null here.
            setInteger(stmt, 3, bean.getGroupBean().getPrimaryKeyInteger());
            setInteger(stmt, 4, bean.getItemCueListBean().getPrimaryKeyInteger());
            setInteger(stmt, 5, bean.getCounterCueBean().getPrimaryKeyInteger());
            setInteger(stmt, 6, bean.getInstructCueListBean().getPrimaryKeyInteger());
            stmt.setString(7, bean.getOrdering());
            setInteger(stmt, 8, bean.getMinGradeable());
            setInteger(stmt, 9, bean.getMaxGradeable());
            setInteger(stmt, 10, bean.getNumPrinted());
            setInteger(stmt, 11, bean.getNumPresent());
            // Compulsory items are stored by ansitem, not by the item's own key, which matches how
            // findByVariant joins them.
            setInteger(stmt, 12, bean.getCompulsory1Bean().getAnsitem());
            setInteger(stmt, 13, bean.getCompulsory2Bean().getAnsitem());
            setInteger(stmt, 14, bean.getBins());
            stmt.setString(15, bean.getGradeable());
            stmt.setString(16, bean.getBell());
            stmt.setString(17, bean.getItemCueMode());
            stmt.setString(18, bean.getPrintOrdering());
            setInteger(stmt, 19, bean.getDisplayCount());
            stmt.setString(20, bean.getXslStyle());
            stmt.setString(21, bean.getInstrDisplay());

            stmt.registerOutParameter(22, Types.INTEGER);

            stmt.execute();

            // Get new Sequence value
            varBlockId = stmt.getInt(22);

            // getItemLimitBeans returns null for an empty map, so a block without limiters never
            // prepares the limit statement.
            Collection<ItemLimitBean> col = bean.getItemLimitBeans();
            if (col != null) {
                st = conn.prepareStatement("insert into calib.vbitemlimits (variantblock, vbitemlimit, itemtype, limittype, value) " +
                        "values (?, calib.seq_vbitemlimit.nextval, ?, ?, ?)");

                // Parameter 1 is bound once outside the loop, and JDBC keeps bound values across
                // executions until they are changed. Each limit row therefore gets the new block
                // key while parameters 2 to 4 are rebound per limiter, and each row takes its own
                // key from calib.seq_vbitemlimit.
                st.setInt(1, varBlockId);
                Iterator it = col.iterator();
                ItemLimitBean b;
                while (it.hasNext()) {
                    b = (ItemLimitBean) it.next();

                    st.setString(2, b.getItemType());
                    st.setString(3, b.getLimitType());
                    st.setInt(4, b.getValue());

                    st.executeUpdate();
                }
            }

        } finally {
            // st is still null here when there were no limiters or when the block insert failed.
            close(stmt);
            close(st);
        }

        return varBlockId;
    }


    /**
     * Updates a single VariantBlockBean object in the database
     *
     * @param conn Connection
     * @param bean VariantBlockBean
     * @throws SQLException
     * @return Number of records updated
     */
    public static int update(Connection conn, VariantBlockBean bean) throws SQLException {

        PreparedStatement st = null;
        try {
            // Rewrites all 21 data columns of the row keyed by the bean's primary key, in the same
            // parameter order as insert; rows in calib.vbitemlimits are left as they are.
            st = conn.prepareStatement("update calib.variantblocks set " +
                "variant = ?, seq = ?, grp = ?, itemcuelist = ?, countercue = ?, instructcuelist = ?, " +
                "ordering = ?, mingradeable = ?, maxgradeable = ?, numprinted = ?, numpresent = ?, " +
                "compulsory1 = ?, compulsory2 = ?, bins = ?, gradeable = ?, bell = ?, itemcuemode = ?, " +
                "printordering = ?, displaycount = ?, xslstyle = ?, instrdisplay = ? WHERE variantblock = ?");

            setInteger(st, 1, bean.getVariant());
            setInteger(st, 2, bean.getSeq());
            setInteger(st, 3, bean.getGroupBean().getPrimaryKeyInteger());
            setInteger(st, 4, bean.getItemCueListBean().getPrimaryKeyInteger());
            setInteger(st, 5, bean.getCounterCueBean().getPrimaryKeyInteger());
            setInteger(st, 6, bean.getInstructCueListBean().getPrimaryKeyInteger());
            st.setString(7, bean.getOrdering());
            setInteger(st, 8, bean.getMinGradeable());
            setInteger(st, 9, bean.getMaxGradeable());
            setInteger(st, 10, bean.getNumPrinted());
            setInteger(st, 11, bean.getNumPresent());
            setInteger(st, 12, bean.getCompulsory1Bean().getAnsitem());
            setInteger(st, 13, bean.getCompulsory2Bean().getAnsitem());
            setInteger(st, 14, bean.getBins());
            st.setString(15, bean.getGradeable());
            st.setString(16, bean.getBell());
            st.setString(17, bean.getItemCueMode());
            st.setString(18, bean.getPrintOrdering());
            setInteger(st, 19, bean.getDisplayCount());
            st.setString(20, bean.getXslStyle());
            st.setString(21, bean.getInstrDisplay());

            // The key is bound last to match the WHERE placeholder, and the update returns 0 when
            // no row has it.
            setInteger(st, 22, bean.getPrimaryKeyInteger());

            return st.executeUpdate();

        } finally {
            close(st);
        }

    }

    //-------------------------- Private Methods --------------------------//

    /**
     * Sets the attributes of the VariantBlockBean
     * from the row currently pointed to in the
     * ResultSet.
     *
     * @param conn Connection
     * @param rs ResultSet
     * @param withDescriptions Include the related descriptions
     * @throws SQLException
     * @return VariantBlockBean
     */
    private static VariantBlockBean initBean(Connection conn, ResultSet rs, boolean withDescriptions) throws SQLException {
        // Starts from a new bean, so the nested beans already exist before their keys are set from
        // the row.
        VariantBlockBean bean = new VariantBlockBean();

        bean.setPrimaryKey(getInteger(rs, "variantblock"));
        bean.setVariant(getInteger(rs, "variant"));
        bean.setSeq(getInteger(rs, "seq"));
        bean.setOrdering(rs.getString("ordering"));
        bean.setMinGradeable(getInteger(rs, "mingradeable"));
        bean.setMaxGradeable(getInteger(rs, "maxgradeable"));
        bean.setNumPrinted(getInteger(rs, "numprinted"));
        bean.setNumPresent(getInteger(rs, "numpresent"));
        bean.setBins(getInteger(rs, "bins"));
        bean.setGradeable(rs.getString("gradeable"));
        bean.setBell(rs.getString("bell"));
        bean.setItemCueMode(rs.getString("itemcuemode"));
        bean.setPrintOrdering(rs.getString("printordering"));
        bean.setDisplayCount(getInteger(rs, "displaycount"));
        bean.setXslStyle(rs.getString("xslstyle"));
        bean.setInstrDisplay(rs.getString("instrdisplay"));

        // Foreign Keys:
        bean.getGroupBean().setPrimaryKey(getInteger(rs, "grp"));
        bean.getItemCueListBean().setPrimaryKey(getInteger(rs, "itemcuelist"));
        bean.getCounterCueBean().setPrimaryKey(getInteger(rs, "countercue"));
        bean.getInstructCueListBean().setPrimaryKey(getInteger(rs, "instructcuelist"));
        // Each compulsory item gets three keys: its ansitem from the block row, its own item key
        // from the outer-joined items table (null when unmatched), and the block's group, which
        // the join required it to share.
        bean.getCompulsory1Bean().setAnsitem(getInteger(rs, "compulsory1"));
        bean.getCompulsory1Bean().setPrimaryKey(getInteger(rs, "compitem1_item"));
        bean.getCompulsory1Bean().getGroupBean().setPrimaryKey(getInteger(rs, "grp"));
        bean.getCompulsory2Bean().setAnsitem(getInteger(rs, "compulsory2"));
        bean.getCompulsory2Bean().setPrimaryKey(getInteger(rs, "compitem2_item"));
        bean.getCompulsory2Bean().getGroupBean().setPrimaryKey(getInteger(rs, "grp"));

        // Descriptions come from outer-joined columns and may be null. Item limits are loaded only
        // on this path, so beans read with false have an empty limiter map.
        if (withDescriptions) {
            bean.getGroupBean().setDescr(rs.getString("grp_descr"));
            bean.getItemCueListBean().setDescr(rs.getString("itemcl_descr"));
            bean.getCounterCueBean().setDescr(rs.getString("countercue_descr"));
            bean.getInstructCueListBean().setDescr(rs.getString("instructcl_descr"));
            bean.getCompulsory1Bean().setDescription(rs.getString("compitem1_description"));
            bean.getCompulsory2Bean().setDescription(rs.getString("compitem2_description"));

            // Add VariantBlockBean ItemLimitBeans if requested
            Collection<ItemLimitBean> limiters = findVariantBlockItemLimits(conn, bean.getPrimaryKeyInteger());

            // Each limiter is added by item type, so when two rows share a type, the one read last
            // remains.
            ItemLimitBean b;
            Iterator it = limiters.iterator();
            while (it.hasNext()) {
                b = (ItemLimitBean)it.next();
                bean.addItemLimiter(b);
            }
        }

        return bean;
    }

    /**
     * Finds ALL ItemLimitBeans for the specified VariantBlock,
     * returning them in a Collection
     *
     * @param conn Connection
     * @param variantBlockId Integer
     * @throws SQLException
     * @return Collection
     */
    public static Collection<ItemLimitBean> findVariantBlockItemLimits(Connection conn, Integer variantBlockId) throws SQLException {
        // When the block has no limits the result is an empty list, never null, so initBean
        // iterates it without a check.
        Collection<ItemLimitBean> limiters = new ArrayList<ItemLimitBean>();
        ResultSet rs = null;

        SQLQuery q = new SQLQuery();
        try {
            q.sel.add("vbitemlimit, variantblock, itemtype, limittype, value");
            q.frm.add("calib.vbitemlimits");
            // SQLQuery binds the block key as a parameter instead of putting it into the SQL text.
            q.whr.add("variantblock = ?", variantBlockId);
            // Ordering by item type makes the load order repeatable; for a repeated type, the
            // later row replaces the earlier one in VariantBlockBean's map.
            q.ord.add("itemtype");

            rs = q.executeStatement(conn);

            while (rs.next()) {
                // The block key comes from the argument rather than the selected variantblock
                // column, and the filter makes both equal.
                limiters.add(
                        new ItemLimitBean(
                            getInteger(rs, "vbitemlimit"),
                            rs.getString("itemtype"),
                            variantBlockId,
                            rs.getString("limittype"),
                            getInteger(rs, "value")
                        )
                );
            }
        } finally {
          // Cleanup runs in finally, so it happens even when reading a row throws.
          q.close();
        }

        return limiters;
    }
}
