/*
 * Static data-access routines for user records: lookups, listings, a paged search, password checks
 * and history, the disabled and terms flags, login recording and role links. Each method takes a
 * caller-supplied Connection and a Schema, builds Oracle SQL with prefix(schema) in front of every
 * table name, binds parameters, and hands its statement and result set to close in a finally
 * block. The single-user finders share initBean for column mapping, then add the latest login from
 * getLastLogin and the roles from RoleDB.findUserRoles. The list queries instead take the latest
 * login from an outer join in the same statement. Schema.TRANSCRIBER and Schema.OMI pick narrower
 * or wider column sets in insert, update and initBean.
 */
package com.telnoria.common.auth;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.web.PagingContext;
import com.telnoria.common.web.ResultHelper;
import com.telnoria.common.web.SortingContext;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Database operations for user information
 * (Static methods only - there is no need to instantiate this object)
 */
public final class UserDB extends BaseDB {
    /**
     * Used in this class only by insertUserRoles, to log how many roles were written.
     */
    private static Logger logger = Logger.getLogger(UserDB.class);

    /**
     * Returns null when no users row has this key. Otherwise it runs three queries in turn: the
     * users row, the latest login time, and the role lookup that fills the bean's roles.
     */
    public static UserBean findByPrimaryKey(Connection con, Schema schema, Integer primaryKey) throws SQLException {
        ResultSet rs = null;
        PreparedStatement stmt = null;
        UserBean user = null;

        String sql = "SELECT * FROM " + prefix(schema) + "users WHERE userpk = ?";

        try {
            stmt = con.prepareStatement(sql);
            setInteger(stmt, 1, primaryKey);
            rs = stmt.executeQuery();
            if (rs.next()) {
                user = initBean(rs, schema);
                // SELECT * reads only the users table, so the last login comes from a separate MAX
                // query on logins.
                user.setLastLogin(getLastLogin(con, schema, primaryKey));
                RoleDB.findUserRoles(con, schema, user);
            }
        }
        finally {
            close(rs, stmt);
        }

        return user;
    }

    /**
     * A null username returns null without touching the database. The primary key for the login
     * and role lookups is read back from the matched row, since only the username is known on
     * entry.
     */
    public static UserBean findByUsername(Connection con, Schema schema, String username) throws SQLException {
        ResultSet rs = null;
        PreparedStatement stmt = null;
        UserBean user = null;

        if (username == null) {
            return user;
        }

        String sql = "SELECT * FROM " + prefix(schema) + "users WHERE username=?";

        try {
            stmt = con.prepareStatement(sql);
            stmt.setString(1, username);
            rs = stmt.executeQuery();
            if (rs.next()) {
                user = initBean(rs, schema);
                user.setLastLogin(getLastLogin(con, schema, user.getPrimaryKeyInteger()));
                RoleDB.findUserRoles(con, schema, user);
            }
        }
        finally {
            close(rs, stmt);
        }

        return user;
    }

    /**
     * If several rows share the email, only the first row the database returns is used, and the
     * query sets no order. No null guard is applied here, unlike findByUsername.
     */
    public static UserBean findByEmail(Connection con, Schema schema, String email) throws SQLException {
        ResultSet rs = null;
        PreparedStatement stmt = null;
        UserBean user = null;

        String sql = "SELECT * FROM " + prefix(schema) + "users WHERE email = ?";

        try {
            stmt = con.prepareStatement(sql);
            stmt.setString(1, email);
            rs = stmt.executeQuery();
            if (rs.next()) {
                user = initBean(rs, schema);
                user.setLastLogin(getLastLogin(con, schema, user.getPrimaryKeyInteger()));
                RoleDB.findUserRoles(con, schema, user);
            }
        }
        finally {
            close(rs, stmt);
        }

        return user;
    }

