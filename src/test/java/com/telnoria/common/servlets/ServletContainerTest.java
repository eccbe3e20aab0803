/*
 * Starts an embedded Jetty server on a free loopback port before each test and stops it after. It
 * serves three servlets under /app that share the test's data source. SitesServlet routes list,
 * view and create requests to site queries. DispatchServlet maps one URI to a handler method
 * behind a session check driven by a request header. CountServlet counts sites on its own
 * connection. The test sends plain HTTP requests and checks bodies, status codes and headers,
 * including an anonymous user's redirect and the bookmark of where that user was going.
 */
package com.telnoria.common.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.telnoria.common.DBTestCase;
import com.telnoria.common.database.Data;
import com.telnoria.common.delivery.Sites;
import com.telnoria.common.web.PagingContext;
import com.telnoria.common.web.RequestHandler;
import com.telnoria.common.web.SessionManager;
import com.telnoria.common.web.SortingContext;
import com.telnoria.common.web.UriHandler;

public class ServletContainerTest extends DBTestCase
{
    /**
     * Created and started in start, stopped in stop, once per test.
     */
    private Server server;
    /**
     * The base URL includes the port the server actually bound.
     */
    private String base;
    /**
     * Static so that the session manager built inside DispatchServlet can record the bookmarked
     * URI where the test reads it.
     */
    static String bookmark;

    /** CRUD routing over delivery sites. */
    public static class SitesServlet extends BaseCRUDServlet
    {
        private final DataSource ds;

        SitesServlet(DataSource ds)
        {
            this.ds = ds;
        }

        protected DataSource getDataSource()
        {
            return ds;
        }

        protected SessionManager getSessionManager(HttpServletRequest request)
        {
            return null;
        }

        protected UriHandler getUriHandler(String uri)
        {
            return null;
        }

        protected void list(HttpServletRequest request, HttpServletResponse response, Connection connection) throws IOException, SQLException
        {
            // Sorting comes from the request parameters; the test's s_c=name&s_o=desc gives south
            // before north.
            Data sites = Sites.search(connection, new PagingContext(request, 10), new SortingContext(request), null, null, null, null, true, null);
            StringBuilder names = new StringBuilder();
            while (sites.next())
            {
                names.append(sites.getString("name")).append(' ');
            }
            // Names are joined with single spaces and the trailing one is trimmed, so two sites
            // give "south north".
            sendJSON(response, names.toString().trim(), 200);
        }

        protected void view(HttpServletRequest request, HttpServletResponse response, Connection connection) throws IOException, SQLException
        {
            // Replies "true" or "false" for the site parameter.
            sendJSON(response, String.valueOf(Sites.exists(connection, getIntegerParm(request, "site"))), 200);
        }

        protected void create(HttpServletRequest request, HttpServletResponse response, Connection connection) throws IOException, SQLException
        {
            connection.createStatement().executeUpdate("insert into delivery.sites (site, name, active) values (9, 'east', 'y')");
            // Commits on this request's connection so later requests, including the count
            // servlet's, see site 9 named east.
            connection.commit();
            sendJSON(response, "created", 201);
        }

        protected void edit(HttpServletRequest request, HttpServletResponse response, Connection connection) throws IOException
        {
            // Editing, like deleting below, answers 405.
            sendJSON(response, "", 405);
        }

        protected void delete(HttpServletRequest request, HttpServletResponse response, Connection connection) throws IOException
        {
            sendJSON(response, "", 405);
        }
    }

    /** URI dispatch to a handler class, behind a session check. */
    public static class DispatchServlet extends DatabaseImpl
    {
        private final DataSource ds;

        DispatchServlet(DataSource ds)
        {
            this.ds = ds;
        }

        protected DataSource getDataSource()
        {
            return ds;
        }

        protected SessionManager getSessionManager(HttpServletRequest request)
        {
            // The header is read once per request. The returned manager reports authenticated only
            // when X-User was present, and it authorizes and verifies every URI.
            boolean user = request.getHeader("X-User") != null;
            return new SessionManager()
            {
                public boolean isAuthenticated()
                {
                    return user;
                }

                public boolean isAuthorized(String uri)
                {
                    return true;
                }

                public boolean isVerified(String uri)
                {
                    return true;
                }

                public String getVerificationUri(HttpServletRequest request)
                {
                    return null;
                }

                public void setBookmark(String uri)
                {
                    // Records the URI the unauthenticated user asked for; the test expects the
                    // path with its query, "/app/d/site?site=2".
                    bookmark = uri;
                }
            };
        }

