/*
 * Reads rows from delivery.platforms three ways: every platform of one type, the platforms of a
 * type that have a given major.minor.revision release, and a paged, sorted search by key and name
 * fragment. Each method closes the statements and result sets it opens in finally blocks, so they
 * are released even when the query throws.
 */
package com.telnoria.common.delivery;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.database.Data;
import com.telnoria.common.database.GenericData;
import com.telnoria.common.database.SQLQuery;
import com.telnoria.common.util.Functions;
import com.telnoria.common.web.PagingContext;
import com.telnoria.common.web.ResultHelper;
import com.telnoria.common.web.SortingContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Database accessor control for delivery.platforms table
 */
public class Platforms extends BaseDB {

    /**
     * Each constant's name() is the literal string compared with p.type, so renaming a constant
     * changes which rows match.
     */
    public static enum Type {
        cdt, telif
    };

    /**
     * Returns all platforms whose type column equals the constant's name; a null type throws
     * NullPointerException at type.name() before any SQL runs.
     */
    public static Data findByType(Connection conn, Type type) throws SQLException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = conn.prepareStatement(""
                    + "select  p.*                                                                         "
                    + "from    delivery.platforms p                                                        "
                    + "where   p.type = ?                                                                  "
                    );

            ps.setString(1, type.name());
            rs = ps.executeQuery();
            return new GenericData(rs);
        } finally {
            close(rs);
            close(ps);
        }
    }

    /**
     * Joins platforms to their releases on the platform column and keeps rows matching the type
     * and all three version numbers, so a platform appears once per matching release row.
     */
    public static Data findByTypeAndRelease(Connection conn, Type type, Integer major, Integer minor, Integer revision) throws SQLException {
        SQLQuery q = new SQLQuery();
        q.sel.add("p.*");
        q.frm.add("delivery.platforms p, delivery.releases r");
        q.whr.add("p.type = ?", type.name());
        q.whr.add("p.platform = r.platform");
        q.whr.add("r.major = ?", major);
        q.whr.add("r.minor = ?", minor);
        q.whr.add("r.revision = ?", revision);

        return q.executeQuery(conn);
    }

    public static ResultHelper search(Connection conn,
            PagingContext paging,
            SortingContext sorting,
            Integer platformID,
            String name) throws SQLException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            Vector<Object> params = new Vector<Object>();
            String sql = "select  p.platform, p.name, p.type                                                  "
                       + "from  delivery.platforms p                                                          ";

            boolean hasWhere = false;

            // A platform key replaces the base statement with one that already filters on
            // p.platform and sets hasWhere, keeping the key first in params to match the first
            // placeholder.
            if(!empty(platformID)) {
                sql = "select  p.platform, p.name, p.type                                             "
                    + "from  delivery.platforms p                                                     "
                    + "where p.platform = ?                                                           ";

                params.add(platformID);
                hasWhere = true;
            }

            if(!Functions.empty(name)) {
                // The name is matched case-insensitively anywhere in p.name; for example
                // platformID 5 and name ab give where p.platform = ? and lower(p.name) like
                // lower(?) with params [5, %ab%].
                sql = sql + (hasWhere ? "and " : "where ") + "lower(p.name) like lower(?)                               ";
                params.add("%" + name + "%");
            }

            sql = buildPagingStatement(paging, sql + buildSortingClause(sorting));
            ps = conn.prepareStatement(sql);
            populateStatement(ps, params);

            rs = ps.executeQuery();
            return new ResultHelper(rs, paging, sorting);
        } finally {
            close(rs);
            close(ps);
        }
    }
}