    /**
     * Finds and returns an array of all UserBean objects, each with its most recent login time
     * (null if the user has never logged in)
     */
    public static UserBean[] findAll(Connection con, Schema schema) throws SQLException {
        ResultSet rs = null;
        PreparedStatement stmt = null;

        // select users and see if they have ever been used
        String sql =
            "SELECT distinct users.*, logins.when FROM " + prefix(schema) + "users, " + prefix(schema) + "logins " +
            "WHERE  users.userpk = logins.userpk(+) " +
            "AND (logins.when=(select MAX(when) FROM " + prefix(schema) + "logins WHERE userpk=users.userpk) " +
            "OR logins.when IS NULL) ORDER BY LOWER(lastname), LOWER(firstname), LOWER(username)";

        // The (+) outer join keeps users who have no logins as a single row with a null when. The
        // MAX subquery keeps only each user's latest login row. For example, logins at 09:00 and
        // 17:00 give one row carrying 17:00. DISTINCT collapses the duplicates left when two
        // logins share the same latest timestamp.
        try {
            stmt = con.prepareStatement(sql);
            rs = stmt.executeQuery();
            ArrayList userList = new ArrayList();
            while (rs.next()) {
                UserBean user = initBean(rs, schema);
                // The login time comes from the joined column, so the whole list needs one query
                // instead of a getLastLogin call per user.
                user.setLastLogin(rs.getTimestamp("when"));
                userList.add(user);
            }
            return (UserBean[]) userList.toArray(new UserBean[0]);
        }
        finally {
            close(rs, stmt);
        }
    }

    /**
     * The role tables are joined with plain inner joins, so only users holding the named role
     * appear. Logins still use an outer join, so a user who never logged in is kept with a null
     * last login. No match gives an empty array, not null.
     */
    public static UserBean[] findAllByRole(Connection con, Schema schema, String roleName) throws SQLException {
        ResultSet rs = null;
        PreparedStatement stmt = null;

        String sql =
            "SELECT distinct u.*, l.when FROM " + prefix(schema) + "users u, " + prefix(schema) + "logins l, " + prefix(schema) + "roles r, " + prefix(schema) + "userroles ur " +
            "WHERE r.rolename = ? " +
            "AND ur.role = r.role " +
            "AND u.userpk = ur.userpk " +
            "AND u.userpk = l.userpk(+) " +
            "AND (l.when = (select MAX(when) FROM " + prefix(schema) + "logins WHERE userpk = u.userpk) " +
            "OR l.when IS NULL) " +
            "ORDER BY LOWER(u.lastname), LOWER(u.firstname), LOWER(u.username)";

        try {
            stmt = con.prepareStatement(sql);
            // The role name must match exactly here, unlike the case-insensitive substring match
            // in search.
            stmt.setString(1, roleName);
            rs = stmt.executeQuery();

            ArrayList userList = new ArrayList();
            while (rs.next()) {
                UserBean user = initBean(rs, schema);
                user.setLastLogin(rs.getTimestamp("when"));
                userList.add(user);
            }

            return (UserBean[]) userList.toArray(new UserBean[0]);
        }
        finally {
            close(rs, stmt);
        }
    }

