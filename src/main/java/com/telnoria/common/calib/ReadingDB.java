/*
 * Loads, searches and stores reading records from calib.readings together with their items in
 * calib.readingitems. Item work is handed to ReadingItemDB: insert and update write each item
 * through ReadingItemDB.insertItem, and initBean can fill a bean with its items through
 * ReadingItemDB.search. Every method works on a connection supplied by the caller and leaves the
 * connection open.
 */
package com.telnoria.common.calib;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.database.Data;
import com.telnoria.common.database.SQLQuery;
import com.telnoria.common.util.Functions;
import com.telnoria.common.web.PagingContext;
import com.telnoria.common.web.ResultHelper;
import com.telnoria.common.web.SortingContext;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public final class ReadingDB extends BaseDB {
    
    /**
     * Returns all readings ordered by the first column, with no paging or sorting context
     * attached.
     */
    public static ResultHelper findAll(Connection con) throws SQLException {
        
        ResultSet rs = null;
        PreparedStatement st = null;
        try {
            
            st = con.prepareStatement("SELECT * FROM calib.readings order by 1");
            rs = st.executeQuery();

            return new ResultHelper(rs, null, null);
            
        } finally {
            close(rs);
            close(st);
        }
    }

    /**
     * Returns null for a null key without running a query, and returns null when no row exists.
     * When includeItems is true, the connection is used again inside initBean to load the items.
     */
    public static ReadingBean findByPrimaryKey(Connection con, Integer primaryKey, boolean includeItems) throws SQLException {

        ResultSet rs = null;
        ReadingBean bean = null;
        if (primaryKey == null)
            return null;

        PreparedStatement st = null;
        try {

            st = con.prepareStatement (
                    "SELECT  r.reading, r.notes " +
                    "FROM calib.readings r " +
                    "WHERE r.reading = ?");

            setInteger(st, 1, primaryKey);
            rs = st.executeQuery();
            if (rs.next()) {
                bean = initBean(rs, con, includeItems);
            }

        } finally {
            close(rs);
            close(st);
        }
        return bean;
    }


    /**
     * Finds the readings that contain the given item, matched on its group key and answer item. It
     * loads headers only, which is why it passes a null connection to initBean.
     */
    public static ReadingBean[] findByItem(Connection con, ItemBean itemBean) throws SQLException {

        ResultSet rs = null;
        PreparedStatement st = null;
        try {

            st = con.prepareStatement(
            		" select d.reading, d.notes from calib.readingitems r, calib.readings d"
            		+ "  where r.agrp = ? and r.ansitem = ? and r.reading = d.reading ");
            setInteger(st, 1, itemBean.getGroupBean().getPrimaryKeyInteger());
            setInteger(st, 2, itemBean.getAnsitem());
            rs = st.executeQuery();

            List list = new ArrayList();
            while (rs.next()) {
                list.add(initBean(rs, null, false));
            }

            return (ReadingBean[]) list.toArray(new ReadingBean[0]);

        } finally {
            close(rs);
            close(st);
        }
    }

    /**
     * Finds the readings that contain the given item and also contain another item of the same
     * group with the given exclusivity. The subquery on items excludes the item itself. DISTINCT
     * is needed because one reading can match through several of its item rows.
     */
    public static ReadingBean[] findByItemAndExclusivity
            (Connection con, ItemBean itemBean, Long itemExclusivity) throws SQLException {

        ResultSet rs = null;
        PreparedStatement st = null;
        try {

            st = con.prepareStatement(
                    "select distinct d.reading, d.notes " +
                    "from calib.readingitems r, calib.readings d where " +
                    "r.agrp = ? and " + // 1
                    "r.reading in (select reading from calib.readingitems where agrp = ? and ansitem = ?) and " + // 2, 3
                    "r.ansitem in (select ansitem from calib.items where grp = ? and exclusivity = ? and ansitem != ?) and " + // 4, 5, 6
                    "d.reading = r.reading");

            // The group key is bound three times because it appears in three placeholders: 1, 2
            // and 4.
            setInteger(st, 1, itemBean.getGroupBean().getPrimaryKeyInteger());
            setInteger(st, 2, itemBean.getGroupBean().getPrimaryKeyInteger());
            setInteger(st, 3, itemBean.getAnsitem());
            setInteger(st, 4, itemBean.getGroupBean().getPrimaryKeyInteger());
            setLong(st, 5, itemExclusivity);
            setInteger(st, 6, itemBean.getAnsitem());
            rs = st.executeQuery();

            List list = new ArrayList();
            while (rs.next()) {
                list.add(initBean(rs, null, false));
            }

            return (ReadingBean[]) list.toArray(new ReadingBean[list.size()]);

        } finally {
            close(rs);
            close(st);
        }
    }
    
    
    /**
     * Builds a grouped query with one row per reading, giving its form link, its variant and a
     * count of its items. The default sort is reading descending.
     */
    public static Data search(Connection con, PagingContext pc, SortingContext sc,
            Integer reading, String notes, boolean isPrefixMatch, 
            Integer variant, String formType) throws SQLException {
        
        SQLQuery sql = new SQLQuery(sc, pc,
                "reading", "desc");

        sql.sel.add("r.reading, r.notes, f.formreading, f.variant");
        // decode turns a missing form reading into 'user'. Because of the outer joins,
        // count(i.reading) gives 0 for a reading that has no items.
        sql.sel.add("decode(nvl(f.formreading, -99), -99, 'user', 'formreading') type, count(i.reading) itemcount");
        sql.frm.add("calib.readings r, calib.readingitems i, calib.formreadings f");
        sql.whr.add("r.reading = i.reading(+)");
        // "formreading" keeps only readings that are linked to a form. "user" keeps only readings
        // with no form link. Any other value, including null, keeps both kinds.
        if ("formreading".equalsIgnoreCase(formType)) {
            sql.whr.add("r.reading = f.reading");
        } else if ("user".equalsIgnoreCase(formType)) {
            sql.whr.add("r.reading = f.reading(+)");
            sql.whr.add("f.reading is null");
        } else {
            sql.whr.add("r.reading = f.reading(+)");
        }
        // With prefix matching, reading 12 becomes the pattern '^12' and matches readings 12, 120
        // and 1234.
        if (isPrefixMatch)
            sql.whr.add("regexp_like(r.reading, '^'||?)", reading);
        else
            sql.whr.add("r.reading = ?", reading);
        
        // The notes must contain the given text as a substring, ignoring case.
        sql.whr.add("instr(lower(r.notes), lower(?)) > 0", notes);
        sql.whr.add("f.variant = ?", variant);
        sql.grp.add("r.reading, r.notes, f.formreading, f.variant");
        sql.grp.add("decode(nvl(f.formreading, -99), -99, 'user', 'formreading')");
        
        return sql.executeQuery(con);
    }
    
    /**
     * Creates the reading and then its items, and returns the new key.
     */
    public static int insert(Connection con, ReadingBean bean) throws SQLException {

        CallableStatement cst = null;
        try {

            // A PL/SQL block is used so that the key drawn from calib.seq_reading can come back
            // through the RETURNING clause as OUT parameter 2.
            String qry = "BEGIN insert into calib.readings(reading, notes) values (calib.seq_reading.nextval, ?) RETURNING reading INTO ? ; END;";

            cst = con.prepareCall(qry);
            cst.setString(1, bean.getNotes());
            cst.registerOutParameter(2, java.sql.Types.INTEGER);
            cst.execute();

            // The key has to be set on the bean before the loop below, because each item takes the
            // new reading key as its own primary key.
            bean.setPrimaryKey(cst.getInt(2));
            
            if (!Functions.empty(bean.getReadingItemBeans())) {
                for (ReadingItemBean rib: bean.getReadingItemBeans()) {
                    rib.setPrimaryKey(bean.getPrimaryKeyInteger());
                    ReadingItemDB.insertItem(con, rib);
                }
            }

            
            return bean.getPrimaryKeyInteger();

        } finally {
            close(cst);
        }
    }

    /**
     * Replaces the notes and the whole item list of an existing reading. It returns only the row
     * count of the notes update.
     */
    public static int update(Connection con, ReadingBean bean) throws SQLException {

        PreparedStatement st = null;
        try {
            String qry = "update calib.readings set notes = ? WHERE reading = ?";

            st = con.prepareStatement(qry);

            st.setString(1, bean.getNotes());
            setInteger(st, 2, bean.getPrimaryKeyInteger());
            int result = st.executeUpdate();
            
            // All existing items are deleted before the bean's items are inserted, so the stored
            // list ends up matching the bean exactly and does not build up duplicates.
            ReadingItemDB.deleteByReading(con, bean.getPrimaryKeyInteger());
            
            if (!Functions.empty(bean.getReadingItemBeans())) {
                for (ReadingItemBean rib: bean.getReadingItemBeans()) {
                     ReadingItemDB.insertItem(con, rib);
                }
            }

            return result;

        } finally {
            close(st);
        }
    }

    /**
     * Removes only the calib.readings row and returns the number of rows deleted.
     */
    public static int delete(Connection con, Integer reading) throws SQLException {

        PreparedStatement st = null;
        try {

            st = con.prepareStatement ("delete from calib.readings WHERE reading = ?");
            setInteger(st, 1, reading);
            int result = st.executeUpdate();

            return result;

        } finally {
            close(st);
        }

    }

    /**
     * Builds a bean from the current row. When includeItems is true, it also loads every item of
     * the reading, which needs a live connection. Callers that pass null for the connection also
     * pass false.
     */
    private static ReadingBean initBean(ResultSet rs, Connection con, boolean includeItems) throws SQLException {

        ReadingBean b = new ReadingBean();

        b.setPrimaryKey(getInteger(rs, "reading"));
        b.setNotes(rs.getString("notes"));
        
        if (includeItems) {
            Data data = ReadingItemDB.search(con, PagingContext.instance(true), null, b.getPrimaryKeyInteger(), null, null, null, null, false);
            if (!data.isEmpty()) {
                b.setReadingItemBeans(new ArrayList<ReadingItemBean>());
                boolean isSeq = false;
                while (data.next()) {
                    // For example, sequences 1, 2, 1, 2 set the flag on the second 1. After that,
                    // the check is skipped for the rest of the rows.
                    if (!b.isSequenceByGroup() && 1 == data.getInteger("seq")) {    // sequences are numbered by group when seq 1 occurs more than once
                    	if (isSeq)
                            b.setSequenceByGroup(true);
                    	else
                    		isSeq = true;
                    }
                    
                    ReadingItemBean rib = new ReadingItemBean();
                    ItemBean ib = new ItemBean();
                   	ib.setPrimaryKey(data.getInteger("item"));
                   	ib.setDescription(data.getString("description"));
                   	ib.getGroupBean().setPrimaryKey(data.getInteger("agrp"));
                   	ib.setAnsitem(data.getInteger("ansitem"));
                    rib.setItemBean(ib);
                    // The item bean's primary key is set to the reading number, the same value as
                    // its reading field.
                    rib.setPrimaryKey(data.getInteger("reading"));
                    rib.setReading(data.getInteger("reading"));
                    rib.setSequence(data.getInteger("seq"));
                    
                    b.getReadingItemBeans().add(rib);
                }
          }
        }

        return b;
    }

}
