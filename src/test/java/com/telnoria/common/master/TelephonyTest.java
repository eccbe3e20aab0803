/*
 * Tests the telephony data classes against calls, pins, batches, phone-number sets and dial codes
 * seeded with sql. The call tests check counts by pin and batch and when a pin or batch counts as
 * used. Other tests check the formatting and filtering of a number set and the keys handed out for
 * inserted dial codes. The last test loads a call with its environment, server and attributes and
 * derives its duration and transmit time in seconds.
 */
package com.telnoria.common.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.telnoria.common.DBTestCase;
import com.telnoria.common.database.Data;
import com.telnoria.common.web.PagingContext;
import com.telnoria.common.web.SortingContext;

public class TelephonyTest extends DBTestCase
{
    @Test
    public void callsTellWhetherPinsAndBatchesAreUsed() throws Exception
    {
        sql("insert into calib.batches (batch, batchkey) values (10, 'KEY10')");
        sql("insert into calib.users (pin, batch, batchindex) values (11111111, 10, 1)");
        sql("insert into calib.users (pin, batch, batchindex) values (22222222, 10, 2)");
        sql("insert into master.calls (call, pin, status, start_time, end_time) values (1, 11111111, 'COMPLETED', sysdate - 1, sysdate - 1)");
        sql("insert into master.calls (call, pin, status, start_time, end_time) values (2, 11111111, 'ABORTED', sysdate, sysdate)");

        // With no time bounds, both calls on the pin are counted.
        assertEquals(Integer.valueOf(2), CallDB.findCountByPin(conn, 11111111, null, null));
        // Batch 10 is counted through its pins; both calls are on pin 11111111.
        assertEquals(2, CallDB.getCountByBatch(conn, 10));
        assertTrue(CallDB.isPinUsed(conn, 11111111));
        assertFalse(CallDB.isPinUsed(conn, 22222222));
        // The COMPLETED and ABORTED calls are expected not to mark the batch used. A later call on
        // the other pin, with null status and no end time, does mark it.
        assertFalse(CallDB.isBatchUsed(conn, "KEY10"));

        sql("insert into master.calls (call, pin, status, start_time) values (3, 22222222, null, sysdate)");
        assertTrue(CallDB.isBatchUsed(conn, "KEY10"));
    }

    @Test
    public void telnumSetsListTheirNumbers() throws Exception
    {
        sql("insert into master.idds (idd, intlcode, citycode, country) values (1, '44', null, 'UK')");
        sql("insert into master.telnums (telnum, idd, stdfmt) values (1, 1, '1234567')");
        sql("insert into master.telnums (telnum, idd, stdfmt) values (2, 1, '7654321')");
        sql("insert into master.telnumsets (telnumset, descr, locname, type, enabled) values (3, 'London lines', 'London', 'p', 'y')");
        sql("insert into master.telnumsetitems (telnumset, telnum, printorder) values (3, 1, 1)");
        sql("insert into master.telnumsetitems (telnumset, telnum, printorder) values (3, 2, 0)");

        // With the true flag only one of the set's two numbers is expected. Its phone number joins
        // intlcode 44 and stdfmt with a dot, since the city code is null.
        Data numbers = TelnumSetDB.getTelnums(conn, 3, true);
        // The location filter "LONDON" matches 'London', so the match ignores case.
        Data sets = TelnumSetDB.search(conn, new PagingContext(), new SortingContext(), null, "LONDON", null, null, true, false);

        assertEquals(1, numbers.getRowCount());
        assertEquals("44.1234567", numbers.getString("phonenumber"));
        assertEquals("London", sets.getString("locname"));
    }

    @Test
    public void insertedIddIsStoredUnderItsKey() throws Exception
    {
        IddBean idd = new IddBean();
        idd.setIntlCode("33");
        idd.setCountry("FR");
        idd.setLocation("Paris");

        int key = IddDB.insert(conn, idd);

        assertEquals("Paris", IddDB.getIdd(conn, key).getLocation());
        // Inserting the same bean again returns the next key, one past the first.
        assertEquals(key + 1, IddDB.insert(conn, idd));
    }

    @Test
    public void callFoundByKeyWithItsDurationFromTheDaysBetweenItsTimes() throws Exception
    {
        sql("insert into master.telservers (telserver, hostname) values (2, 'tel-2')");
        sql("insert into master.environments (environment, telserver, notes) values (3, 2, 'cdt 3.0')");
        sql("insert into master.calls (call, pin, environment, start_time, end_time) values (1, 11111111, 3,"
                + " timestamp '2026-03-01 10:00:00', timestamp '2026-03-01 11:30:00')");
        sql("insert into master.satcalls (call, localcall, receivedone) values (1, 9, timestamp '2026-03-01 11:30:45')");
        sql("insert into master.callattributes (callattribute, call, name, value) values (1, 1, 'lang', 'en')");
        sql("insert into master.calls (call, pin, environment, start_time, end_time) values (2, 11111111, 3,"
                + " timestamp '2026-03-02 10:00:00', timestamp '2026-03-02 10:00:07')");

        CallBean call = CallDB.findByPrimaryKey(conn, 1);

        // The times are an hour and a half apart: 0.0625 day × 86400 = 5400 seconds. The second
        // call's times are seven seconds apart, giving 7.
        assertEquals(Long.valueOf(5400), call.getDuration());
        // Transmit time is the 45 seconds from the call's end to receivedone in its satcalls row.
        assertEquals(Long.valueOf(45), call.getTransmitTime());
        // The hostname is reached through environment 3 to telserver 2.
        assertEquals("tel-2", call.getEnvironmentBean().getTelserverBean().getHostname());
        assertEquals(1, call.getCallAttributes().size());
        assertEquals(Long.valueOf(7), CallDB.findByPrimaryKey(conn, 2).getDuration());
    }
}