    /**
     * Each non-null filter appends one predicate and adds its value to parameters in the same
     * order, so the Vector order matches the ? positions. The role tables use outer joins, so
     * users without roles still appear when roleName is null. DISTINCT over u.* and l.when
     * collapses the extra rows a user with several roles would otherwise produce.
     */
    public static ResultHelper search(Connection con, Schema schema, PagingContext pagingContext, SortingContext sortingContext, String username, String firstName, String lastName, String roleName, String disabled) throws SQLException {
        ResultSet rs = null;
        PreparedStatement stmt = null;

        try {
            Vector parameters = new Vector();
            String sql =
                "select distinct u.*, l.when from " + prefix(schema) + "users u, " + prefix(schema) + "userroles ur, " + prefix(schema) + "roles r, " + prefix(schema) + "logins l " +
                "where u.userpk = ur.userpk(+) " +
                "and ur.role = r.role(+) " +
                "and u.userpk = l.userpk(+) " +
                "and (l.when = (select MAX(when) from " + prefix(schema) + "logins where userpk = u.userpk) " +
                "or l.when IS NULL) ";

            // Text filters are case-insensitive substring matches: "ann" becomes '%ann%' and
            // matches "Joanna". An empty string becomes '%%', which still drops rows whose column
            // is NULL, whereas null skips the filter entirely. A % or _ inside the input is not
            // escaped, so it acts as a wildcard.
            if (username != null) {
                sql += "and lower(u.username) like lower(?) ";
                parameters.add("%" + username + "%");
            }

            if (firstName != null) {
                sql += "and lower(u.firstname) like lower(?) ";
                parameters.add("%" + firstName + "%");
            }

            if (lastName != null) {
                sql += "and lower(u.lastname) like lower(?) ";
                parameters.add("%" + lastName + "%");
            }

            if (roleName != null) {
                sql += "and lower(r.rolename) like lower(?) ";
                parameters.add("%" + roleName + "%");
            }

            // Disabled is compared exactly, so callers must pass the stored flag form, "y" or "n"
            // as written by update and updateDisabled.
            if (disabled != null) {
                sql += "and u.disabled = ? ";
                parameters.add(disabled);
            }

            // The sorting clause is appended to the filtered SQL first, and the combined text then
            // goes to buildPagingStatement with the paging context.
            sql = buildPagingStatement(pagingContext, sql + buildSortingClause(sortingContext));

            stmt = con.prepareStatement(sql);

            // The Vector order set by the filter blocks above decides which value lands on which
            // placeholder.
            populateStatement(stmt, parameters);

            rs = stmt.executeQuery();

            // ResultHelper is given the open result set before the finally block passes it to
            // close.
            return new ResultHelper(rs, pagingContext, sortingContext);
        }
        finally {
            close(rs, stmt);
        }
    }

    /**
     * An aggregate with no GROUP BY yields one row even when the user has no logins. In that case
     * MAX is SQL NULL and getTimestamp returns null.
     */
    public static Timestamp getLastLogin(Connection con, Schema schema, Integer primaryKey) throws SQLException {
        ResultSet rs = null;
        PreparedStatement stmt = null;
        String sql = "SELECT MAX(when) FROM " + prefix(schema) + "logins WHERE userpk = ? ";
        try {
            stmt = con.prepareStatement(sql);
            setInteger(stmt, 1, primaryKey);
            rs = stmt.executeQuery();
            if (rs.next()) {
                return rs.getTimestamp(1);
            }
            else {
                return null;
            }
        }
        finally {
            close(rs, stmt);
        }
    }

    /**
     * Checks to see if the supplied password is correct for the supplied user
     */
    public static boolean isPasswordCorrect(Connection con, Schema schema, Integer userPk, String password) throws SQLException {
        // Null arguments give false without a query. The given string is compared directly with
        // the stored password column, so callers must pass it in the same form that insert and
        // updatePassword store.
        if (userPk == null || password == null) return false;

        ResultSet rs = null;
        PreparedStatement stmt = null;
        try {
            stmt = con.prepareStatement("SELECT 1 from " + prefix(schema) + "users where userpk = ? and password = ?");
            setInteger(stmt, 1, userPk);
            stmt.setString(2, password);
            rs = stmt.executeQuery();
            if (rs.next()) {
                return true;
            }
            return false;
        }
        finally {
            close(rs, stmt);
        }
    }

    /**
     * Returns true if the given username exists in the users table
     */
    public static boolean exists(Connection con, Schema schema, String username) throws SQLException {
        // True when at least one users row has exactly this username. Only the first row is
        // checked.
        ResultSet rs = null;
        PreparedStatement stmt = null;

        String sql = "SELECT userpk FROM " + prefix(schema) + "users WHERE username = ?";

        try {
            stmt = con.prepareStatement(sql);
            stmt.setString(1, username);
            rs = stmt.executeQuery();
            if (rs.next()) return true;
            return false;
        }
        finally {
            close(rs, stmt);
        }
    }

