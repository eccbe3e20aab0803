/*
 * Reads and writes master.callattributes rows, which are name/value pairs tied to a call key. The
 * Column enum pairs each table column with its value type through the Field interface. The two
 * lookups build an SQLQuery, map the first row with initBean and close the query in finally.
 * insert gets the key from master.seq_callattribute through a PL/SQL RETURNING clause and writes
 * it back into the bean. update changes only the name and value, matched by key.
 */
package com.telnoria.common.master;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.database.SQLQuery;
import com.telnoria.common.web.Field;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 *
 * Class used for Call Attribute management.
 *
 */
public final class CallAttributes
    extends BaseDB
{

    // #region SQL column enumeration

    public static enum Column
        implements Field
    {
        callattribute(Type.INTEGER),
        call(Type.INTEGER),
        name(Type.STRING),
        value(Type.STRING);

        private Column(Type type)
        {
            m_type = type;
        }

        @Override
        public Type type()
        {
            return m_type;
        }

        private Type    m_type;
    }

    // #endregion

    // #region Public methods

    public static CallAttribute findByPrimaryKey(Connection db, Integer primaryKey)
        throws SQLException
    {
        SQLQuery query = new SQLQuery();

        query.sel.add( "*" );
        query.frm.add( "master.callattributes" );
        query.whr.add( "callattribute = ?", primaryKey );
        try
        {
            ResultSet rs = query.executeStatement( db );
            return rs.next() ? initBean( rs ) : null;
        }
        finally
        {
            query.close();
        }
    }

    /**
     * Matches a call key and an exact name. Only the first matching row is used, and null is
     * returned when there is none.
     */
    public static CallAttribute findByCallAndName(Connection db, Long callKey, String name)
        throws SQLException
    {
        SQLQuery query = new SQLQuery();

        // ----- build sql query
        query.sel.add( "*" );
        query.frm.add( "master.callattributes" );
        query.whr.add( "call = ?", callKey );
        query.whr.add( "name = ?", name );
        try
        {
            // initBean reads the row before finally closes the query, because the result set is
            // only usable until then.
            ResultSet rs = query.executeStatement( db );
            return rs.next() ? initBean( rs ) : null;
        }
        finally
        {
            query.close();
        }
    }

    /**
     * The call key is bound as a long, matching the Long read back in initBean. The generated key
     * is stored in the bean and returned.
     */
    public static int insert(Connection db, CallAttribute callAttribute)
        throws SQLException
    {
        CallableStatement sql = null;
        try
        {
            sql = db.prepareCall
                (
                    "BEGIN insert into master.callattributes " +
                    "(callattribute, call, name, value)  " +
                    " values (master.seq_callattribute.nextval, ?, ?, ?) " +
                    "                                       RETURNING callattribute INTO ? ; " + 
                    "END;"
                );
            setLong(   sql, 1, callAttribute.getCall() );
            sql.setString( 2, callAttribute.getName() );
            sql.setString( 3, callAttribute.getValue() );
            sql.registerOutParameter( 4, Types.INTEGER );
            sql.execute();
            callAttribute.setPrimaryKey( sql.getInt( 4 ) );
            return callAttribute.getPrimaryKeyInteger();
        }
        finally
        {
            close(sql);
        }
    }

    /**
     * The call column is left unchanged. Returns the number of rows updated, 0 for an unknown key.
     */
    public static int update(Connection db, CallAttribute callAttribute)
        throws SQLException
    {
        PreparedStatement sql = null;

        try
        {
            sql = db.prepareStatement
            (
            "update master.callattributes " +
                    "set    name = ?, " +
                    "       value = ? " +
                    "where  callattribute = ?"
            );
            sql.setString( 1, callAttribute.getName() );
            sql.setString( 2, callAttribute.getValue() );
            setInteger( sql, 3, callAttribute.getPrimaryKeyInteger() );
            return sql.executeUpdate();
        }
        finally
        {
            close( sql );
        }
    }

    // #endregion

    // #region Private (static) methods

    private static CallAttribute initBean(ResultSet rs)
        throws SQLException
    {
        CallAttribute callAttribute = new CallAttribute();
        callAttribute.setPrimaryKey( getInteger( rs, "callattribute" ) );
        callAttribute.setCall( getLong( rs, "call" ) );
        callAttribute.setName( rs.getString( "name" ) );
        callAttribute.setValue( rs.getString( "value" ) );
        return callAttribute;
    }

    // #endregion

}
