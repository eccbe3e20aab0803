package com.telnoria.common.cdt;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.database.Data;
import com.telnoria.common.database.SQLQuery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Lookup and registration of rows in cdt.clients, keyed by the clientid string.
 */
public class Clients extends BaseDB {

    /*
     * getById
     * @param connection The connection to query with.
     * @param clientId A client id.
     * @return A Data object, containing the matching clients.
     */
    public static Data getById(Connection connection,
            String clientId) throws SQLException {

        SQLQuery sql = new SQLQuery();
        sql.sel.add("c.*");
        sql.frm.add("cdt.clients c");
        sql.whr.add("c.clientid = ?", clientId);
        return sql.executeQuery(connection);
    }

    /*
     * register
     * @param connection The connection to query with.
     * @param clientId A client id.
     * @param major An integer holding the major part of the version.
     * @param minor An integer holding the minor part of the version.
     * @param revision An integer holding the revision part of the version.
     * @return A Data object, containing the client which was on the database 
     * or which was just registered.
     */
    public static Data register(final Connection connection,
            final String clientId, final Integer major, final Integer minor,
            final Integer revision) throws SQLException {

        PreparedStatement stmt = null;

        try {
            // check if the client already exists. If the client exists,
            // its version is updated, otherwise it is inserted.

            SQLQuery sql = new SQLQuery();
            sql.sel.add("*");
            sql.frm.add("cdt.clients");
            sql.whr.add("clientid = ?", clientId);
            // The same query is reused after the insert or update to return the row as stored.
            Data data = sql.executeQuery(connection);
            if (data.isEmpty()) {
                stmt = connection.prepareStatement(
                    "insert into cdt.clients "
                    + "(client, clientid, major, minor, revision, lastupdate) "
                    + "  values (cdt.seq_client.nextval, ?, ?, ?, ?, "
                    + "systimestamp)");
                stmt.setString(1, clientId);
                Clients.setInteger(stmt, 2, major);
                Clients.setInteger(stmt, 3, minor);
                Clients.setInteger(stmt, 4, revision);
                stmt.executeUpdate();
                // Re-running the select returns the generated client key and timestamp along with
                // the inserted values.
                return sql.executeQuery(connection);
            } else {
                stmt = connection.prepareStatement(
                    "update cdt.clients set major = ?, minor = ?, revision = ?, "
                    + "                   lastupdate = systimestamp where client = ?");
                Clients.setInteger(stmt, 1, major);
                Clients.setInteger(stmt, 2, minor);
                Clients.setInteger(stmt, 3, revision);
                // The update targets the surrogate key of the first row found, not the clientid.
                stmt.setInt(4, data.getInteger("client"));
                stmt.executeUpdate();
                return sql.executeQuery(connection);
            }

        } finally {
            Clients.close(stmt);
        }
    }

}