    /**
     * Deletes a user
     */
    public static void delete(Connection con, Schema schema, Integer primaryKey) throws SQLException {
        // Only the users row is targeted; this statement leaves rows in userroles, logins and
        // userpasswords for the same key untouched.
        PreparedStatement stmt = null;
        try {
            stmt = con.prepareStatement("DELETE FROM " + prefix(schema) + "users u WHERE u.userpk = ?");
            setInteger(stmt, 1, primaryKey);
            stmt.executeUpdate();
        }
        finally {
            close(stmt);
        }
    }

    /**
     * Inserts a new user and returns its generated primary key
     */
    public static Integer insert(Connection con, Schema schema, UserBean u) throws SQLException, IllegalArgumentException {
        // The insert runs inside an anonymous PL/SQL block so that RETURNING INTO can hand the
        // sequence-generated key back through an out parameter. That key is stored on the bean and
        // also returned. TRANSCRIBER stores only username, encrypted password and grader. Every
        // other schema stores the full profile. Both branches stamp password_lastset with the
        // database time.
        CallableStatement stmt = null;

        try {
            if (Schema.TRANSCRIBER.getName().equals(schema.getName())) {
                stmt = con.prepareCall("BEGIN INSERT INTO " + prefix(schema) + "users(userpk, username, password, grader, " +
                                       "password_lastset) VALUES(" + prefix(schema) + "seq_user.nextval,?,?,?,sysdate) RETURNING userpk INTO ? ; END;");
                stmt.setString(1, u.getUsername());
                stmt.setString(2, u.getEncryptedPassword());
                setInteger(stmt, 3, u.getGrader());
                stmt.registerOutParameter(4, Types.INTEGER);
                stmt.executeUpdate();
                // The out parameter is always the last placeholder: index 4 in this branch, 13 in
                // the other.
                u.setPrimaryKey(new Integer(stmt.getInt(4)));
            }
            else {
                stmt = con.prepareCall("BEGIN INSERT INTO " + prefix(schema) + "users(userpk, username, password, " +
                                       "firstname, lastname, address, city, state, country, zip, telephone, fax, " +
                                       "email, password_lastset) VALUES(" + prefix(schema) + "seq_user.nextval,?,?,?,?,?,?,?,?,?,?,?,?,SYSDATE) RETURNING userpk INTO ? ; END;");
                stmt.setString(1, u.getUsername());
                stmt.setString(2, u.getEncryptedPassword());
                stmt.setString(3, u.getFirstName());
                stmt.setString(4, u.getLastName());
                stmt.setString(5, u.getAddress());
                stmt.setString(6, u.getCity());
                stmt.setString(7, u.getState());
                stmt.setString(8, u.getCountry());
                stmt.setString(9, u.getPostalCode());
                stmt.setString(10, u.getTelephone());
                stmt.setString(11, u.getFax());
                stmt.setString(12, u.getEmail());
                stmt.registerOutParameter(13, Types.INTEGER);
                stmt.executeUpdate();
                u.setPrimaryKey(new Integer(stmt.getInt(13)));
            }
            return u.getPrimaryKeyInteger();
        }
        finally {
            close(null, stmt);
        }
    }

    // passwords are not updated here, use updatePassword()
    public static boolean update(Connection con, Schema schema, UserBean user) throws SQLException, IllegalArgumentException {
        PreparedStatement stmt = null;
        try {
            if (Schema.TRANSCRIBER.getName().equals(schema.getName())) {
                stmt = con.prepareStatement("UPDATE " + prefix(schema) + "users SET username = ? WHERE userpk = ?");
                stmt.setString(1, user.getUsername());
                setInteger(stmt, 2, user.getPrimaryKeyInteger());
            }
            else {
                stmt = con.prepareStatement("UPDATE " + prefix(schema) + "users " +
                                            "SET firstname=?,lastname=?,address=?,city=?, " +
                                            "state=?,country=?,zip=?,telephone=?,fax=?,email=?,disabled=? " +
                                            "WHERE userpk=?");
                stmt.setString(1, user.getFirstName());
                stmt.setString(2, user.getLastName());
                stmt.setString(3, user.getAddress());
                stmt.setString(4, user.getCity());
                stmt.setString(5, user.getState());
                stmt.setString(6, user.getCountry());
                stmt.setString(7, user.getPostalCode());
                stmt.setString(8, user.getTelephone());
                stmt.setString(9, user.getFax());
                stmt.setString(10, user.getEmail());
                // getDisabled must be non-null. The y/n encoding matches what initBean reads back.
                stmt.setString(11, user.getDisabled().booleanValue() ? "y" : "n");
                setInteger(stmt, 12, user.getPrimaryKeyInteger());
            }

            int rowCount = stmt.executeUpdate();
            if (rowCount != 1) return false;
        }
        finally {
            close(stmt);
        }

        return true;
    }


