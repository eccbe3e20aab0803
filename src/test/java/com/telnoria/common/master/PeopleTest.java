/*
 * Tests the people data classes: usernames with stored passwords and roles, person info and
 * distributor billings, and inserted persons read back with or without a billing. The rows the
 * calls depend on are seeded with sql first.
 */
package com.telnoria.common.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.ResultSet;
import java.util.Arrays;

import org.junit.Test;

import com.telnoria.common.DBTestCase;
import com.telnoria.common.util.Functions;
import com.telnoria.common.web.PagingContext;
import com.telnoria.common.web.ResultHelper;
import com.telnoria.common.web.SortingContext;

public class PeopleTest extends DBTestCase
{
    @Test
    public void usernamesWithPasswordsAndRoles() throws Exception
    {
        sql("insert into master.people (person, username, first_name, last_name) values (4, 'ann', 'Ann', 'Lee')");

        // Two role names are passed and insert is expected to return 1. RoleDB later expects two
        // roles for person 4, the person whose username is ann.
        assertEquals(1, UsernameDB.insert(conn, "ann", "pw", Arrays.asList("grader", "admin")));

        assertTrue(UsernameDB.exists(conn, "ann"));
        try (ResultSet stored = conn.createStatement().executeQuery("select password from master.usernames"))
        {
            // The stored password must differ from the plain text given to insert.
            assertTrue(stored.next() && !"pw".equals(stored.getString(1)));
        }
        assertTrue(UsernameDB.isPasswordMatch(conn, "ann", "pw"));
        // With the extra true flag, the given value is taken as already encrypted, so
        // Functions.encrypt("pw") matches.
        assertTrue(UsernameDB.isPasswordMatch(conn, "ann", Functions.encrypt("pw"), true));
        assertFalse(UsernameDB.isPasswordMatch(conn, "ann", "other"));
        assertEquals(2, RoleDB.findByPerson(conn, 4).getRows().length);
    }

    @Test
    public void personInfosAndDistributorBillings() throws Exception
    {
        PersonBean person = new PersonBean();
        person.setPrimaryKey(4);
        PersonInfoBean info = new PersonInfoBean();
        info.setName("phone");
        info.setValue("555");
        person.addPersonInfoBean(info);
        sql("insert into master.billings (billing, billto, status, parent) values (1, 'Root', 'active', null)");
        sql("insert into master.billings (billing, billto, status, parent) values (7, 'Acme Schools', 'active', 1)");

        // The one info bean on person 4 yields one inserted row.
        assertEquals(1, PersonInfoDB.insert(conn, person));
        BillingDB.createDistributor(conn, 4, 7);

        assertEquals("555", PersonInfoDB.findByPerson(conn, 4).getRows()[0].get("value"));
        // The name is given in lower case yet finds 'Acme Schools', and its parent is billing 1.
        assertEquals(Integer.valueOf(1), BillingDB.findByName(conn, "acme schools").getParentBean().getPrimaryKeyInteger());
        ResultHelper distributors = BillingDB.searchDistributors(conn, new PagingContext(), new SortingContext(), 7);
        assertEquals("Acme Schools", distributors.getRows()[0].get("billto"));
    }

    @Test
    public void insertedPersonIsFoundWithItsBilling() throws Exception
    {
        sql("insert into master.billings (billing, billto, status, parent) values (7, 'Acme Schools', 'active', null)");
        PersonBean person = new PersonBean();
        person.setFirstName("Ann");
        person.setLastName("Lee");
        person.setDistributorBilling(new BillingBean());
        person.getDistributorBilling().setPrimaryKey(7);
        PersonBean alone = new PersonBean();
        alone.setLastName("Kim");

        Integer key = PersonDB.insert(conn, person);
        Integer other = PersonDB.insert(conn, alone);

        assertEquals("Acme Schools", PersonDB.findByPrimaryKey(conn, key, false, false, false).getDistributorBilling().getBillto());
        PersonBean found = PersonDB.findByPrimaryKey(conn, other, false, false, false);
        assertEquals("Kim", found.getLastName());
        // A person inserted with no billing still comes back with a billing bean, whose key is
        // null.
        assertEquals(null, found.getDistributorBilling().getPrimaryKey());
    }
}
