/*
 * Tests portal lookups whose names and values come from translated text rows, seeded before each
 * test. Text 100 exists in ENG and SPN and text 101 only in ENG, and both have ENG as default. A
 * Spanish locale must pick the SPN text and fall back to the default language when none exists.
 * Further tests check how configs resolve a null value through their text, how users and
 * subscriptions are matched and linked, and how subscriptions split into current and ended ones.
 */
package com.telnoria.common.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.telnoria.common.DBTestCase;
import com.telnoria.common.database.Data;
import com.telnoria.common.web.PagingContext;
import com.telnoria.common.web.SortingContext;

public class PortalTest extends DBTestCase
{
    @Before
    public void portal() throws Exception
    {
        sql("insert into itexts (itext, defaultlcode) values (100, 'ENG')");
        sql("insert into itextlangs (itext, lcode, text) values (100, 'ENG', 'Acme portal')");
        sql("insert into itextlangs (itext, lcode, text) values (100, 'SPN', 'Portal Acme')");
        sql("insert into itexts (itext, defaultlcode) values (101, 'ENG')");
        sql("insert into itextlangs (itext, lcode, text) values (101, 'ENG', 'School')");
        sql("insert into master.billings (billing, billto) values (7, 'Acme Schools')");
        sql("insert into portal.portals (portal, billing, id, name_it, enabled) values (1, 7, 'acme', 100, 'y')");
        sql("insert into portal.portaluserattrs (attr, portal, id, name_it, type, required, seq) values (1, 1, 'school', 101, 'text', 'y', 1)");
    }

    @Test
    public void namesAreTranslatedWithTheDefaultAsFallback() throws Exception
    {
        // "ACM" in upper case is expected to find portal acme.
        Data portals = Portals.search(conn, new Locale("es"), new PagingContext(), new SortingContext(), "ACM", null);
        List<CustomAttribute> attrs = PortalUserAttrs.getByPortal(conn, "acme", new Locale("es"));

        // Locale "es" picks the SPN text of 100. Text 101 for the attribute name has no SPN row,
        // so ENG "School" is used.
        assertEquals("Portal Acme", portals.getString("name"));
        // The customer is the billto of the portal's billing 7.
        assertEquals("Acme Schools", portals.getString("customer"));
        assertEquals("School", attrs.get(0).getName());
    }

    @Test
    public void configValueFromItsTranslation() throws Exception
    {
        sql("insert into configs (config, parameter, descr, value, value_it) values (1, 'welcome', 'greeting', null, 100)");

        // The value is null, so it comes from value_it 100: the Spanish locale gives the SPN text
        // and no locale gives the ENG default.
        assertEquals("Portal Acme", Configs.get(conn, "welcome", new Locale("es")).getValue());
        assertEquals("Acme portal", Configs.get(conn, "welcome").getValue());
    }

    @Test
    public void usersJoinSubscriptionsAndKeepAttributes() throws Exception
    {
        sql("insert into portal.users (userpk, portal, email, enabled, firstname) values (5, 1, 'Ann@example.com', 'y', 'Ann')");
        sql("insert into portal.subscriptions (subscription, portal, id, valid_start) values (3, 1, 'Spring', sysdate - 1)");
        User user = new User();
        user.setPrimaryKey(5L);
        CustomAttribute school = new CustomAttribute();
        school.setPrimaryKey(1L);
        school.setValue("North High");
        user.addAttribute(school);

        Subscriptions.addUser(conn, 3L, 5L);
        Users.storeAttributes(conn, user);

        assertTrue(Users.exists(conn, "ann@example.com", "acme"));
        assertTrue(Subscriptions.exists(conn, "spring", "acme"));
        assertFalse(Subscriptions.exists(conn, "spring", "other"));
        // Checks the attribute value and the membership row written just above.
        java.sql.ResultSet rs = conn.createStatement().executeQuery("select a.value, s.subscription from portal.userattrs a, portal.subusers s"
                + " where a.userpk = 5 and s.userpk = 5");
        assertTrue(rs.next());
        assertEquals("North High", rs.getString(1));
        assertEquals(3, rs.getInt(2));
        // The membership start is moved a day back before the user is looked up by email and
        // portal.
        sql("update portal.subusers set valid_start = sysdate - 1");
        assertEquals("Ann", Users.get(conn, "ann@example.com", "acme").getFirstName());
    }

    @Test
    public void subscriptionsListedAsCurrentOrNot() throws Exception
    {
        sql("insert into portal.subscriptions (subscription, portal, id, valid_start) values (3, 1, 'Spring', sysdate - 1)");
        sql("insert into portal.subscriptions (subscription, portal, id, valid_start, valid_end) values (4, 1, 'Winter', sysdate - 30, sysdate - 10)");

        // Winter ended ten days ago, so the current list starts with Spring and the non-current
        // list holds Winter alone.
        assertEquals("Spring", Subscriptions.getByPortal(conn, 1L, Locale.ENGLISH, true).get(0).getId());
        List<Subscription> others = Subscriptions.getByPortal(conn, 1L, Locale.ENGLISH, false);
        assertEquals(1, others.size());
        assertEquals("Winter", others.get(0).getId());
    }

    @Test
    public void configsListTheirValuesInTheLocaleOrTheDefault() throws Exception
    {
        sql("insert into itexts (itext, defaultlcode) values (102, 'SPN')");
        sql("insert into itextlangs (itext, lcode, text) values (102, 'SPN', 'Hola')");
        sql("insert into itextlangs (itext, lcode, text) values (102, 'ENG', 'Hello')");
        sql("insert into configs (config, parameter, descr, value, value_it) values (1, 'site.greeting', 'greeting', null, 102)");
        sql("insert into configs (config, parameter, descr, value, value_it) values (2, 'site.school', 'school', null, 101)");
        sql("insert into configs (config, parameter, descr, value, value_it) values (3, 'site.mail', 'mail', 'a@example.com', null)");
        sql("insert into configs (config, parameter, descr, value, value_it) values (4, 'other', 'other', 'x', null)");

        Map<String, Config> all = Configs.findAll(conn);
        // Only the three parameters beginning with site are expected under that prefix, while the
        // unfiltered map has all four.
        Map<String, Config> english = Configs.findAll(conn, Locale.ENGLISH, "site");

        assertEquals(4, all.size());
        // Without a locale, site.school takes the default ENG text of 101.
        assertEquals("School", all.get("site.school").getValue());
        assertEquals(3, english.size());
        // Text 102 defaults to SPN, but the English locale picks its ENG row; site.mail has a
        // literal value and no text, so it keeps that value.
        assertEquals("Hello", english.get("site.greeting").getValue());
        assertEquals("a@example.com", english.get("site.mail").getValue());
    }
}
