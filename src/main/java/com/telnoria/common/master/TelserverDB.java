/*
 * Manages master.telservers rows as TelserverBean objects. search pages through the
 * omi.search_telservers cursor. getTelserver outer-joins the row to master.commproperties and
 * builds the bean and its CommProperty in initBean. insert takes the key from a sequence and
 * returns it, while update and delete return affected-row counts. insert, update and initBean each
 * list the same columns, so adding a column means changing all three.
 */
package com.telnoria.common.master;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.database.Data;
import com.telnoria.common.database.GenericData;
import com.telnoria.common.database.SQLQuery;
import com.telnoria.common.web.PagingContext;
import com.telnoria.common.web.SortingContext;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public final class TelserverDB extends BaseDB {

    /**
     * Returns a paged list of telservers
     */
    public static Data search(Connection connection, PagingContext paging,
                              SortingContext sorting, Integer telserver,
                              String hostname, String ip)
        throws SQLException {

        CallableStatement statement = null;
        try {
            // The eight placeholders are the result cursor, sort column, sort order, paging first
            // and max, then the telserver, hostname and ip filters.
            String sql = "{call omi.search_telservers (?, ?, ?, ?, ?, ?, ?, ?)}";
            statement = connection.prepareCall(sql);

            // result cursor (Oracle cursor type -10); sort column and order are in/out
            statement.registerOutParameter(1, -10);
            statement.registerOutParameter(2, Types.VARCHAR);
            statement.setString(2, sorting.getSortColumn());
            statement.registerOutParameter(3, Types.VARCHAR);
            statement.setString(3, sorting.getOrder());
            setInteger(statement, 4, paging.getFirst());
            setInteger(statement, 5, paging.getMax());
            setInteger(statement, 6, telserver);
            statement.setString(7, hostname);
            statement.setString(8, ip);
            statement.execute();

            // The cursor registered at position 1 is read back with getObject once execute has
            // run. GenericData wraps it before the finally block closes the statement.
            ResultSet result = (ResultSet)statement.getObject(1);
            return new GenericData(result, paging, sorting);
        } finally {
            close(statement);
        }
    }

    /**
     * Returns a populated bean for the given primary key.
     *
     * @return A populated TelserverBean.
     */
    public static TelserverBean getTelserver(Connection connection,
                                             Integer telServerKey)
        throws SQLException {

        TelserverBean bean = null;
        ResultSet resultSet = null;

        // A null key returns null before any query is built.
        if(telServerKey == null) {
            return null;
        }

        PreparedStatement preparedStatement = null;

        SQLQuery query = new SQLQuery();

        StringBuilder selectString = new StringBuilder();
        // c.descr arrives as the column descr, which initBean reads into the CommProperty.
        selectString.append("t.*, ");
        selectString.append("c.descr, ");
        selectString.append("c.satserverhostname, ");
        selectString.append("c.satserveripaddr1, ");
        selectString.append("c.satserveripaddr2, ");
        selectString.append("c.satserveripaddr3, ");
        selectString.append("c.satserverport, ");
        selectString.append("c.polltime");

        query.sel.add(selectString.toString());
        query.frm.add("master.telservers t, master.commproperties c");
        // The (+) join below keeps a telserver whose commproperty is null or unmatched, and every
        // c column is then null.
        query.whr.add("t.telserver = ?", telServerKey);

        // outer join
        query.whr.add("t.commproperty = c.commproperty(+)");

        try {
            preparedStatement = query.getPreparedStatement(connection);
            resultSet = preparedStatement.executeQuery();
            // Only the first row is used; when no row matches, null is returned.
            if(resultSet.next()) {
                bean = initBean(resultSet);
            }
            return bean;
        } finally {
            close(resultSet);
            close(preparedStatement);
        }
    }

    /**
     * Deletes the telserver with the given key.
     *
     * @return The result of executeUpdate: the number of rows affected.
     */
    public static int delete(Connection connection, Integer key)
        throws SQLException {

        PreparedStatement preparedStatement = null;
        try {
            // Returns 0 when no telserver has the key.
            String sql = "delete from master.telservers WHERE telserver = ?";
            preparedStatement = connection.prepareStatement(sql);
            setInteger(preparedStatement, 1, key);
            return preparedStatement.executeUpdate();
        } finally {
            close(preparedStatement);
        }
    }

    /**
     * Inserts the given bean in to the database.
     *
     * @return The key assigned to the bean.
     */
    public static int insert(Connection connection, TelserverBean bean)
        throws SQLException {

        CallableStatement callableStatement = null;
        try {

            StringBuilder insertString = new StringBuilder();

            // Runs as a PL/SQL block so that RETURNING INTO can hand the generated key back
            // through an OUT parameter.
            insertString.append("BEGIN insert into master.telservers(");
            insertString.append("telserver, hostname, nprefix, iprefix, ");
            insertString.append("execname, args, prednis, ip, gmtoffset, hasdst, ");
            insertString.append("exptime, rxgain, txgain, active, expexecname, ");
            insertString.append("outbound, idd, ofsurl, commproperty");
            insertString.append(") ");
            // telserver comes from seq_telserver.nextval, so the 18 bind placeholders begin at
            // hostname, and the RETURNING target is the 19th.
            insertString.append("values(master.seq_telserver.nextval,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
            insertString.append("RETURNING telserver INTO ? ; END;");

            callableStatement = connection.prepareCall(insertString.toString());

            // Positions 1 to 18 follow the column list: hostname at 1, gmtoffset at 8, exptime at
            // 10, idd at 16 and commproperty at 18.
            callableStatement.setString(1, bean.getHostname());
            callableStatement.setString(2, bean.getNprefix());
            callableStatement.setString(3, bean.getIprefix());
            callableStatement.setString(4, bean.getExecname());
            callableStatement.setString(5, bean.getArgs());
            callableStatement.setString(6, bean.getPreDnis());
            callableStatement.setString(7, bean.getIp());
            setFloat(callableStatement, 8, bean.getGmtOffset());
            callableStatement.setString(9, bean.getHasDst());
            setInteger(callableStatement, 10, bean.getExpTime());
            setFloat(callableStatement, 11, bean.getRxGain());
            setFloat(callableStatement, 12, bean.getTxGain());
            callableStatement.setString(13, bean.getActive());
            callableStatement.setString(14, bean.getExpExecName());
            callableStatement.setString(15, bean.getOutbound());
            setInteger(callableStatement, 16, bean.getIdd());
            callableStatement.setString(17, bean.getOfsUrl());
            // Without a CommProperty the commproperty column is bound as a null key.
            Integer commKey = null;
            if(bean.getCommProperty() != null) {
                commKey = bean.getCommProperty().getPrimaryKeyInteger();
            }
            setInteger(callableStatement, 18, commKey);
            // Position 19 receives the new telserver key.
            callableStatement.registerOutParameter(19, Types.INTEGER);

            callableStatement.execute();
            return callableStatement.getInt(19);
        } finally {
            close(callableStatement);
        }
    }

    /**
     * Updates the given bean in to the database.
     *
     * @return The result of executeUpdate: the number of rows affected.
     */
    public static int update(Connection connection, TelserverBean bean)
        throws SQLException {

        PreparedStatement preparedStatement = null;
        try {

            StringBuilder updateString = new StringBuilder();

            // Overwrites all 18 columns, so fields left unset on the bean replace stored values.
            // Load the bean with getTelserver before changing it.
            updateString.append("update master.telservers set hostname = ?, nprefix = ?, iprefix = ?, ");
            updateString.append("execname = ?, args = ?, prednis = ?, ip = ?, gmtoffset = ?, ");
            updateString.append("hasdst = ?, exptime = ?, rxgain = ?, txgain = ?, ");
            updateString.append("active = ?, expexecname = ?, outbound = ?, ");
            updateString.append("idd = ?, ofsurl = ?, commproperty = ? ");
            updateString.append("WHERE telserver = ?");

            preparedStatement = connection.prepareStatement(updateString.toString());

            preparedStatement.setString(1, bean.getHostname());
            preparedStatement.setString(2, bean.getNprefix());
            preparedStatement.setString(3, bean.getIprefix());
            preparedStatement.setString(4, bean.getExecname());
            preparedStatement.setString(5, bean.getArgs());
            preparedStatement.setString(6, bean.getPreDnis());
            preparedStatement.setString(7, bean.getIp());
            setFloat(preparedStatement, 8, bean.getGmtOffset());
            preparedStatement.setString(9, bean.getHasDst());
            setInteger(preparedStatement, 10, bean.getExpTime());
            setFloat(preparedStatement, 11, bean.getRxGain());
            setFloat(preparedStatement, 12, bean.getTxGain());
            preparedStatement.setString(13, bean.getActive());
            preparedStatement.setString(14, bean.getExpExecName());
            preparedStatement.setString(15, bean.getOutbound());
            setInteger(preparedStatement, 16, bean.getIdd());
            preparedStatement.setString(17, bean.getOfsUrl());
            Integer commKey = null;
            if(bean.getCommProperty() != null) {
                commKey = bean.getCommProperty().getPrimaryKeyInteger();
            }
            setInteger(preparedStatement, 18, commKey);
            // The bean's own key is last, at position 19; when no row has it, 0 rows are updated.
            setInteger(preparedStatement, 19, bean.getPrimaryKeyInteger());

            return preparedStatement.executeUpdate();
        } finally {
            close(preparedStatement);
        }
    }

    private static TelserverBean initBean(ResultSet resultSet)
        throws SQLException {

        TelserverBean bean = new TelserverBean();

        bean.setPrimaryKey(getInteger(resultSet, "telserver"));

        bean.setHostname(resultSet.getString("hostname"));
        bean.setNprefix(resultSet.getString("nprefix"));
        bean.setIprefix(resultSet.getString("iprefix"));
        bean.setExecname(resultSet.getString("execname"));
        bean.setArgs(resultSet.getString("args"));
        bean.setPreDnis(resultSet.getString("prednis"));
        bean.setIp(resultSet.getString("ip"));
        bean.setGmtOffset(getDouble(resultSet, "gmtoffset"));
        bean.setHasDst(resultSet.getString("hasdst"));
        bean.setExpTime(getInteger(resultSet, "exptime"));
        bean.setRxGain(getDouble(resultSet, "rxgain"));
        bean.setTxGain(getDouble(resultSet, "txgain"));
        bean.setActive(resultSet.getString("active"));
        bean.setExpExecName(resultSet.getString("expexecname"));
        bean.setOutbound(resultSet.getString("outbound"));
        bean.setIdd(getInteger(resultSet, "idd"));
        bean.setOfsUrl(resultSet.getString("ofsurl"));

        // A CommProperty is created even when the outer join found no row; its key and settings
        // then come from null columns, so getCommProperty is not null for beans from getTelserver.
        CommProperty commProperty = new CommProperty();
        commProperty.setPrimaryKey(getInteger(resultSet, "commproperty"));
        // descr is the commproperties description selected as c.descr.
        commProperty.setDescr(resultSet.getString("descr"));
        commProperty.setSatserverhostname(resultSet.getString("satserverhostname"));
        commProperty.setSatserveripaddr1(resultSet.getString("satserveripaddr1"));
        commProperty.setSatserveripaddr2(resultSet.getString("satserveripaddr2"));
        commProperty.setSatserveripaddr3(resultSet.getString("satserveripaddr3"));
        commProperty.setSatserverport(resultSet.getString("satserverport"));
        commProperty.setPolltime(resultSet.getString("polltime"));
        bean.setCommProperty(commProperty);

        return bean;
    }

}
