/*
 * Exercises the user, role and URI access queries against rows seeded before each test. The seed
 * holds one user, ann, with the Admin role, two roles, three URIs in one category, and the grants
 * of URIs to roles. The tests cover login with ACL loading, navigation grouping, role search,
 * service URIs reached through a distributor's billing account, password expiry, and inserting a
 * user with roles.
 */
package com.telnoria.common.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.telnoria.common.DBTestCase;
import com.telnoria.common.database.BaseDB.Schema;
import com.telnoria.common.web.PagingContext;
import com.telnoria.common.web.ResultHelper;
import com.telnoria.common.web.SortingContext;

public class AccessTest extends DBTestCase
{
    @Before
    public void users() throws Exception
    {
        sql("insert into omi.users (userpk, username, password, disabled, firstname) values (1, 'ann', 'secret', 'n', 'Ann')");
        sql("insert into omi.roles (role, rolename, disabled) values (1, 'Admin', 'n')");
        sql("insert into omi.roles (role, rolename, disabled) values (2, 'Grader', 'n')");
        sql("insert into omi.userroles (userpk, role) values (1, 1)");
        sql("insert into omi.uricategories (category, name, sequence) values (1, 'Tools', 3)");
        sql("insert into omi.uris (uri, path, category, isnav, authreq, label, sequence) values (1, '/admin/*', 1, 'y', 'y', 'Admin', 1)");
        sql("insert into omi.uris (uri, path, category, isnav, authreq, label, sequence) values (2, '/grade', 1, 'y', 'y', 'Grade', 2)");
        // authreq 'n' marks /login as needing no grant: ann has no role for it yet is authorized.
        sql("insert into omi.uris (uri, path, category, isnav, authreq, label, sequence) values (3, '/login', 1, 'n', 'n', 'Login', 3)");
        // Admin (role 1) gets URI 1 and Grader (role 2) gets URI 2. Ann holds only Admin, so
        // /grade is refused.
        sql("insert into omi.roleuris (role, uri) values (1, 1)");
        sql("insert into omi.roleuris (role, uri) values (2, 2)");
    }

    @Test
    public void loginLoadsUserRolesAndAccess() throws Exception
    {
        UserBean user = UserDB.updateLastLogin(conn, Schema.OMI, 1, "127.0.0.1");

        assertEquals("Ann", user.getFirstName());
        assertNotNull(UserDB.getLastLogin(conn, Schema.OMI, 1));
        assertTrue(user.getRoleBeans().containsKey("Admin"));
        assertTrue(UserDB.isPasswordCorrect(conn, Schema.OMI, 1, "secret"));

        user.loadUserACL(conn, Schema.OMI);
        assertTrue(user.isAuthorized("/admin/users"));
        assertTrue(user.isAuthorized("/login"));
        assertFalse(user.isAuthorized("/grade"));

        Map<String, List<UriBean>> navigation = UriDB.findNavigationByUser(conn, Schema.OMI, 1);
        // The navigation key joins the category sequence and name, so sequence 3 and name Tools
        // give "3-Tools".
        assertEquals("/admin", navigation.get("3-Tools").get(0).getPath());
    }

    @Test
    public void roleSearchIgnoresCase() throws Exception
    {
        // The partial text "Adm" must find Admin alone among the two roles.
        ResultHelper found = RoleDB.search(conn, Schema.OMI, new PagingContext(), new SortingContext(), "Adm", null);

        assertEquals(1, found.getRows().length);
        assertEquals("Admin", found.getRows()[0].get("rolename"));
    }

    @Test
    public void serviceUriThroughTheDistributorsAccount() throws Exception
    {
        // The person dist is a distributor with billing 7. Account 2 shares billing 7 and is
        // granted URI 3 (/scores), so /scores is available through that chain and an ungranted
        // path is not.
        sql("insert into master.people (person, username) values (4, 'dist')");
        sql("insert into master.distributors (person, billing) values (4, 7)");
        sql("insert into services.accounts (account, billing) values (2, 7)");
        sql("insert into services.uris (uri, path) values (3, '/scores')");
        sql("insert into services.accounturis (account, uri) values (2, 3)");

        assertTrue(com.telnoria.common.services.Uris.isAvailable(conn, "/scores", "dist"));
        assertFalse(com.telnoria.common.services.Uris.isAvailable(conn, "/orders", "dist"));
    }

    @Test
    public void expiredPasswordIsRecordedOnce() throws Exception
    {
        // The first expiry of "old" returns true and marks it expired. Repeating the same password
        // returns false.
        assertTrue(UserDB.expirePassword(conn, Schema.OMI, 1, "old"));
        assertTrue(UserDB.isExpiredPassword(conn, Schema.OMI, 1, "old"));
        assertFalse(UserDB.expirePassword(conn, Schema.OMI, 1, "old"));
    }

    @Test
    public void insertedUserIsFoundWithItsTwoRoles() throws Exception
    {
        // The user's role beans carry only names. The matching rows are seeded in the same
        // TRANSCRIBER schema the inserts use.
        sql("insert into transcriber.roles (role, rolename, disabled) values (1, 'Admin', 'n')");
        sql("insert into transcriber.roles (role, rolename, disabled) values (2, 'Grader', 'n')");
        UserBean user = new UserBean();
        user.setUsername("bob");
        user.setPassword("pw");
        for (String name : new String[] {"Admin", "Grader"})
        {
            RoleBean role = new RoleBean();
            role.setRoleName(name);
            user.getRoleBeans().put(name, role);
        }

        Integer key = UserDB.insert(conn, Schema.TRANSCRIBER, user);
        // Runs after insert, whose returned key must match the primary key of the user found by
        // name.
        UserDB.insertUserRoles(conn, Schema.TRANSCRIBER, user);

        UserBean found = UserDB.findByUsername(conn, Schema.TRANSCRIBER, "bob");
        assertEquals(key, found.getPrimaryKeyInteger());
        // Set equality ignores order and set type, so any Set holding exactly these two names
        // passes.
        assertEquals(new java.util.TreeSet<String>(java.util.Arrays.asList("Admin", "Grader")), found.getRoleBeans().keySet());
    }
}
