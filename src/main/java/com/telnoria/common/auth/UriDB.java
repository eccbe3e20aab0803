/*
 * Loads URI access data by joining uris, roleuris, userroles and roles in a schema.
 * findNavigationByUser groups a user's navigation entries by category, findUrisByUser lists the
 * path patterns the user may reach together with those needing no authorization, and
 * findPublicUris lists only the latter. main is a command-line check: it parses the service id and
 * user key, opens a connection, loads the user and its ACL, then prints each category and entry
 * marked with whether isAuthorized grants it. Each query method closes its result set and
 * statement in finally, leaving the connection to the caller, while main closes its own.
 */
package com.telnoria.common.auth;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.database.DBUtil;
import com.telnoria.common.util.Argument;
import com.telnoria.common.util.CommandArguments;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 *  Utility class to load up URI access information for a user.
 */
public final class UriDB extends BaseDB {

    private static Logger                  logger        = Logger.getLogger(UriDB.class);
    /**
     * Argument definitions that CommandArguments reads in main; the static block below fills them
     * once, at class load, before main runs.
     */
    private static final Collection<Argument> argumentList = new ArrayList<Argument>();

    static {
        argumentList.add(new Argument("S", "Database service identifier", "Database service identifier (format: username/password@SID)",
                                     Argument.Type.STRING, true));
        argumentList.add(new Argument("u", "User primary key", "Primary key for a user",
                                     Argument.Type.INTEGER, true));
    }

    public static void main(String[] args) {
        CommandArguments parser = new CommandArguments("Load URIs for a user", args, argumentList);

        Collection<Argument> errors = parser.validate();

        if (!errors.isEmpty()) {
            // Each failed argument's message is put on its own line before the usage text is
            // shown.
            StringBuffer buf = new StringBuffer();

            for (Argument a : errors) {
                buf.append(a.getErrorMessage());
                buf.append("\n");
            }

            System.err.println (buf);
            parser.usage();
        }

        Connection dbConn = null;
        try {
            String sid = parser.getString("S");
            Integer pk = parser.getInteger("u");
            // The same service string supplies the URL, the username and the password through
            // DBUtil.
            String jdbcUrl = DBUtil.buildJdbcUrl(sid);
            logger.info("Opening database connection with URL " + jdbcUrl);
            dbConn = DBUtil.openConnection(jdbcUrl, DBUtil.getDbUsername(sid), DBUtil.getDbPassword(sid));
            // The user is found with a null schema, while its ACL and the navigation use
            // Schema.OMI; the ACL is loaded before the loop below calls isAuthorized.
            UserBean userBean = UserDB.findByPrimaryKey(dbConn, null, pk);
            userBean.loadUserACL(dbConn, Schema.OMI);
            StringBuffer outputBuf = new StringBuffer();

            // Values come out in the order the query first returned each "sequence-name"
            // key.
            for (List<UriBean> beans : findNavigationByUser(dbConn, Schema.OMI, userBean.getPrimaryKeyInteger()).values()) {
                // Reset for each group; because the key combines category sequence and name, a
                // group holds one category and its header is printed once, above its first entry.
                Collection<String> catSeen = new ArrayList<String>();
                for (UriBean navBean : beans) {
                    if (!catSeen.contains(navBean.getCategoryBean().getName())) {
                        outputBuf.append(navBean.getCategoryBean().getName());
                        outputBuf.append(" (" + navBean.getCategoryBean().getSequence() + ")").append("\n");
                        catSeen.add(navBean.getCategoryBean().getName());
                    }

                    outputBuf.append("\t");
                    outputBuf.append(navBean.getNavLabel());
                    outputBuf.append(" - ");
                    outputBuf.append(navBean.getPath());
                    outputBuf.append(" (" + navBean.getSequence() + ")");

                    if (userBean.isAuthorized(navBean.getPath())) {
                        outputBuf.append(" ==> Access granted!");
                    } else {
                        outputBuf.append(" ==> Access denied!");
                    }

                    outputBuf.append("\n");
                }
            }

            System.out.println(outputBuf);
        } catch (SQLException sx) {
            // SQL failures are logged and not rethrown, so main still reaches the finally block
            // and closes the connection.
            logger.error(sx.getMessage(), sx);
        } finally {
            if (dbConn != null) {
                try {
                    dbConn.close();
                } catch (SQLException cx) {
                    // A failure while closing is only logged.
                    logger.error(cx.getMessage(), cx);
                }
            }
        }
    }

