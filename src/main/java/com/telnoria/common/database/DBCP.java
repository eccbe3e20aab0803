package com.telnoria.common.database;

import com.telnoria.common.util.Functions;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import oracle.jdbc.pool.OracleConnectionCacheManager;
import oracle.jdbc.pool.OracleDataSource;

import org.apache.log4j.Logger;

/**
 * Implements a database connection pool.
 */
public final class DBCP
{

    /**
     * The ID of this property.
     */
    public static final String ID = "DBCP";

    /**
     * Message of the SQLException raised by open() when no connection could be obtained.
     */
    private static final String NO_MORE_CONNECTIONS = "Maximum number of open database connections exceeded.";

    /**
     * The log object.
     */
    private static final Logger s_log = Logger.getLogger(DBCP.class);

    /**
     * Admin reference to all the configured connection pools
     */
    private OracleConnectionCacheManager m_connMgr = null;

    /**
     * The factory which returns connections
     */

    private OracleDataSource m_poolDS = null;

    /**
     * The name to refer to the connection cache by
     */

    protected String m_cacheName;

    /**
     * Builds an Oracle connection cache from db.* properties. db.driver, db.URL, db.username and
     * db.password have no default, so a missing key throws a NullPointerException at trim().
     */
    public DBCP(Properties props) throws SQLException
    {
        String key = null;
        String driver = null;
        String url = null;
        String userName = null;
        String password = null;
        String initialConnections = "0";
        String minConnections = "1";
        String maxConnections = "5";
        String inactiveTimeout = "900";
        String propertyCheckInterval = "900";
        String validateConn = "true";
        String debug = "false";

        // Get JDBC driver
        key = "db.driver";
        driver = props.getProperty(key).trim();

        // Get URL
        key = "db.URL";
        url = props.getProperty(key).trim();

        // Get user name
        key = "db.username";
        userName = props.getProperty(key).trim();

        // Get password
        key = "db.password";
        password = props.getProperty(key).trim();

        // Get initial number of db connections
        key = "db.initConn";
        // Like the keys below, a blank value here falls back to "0".
        initialConnections = props.getProperty(key, "0").trim();
        if (Functions.empty(initialConnections))
        {
            initialConnections = "0";
        }

        // Get min number of db connections
        key = "db.minConn";
        String minConn = props.getProperty(key, "1").trim();
        if (!Functions.empty(minConn))
        {
            minConnections = minConn;
        }

        // Get max number of db connections
        key = "db.maxConn";
        String maxConn = props.getProperty(key, "5").trim();
        if (!Functions.empty(maxConn))
        {
            maxConnections = maxConn;
        }

        // Get the inactive connection timeout.
        key = "db.inactiveTimeout";
        inactiveTimeout = props.getProperty(key, "900").trim();
        if (Functions.empty(inactiveTimeout))
        {
            inactiveTimeout = "900";
        }

        // Get the poller interval
        key = "db.propCheckInterval";
        String propCheck = props.getProperty(key, "900").trim();
        if (!Functions.empty(propCheck))
        {
            propertyCheckInterval = propCheck;
        }

        // Get the 'connection validate on borrow' attribute
        key = "db.validateConn";
        validateConn = props.getProperty(key, "true").trim();
        if (Functions.empty(validateConn))
        {
            validateConn = "true";
        }

        // Get the debug setting
        key = "db.debug";
        String setDebug = props.getProperty(key, "false").trim();
        if (!Functions.empty(setDebug))
        {
            debug = setDebug;
        }

        // The password is not logged; only the other settings are written at debug level.
        s_log.debug("userName " + userName);
        s_log.debug("url " + url);
        s_log.debug("driver " + driver);
        s_log.debug("initialConnections " + initialConnections);
        s_log.debug("minConnections " + minConnections);
        s_log.debug("maxConnections " + maxConnections);
        s_log.debug("inactiveTimeout " + inactiveTimeout);
        s_log.debug("propertyCheckInterval " + propertyCheckInterval);
        s_log.debug("validateConn " + validateConn);

        // Create a new Pooled DataSource from the DataSource
        m_poolDS = new OracleDataSource();

        // Specify the connection and pooling properties
        m_poolDS.setURL(url);
        m_poolDS.setUser(userName);
        m_poolDS.setPassword(password);
        // Caching must be enabled on the data source before the cache manager can create a cache
        // for it.
        m_poolDS.setConnectionCachingEnabled(true);

        // Enable connection pooling in the datasource, register new
        // caching.
        m_connMgr = OracleConnectionCacheManager.getConnectionCacheManagerInstance();

            // Create a new property set for the pooled datasource

            Properties cacheProps = new Properties();

            // Specify the minlimit, maxlimit var for (min,max) conn.
            cacheProps.setProperty("MinLimit", minConnections);

            // All limits are passed through as the raw strings read above; the cache manager
            // parses them.
            cacheProps.setProperty("MaxLimit", maxConnections);

        cacheProps.setProperty("InitialLimit", initialConnections);

        // Set timer values
        cacheProps.setProperty("InactivityTimeout", inactiveTimeout);
        cacheProps.setProperty("PropertyCheckInterval", propertyCheckInterval);

        // Validate on borrow
        cacheProps.setProperty("ValidateConnection", validateConn);

        // Create the cache
        m_cacheName = m_connMgr.createCache(m_poolDS, cacheProps);
        // The generated cache name is set on the data source so that getConnection draws from this
        // cache.
        m_poolDS.setConnectionCacheName(m_cacheName);

        // Set debug to true if wanted
        if ("true".equalsIgnoreCase(debug))
        {
            // Debug output from the data source goes to standard out, not to the log4j logger.
            m_poolDS.setLogWriter(new PrintWriter(System.out));
        }
    }