        protected UriHandler getUriHandler(String uri)
        {
            // Only /d/site has a handler, SiteHandler's show method, and the test expects
            // anonymous requests here to be redirected to /app/apply. Every other URI gets null,
            // which the test expects to answer an XMLHttpRequest with status 200 and an X-JSON
            // header.
            return uri.equals("/d/site") ? new UriHandler(uri, SiteHandler.class.getName(), "show", true, "/apply", null) : null;
        }
    }

    public static class SiteHandler extends RequestHandler
    {
        public SiteHandler(ServletContext context, DataSource dataSource)
        {
            super(context, dataSource);
        }

        void show(HttpServletRequest request, HttpServletResponse response, Connection connection) throws IOException, SQLException
        {
            // No paging or sorting is given; the site key alone picks the row whose description is
            // sent.
            Data site = Sites.search(connection, null, null, getIntegerParm(request, "site"), null, null, null, null, null);
            sendJSON(response, site.getString("description"), 200);
        }
    }

    /** One connection per request. */
    public static class CountServlet extends BaseDBServlet
    {
        CountServlet(DataSource ds)
        {
            // Sets the inherited dataSource field directly, since this servlet has no
            // getDataSource override.
            dataSource = ds;
        }

        protected void execute(HttpServletRequest request, HttpServletResponse response, Connection connection) throws ServletException, IOException, SQLException
        {
            java.sql.ResultSet rs = connection.createStatement().executeQuery("select count(*) from delivery.sites");
            // count(*) always yields exactly one row, so the result of next is not checked.
            rs.next();
            sendJSON(response, rs.getString(1), 200);
        }
    }

    @Before
    public void start() throws Exception
    {
        sql("insert into delivery.sites (site, name, description, active) values (1, 'north', 'North campus', 'y')");
        sql("insert into delivery.sites (site, name, description, active) values (2, 'south', 'South campus', 'y')");
        // Commits the seeded sites so the servlets, which use connections from the data source
        // rather than conn, can see them.
        conn.commit();
        // Port 0 lets the system pick a free port, which is read back after start to build base.
        server = new Server(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/app");
        ServletHolder sites = new ServletHolder(new SitesServlet(dataSource));
        // Each of the ten page and URI init parameters is set to a path made of its own name.
        for (String p : new String[] {"viewPage", "createPage", "deletePage", "editPage", "listPage", "createUri", "deleteUri", "editUri", "listUri", "viewUri"})
        {
            sites.setInitParameter(p, "/" + p);
        }
        context.addServlet(sites, "/sites/*");
        context.addServlet(new ServletHolder(new DispatchServlet(dataSource)), "/d/*");
        context.addServlet(new ServletHolder(new CountServlet(dataSource)), "/count");
        server.setHandler(context);
        server.start();
        base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/app";
    }

    @After
    public void stop() throws Exception
    {
        server.stop();
    }

    private HttpURLConnection get(String path, Map<String, String> headers) throws IOException
    {
        HttpURLConnection http = (HttpURLConnection) new URL(base + path).openConnection();
        // Redirects are not followed, so the 302 status and its Location header can be checked.
        http.setInstanceFollowRedirects(false);
        headers.forEach(http::setRequestProperty);
        return http;
    }

    private static String body(HttpURLConnection http) throws IOException
    {
        // getInputStream throws for error statuses, so this helper suits only successful
        // responses.
        try (InputStream in = http.getInputStream())
        {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void servletsAnswerFromTheDatabase() throws Exception
    {
        assertEquals("south north", body(get("/sites/list?s_c=name&s_o=desc", Map.of())));
        assertEquals("true", body(get("/sites/view?site=2", Map.of())));
        HttpURLConnection created = get("/sites/create", Map.of());
        assertEquals(201, created.getResponseCode());
        // With no s_o the names come back ascending, so the new east site comes first.
        assertEquals("east north south", body(get("/sites/list?s_c=name", Map.of())));
        // Three sites are counted, the two seeded plus east, on the count servlet's own
        // connection.
        assertEquals("3", body(get("/count", Map.of())));

        assertEquals("South campus", body(get("/d/site?site=2", Map.of("X-User", "ann"))));
        HttpURLConnection anonymous = get("/d/site?site=2", Map.of());
        // Without X-User the request is redirected to the apply page, and its path is bookmarked.
        assertEquals(302, anonymous.getResponseCode());
        assertTrue(anonymous.getHeaderField("Location").endsWith("/app/apply"));
        assertEquals("/app/d/site?site=2", bookmark);
        HttpURLConnection unknown = get("/d/nothing", Map.of("X-Requested-With", "XMLHttpRequest"));
        assertEquals(200, unknown.getResponseCode());
        // An unmapped URI requested through XMLHttpRequest still gets status 200, with the outcome
        // carried in the X-JSON header as code 15.
        assertTrue(unknown.getHeaderField("X-JSON"), unknown.getHeaderField("X-JSON").startsWith("{code: 15,"));
    }
}
