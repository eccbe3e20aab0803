/*
 * Looks up one row of global.states by key with a prepared statement, fills a new State from its
 * state and name columns, and returns null when nothing matches.
 */
package com.telnoria.common.user;

import com.telnoria.common.database.BaseDB;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Lookups in global.states.
 */
public final class StatesDB extends BaseDB
{
    /**
     * Null when the key is not found.
     */
    public static State findByPrimaryKey(Connection con, Integer id) throws SQLException
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = con.prepareStatement("SELECT state, name FROM global.states WHERE state = ?");
            setInteger(ps, 1, id);
            rs = ps.executeQuery();
            if (!rs.next()) {
                return null;
            }
            State c = new State();
            c.setPrimaryKey(rs.getInt("state"));
            c.setName(rs.getString("name"));
            return c;
        } finally {
            // Runs on every way out, the early null return and any SQLException included; rs stays
            // null if execution never got that far.
            close(rs, ps);
        }
    }
}
