/*
 * Queries master.telnumsets and its items. findByPrimaryKey maps one row to a TelnumSetBean
 * through initBean. search builds a filtered, paged and sorted SQLQuery. getTelnums lists a set's
 * member numbers as display strings wrapped in GenericData.
 */
package com.telnoria.common.master;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.database.Data;
import com.telnoria.common.database.GenericData;
import com.telnoria.common.database.SQLQuery;
import com.telnoria.common.web.PagingContext;
import com.telnoria.common.web.SortingContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public final class TelnumSetDB extends BaseDB {

    public static TelnumSetBean findByPrimaryKey(Connection connection, Integer telnumsetKey)
        throws SQLException {

        // A null key returns null without querying.
        if(telnumsetKey == null)
            return null;

        TelnumSetBean bean = null;

        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;

        try {
            final String sql =
                "SELECT * FROM master.telnumsets t " +
                "WHERE t.telnumset = ? ";

            preparedStatement = connection.prepareStatement(sql);
            setInteger(preparedStatement, 1, telnumsetKey);

            resultSet = preparedStatement.executeQuery();

            // Only the first matching row is read; when no row matches, null is returned.
            if(resultSet.next()) {
                bean = initBean(resultSet);
            }
            return bean;
        } finally {
            close(resultSet);
            close(preparedStatement);
        }
    }

    public static Data search(Connection connection,
        PagingContext paging,
        SortingContext sorting,
        Integer telnumset,
        String descr,
        String locname,
        String type,
        Boolean enabled,
        boolean matchStart)
        throws SQLException {

        final SQLQuery sqlQuery = new SQLQuery(sorting, paging, "telnumset","desc");

        sqlQuery.sel.add("ts.telnumset, ts.descr, ts.locname, ts.type, ts.enabled");
        sqlQuery.frm.add("master.telnumsets ts");
        // With matchStart the key is matched as a text prefix, so 12 matches sets 12, 123 and
        // 1200.
        if (matchStart) {
            sqlQuery.whr.add("regexp_like(ts.telnumset, '^'||?)", telnumset);
        } else {
            sqlQuery.whr.add("ts.telnumset = ?", telnumset);
        }
        // instr over lowered text is a case-insensitive substring test, so "main" matches "Main
        // Office".
        sqlQuery.whr.add("instr(lower(ts.descr), lower(?)) > 0", descr);
        sqlQuery.whr.add("instr(lower(ts.locname), lower(?)) > 0", locname);
        sqlQuery.whr.add("ts.type = ?", type);
        // A null enabled adds no filter; true and false compare against 'y' and 'n'.
        if (enabled != null) {
          sqlQuery.whr.add("ts.enabled = ?", enabled ? "y" : "n");
        }

        return sqlQuery.executeQuery(connection);
    }

    public static Data getTelnums(Connection connection, Integer telnumsetKey,
                                  boolean visibleOnly)
        throws SQLException {

        ResultSet resultSet = null;
        PreparedStatement preparedStatement = null;
        try {
            // Each of intlcode and citycode is added with a trailing dot only when present, so 44,
            // null and 71234567 give 44.71234567. Rows sort by printorder and then by that text.
            String sql =
                "select  tsi.printorder, i.country, " +
                        "decode(i.intlcode, null, '', i.intlcode||'.') || " +
                        "decode(i.citycode, null, '', i.citycode||'.') " +
                        "|| t.stdfmt phonenumber " +
                "from    master.telnumsetitems tsi, master.telnums t, " +
                        "master.idds i " +
                "where   tsi.telnumset = ? " +
                "and     tsi.telnum = t.telnum " +
                "and     t.idd = i.idd ";

            // printorder > 0 is the same visibility rule that TelnumDB.findByBatch applies.
            if (visibleOnly) {
                sql = sql + "and     tsi.printorder > 0 ";
            }

            sql = sql + "order by tsi.printorder, phonenumber  ";

            preparedStatement = connection.prepareStatement(sql);
            setInteger(preparedStatement, 1, telnumsetKey);

            resultSet = preparedStatement.executeQuery();

            return new GenericData(resultSet);
        } finally {
            close(resultSet, preparedStatement);
        }
    }

    /**
     * Only telnumset and descr are mapped, although SELECT * also returns locname, type and
     * enabled.
     */
    private static TelnumSetBean initBean(ResultSet resultSet)
        throws SQLException {

        TelnumSetBean bean = new TelnumSetBean();
        bean.setPrimaryKey(getInteger(resultSet, "telnumset"));
        bean.setDescr(resultSet.getString("descr"));
        return bean;
    }
}
