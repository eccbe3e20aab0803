/*
 * Part of the Oracle stand-in: the JDBC objects that it hands out. Its DataSource, connections and statements pass
 * the library's SQL through OracleDialect to H2, run the RETURNING blocks, and give numbers as BigDecimal, as
 * Oracle's driver does. Driver serves the URLs of OracleStandIn.url.
 */
package oraclestandin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Wraps H2's JDBC objects in dynamic proxies that pass Oracle SQL through OracleDialect before H2
 * sees it, map prepared-statement parameter indexes through the translation's params, wrap every
 * Connection, Statement or ResultSet they return in the same way, and turn numbers from
 * single-argument getObject into BigDecimal.
 */
final class OracleJdbc implements InvocationHandler
{
    static final String PREFIX = "jdbc:oraclestandin:";

    private final Object target;
    private final int[] params;

    private OracleJdbc(Object target, int[] params)
    {
        this.target = target;
        this.params = params;
    }

    /** The H2 object target, speaking as Oracle's driver; params places a prepared statement's parameters. */
    static <T> T wrap(Class<T> type, Object target, int[] params)
    {
        return type.cast(Proxy.newProxyInstance(OracleJdbc.class.getClassLoader(), new Class<?>[] {type},
                new OracleJdbc(target, params)));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
    {
        String name = method.getName();
        boolean sql = args != null && args[0] instanceof String;
        int[] placed = null;
        if (target instanceof Connection && sql && name.startsWith("prepare"))
        {
            OracleDialect.Returning returning = name.equals("prepareCall") ? OracleDialect.returning((String) args[0]) : null;
            if (returning != null)
            {
                return Proxy.newProxyInstance(OracleJdbc.class.getClassLoader(), new Class<?>[] {CallableStatement.class},
                        new ReturningCall((Connection) target, returning));
            }
            OracleDialect.Translation translation = OracleDialect.translate((String) args[0]);
            args[0] = translation.sql;
            placed = translation.params;
        }
        else if (target instanceof Statement && sql && (name.startsWith("execute") || name.equals("addBatch")))
        {
            args[0] = OracleDialect.translate((String) args[0]).sql;
        }
        else if (params != null && name.startsWith("set") && args != null && args.length > 1 && args[0] instanceof Integer
                && (Integer) args[0] >= 1 && (Integer) args[0] <= params.length)
        {
            args[0] = params[(Integer) args[0] - 1];
        }
        Object result = call(target, method, args);
        Class<?> type = method.getReturnType();
        if (result != null && (type == Connection.class || type == ResultSet.class || Statement.class.isAssignableFrom(type)))
        {
            return wrap(type, result, placed);
        }
        return target instanceof ResultSet && name.equals("getObject") && args.length == 1 ? oracleValue(result) : result;
    }

    /** A number as Oracle's driver gives it: a BigDecimal. */
    static Object oracleValue(Object value)
    {
        return value instanceof Number && !(value instanceof BigDecimal) ? new BigDecimal(value.toString()) : value;
    }

    private static Object call(Object target, Method method, Object[] args) throws Throwable
    {
        try
        {
            return method.invoke(target, args);
        }
        catch (InvocationTargetException e)
        {
            throw e.getCause();
        }
    }

    /**
     * BEGIN INSERT/UPDATE ... RETURNING columns INTO ?s; END;: the statement's parameters come first, then one out
     * parameter a column, which execute fills from the row written.
     */
    private static final class ReturningCall implements InvocationHandler
    {
        private final PreparedStatement statement;
        private final int[] params;
        private final Object[] values;
        private boolean wasNull;

        ReturningCall(Connection conn, OracleDialect.Returning returning) throws SQLException
        {
            statement = conn.prepareStatement(returning.statement.sql, returning.columns);
            params = returning.statement.params;
            values = new Object[returning.columns.length];
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
        {
            String name = method.getName();
            int index = args != null && args[0] instanceof Integer ? (Integer) args[0] : 0;
            // The call is dropped, so the declared SQL type has no effect, and getters answer for
            // any index past the statement's parameters whether or not it was registered, unlike
            // Oracle's driver, which needs the out parameter registered first.
            if (name.equals("registerOutParameter"))
            {
                return null;
            }
            if (index > params.length && name.startsWith("get"))
            {
                Object value = values[index - params.length - 1];
                wasNull = value == null;
                Class<?> type = method.getReturnType();
                if (type.isPrimitive())
                {
                    Number number = value == null ? 0 : (Number) value;
                    return type == int.class ? number.intValue() : type == long.class ? (Object) number.longValue()
                            : type == double.class ? (Object) number.doubleValue() : (Object) number.floatValue();
                }
                return type == String.class && value != null ? value.toString() : oracleValue(value);
            }
            if (name.equals("wasNull"))
            {
                return wasNull;
            }
            if (name.startsWith("set") && index > 0)
            {
                if (index > params.length)
                {
                    return null;
                }
                args[0] = params[index - 1];
            }
            Object result = call(statement, method, args);
            if (args == null && name.startsWith("execute"))
            {
                try (ResultSet keys = statement.getGeneratedKeys())
                {
                    for (int i = 0; i < values.length && keys.next(); i++)
                    {
                        values[i] = keys.getObject(i + 1);
                    }
                }
            }
            return name.equals("execute") ? (Object) false : result;
        }
    }

    /** Serves jdbc:oraclestandin:<name>, the stand-in's database of that name. */
    static final class Driver implements java.sql.Driver
    {
        @Override
        public Connection connect(String url, Properties info) throws SQLException
        {
            return acceptsURL(url) ? wrap(Connection.class,
                    DriverManager.getConnection(OracleStandIn.h2Url(url.substring(PREFIX.length())), info), null) : null;
        }

        @Override
        public boolean acceptsURL(String url)
        {
            return url != null && url.startsWith(PREFIX);
        }

        @Override
        public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
        {
            return new DriverPropertyInfo[0];
        }

        @Override
        public int getMajorVersion()
        {
            // The version reported is fixed at 1.0, not the version of Oracle's driver.
            return 1;
        }

        @Override
        public int getMinorVersion()
        {
            return 0;
        }

        @Override
        public boolean jdbcCompliant()
        {
            return false;
        }

        @Override
        public Logger getParentLogger() throws SQLFeatureNotSupportedException
        {
            throw new SQLFeatureNotSupportedException();
        }
    }
}
