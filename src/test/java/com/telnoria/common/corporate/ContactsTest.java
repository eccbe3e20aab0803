/*
 * Checks contact lookup by key, and the web request search with and without a matching contact
 * row, filtered by time and by name.
 */
package com.telnoria.common.corporate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.Timestamp;

import org.junit.Test;

import com.telnoria.common.DBTestCase;
import com.telnoria.common.database.Data;
import com.telnoria.common.web.PagingContext;
import com.telnoria.common.web.SortingContext;

public class ContactsTest extends DBTestCase
{
    @Test
    public void contactOfARequest() throws Exception
    {
        sql("insert into corporate.contacts (contact, firstname, lastname, email, company, zip) values (1, 'Ann', 'Lee', 'ann@example.com', 'Acme', '02139')");

        Contact contact = Contacts.get(conn, 1);

        assertEquals("Acme", contact.getCompany());
        assertEquals("02139", contact.getZip());
        // An unknown key yields null.
        assertNull(Contacts.get(conn, 2));
    }

    @Test
    public void webRequestsWithAndWithoutTheirContact() throws Exception
    {
        sql("insert into corporate.contacts (contact, firstname, lastname, email) values (1, 'Ann', 'Lee', 'ann@example.com')");
        sql("insert into corporate.demorequests (demorequest, contact, createtime) values (10, 1, sysdate - 1)");
        // Request 11 points to contact 2, which has no row. It must still be listed, with a null
        // contact email.
        sql("insert into corporate.demorequests (demorequest, contact, createtime) values (11, 2, sysdate)");

        Data all = WebRequests.search(conn, new PagingContext(), new SortingContext(), "demo", null, null, null, null);
        Data today = WebRequests.search(conn, new PagingContext(), new SortingContext(), "demo",
                new Timestamp(System.currentTimeMillis() - 3600000L), null, null, null);
        // "ann" matches contact 1. Request 11 has no contact and drops out, and the name is
        // returned as first and last name joined by a space.
        Data ann = WebRequests.search(conn, new PagingContext(), new SortingContext(), "demo", null, null, "ann", null);

        assertEquals(2, all.getRowCount());
        assertEquals(Integer.valueOf(11), today.getInteger("request"));
        assertEquals(null, today.getString("contact_email"));
        assertEquals(1, ann.getRowCount());
        assertEquals("Ann Lee", ann.getString("contact_name"));
        assertEquals(Integer.valueOf(10), ann.getInteger("request"));
    }
}
