/*
 * Checks that configuration parameters are read, updated and listed by name prefix, and that only
 * enabled time zones are listed, in their set order.
 */
package com.telnoria.common.config;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.TimeZone;

import org.junit.Test;

import com.telnoria.common.DBTestCase;

public class ConfigTest extends DBTestCase
{
    @Test
    public void parametersAreReadAndUpdated() throws Exception
    {
        sql("insert into configparameters (configparameter, parameter, descr, value) values (1, 'mail.host', 'smtp', 'localhost')");
        sql("insert into configparameters (configparameter, parameter, descr, value) values (2, 'audio.rate', 'Hz', '8000')");

        // Updates by parameter name, so getValue then returns the new value.
        ConfigParameterDB.update(conn, "mail.host", "127.0.0.1");

        assertEquals("127.0.0.1", ConfigParameterDB.getValue(conn, "mail.host"));
        // The prefix "audio." matches audio.rate only, not mail.host.
        assertEquals(1, ConfigParameterDB.findAll(conn, "audio.").size());
        assertEquals("Hz", ConfigParameterDB.get(conn, "audio.rate").getDescr());
    }

    @Test
    public void enabledTimeZonesInOrder() throws Exception
    {
        sql("insert into timezones (timezone, offset, seq, enabled) values ('America/New_York', -5, 2, 'y')");
        sql("insert into timezones (timezone, offset, seq, enabled) values ('Europe/Paris', 1, 1, 'y')");
        // Tokyo is disabled, which leaves two zones. Paris comes first because of seq 1, although
        // it was inserted second and has the larger offset.
        sql("insert into timezones (timezone, offset, seq, enabled) values ('Asia/Tokyo', 9, 3, 'n')");

        List<TimeZone> zones = TimeZones.findAll(conn);

        assertEquals(2, zones.size());
        assertEquals("Europe/Paris", zones.get(0).getID());
    }
}
