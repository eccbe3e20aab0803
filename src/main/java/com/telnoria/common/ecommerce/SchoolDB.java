/*
 * Reads schools from ecommerce.schools. findByPrimaryKey returns one school, with its country and
 * state resolved through CountriesDB and StatesDB. The two list queries support picking a school
 * step by step: first the cities in a state, then the schools in that state and city, as id and
 * name pairs. Each method prepares and closes its own statement on the connection the caller
 * supplies.
 */
package com.telnoria.common.ecommerce;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.user.CountriesDB;
import com.telnoria.common.user.StatesDB;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SchoolDB extends BaseDB
{


    public static School findByPrimaryKey(Connection con, Integer school)
      throws SQLException
    {
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            ps = con.prepareStatement("SELECT school, name, country, state, city, zip " +
                         "FROM   ecommerce.schools " +
                         "WHERE  school = ? ");
            setInteger(ps, 1, school);
            rs = ps.executeQuery();
            if (!rs.next()) {
                // An unknown key gives null.
                return null;
            }
            return initSchool(rs, con);
        } finally {
            close(rs, ps);
        }
    }

    /**
     *  Get list of cities for the given state
     * @throws java.sql.SQLException
     */
    public static List<String> findCitiesByState(Connection con, Integer state)
      throws SQLException
    {
        List<String> l = new ArrayList<String>();
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            // Distinct with order by gives one entry per city, sorted alphabetically.
            ps = con.prepareStatement("select distinct city from ecommerce.schools where state = ? order by city");
            setInteger(ps, 1, state);
            rs = ps.executeQuery();
            while (rs.next()) {
                l.add(rs.getString("city"));
            }
        } finally {
            close(rs, ps);
        }

        return l;
    }


    /**
     * Returns one map per school with the keys "id" and "name", ordered by name. The id is the
     * school key converted to text, so every value in a map is a String.
     */
    public static List<Object> findByStateAndCity(Connection con, Integer state, String city)
      throws SQLException
    {
        List<Object> l = new ArrayList<Object>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        Map<String,String> m;

        try {
            ps = con.prepareStatement(
                    "select school, name " +
                    "                                                         from ecommerce.schools " +
                    "                                                                         where state = ? " +
                    "                                                                                and city = ? " +
                    "                                                                                   order by name");
            setInteger(ps, 1, state);
            // The city must match exactly, as stored, so it should be a value returned by
            // findCitiesByState.
            ps.setString(2, city);
            rs = ps.executeQuery();

            while (rs.next()) {
                m = new HashMap<String,String>();
                m.put("id", getInteger(rs, "school").toString());
                m.put("name", rs.getString("name"));
                l.add(m);
            }

        } finally {
            close(rs, ps);
        }

        return l;
    }

    private static School initSchool(ResultSet rs, Connection con)
      throws SQLException
    {
        School s = new School();
        s.setPrimaryKey(rs.getInt("school"));
        s.setName(rs.getString("name"));
        s.setCity(rs.getString("city"));
        s.setZip(rs.getString("zip"));

        // Country and state are looked up only when their columns are not null; otherwise they
        // stay unset on the School. Each lookup is a separate query run while this result set is
        // still open.
        Integer countryPK = getInteger(rs, "country");
        if (countryPK != null) {
            s.setCountry(CountriesDB.findByPrimaryKey(con, countryPK));
        }

        Integer statePK = getInteger(rs, "state");
        if (statePK != null) {
            s.setState(StatesDB.findByPrimaryKey(con, statePK));
        }

        return s;
    }
}
