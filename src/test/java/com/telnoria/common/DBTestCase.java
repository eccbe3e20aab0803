/*
 * Gives each test its own freshly named OracleStandIn database. Before every test a shared counter
 * makes a new name, the database is opened, and one connection is kept with auto-commit off. After
 * the test the database is shut down through that same connection. Subclasses seed rows with sql
 * and read them back through conn.
 */
package com.telnoria.common;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sql.DataSource;

import org.junit.After;
import org.junit.Before;

import oraclestandin.OracleStandIn;

/** Base of the database tests: a fresh stand-in database per test, a connection with auto-commit off. */
public abstract class DBTestCase
{
    /**
     * Static and incremented atomically, so names test1, test2 and so on never repeat within a JVM
     * run, and no test sees another test's rows.
     */
    private static final AtomicInteger COUNT = new AtomicInteger();

    protected String name;
    protected DataSource dataSource;
    protected Connection conn;

    @Before
    public void openDatabase() throws Exception
    {
        name = "test" + COUNT.incrementAndGet();
        dataSource = OracleStandIn.open(name);
        conn = dataSource.getConnection();
        // With auto-commit off, rows written by sql stay in this connection's transaction until a
        // test calls commit itself.
        conn.setAutoCommit(false);
    }

    @After
    public void closeDatabase() throws Exception
    {
        // Runs the database's SHUTDOWN statement over the test connection. The connection is not
        // closed separately here.
        conn.createStatement().execute("SHUTDOWN");
    }

    /** Runs one statement of test data. */
    protected void sql(String sql, Object... params) throws Exception
    {
        try (PreparedStatement ps = conn.prepareStatement(sql))
        {
            for (int i = 0; i < params.length; i++)
            {
                // JDBC parameters are 1-based, so params[0] binds the first ?. setObject lets the
                // driver pick the SQL type from each Java value.
                ps.setObject(i + 1, params[i]);
            }
            ps.executeUpdate();
        }
    }
}
