/*
 * Loads the enabled time zones from a schema-prefixed timezones table, ordered by seq and then
 * offset, and turns each stored id into a java.util.TimeZone. The one-argument findAll passes a
 * null schema to the two-argument one.
 */
package com.telnoria.common.config;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.database.SQLQuery;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public final class TimeZones extends BaseDB {

    ///////////////////////////////////////////////////////////////////////////
    // Public methods
    ///////////////////////////////////////////////////////////////////////////
    public static List<TimeZone> findAll(final Connection connection)
            throws SQLException {
        return findAll(connection, null);
    }

    public static List<TimeZone> findAll(final Connection connection, final Schema schema)
            throws SQLException {
        SQLQuery query = new SQLQuery();
        query.sel.add("timezone, offset, seq, enabled");
        query.frm.add(prefix(schema) + "timezones");
        query.whr.add("enabled = 'y'");
        query.ord.add("seq, offset");
        try {
            List<TimeZone> zones = new ArrayList<TimeZone>();
            ResultSet set = query.executeStatement(connection);
            while (set.next()) {
                // TimeZone.getTimeZone returns GMT for an id it does not recognise, so an unknown
                // stored id yields a GMT entry instead of an error.
                zones.add(TimeZone.getTimeZone(set.getString("timezone")));
            }
            return zones;
        } finally {
            // Reached whether the loop returns or throws; the result set is not closed on its own
            // here, only through query.
            query.close();
        }
    }
}
