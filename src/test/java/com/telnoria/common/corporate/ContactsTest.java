package com.telnoria.common.corporate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.telnoria.common.DBTestCase;

public class ContactsTest extends DBTestCase
{
    @Test
    public void contactOfARequest() throws Exception
    {
        sql("insert into corporate.contacts (contact, firstname, lastname, email, company, zip) values (1, 'Ann', 'Lee', 'ann@example.com', 'Acme', '02139')");

        Contact contact = Contacts.get(conn, 1);

        assertEquals("Acme", contact.getCompany());
        assertEquals("02139", contact.getZip());
        assertNull(Contacts.get(conn, 2));
    }
}