    /**
     * Groups the navigation URIs a user reaches through any of their roles, keyed by category.
     * Keys keep the query's order, so "2-Reports" comes before "10-Admin". Returns an empty map
     * when nothing matches.
     */
    public static Map<String, List<UriBean>> findNavigationByUser(Connection conn, Schema schema, Integer userPk)
                                                           throws SQLException {
        // LinkedHashMap keeps insertion order, which follows the query's ORDER BY on category
        // sequence, then URI sequence.
        Map<String, List<UriBean>> userNavigation = new LinkedHashMap<String, List<UriBean>>();
        PreparedStatement          stmt           = null;
        ResultSet                  rs             = null;

        try {
            // Only rows with isnav 'y' are listed; distinct collapses duplicate rows that appear
            // when several of the user's roles grant the same URI.
            stmt = conn.prepareStatement("                                    "+
                                         "select distinct                     "+
                                         "    c.name cat_name,                "+
                                         "    c.sequence cat_sequence,        "+
                                         "    u.label,                        "+
                                         "    u.navlabel,                     "+
                                         "    u.sequence,                     "+
                                         "    u.path                          "+
                                         "from                                "+
                                         "    "+prefix(schema)+"uris u,                   "+
                                         "    "+prefix(schema)+"uricategories c,          "+
                                         "    "+prefix(schema)+"roleuris ru,              "+
                                         "    "+prefix(schema)+"userroles ur,             "+
                                         "    "+prefix(schema)+"roles r                   "+
                                         "where                               "+
                                         "    u.isnav = 'y'                   "+
                                         "and                                 "+
                                         "    u.category = c.category         "+
                                         "and                                 "+
                                         "    u.uri = ru.uri                  "+
                                         "and                                 "+
                                         "    ru.role = r.role                "+
                                         "and                                 "+
                                         "    r.role = ur.role                "+
                                         "and                                 "+
                                         "    ur.userpk = ?                   "+
                                         "order by                            "+
                                         "    c.sequence,                     "+
                                         "    u.sequence                      ");

            // The single placeholder is the user key in ur.userpk.
            setInteger(stmt, 1, userPk);
            rs = stmt.executeQuery();

            while (rs.next()) {
                UriBean uriBean = new UriBean();
                uriBean.setLabel(rs.getString("label"));
                uriBean.setNavLabel(rs.getString("navlabel"));
                uriBean.setSequence(getInteger(rs, "sequence"));

                // Trimmed before the suffix checks so trailing padding does not hide the "*".
                String uri = rs.getString("path").trim();

                if (uri.endsWith("/*")) {
                    // strip off the sub-directory indicator
                    uri = uri.substring(0, uri.length() - 2);
                } else
                if (uri.endsWith("*")) {
                    // strip off the sub-directory indicator
                    uri = uri.substring(0, uri.length() - 1);
                }

                uriBean.setPath(uri);

                uriBean.getCategoryBean().setSequence(getInteger(rs, "cat_sequence"));
                uriBean.getCategoryBean().setName(rs.getString("cat_name"));

                // Sequence 2 and name "Reports" give "2-Reports"; a NULL sequence would give
                // "null-Reports".
                String key = uriBean.getCategoryBean().getSequence() + "-" +
                             uriBean.getCategoryBean().getName();

                // The first row of a category creates its list and later rows append to it,
                // already ordered by URI sequence.
                if (!userNavigation.containsKey(key)) {
                    userNavigation.put(key, new ArrayList<UriBean>());
                }

                userNavigation.get(key).add(uriBean);
            }
        } finally {
            close(rs);
            close(stmt);
        }

        return userNavigation;
    }

    /**
     *  Finds all of the URIs that a given user is granted access to
     *  Note - If they have no access we return an empty collection.
     *  @param schema the schema containing the roles
     *  @param userPk Primary key of the user we are interested in
     *  @return Collection of String representing patterns
     *  @throws SQLException If unable to get a list of URIs for the user
     */
    public static Collection<String> findUrisByUser(Connection conn, Schema schema, Integer userPk)
                                             throws SQLException {
        // Filled in path order; an unknown user still receives the paths that need no
        // authorization.
        Collection<String> uris = new ArrayList<String>();
        PreparedStatement  stmt = null;
        ResultSet          rs   = null;

        try {
            // UNION merges the user's role-granted paths with every path whose authreq is 'n' and
            // drops duplicates; "order by 1" sorts the merged list by path.
            stmt = conn.prepareStatement("                                    "+
                                     "select distinct                     "+
                                      "    u.path                          "+
                                     "from                                "+
                                     "    "+prefix(schema)+"uris u,                   "+
                                     "    "+prefix(schema)+"roleuris ru,              "+
                                     "    "+prefix(schema)+"userroles ur,             "+
                                     "    "+prefix(schema)+"roles r                   "+
                                     "where                               "+
                                     "    u.uri = ru.uri                  "+
                                     "and                                 "+
                                     "    ru.role = r.role                "+
                                     "and                                 "+
                                     "    r.role = ur.role                "+
                                     "and                                 "+
                                     "    ur.userpk = ?                   "+
                                     "UNION                               "+
                                     "select distinct                     "+
                                     "    u.path                          "+
                                     "from                                "+
                                     "    "+prefix(schema)+"uris u                    "+
                                     "where                               "+
                                     "    u.authreq = 'n'                 "+
                                     "order by 1                          "
                                     );

            // Only the role branch has a placeholder; the public branch binds nothing.
            setInteger(stmt, 1, userPk);
            rs = stmt.executeQuery();

            while (rs.next()) {
                // Trimmed but, unlike navigation paths, the trailing "*" is kept, so the values
                // stay patterns.
                uris.add(rs.getString("path").trim());
            }
       } finally {
            close(rs);
            close(stmt);
        }

        return uris;
    }

    /**
     * Finds the valid public URIs these are things that don't require login
     * @param schema the schema containing the roles
     * @param conn an open db connection
     * @return Collection of String representing uris
     * @throws SQLException If unable to get a list of URIs
     */
    public static Collection<String> findPublicUris(Connection conn, Schema schema) throws SQLException {
        Collection<String> uris = new ArrayList<String>();
        PreparedStatement  stmt = null;
        ResultSet          rs   = null;

        try {
            // Runs the public branch of findUrisByUser alone, with no user key bound.
            stmt = conn.prepareStatement("select distinct u.path from "+prefix(schema)+"uris u where u.authreq = 'n' order by 1");
            rs = stmt.executeQuery();
            while (rs.next()) {
                uris.add(rs.getString("path").trim());
            }
        } finally {
            close(rs);
            close(stmt);
        }

        return uris;
    }

}
