/*
 * Exercises the delivery data classes against rows inserted directly with sql, then checks what
 * each lookup returns. The first test covers sites, platforms and client registration. The second
 * counts recent calls per calibration variant over a seven-day window. The third builds a release
 * with an installer and a versioned binary from form data, then reads it back through search and a
 * raw join.
 */
package com.telnoria.common.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;
import java.util.SortedMap;

import org.junit.Test;

import com.telnoria.common.DBTestCase;
import com.telnoria.common.cdt.Clients;
import com.telnoria.common.database.Data;
import com.telnoria.common.web.FormData;
import com.telnoria.common.web.PagingContext;
import com.telnoria.common.web.SortingContext;

public class DeliveryTest extends DBTestCase
{
    @Test
    public void sitesPlatformsAndClients() throws Exception
    {
        sql("insert into delivery.sites (site, name, description, active, dialouts) values (1, 'north', 'North campus', 'y', 'y')");
        sql("insert into delivery.sites (site, name, description, active, dialouts) values (2, 'south', 'South campus', 'y', 'n')");
        sql("insert into delivery.platforms (platform, name, type) values (3, 'Windows', 'cdt')");
        sql("insert into delivery.releases (release, platform, major, minor, revision) values (4, 3, 2, 1, 0)");

        assertTrue(Sites.exists(conn, 2));
        // Only site 1 has dialouts set to 'y', so exactly one row is expected.
        assertEquals(1, Sites.findActiveDialouts(conn).getRowCount());
        assertEquals("south", Sites.search(conn, new PagingContext(), new SortingContext(), null, null, null, null, true, false).getString("name"));
        // Platform 3 is reached through release 4, whose major, minor and revision are 2, 1 and 0.
        assertEquals("Windows", Platforms.findByTypeAndRelease(conn, Platforms.Type.cdt, 2, 1, 0).getString("name"));

        // The same client id is registered twice, first with revision 0 and then with revision 5,
        // and a single row with revision 5 is expected afterwards.
        Clients.register(conn, "client-1", 2, 1, 0);
        Data client = Clients.register(conn, "client-1", 2, 1, 5);
        assertEquals(1, client.getRowCount());
        assertEquals(Integer.valueOf(5), Clients.getById(conn, "client-1").getInteger("revision"));
    }

    @Test
    public void recentTestUsageCountsCallsPerVariant() throws Exception
    {
        sql("insert into calib.variants (variant, name) values (1, 'Spoken')");
        sql("insert into calib.batches (batch, variant) values (10, 1)");
        sql("insert into calib.users (pin, batch) values (11111111, 10)");
        sql("insert into master.calls (call, pin, start_time) values (1, 11111111, sysdate - 2)");
        sql("insert into master.calls (call, pin, start_time) values (2, 11111111, sysdate - 1)");
        long now = System.currentTimeMillis();

        // The window starts 7 * 86400000 ms, seven days, before now, so both calls, one and two
        // days back, fall inside it. They are counted under the variant reached from pin 11111111
        // through batch 10.
        Data usage = Statistics.getRecentTestUsage(conn, new Timestamp(now - 7 * 86400000L), new Timestamp(now));

        SortedMap<String, Object> row = usage.getRow(0);
        assertEquals("Spoken", row.get("name"));
        assertEquals(2, ((Number) row.get("calls")).intValue());
    }

    @Test
    public void releaseWithABinaryAndItsInstaller() throws Exception
    {
        sql("insert into delivery.platforms (platform, name, type) values (3, 'Windows', 'cdt')");
        sql("insert into delivery.installers (installer, name, key) values (5, 'setup', 'k5')");
        sql("insert into ofs.files (key, name, numbytes) values ('k5', 'setup.exe', 100)");
        FormData release = new FormData();
        release.put("platform", 3);
        release.put("major", 2);
        release.put("minor", 1);
        release.put("installer", 5);
        FormData binary = new FormData();
        binary.put("name", "engine");

        // The release form has no revision, yet the search below expects the version "2.1.0", so a
        // missing revision shows as 0.
        int key = Releases.insert(conn, release);
        // The key from Binaries.insert goes back into the same form, which then gets a major
        // number and becomes the input for a new binary version. That version is linked to the
        // release, touching one row.
        binary.put("binary", Binaries.insert(conn, binary));
        binary.put("major", 1);
        assertEquals(1, Releases.addBinary(conn, key, Binaries.addVersion(conn, binary)));
        FormData bare = new FormData();
        bare.put("platform", 3);
        bare.put("major", 1);
        // This second release on platform 3 has no installer, so a search by platform finds two
        // rows while a search by key finds one.
        Releases.insert(conn, bare);

        SortedMap<String, Object> found = Releases.search(conn, new PagingContext(), new SortingContext(), key, null, null).getRows()[0];
        assertEquals("2.1.0", found.get("version"));
        assertEquals("setup.exe", found.get("installer_name"));
        assertEquals(2, Releases.search(conn, new PagingContext(), new SortingContext(), null, 3, null).getRows().length);
        // Confirms that the link row chains through its binary version to the binary named engine.
        java.sql.ResultSet rs = conn.createStatement().executeQuery("select b.name from delivery.releasebinaries r,"
                + " delivery.binversions v, delivery.binaries b where r.binversion = v.binversion and v.binary = b.binary");
        assertTrue(rs.next());
        assertEquals("engine", rs.getString(1));
    }
}