    /**
     * Opens a connection. If no more connections are available, an SQLException will be thrown.
     * 
     * @return Connection A connection with auto-commit set to false
     * @throws SQLException if an error occurred while opening a connection or no more connections are available.
     */
    public synchronized Connection open() throws SQLException
    {
        // Synchronized on this pool, so callers of one DBCP instance obtain connections one at a
        // time.
        Connection conn = null;
        
        try
        {
            conn = m_poolDS.getConnection();

        }

        catch (SQLException se)
        {
            
            int tryLimit = 0;
            
            s_log.warn("Failed to get connection from cache '"
                    + m_cacheName
                    + "' with message:\n"
                    + se.getMessage()
                    + "\n. Retrying...");

            // The available count is re-read on each pass; with none available the loop still
            // makes one retry, and with 2 available it makes up to 3.
            while ( tryLimit <= m_connMgr.getNumberOfAvailableConnections(m_cacheName) ) {
                
                try
                {
                    conn = m_poolDS.getConnection();
                    break;
                }
                catch (SQLException se1)
                {

                    s_log.warn("Failed to get connection from cache '" + m_cacheName + "' on retry " + tryLimit);
                    tryLimit++;

                }
            }

        }

        // Reached with null only when the first attempt and every retry failed.
        if (conn == null)
        {
            throw new SQLException(NO_MORE_CONNECTIONS);
        }

        // Every connection handed out has auto-commit off, so the caller must commit or roll back
        // before returning it.
        conn.setAutoCommit(false);

        return conn;
    }

    /**
     * Closes this connection pool.
     */
    public void close()
    {
        // Graceful shutdown of all connections in the cache
        try
        {
            // Closing the data source shuts down the connections held in its cache; a failure is
            // only logged.
            m_poolDS.close();
        }
        catch (Exception e)
        {
            s_log.error("Error closing DB connection pool", e);
        }
    }

    /**
     * Convenience method to return pooled connection
     * 
     * @param props
     *            The properties mapping to the properties file
     * @exception Exception
     *                The Exception
     */
    public static DBCP getPool(Properties props) throws Exception
    {
        // Each call builds a new DBCP and a new cache; nothing is shared between pools returned
        // here.
        DBCP pool = new DBCP(props);
        return pool;
    }
}
