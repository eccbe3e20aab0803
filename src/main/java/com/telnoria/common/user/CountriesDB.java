/*
 * Reads one row of global.countries by key through a prepared statement and copies its country and
 * name columns into a new Country, or returns null when no row matches.
 */
package com.telnoria.common.user;

import com.telnoria.common.database.BaseDB;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Lookups in global.countries.
 */
public final class CountriesDB extends BaseDB
{
    /**
     * Null when the key is not found.
     */
    public static Country findByPrimaryKey(Connection con, Integer id) throws SQLException
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = con.prepareStatement("SELECT country, name FROM global.countries WHERE country = ?");
            setInteger(ps, 1, id);
            rs = ps.executeQuery();
            if (!rs.next()) {
                return null;
            }
            Country c = new Country();
            c.setPrimaryKey(rs.getInt("country"));
            c.setName(rs.getString("name"));
            return c;
        } finally {
            // Runs on every exit, including the null return and a thrown SQLException; rs is still
            // null if the query never ran.
            close(rs, ps);
        }
    }
}