    /**
     * Only ever sets the flag to 'y'. The result is true only when exactly one row was changed.
     */
    public static boolean updateAcceptedTerms(Connection con, Schema schema, Integer primaryKey) throws SQLException {
        PreparedStatement stmt = null;
        try {
            stmt = con.prepareStatement("UPDATE " + prefix(schema) + "users SET termsaccepted='y' WHERE userpk=?");
            setInteger(stmt, 1, primaryKey);
            return (stmt.executeUpdate()==1);
        }
        finally {
            close(stmt);
        }
    }


    /**
     * Updates the disabled status of a user
     */
    public static boolean updateDisabled(Connection con, Schema schema, Integer userPk, boolean disabled) throws SQLException {
        // Uses the same y/n encoding as update and initBean. The result is true only when exactly
        // one row matched the key.
        PreparedStatement stmt = null;
        try {
            stmt = con.prepareStatement("UPDATE " + prefix(schema) + "users SET disabled=? WHERE userpk=?");
            stmt.setString(1, disabled ? "y" : "n");
            setInteger(stmt, 2, userPk);
            return (stmt.executeUpdate()==1);
        }
        finally {
            close(stmt);
        }
    }


    /**
     * Records a login of a user and returns the reloaded user
     */
    public static UserBean updateLastLogin(Connection con, Schema schema, Integer userPK, String ip) throws SQLException {
        // The login row is inserted with the database time before the reload. That order lets the
        // MAX query inside findByPrimaryKey return this login as the last one. Returns whatever
        // findByPrimaryKey returns, including null when no users row matches.
        PreparedStatement stmt = null;
        try {
            stmt = con.prepareStatement("INSERT INTO " + prefix(schema) + "logins(login,userpk,ip,when) " +
                                        "VALUES(" + prefix(schema) + "seq_login.nextval, ?, ?, SYSDATE)");
            setInteger(stmt, 1, userPK);
            stmt.setString(2, ip);
            stmt.executeUpdate();
            return UserDB.findByPrimaryKey(con, schema, userPK);
        }
        finally {
            close(stmt);
        }
    }


    /**
     * Stores the value as given and resets password_lastset to the database time. The previous
     * password is not copied into the history here; expirePassword does that separately.
     */
    public static boolean updatePassword(Connection con, Schema schema, Integer userPk, String password) throws SQLException {
        PreparedStatement stmt = null;

        try {
            stmt = con.prepareStatement("UPDATE " + prefix(schema) + "users SET password = ?, " +
                                        "password_lastset = sysdate WHERE userpk = ?");
            stmt.setString(1, password);
            setInteger(stmt, 2, userPk);

            return (stmt.executeUpdate()==1);
        }
        finally {
            close(stmt);
        }
    }


    /**
     * Checks the history first so the same password is not recorded twice for a user. Returns
     * false both when it is already there and when the insert changes no row; true only for a
     * newly recorded entry.
     */
    public static boolean expirePassword(Connection con, Schema schema, Integer userPk, String password) throws SQLException {
        PreparedStatement stmt = null;
        boolean result = false;

        try {
            // if the password is already expired, return
            if (isExpiredPassword(con, schema, userPk, password)) {
                return false;
            }

            stmt = con.prepareStatement("INSERT INTO " + prefix(schema) + "userpasswords(userPk, " +
                                        "password, date_expired) VALUES (?, ?, SYSDATE)");
            setInteger(stmt, 1, userPk);
            stmt.setString(2, password);
            result = (stmt.executeUpdate()==1);
        }
        finally {
            close(stmt);
        }

        return result;
    }


