/*
 * Reads and writes rows of a configparameters table and returns them as ConfigParameterBean
 * objects, as maps keyed by parameter name, or as bare values; the table name comes from an
 * optional schema prefix. Each overload that takes no schema or no name prefix passes null to the
 * fullest variant, so each operation's SQL is written only once. Every public method opens its own
 * statement, then queries or updates, and closes the result set and statement in a finally block.
 * The caller keeps ownership of the connection and its transaction.
 */
package com.telnoria.common.config;

import com.telnoria.common.database.BaseDB;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public final class ConfigParameterDB extends BaseDB {

    ///////////////////////////////////////////////////////////////////////////
    // Private variables
    ///////////////////////////////////////////////////////////////////////////
    private static Logger s_logger = Logger.getLogger(ConfigParameterDB.class);

    ///////////////////////////////////////////////////////////////////////////
    // Public methods
    ///////////////////////////////////////////////////////////////////////////
    public static Map<String, ConfigParameterBean> findAll(Connection connection)
            throws SQLException {
        // A null schema and a null name prefix mean every row of the table under prefix(null) is
        // read.
        return ConfigParameterDB.findAll(connection, null, null);
    }

    public static Map<String, ConfigParameterBean> findAll(Connection connection, String parameterPrefix)
            throws SQLException {
        return ConfigParameterDB.findAll(connection, null, parameterPrefix);
    }

    public static Map<String, ConfigParameterBean> findAll(Connection connection, Schema schema)
            throws SQLException {
        return ConfigParameterDB.findAll(connection, schema, null);
    }

    public static Map<String, ConfigParameterBean> findAll(Connection connection, Schema schema, String parameterPrefix)
            throws SQLException {
        ResultSet set = null;
        PreparedStatement statement = null;

        try {
            // prefix(schema) is placed directly before the table name, so the schema argument
            // alone decides which configparameters table is read.
            String sql = "SELECT configparameter, parameter, descr, value FROM " + prefix(schema) + "configparameters";
            // Determine if the findAll() should be based on a parameter prefix
            if (parameterPrefix != null) {
                // The wildcard is appended in SQL, so a prefix of "mail." matches "mail.host" and
                // "mail.port"; a _ or % inside the prefix still acts as a LIKE wildcard.
                sql += " where parameter like ?||'%'";
            }
            statement = connection.prepareStatement(sql);
            // The bind happens only when the placeholder was added above, which keeps parameter
            // index 1 in step with the SQL text.
            if (parameterPrefix != null) {
                statement.setString(1, parameterPrefix);
            }

            set = statement.executeQuery();

            // A new map is built on each call, so a caller can change it without affecting other
            // calls.
            Map<String, ConfigParameterBean> parameters = new HashMap<String, ConfigParameterBean>();
            while (set.next()) {
                ConfigParameterBean newConfigParameterBean = ConfigParameterDB.initBean(set);
                // Keys are parameter names after the trim in initBean, so names that differ only
                // by surrounding spaces collide here.
                ConfigParameterBean existingConfigParameterBean = parameters.get(newConfigParameterBean.getParameter());
                // When a name repeats, the bean read first stays in the map and later rows are
                // only logged; the query has no ORDER BY, so which row is kept depends on the
                // order the database returns.
                if (existingConfigParameterBean != null) {
                    s_logger.debug("replacing " + newConfigParameterBean.getParameter() + "=" + existingConfigParameterBean.getValue());
                } else {
                    parameters.put(newConfigParameterBean.getParameter(), newConfigParameterBean);
                    s_logger.debug("adding " + newConfigParameterBean.getParameter() + "=" + newConfigParameterBean.getValue());
                }
            }

            return parameters;
        } finally {
            ConfigParameterDB.close(set);
            ConfigParameterDB.close(statement);
        }
    }

    public static ConfigParameterBean get(Connection connection, String parameter)
            throws SQLException {
        return get(connection, null, parameter);
    }

    public static ConfigParameterBean get(Connection connection, Schema schema, String parameter)
            throws SQLException {
        ResultSet set = null;
        PreparedStatement statement = null;

        try {
            statement = connection.prepareStatement(
                    "SELECT configparameter, parameter, descr, value FROM " + prefix(schema) + "configparameters "
                    + "WHERE parameter = ?");
            statement.setString(1, parameter);
            set = statement.executeQuery();

            // Only the first matching row is used, and null means no row has that exact parameter
            // name.
            return set.next()
                    ? ConfigParameterDB.initBean(set)
                    : null;
        } finally {
            ConfigParameterDB.close(set);
            ConfigParameterDB.close(statement);
        }
    }

    public static String getValue(Connection connection, String parameter)
            throws SQLException {
        return getValue(connection, null, parameter);
    }

    public static String getValue(Connection connection, Schema schema, String parameter)
            throws SQLException {
        ResultSet set = null;
        PreparedStatement statement = null;

        try {
            statement = connection.prepareStatement(
                    "SELECT value FROM " + prefix(schema) + "configparameters "
                    + "WHERE parameter = ?");
            statement.setString(1, parameter);
            set = statement.executeQuery();

            // A null return covers both a missing row and a row whose value is null; call get to
            // tell the two apart.
            if (set.next()) {
                String value = set.getString("value");
                // Surrounding whitespace is trimmed the same way as in initBean, so getValue and
                // get give the same text for a parameter.
                return value != null
                        ? value.trim()
                        : value;
            } else {
                return (null);
            }

        } finally {
            ConfigParameterDB.close(set);
            ConfigParameterDB.close(statement);
        }
    }

    /**
     * Updates the configparameters table with the passed in 
     * configuration parameter value.
     *
     * @param connection The connection to update with.
     * @param parameter The configuration parameter to look up and update.
     * @param value The new value to set on the configuration parameter.
     * @see ConfigParameterBean
     *
     */
    public static void update(Connection connection, String parameter, String value)
            throws SQLException {
        update(connection, null, parameter, value);
    }

    public static void update(Connection connection, Schema schema, String parameter, String value)
            throws SQLException {
        PreparedStatement stmt = null;

        try {
            stmt = connection.prepareStatement(
                    "UPDATE " + prefix(schema) + "configparameters "
                    + "SET value = ? "
                    + "WHERE parameter = ?");

            stmt.setString(1, value);
            stmt.setString(2, parameter);

            // The affected-row count is not checked, so a parameter name with no matching row
            // changes nothing and raises no error.
            stmt.executeUpdate();

        } finally {
            ConfigParameterDB.close(stmt);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Private methods
    ///////////////////////////////////////////////////////////////////////////
    private static ConfigParameterBean initBean(ResultSet set)
            throws SQLException {
        ConfigParameterBean bean = new ConfigParameterBean();

        bean.setPrimaryKey(ConfigParameterDB.getInteger(set, "configparameter"));
        bean.setDescr(set.getString("descr"));
        // The parameter column is trimmed without a null check, so a row whose parameter is null
        // makes this throw.
        bean.setParameter(set.getString("parameter").trim());
        String value = set.getString("value");
        bean.setValue(value != null
                ? value.trim()
                : value);

        return bean;
    }
}
