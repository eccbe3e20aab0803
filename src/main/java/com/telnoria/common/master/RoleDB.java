/*
 * Looks up role names in master.rolenames and the roles assigned to a person's username in
 * master.userroles. PersonDB.findByPrimaryKey uses findByPerson to fill a bean's roles, reading
 * the rolename column of each row.
 */
package com.telnoria.common.master;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.web.ResultHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Data base utility object for accessing role related information.
 *
 */
public final class RoleDB extends BaseDB {

    /**
     * Returns every row of master.rolenames, unfiltered and unsorted.
     */
    public static ResultHelper findAll(final Connection conn) throws SQLException {
        ResultSet rs=null;
        PreparedStatement ps = null;
        try {
            String selectQuery =
                "SELECT * from master.rolenames";
            ps = conn.prepareStatement(selectQuery);
            rs = ps.executeQuery();
            return(new ResultHelper(rs,null,null));
        } finally {
            close(rs);
            close(ps);
        }
    }
    /**
     * Roles attach to usernames, not persons, so the query goes through the person's username; a
     * null key returns null and a person with no username yields no rows.
     */
    public static ResultHelper findByPerson(final Connection conn,
                                               final Integer person) throws SQLException {
        ResultSet rs = null;
        if (person == null) return(null);
        PreparedStatement ps = null;
        try {
            String selectQuery =
                "SELECT ur.* " +
                "from master.userroles ur, master.people p " +
                "WHERE p.person = ? and p.username = ur.username";
            ps = conn.prepareStatement(selectQuery);
            setInteger(ps, 1, person);
            rs = ps.executeQuery();
            return(new ResultHelper(rs, null, null));
        } finally {
            close(rs);
            close(ps);
        }
    }

    /** Determines if a role exists
     * @param conn The database connection to use
     * @param roleName The role to check for
     * @return true if the role exists; false otherwise
     */
    public static boolean exists(final Connection conn, final String roleName) throws SQLException {
        // A null or empty name returns false without a query; otherwise the match is exact, so
        // case must agree.
        boolean found = false;
		if (empty(roleName)) return(false);

        ResultSet rs=null;
        PreparedStatement ps = null;
        try {
            String selectQuery =
                "SELECT rolename from master.rolenames where rolename = ?";
            ps = conn.prepareStatement(selectQuery);
            ps.setString(1, roleName);
            rs = ps.executeQuery();
            if (rs.next()) {
                found = true;
            }
        } finally {
            close(rs);
            close(ps);
        }
        return found;
    }

}
