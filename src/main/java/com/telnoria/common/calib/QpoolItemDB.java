/*
 * Reads and writes the rows of calib.qpoolitems, each of which gives a weight to one group and
 * answer-item pair inside a qpool. findByItem loads typed beans through initBean, and findByQpool
 * returns a paged, sorted and filtered ResultHelper. create, update and deletQpoolItem each take a
 * connection from the caller. They log any SQLException and return false in place of throwing it,
 * and they return true only when exactly one row changed.
 */
package com.telnoria.common.calib;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.web.PagingContext;
import com.telnoria.common.web.ResultHelper;
import com.telnoria.common.web.SortingContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

public final class QpoolItemDB extends BaseDB {

    private static Logger m_logger = Logger.getLogger(QpoolItemDB.class);

    /**
     * Returns every qpool entry for the item's group and answer item, joined to calib.qpools so
     * that each bean also carries the qpool description. It returns an empty array, not null, when
     * no row matches.
     */
    public static QpoolItemBean[] findByItem(Connection con, ItemBean itemBean) throws SQLException {
        
        ResultSet rs = null;
        PreparedStatement st = null;
        try {

            st = con.prepareStatement(
                    "SELECT i.qpool, i.grp, i.ansitem, i.weight, q.descr qpool_descr " +
                    "FROM   calib.qpoolitems i, calib.qpools q " +
                    "WHERE  i.grp = ? " +
                    "AND    i.ansitem = ? " +
                    "AND    i.qpool = q.qpool ");
            
            setInteger(st, 1, itemBean.getGroupBean().getPrimaryKeyInteger());
            setInteger(st, 2, itemBean.getAnsitem());
            rs = st.executeQuery();

            // The list is raw because the rows are collected first and then copied into a typed
            // array for the caller.
            List list = new ArrayList();
            while(rs.next()) {
                list.add(initBean(rs));
            }

            return (QpoolItemBean[]) list.toArray(new QpoolItemBean[0]);

        }
        finally {
            close(rs);
            close(st);
        }
    }

    /**
     * Lists the entries of one qpool with their group and item descriptions. The optional group,
     * ansitem and item values narrow the list by prefix, and the sorting context decides the
     * order.
     */
    public static ResultHelper findByQpool
            (Connection con, 
             PagingContext pc, 
             SortingContext sc,
             Integer qpool, Integer group, Integer ansitem, Integer item)
            throws SQLException {
        
        ResultSet rs = null;
        PreparedStatement st = null;
        try {
            String qry = "SELECT q.*, q.grp||'.'||q.ansitem grp_ansitem, g.descr group_descr, i.item, i.description item_description FROM calib.qpoolitems q, calib.groups g, calib.items i WHERE q.qpool = ? and q.grp = g.grp and q.grp = i.grp and q.ansitem = i.ansitem ";
            // Holds the bind values in placeholder order: qpool first, then one value for each
            // optional filter that is present.
            Vector v = new Vector();
            v.add(qpool);

            if (group != null) {
                qry += "and q.grp like ? ";
                // The numbers are matched as text prefixes, so group 12 becomes '12%' and matches
                // groups 12, 120 and 1234.
                v.add(group.toString() + '%');
            }

            if (ansitem != null) {
                qry += "and q.ansitem like ? ";
                v.add(ansitem.toString() + '%');
            }

            if (item !=null) {
                qry += "and i.item like ? ";
                v.add(item.toString() + '%');
            }

            // With no sort column, the default is recorded on sc itself, so the ResultHelper built
            // below reports grp_ansitem ascending as the active sort.
            if (sc.getColumn() == null) {
                sc.setColumn("grp_ansitem");
                sc.setOrder("asc");

                qry += "order by q.grp asc, q.ansitem asc ";

            } else if (sc.getColumn().equals("grp_ansitem")) {
                qry += "order by q.grp " + sc.getOrder() + ", q.ansitem " +
                       sc.getOrder();

            } else {
                qry += buildSortingClause(sc);
            }

            qry = buildPagingStatement(pc, qry);

            st = con.prepareStatement(qry);
            setInteger(st, 1, qpool);
            populateStatement(st, v);
            rs = st.executeQuery();

            // The result set is closed in finally right after this line, so ResultHelper has to
            // take its rows while it is being constructed.
            return new ResultHelper(rs, pc, sc);

        }
        finally {
            close(rs);
            close(st);
        }
    }

    /**
     * Inserts one qpool entry. A failure such as a duplicate key is logged and reported as false.
     */
    public static boolean create
            (Connection con, 
             Integer qpool, Integer group, Integer ansitem, Float weight) {

        PreparedStatement st = null;
        try {

            st = con.prepareStatement(
                    "INSERT INTO calib.qpoolitems (qpool, grp, ansitem, weight) VALUES (?, ?, ?, ?) ");
            
            setInteger(st, 1, qpool);
            setInteger(st, 2, group);
            setInteger(st, 3, ansitem);
            setFloat(st, 4, weight);
            return st.executeUpdate() == 1;

        } catch (SQLException e) {
            m_logger.error(e.getMessage(), e);
            return false;
        } finally {
            close(st);
        }
    }

    /**
     * Changes only the weight of the entry with this key. It returns false when no row matches,
     * since zero updated rows is not one.
     */
    public static boolean update
            (Connection con, 
             Integer qpool, Integer group, Integer ansitem, Float weight) {

        PreparedStatement st = null;
        try {

            st = con.prepareStatement(
                    "UPDATE calib.qpoolitems SET weight = ? WHERE qpool = ? AND grp = ? AND ansitem = ?");

            setFloat(st, 1, weight);
            setInteger(st, 2, qpool);
            setInteger(st, 3, group);
            setInteger(st, 4, ansitem);
            return st.executeUpdate() == 1;

        } catch (SQLException e) {
            m_logger.error(e.getMessage(), e);
            return false;
        } finally {
            close(st);
        }
    }
    
    public static boolean deletQpoolItem
            (Connection con, 
             Integer qpool, Integer group, Integer ansitem) {

        PreparedStatement st = null;
        try {

            st = con.prepareStatement(
                    "DELETE calib.qpoolitems WHERE qpool = ? AND grp = ? AND ansitem = ?");

            setInteger(st, 1, qpool);
            setInteger(st, 2, group);
            setInteger(st, 3, ansitem);
            return st.executeUpdate() == 1;

        } catch (SQLException e) {
            m_logger.error(e.getMessage(), e);
            return false;
        } finally {
            close(st);
        }
    }

    /**
     * Reads qpool_descr, a column that only findByItem's query selects, so this helper suits that
     * query alone. The weight is read as a double.
     */
    private static QpoolItemBean initBean(ResultSet rs) throws SQLException {

        QpoolItemBean b = new QpoolItemBean();

        b.setQpool(getInteger(rs, "qpool"));
        b.setGrp(getInteger(rs, "grp"));
        b.setAnsitem(getInteger(rs, "ansitem"));
        b.setWeight(getDouble(rs, "weight"));
        b.setQpoolDescr(rs.getString("qpool_descr"));
        return b;
    }
}