    /**
     * True when any history row for this user holds exactly this password value, compared as
     * stored with no transformation.
     */
    public static boolean isExpiredPassword(Connection con, Schema schema, Integer userPk, String password) throws SQLException {
        ResultSet rs = null;
        PreparedStatement stmt = null;
        boolean isExpired = false;

        try {
            stmt = con.prepareStatement("SELECT p.password FROM " + prefix(schema) + "userpasswords p WHERE " +
                                        "p.userPk = ? AND p.password = ?");
            setInteger(stmt, 1, userPk);
            stmt.setString(2, password);
            rs = stmt.executeQuery();

            if (rs.next()) isExpired = true;
        }
        finally {
            close(rs, stmt);
        }

        return isExpired;
    }


    /**
     * Removes every role link for the user. To replace a user's roles, call this before
     * insertUserRoles.
     */
    public static void removeUserRoles(Connection con, Schema schema, Integer userPk) throws SQLException {
        PreparedStatement stmt = null;
        try {
            stmt = con.prepareStatement("DELETE FROM " + prefix(schema) + "userroles u WHERE u.userpk = ?");
            setInteger(stmt, 1, userPk);
            stmt.executeUpdate();

        }
        finally {
            close(stmt);
        }
    }


    /**
     * Throws SQLException when the bean or its role map is empty, before any statement is
     * prepared. Each role name is turned into a role key by an INSERT ... SELECT, so a name
     * missing from roles inserts no row and raises no error. Both parameters are rebound on each
     * pass. The logged count is the map size, not the number of rows actually inserted.
     */
    public static void insertUserRoles(Connection con, Schema schema, UserBean user) throws SQLException {
        if (empty(user)) throw new SQLException("UserBean cannot be null.");
        if (empty(user.getRoleBeans())) throw new SQLException("Must have at least one role.");

        PreparedStatement stmt = null;
        try {
            stmt = con.prepareStatement("INSERT INTO " + prefix(schema) + "userroles " +
                                        "select " + prefix(schema) + "seq_userrole.nextval, ?, role from " + prefix(schema) + "roles where rolename = ?");
            for (Iterator i = user.getRoleBeans().values().iterator(); i.hasNext();) {
                RoleBean role = (RoleBean) i.next();
                setInteger(stmt, 1, user.getPrimaryKeyInteger());
                stmt.setString(2, role.getRoleName());
                stmt.executeUpdate();
            }//end for

            logger.info("Inserted " + user.getRoleBeans().size() + " roles for user " + user.getPrimaryKey());
        }
        finally {
            close(stmt);
        }
    }


    /**
     * Maps the columns every schema shares. The disabled column must be non-null, because
     * compareTo is called on it. Only an exact "y" yields TRUE; any other value yields FALSE. The
     * profile columns and password_lastset are read only for OMI. For other schemas those bean
     * fields stay unset, which matches the narrower rows that TRANSCRIBER inserts.
     */
    private static UserBean initBean(ResultSet rs, Schema schema) throws SQLException {
        UserBean user = new UserBean();
        user.setPrimaryKey(getInteger(rs, "userpk"));
        user.setUsername(rs.getString("username"));
        user.setPassword(rs.getString("password"));
        user.setDisabled(rs.getString("disabled").compareTo("y")==0 ? Boolean.TRUE : Boolean.FALSE);

        if (Schema.OMI.getName().equals(schema.getName())) {
            user.setFirstName(rs.getString("firstname"));
            user.setLastName(rs.getString("lastname"));
            user.setAddress(rs.getString("address"));
            user.setCity(rs.getString("city"));
            user.setState(rs.getString("state"));
            user.setCountry(rs.getString("country"));
            user.setPostalCode(rs.getString("zip"));
            user.setTelephone(rs.getString("telephone"));
            user.setFax(rs.getString("fax"));
            user.setEmail(rs.getString("email"));
            user.setPasswordLastset(rs.getTimestamp("password_lastset"));
        }

        return user;
    }
}
