package com.telnoria.common.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

import oracle.jdbc.driver.OracleDriver;

import org.apache.log4j.Logger;

/**
 * Database utility class.
 *
 */
public class DBUtil extends BaseDB
{

    /** stores pre-initialized datasource */
    private static DataSource dataSource;
    
    /**
     * Sets the datasource.
     * 
     * @param dataSource DataSource
     */
    public static void setDataSource(DataSource dataSource)
    {
        // The datasource is held statically, so one setting applies to every caller in the class
        // loader.
        DBUtil.dataSource = dataSource;
    } 
    
    /**
     * Obtains a connection from the datasource. Will set auto-commit to false.
     * Returns null if no datasource has been set.
     * 
     * @return connection
     * @throws SQLException if any error occurs
     */
    public static Connection getConnection() throws SQLException
    {        
        // Reads the static field once, so the null check and the getConnection call use the same
        // reference even if setDataSource runs concurrently.
        DataSource dataSource = DBUtil.dataSource;
        if (dataSource == null)
        {
            // Callers must check for null; no exception signals a missing datasource.
            return null;
        }
        
        Connection conn = dataSource.getConnection();
        // Auto-commit is off, so work done on this connection is not kept until the caller
        // commits.
        conn.setAutoCommit(false);
        
        return conn;
    }    

    /**
     * Obtains a connection from the datasource. Will set auto-commit to false.
     * 
     * @return the connection
     * @throws SQLException if any error occurs
     */
    public static Connection openConnection() throws SQLException
    {
        return getConnection();
    }

    /**
     * Creates a connection using the specified credentials. Will set auto-commit to false.
     * 
     * @param login must be in format: username/password@SID
     * @return the connection
     * @throws SQLException if any error occurs
     */
    public static Connection openConnection(String login) throws SQLException
    {
        // Example: "user/pw@QA" gives user "user", password "pw" and the URL of Database.QA.
        return openConnection(buildJdbcUrl(login), getDbUsername(login), getDbPassword(login));
    }

    /**
     * Creates a connection using the specified credentials. Will set auto-commit to false.
     * 
     * @param url the database url/service
     * @param username the database username
     * @param password the username password
     * @return the connection
     * @throws SQLException if any error occurs
     */
    public static Connection openConnection(final String url, final String username, final String password) throws SQLException
    {
        // The Oracle driver is registered with DriverManager before the lookup so the thin URL can
        // be resolved.
        DriverManager.registerDriver(new OracleDriver());
        
        Connection conn = DriverManager.getConnection(url, username, password);
        conn.setAutoCommit(false);
   
        return conn;
    }    
    
    /**
     * Obtains the database based on the specified connection.
     * 
     * @param con the connection
     * @return database
     * @throws SQLException if any error occurs
     */
    public static Database getDatabase(Connection con) throws SQLException
    {
        // The database name, upper-cased, must equal a Database constant name, or valueOf throws
        // IllegalArgumentException; a null name throws NullPointerException.
        return Database.valueOf(DBUtil.getDBName(con).toUpperCase());
    }
    
    /**
     * Obtains the database name based on the specified connection.
     * 
     * @param con the connection
     * @return database name
     * @throws SQLException if any error occurs
     */
    public static String getDBName(Connection con) throws SQLException
    {
        return getFirstString(con, "SELECT sys_context('USERENV', 'DB_NAME') FROM dual");
    }

    /**
     * Obtains the database name and instance based on the specified connection.
     * 
     * @param con the connection
     * @return database name and instance
     * @throws SQLException if any error occurs
     */
    public static String getDBNameAndInstance(Connection con) throws SQLException
    {
        // Returns name and instance joined by "-", for example "PROD-1".
        return getFirstString(con, "SELECT sys_context('USERENV', 'DB_NAME')||'-'||sys_context('USERENV', 'INSTANCE') FROM dual");
    }

    /**
     * Runs a query and returns the first column of its first row, or null when it has no row. The
     * statement and result set are closed either way.
     */
    private static String getFirstString(Connection con, String sql) throws SQLException
    {
        PreparedStatement stmt = con.prepareStatement(sql);
        ResultSet result = null;
        try
        {
            result = stmt.executeQuery();
            
            if (result.next())
            {
                return result.getString(1);
            }
            
            return null;
        }
        finally
        {
            close(result, stmt);
        }
    }    
    
    /**
     * Builds a thin jdbc connection string based on the specified login.
     * 
     * @param login must be in format: username/password@SID
     * @return jdbcUrl
     */
    public static String buildJdbcUrl(String login)
    {
        // Only the presence of both separators is checked; the SID part must still name a Database
        // constant, matched case-insensitively.
        if (login.indexOf("@") == -1 || login.indexOf("/") == -1)
        {
            throw new IllegalArgumentException("Invalid database login string: " + login + "\nFormat should be username/password@SID");
        }
        
        // The SID is everything after the first "@", so it selects a stored URL rather than being
        // placed into the URL itself.
        return Database.valueOf(login.substring(login.indexOf("@") + 1).toUpperCase()).getJdbcUrl();
    }
    
    /**
     * Extracts the database password based on the specified login.
     * 
     * @param login must be in format: username/password@SID
     * @return password
     */
    public static String getDbPassword(String login)
    {
        if (login.indexOf("@") == -1 || login.indexOf("/") == -1)
        {
            throw new IllegalArgumentException("Invalid database login string: " + login + "\nFormat should be username/password@SID");
        }        
        
        // The password lies between the first "/" and the first "@"; it cannot contain "@", and a
        // "@" before the "/" makes substring throw.
        return login.substring(login.indexOf("/") + 1, login.indexOf("@"));
    }   
    
