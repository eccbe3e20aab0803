/*
 * Reads rows of the "roles" table in the given schema, joined to "userroles" where a user is
 * involved, and turns each row into a RoleBean through initBean, which every bean-returning query
 * shares. Each public method prepares a statement, binds its parameters, walks the result set and
 * closes the result set and statement in a finally block, so the caller keeps ownership of the
 * Connection. search builds its WHERE clause piece by piece and hands sorting and paging to BaseDB
 * helpers before wrapping the rows in a ResultHelper.
 */
package com.telnoria.common.auth;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.web.PagingContext;
import com.telnoria.common.web.ResultHelper;
import com.telnoria.common.web.SortingContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

public final class RoleDB extends BaseDB {
    /**
     * Joins userroles to roles on the role key, so only roles linked to the user's primary key are
     * loaded. Results go into the user bean's role map keyed by rolename rather than being
     * returned.
     */
    public static void findUserRoles(Connection con, Schema schema, UserBean userBean)
                              throws SQLException {
        PreparedStatement     stmt = null;
        ResultSet               rs = null;

        try {
            stmt = con.prepareStatement("SELECT r.* FROM "+
                                        prefix(schema)+"userroles u, "+
                                        prefix(schema)+"roles r WHERE u.userpk = ? AND " +
                                        "u.role = r.role ");

            setInteger(stmt, 1, userBean.getPrimaryKeyInteger());
            rs = stmt.executeQuery();
            while (rs.next()) {
                userBean.getRoleBeans().put(rs.getString("rolename"), initBean(rs));
            }
    } finally {
            close(rs, stmt);
        }
    }

    /**
    *   Find a role by its name
    *
    */
    public static RoleBean findByName(Connection con, Schema schema, String name)
            throws SQLException {
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            // The name is matched exactly as the database compares strings; a missing role gives
            // null rather than an exception.
            String stmtString = "SELECT * FROM " + prefix(schema) + "roles where rolename = ?";
            stmt = con.prepareStatement(stmtString);
            stmt.setString(1, name);
            rs = stmt.executeQuery();
            if (rs.next()) {
                return initBean(rs);
            } else {
                return null;
            }
        } finally {
            close(rs, stmt);
        }
    }

    /**
     * Returns every role, enabled or not, sorted by rolename; an empty table gives an empty array.
     */
    public static RoleBean[] findAll(Connection conn, Schema schema)
                              throws SQLException {
        PreparedStatement stmt = null;
        ResultSet           rs = null;

        try {
            stmt = conn.prepareStatement("SELECT * FROM "+prefix(schema)+"roles " +
                                         "ORDER by rolename");
            rs = stmt.executeQuery();
            ArrayList<RoleBean> beans = new ArrayList<RoleBean>();
            while (rs.next()) {
                 beans.add(initBean(rs));
             }
             return beans.toArray(new RoleBean[beans.size()]);
        } finally {
            close(rs, stmt);
        }
    }

    public static ResultHelper search(Connection conn, Schema schema,
                                      PagingContext pagingContext,
                                      SortingContext sortingContext, String name,
                                      String disabled) throws SQLException {

        PreparedStatement stmt = null;
        ResultSet            rs = null;

        try {
            Vector<Object> vec = new Vector<Object>();
            // Records whether a WHERE was already emitted, so the disabled filter joins with "and"
            // instead of a second "where". For example, name "Adm" with disabled "y" yields "where
            // lower(r.rolename) like ? and r.disabled = ?" bound to "%adm%" and "y".
            int criteriaAdded = 0;

            String statement = "select * from " + prefix(schema) + "roles r ";
            if (name != null) {
                // Substring match on the lower-cased role name, so "Adm" becomes "%adm%".
                statement += "where lower(r.rolename) like ? ";
                vec.add("%" + name.toString().toLowerCase() + "%");
                criteriaAdded = 1;
            }

            if (disabled != null) {
                if (criteriaAdded != 0) {
                    statement += "and ";
                } else {
                    statement += "where ";
                }
                statement += "r.disabled = ? ";
                // Compared as given; initBean treats only the exact value "y" as disabled.
                vec.add(disabled.toString());
            }

            // The sort clause is appended first so buildPagingStatement receives the complete,
            // ordered query.
            statement += buildSortingClause(sortingContext);
            statement = buildPagingStatement(pagingContext, statement);
            stmt = conn.prepareStatement(statement);

            // Values were added to vec in the same order as their placeholders, which is the order
            // they are bound.
            populateStatement(stmt, vec);
            rs = stmt.executeQuery();

            return new ResultHelper(rs, pagingContext, sortingContext);
        } finally {
            close(rs, stmt);
        }
    }

    public static String[] getAllRoles(Connection con, Schema schema)
                                throws SQLException {
        PreparedStatement stmt  = null;
        ResultSet           rs  = null;

        try {
            // Only names are fetched, sorted, for callers that need no bean.
            stmt = con.prepareStatement("SELECT rolename " +
                                        "FROM "+prefix(schema)+"roles ORDER BY rolename");
            rs = stmt.executeQuery();
            ArrayList<String> beans = new ArrayList<String>();
            while (rs.next()) {
                 beans.add(rs.getString("rolename"));
             }
             return beans.toArray(new String[beans.size()]);
        } finally {
            close(rs, stmt);
        }
    }

    public static RoleBean[] getAllEnabledRoles(Connection con, Schema schema)
                                 throws SQLException {
        PreparedStatement stmt  = null;
        ResultSet           rs  = null;

        try {
            // Rows whose disabled column is NULL are also left out, since NULL <> 'y' is not true
            // in SQL.
            stmt = con.prepareStatement("SELECT * FROM "+prefix(schema)+"roles " +
                                        "WHERE disabled <> 'y' ORDER BY rolename");
            rs = stmt.executeQuery();
            ArrayList<RoleBean> beans = new ArrayList<RoleBean>();
            while (rs.next()) {
                 beans.add(initBean(rs));
             }
             return beans.toArray(new RoleBean[beans.size()]);
        } finally {
            close(rs, stmt);
        }

    }

    private static RoleBean initBean(ResultSet rs) throws SQLException {
        RoleBean bean = new RoleBean();
        // The "role" column is the primary key, read through BaseDB's getInteger.
        bean.setPrimaryKey(getInteger(rs, "role"));
        bean.setDisplayName(rs.getString("displayName"));
        bean.setDescription(rs.getString("descr"));
        bean.setRoleName(rs.getString("rolename"));
        // True only for exactly "y"; "n" or "Y" give false, and a NULL column would make compareTo
        // throw.
        bean.setDisabled(rs.getString("disabled").compareTo("y") == 0);
        return bean;
    }
}