    /**
     * Extracts the database sid based on the specified login.
     * 
     * @param login must be in format: username/password@SID
     * @return sid
     */
    public static String getDbSid(String login)
    {
        if (login.indexOf("@") == -1 || login.indexOf("/") == -1)
        {
            throw new IllegalArgumentException("Invalid database login string: " + login + "\nFormat should be username/password@SID");
        }          
        
        return login.substring(login.indexOf("@") + 1).toUpperCase();
    } 
    
    /**
     * Extracts the database username based on the specified login.
     * 
     * @param login must be in format: username/password@SID
     * @return username
     */
    public static String getDbUsername(String login)
    {
        if (login.indexOf("@") == -1 || login.indexOf("/") == -1)
        {
            throw new IllegalArgumentException("Invalid database login string: " + login + "\nFormat should be username/password@SID");
        }          
        
        // Everything before the first "/" is the username, so the username cannot contain "/".
        return login.substring(0, login.indexOf("/"));
    }     
    
    /**
     * Checks whether the specified XML fragment can be parsed by the database.
     * 
     * @param con the connection
     * @param xml the XML fragment
     * @return whether the XML is valid or not
     */
    public static boolean isValidXML(Connection con, String xml)
    {
        PreparedStatement stmt = null;
        ResultSet result = null;
        
        try
        {
            // The wrapper root lets a fragment with several top-level elements or bare text parse
            // as one document; the XML is bound, not concatenated into the SQL.
            stmt = con.prepareStatement("SELECT xmltype('<courtesyRoot>'||?||'</courtesyRoot>') FROM dual");
            stmt.setString(1, xml);
            
            result = stmt.executeQuery();
            
            return result.next();
        }
        catch (SQLException e)
        {
            // Any SQLException, including connection errors, is reported as invalid XML.
            return false;
        }
        finally
        {
            close(result, stmt);
        }
    }    
    
    /**
     * Convenience method to rollback a connection and log any errors.
     * 
     * @param connection  A connection to be rolled back.
     * @param logger      The logger used to log errors.
     */
    public static void rollback(final Connection connection, final Logger logger)
    {
        if (connection != null)
        {
            try
            {
                connection.rollback();
            }
            catch (SQLException sqle)
            {
                // Logs to the caller's logger instead of this class's, so the error shows up under
                // the caller's category.
                logger.error("Error rolling back connection", sqle);
            }
        } 
    }         
    
    
    /**
     * Enumeration used to represent supported databases.
     */
    public enum Database
    {

        /**
         * Only PROD returns true from isProd; the login SID is matched against these constant
         * names.
         */
        PROD("host-a.example", "PROD", true, "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(HOST=host-b.example)(PORT=1521))(ADDRESS=(PROTOCOL=TCP)(HOST=host-c.example)(PORT=1521))(LOAD_BALANCE=yes)(CONNECT_DATA=(SERVER=DEDICATED)(SERVICE_NAME=PROD)(FAILOVER_MODE=(TYPE=SELECT)(METHOD=BASIC)(RETRIES=180)(DELAY=5))))"),
        QA("host-d.example", "service-a.example", false, "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS_LIST=(ADDRESS=(PROTOCOL=TCP)(HOST=host-d.example)(PORT=1521)))(CONNECT_DATA=(SERVICE_NAME=service-a.example)(SERVER=DEDICATED)))"),
        ET10("host-e.example", "service-a.example", false, "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS_LIST=(ADDRESS=(PROTOCOL=TCP)(HOST=host-e.example)(PORT=1521)))(CONNECT_DATA=(SERVICE_NAME=service-a.example)(SERVER=DEDICATED)))"),
        ET11("host-f.example", "service-b.example", false, "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(HOST=host-f.example)(PORT=1521))(CONNECT_DATA=(SERVER=DEDICATED)(SERVICE_NAME = service-b.example)))"),
        /**
         * SJPODQA and ET11 carry the same URL, so either name in a login reaches the same service.
         */
        SJPODQA("host-f.example", "service-b.example", false, "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(HOST=host-f.example)(PORT=1521))(CONNECT_DATA=(SERVER=DEDICATED)(SERVICE_NAME = service-b.example)))"),
        RESEARCH("host-g.example", "service-c.example", false, "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS_LIST=(ADDRESS=(PROTOCOL=TCP)(HOST=host-g.example)(PORT=1521)))(CONNECT_DATA=(SERVICE_NAME=service-c.example)(SERVER=DEDICATED)))"),
        STAGE1("host-h.example", "service-d.example", false, "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS_LIST=(ADDRESS=(PROTOCOL=TCP)(HOST=host-h.example)(PORT=1521)))(CONNECT_DATA=(SERVICE_NAME=service-d.example)(SERVER=DEDICATED)))");

        private String host = null;
        private String serviceName = null;
        private String jdbcUrl = null;
        private boolean isProd = false;
        
        private Database(String host, String serviceName, boolean isProd, String jdbcUrl)
        {
            this.host = host;
            this.serviceName = serviceName;
            this.isProd = isProd;
            this.jdbcUrl = jdbcUrl;
        }

        public String getHost()
        {
            return host;
        }

        public String getServiceName()
        {
            return serviceName;
        }

        /** The system property telnoria.db.<NAME> (e.g. telnoria.db.QA), when set, replaces the URL. */
        public String getJdbcUrl()
        {
            return System.getProperty("telnoria.db." + name(), jdbcUrl);
        }
        
        public boolean isProd()
        {
            return isProd;
        }
        
    }

    
}
