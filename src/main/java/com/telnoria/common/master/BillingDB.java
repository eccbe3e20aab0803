/*
 * Provides static database operations on master.billings and master.distributors through a
 * caller-supplied Connection. They cover lookups by key, name or person, Oracle CONNECT BY
 * hierarchy walks, paged and filtered searches, and inserts, updates and deletes. Each method
 * prepares its statement, binds parameters and closes the statement and any result set it opened
 * in a finally block. Rows become beans through initBean, which reads billing, billto, status and
 * parent by name. Only findByPrimaryKey also supplies the ancestors path that initBean parses when
 * asked. Inserts run a PL/SQL block that takes the key from master.seq_billing and returns it
 * through an out parameter.
 */
package com.telnoria.common.master;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.database.Data;
import com.telnoria.common.database.SQLQuery;
import com.telnoria.common.web.PagingContext;
import com.telnoria.common.web.ResultHelper;
import com.telnoria.common.web.SortingContext;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Vector;

import javax.servlet.jsp.jstl.sql.Result;
import javax.servlet.jsp.jstl.sql.ResultSupport;

/**
 * Class for bound methods that interact with the database to return/change
 * db row data.
 */
public final class BillingDB
    extends BaseDB
{
    /**
     * Returns null for a null key or when no row is reachable. Because the WHERE filter applies
     * after the walk down from rows with a null parent, the path column always starts at the root.
     */
    public static BillingBean findByPrimaryKey(Connection db, Integer primaryKey)
        throws SQLException
    {
        BillingBean bean = null;
        PreparedStatement sql = null;
        ResultSet rs = null;

        // validate parameters
        if ( primaryKey == null )
        {
            return null;
        }

        try
        {
            // The path trim example: for "~~1==Root~~5==Mid~~9==Self", substr starts at position 3
            // to drop the leading separator and stops before the last "~~". That yields
            // "1==Root~~5==Mid", with the row itself removed. For a root row ("~~1==Root") the
            // length works out negative, so the column is null.
            sql = db.prepareStatement
            (
                    "select b.billing, " +
                    "       b.billto, " +
                    "       b.status, " +
                    "       b.parent, " +
                    "       substr(sys_connect_by_path(b.billing||'=='||b.billto, '~~'), 3, instr(sys_connect_by_path(b.billing||'=='||b.billto, '~~'), '~~', -1)-3) ancestors " +
                    "from   master.billings b " +
                    "where  b.billing = ? " +
                    "start with parent is null " +
                    "connect by prior billing = parent"
            );
            setInteger( sql, 1, primaryKey );
            rs = sql.executeQuery();

            if ( rs.next() )
            {
                // Passing true makes initBean parse the ancestors column, which only this query
                // provides.
                bean = initBean( rs, true );
            }
        }
        finally
        {
            close( rs );
            close( sql );
        }
        return bean;
    }

    /**
     * Matches the bill-to name case-insensitively. The query has no ORDER BY, so if several rows
     * match, only the first one the database returns is used. Returns null when nothing matches.
     */
    public static BillingBean findByName(Connection db, String name)
        throws SQLException
    {
        BillingBean bean = null;
        PreparedStatement sql = null;
        ResultSet rs = null;

        try
        {
            sql = db.prepareStatement
            (
                "SELECT  b.billing, b.billto, b.status, b.parent " +
                "FROM    master.billings b " +
                "WHERE   lower(b.billto) = lower(?) " 
            );
            sql.setString( 1, name );
            rs = sql.executeQuery();

            if ( rs.next() )
            {
                bean = initBean( rs, false );
            }
        }
        finally
        {
            close( rs );
            close( sql );
        }
        return bean;
    }

    /**
     * Walks upward from the descendant, because "prior parent = billing" follows parent links
     * toward the root. The start row is part of the walk, so equal keys return true.
     */
    public static boolean isAncestor(Connection db, Integer ancestorBillingKey, Integer descendantBillingKey)
        throws SQLException
    {
        PreparedStatement sql = null;
        ResultSet rs = null;

        try
        {
            sql = db.prepareStatement
            (
                "select billing " +
                "from   (select * " +
                "        from   master.billings " +
                "        start with billing = ? " +
                "        connect by prior parent = billing " +
                "        ) " +
                "where  billing = ? "
            );
            // The binds run in reverse of the parameter order: the descendant starts the walk and
            // the ancestor is the value searched for in it.
            setInteger( sql, 1, descendantBillingKey );
            setInteger( sql, 2, ancestorBillingKey );
            rs = sql.executeQuery();

            // The boolean is computed before the finally block closes the result set.
            return rs.next();
        }
        finally
        {
            close( rs );
            close( sql );
        }
    }

    /**
     * Returns a zero-length array when nothing matches. DISTINCT collapses a billing that is
     * linked to several distributor rows. Ordering by lower-cased name and then key keeps the
     * order stable between rows with the same name.
     */
    public static BillingBean[] findActiveDistributors(Connection db)
        throws SQLException
    {
        PreparedStatement sql = null;
        ResultSet rs = null;

        try
        {
            sql = db.prepareStatement
            (
                    "SELECT distinct b.billing, b.billto, b.status, b.parent " +
                    "FROM   master.distributors d, " +
                    "       master.billings b " +
                    "WHERE  d.billing = b.billing " +
                    "AND    d.billing not in (2061,2180) " +
                    "ORDER BY lower(b.billto), b.billing"
            );
            rs = sql.executeQuery();

            ArrayList list = new ArrayList();
            while ( rs.next() )
            {
                list.add( initBean( rs, false ) );
            }
            return (BillingBean[])list.toArray( new BillingBean[list.size()] );
        }
        finally
        {
            close( rs );
            close( sql );
        }
    }

    /**
     * Uses only the first row if a person is linked to several billings.
     */
    public static BillingBean findDistributorByPerson(Connection db, Integer personKey)
        throws SQLException
    {
        BillingBean bean = null;
        PreparedStatement sql = null;
        ResultSet rs = null;

        try
        {
            sql = db.prepareStatement
            (
                "SELECT  b.billing, b.billto, b.status, b.parent " +
                "FROM    master.distributors d, " +
                "        master.billings b " +
                "WHERE   d.billing = b.billing " +
                "AND     d.person = ? "
            );
            setInteger( sql, 1,  personKey);
            rs = sql.executeQuery();
            if ( rs.next() )
            {
                bean = initBean( rs, false );
            }
        }
        finally
        {
            close( rs );
            close( sql );
        }
        return bean;
    }

    /**
     * SELECT * is enough for initBean because it reads only the four columns it needs by name. The
     * ancestors column is not selected, so initBean is given false.
     */
    public static BillingBean[] findAll(Connection db)
        throws SQLException
    {
        PreparedStatement sql = null;
        ResultSet rs = null;

        try
        {
            sql = db.prepareStatement
            (
                "SELECT * " +
                "FROM   master.billings b " +
                "ORDER BY b.billing"
            );
            rs = sql.executeQuery();

            ArrayList list = new ArrayList();

            while (rs.next())
            {
                list.add( initBean( rs, false ) );
            }

            return (BillingBean[])list.toArray( new BillingBean[list.size()] );
        }
        finally
        {
            close( rs );
            close( sql );
        }
    }

    /**
     * Builds the query with SQLQuery. The Oracle (+) outer join keeps rows without a parent, which
     * get a null parent_billto.
     */
    public static Data search(Connection db,
                              PagingContext pagingCtx,
                              SortingContext srtgCtx,
                              Integer billingKey,
                              String billto,
                              String status,
                              Integer parent,
                              Boolean hasChildren )
        throws SQLException
    {
        SQLQuery sqlQuery = new SQLQuery( srtgCtx, pagingCtx );
        sqlQuery.sel.add( "b.*, b.billto name, b.status stat, b2.billto parent_billto" );
        sqlQuery.frm.add( "master.billings b, master.billings b2" );
        sqlQuery.whr.add( "b.parent = b2.billing(+)" );

        if ( billingKey != null )
        {
            // LIKE with a leading % matches keys that end in the given digits. For example, 12
            // matches 12, 112 and 212, not only 12. The parent filter below works the same way.
            sqlQuery.whr.add( "b.billing like ?", "%" + billingKey );
        }

        // These two conditions are added even when billto or status is null; how a null value is
        // handled is left to SQLQuery.
        sqlQuery.whr.add( "instr(lower(b.billto), lower(?)) > 0", billto );
        sqlQuery.whr.add( "instr(lower(b.status), lower(?)) > 0", status );

        if ( parent != null )
        {
            sqlQuery.whr.add( "b.parent like ?", "%" + parent );
        }

        // Only TRUE restricts the result to rows that have children. FALSE and null add no filter
        // at all.
        if ( hasChildren != null && hasChildren.booleanValue() )
        {
            sqlQuery.whr
                .add( "exists (select 1 from master.billings where parent = b.billing)" );
        }

        return sqlQuery.executeQuery( db );
    }

    /**
     * Returns the number of rows deleted, which is 0 when the key does not exist.
     */
    public static int delete(Connection db, Integer primaryKey)
        throws SQLException
    {
        PreparedStatement sql = null;
        int rowsDeleted = 0;

        try
        {
            sql = db.prepareStatement
            (
                "delete from master.billings " +
                        "WHERE billing = ?"
            );

            setInteger( sql, 1, primaryKey );
            rowsDeleted = sql.executeUpdate();
        }
        finally
        {
            close( sql );
        }
        return rowsDeleted;
    }

    /**
     * Returns the sequence-generated key but does not store it in the bean, unlike createCustomer.
     * The parent bean must be non-null because its key is bound as the parent.
     */
    public static int insert(Connection db, BillingBean bean)
        throws SQLException
    {
        CallableStatement sql = null;
        int billingKey = -1;

        try
        {
            sql = db.prepareCall
                (
                    "BEGIN INSERT INTO master.billings " +
                    "(billing, billto, status, parent) " +
                    "  VALUES (master.seq_billing.nextval, ?, ?, ?) " +
                    "RETURNING billing INTO ? ; " + 
                    "END;"
                );
            sql.setString(   1,  bean.getBillto() );
            sql.setString(   2,  bean.getStatus() );
            setInteger( sql, 3,  bean.getParentBean().getPrimaryKeyInteger() );
            sql.registerOutParameter( 4, Types.INTEGER );
            sql.execute();

            billingKey = sql.getInt( 4 );
        }
        finally
        {
            close( sql );
        }
        return billingKey;
    }

    /**
     * Returns the number of rows updated, 0 when the key does not exist. Every key other than 1
     * needs a non-null parent bean.
     */
    public static int update(Connection db, BillingBean bean)
        throws SQLException
    {
        PreparedStatement sql = null;
        int rowsUpdated = 0;

        try
        {
            sql = db.prepareStatement
            (
                "update master.billings " +
                "set    billto = ?, " +
                "       status = ?, " +
                "       parent = ? " +
                "WHERE  billing = ?"
            );
            sql.setString(   1,  bean.getBillto() );
            sql.setString(   2,  bean.getStatus() );
            
            if( bean.getPrimaryKeyInteger().intValue() == 1 )
            {
                // billing 1 has no parent, leave it null
                sql.setNull(     3,  Types.INTEGER );
            }
            else
            {
                setInteger( sql, 3,  bean.getParentBean().getPrimaryKeyInteger() );
            }
                
            setInteger( sql, 4,  bean.getPrimaryKeyInteger() );

            rowsUpdated = sql.executeUpdate();
        }
        finally
        {
            close( sql );
        }
        return rowsUpdated;
    }

    /**
     * Calls a stored procedure whose first parameter returns a cursor. The paging bounds come from
     * pagingCtx. The ResultHelper is built before finally closes the statement.
     */
    public static ResultHelper getActivityLog(Connection db,
                                              PagingContext pagingCtx,
                                              Integer billingKey)
        throws SQLException
    {
        CallableStatement sql = null;
        try
        {
            sql = db.prepareCall( "{call omi.search_billing_logs (?, ?, ?, ?)}" );
            // -10 is the Oracle cursor type
            sql.registerOutParameter( 1, -10 );
            setInteger( sql, 2, pagingCtx.getFirst() );
            setInteger( sql, 3, pagingCtx.getMax() );
            setInteger( sql, 4, billingKey );

            sql.execute();
            return new ResultHelper( sql, pagingCtx, null );
        }
        finally
        {
            close( sql );
        }
    }

    /**
     * Throws unless exactly one row was inserted.
     */
    public static void createDistributor(Connection db, Integer personKey, Integer billingKey)
        throws SQLException
    {
        PreparedStatement sql = null;

        try
        {
            sql = db.prepareStatement
            (
                "INSERT INTO master.distributors(person, billing) " +
                "VALUES (?, ?) "
            );
            setInteger( sql, 1, personKey );
            setInteger( sql, 2, billingKey );
            if ( sql.executeUpdate() != 1 )
            {
                throw new SQLException( "Could not insert into distributors table" );
            }
        }
        finally
        {
            close( sql );
        }
        return;
    }

    /**
     * Throws if the person matched no row or several rows. With several, the rows are already
     * changed when the exception is thrown, so the caller's transaction decides whether they stay.
     */
    public static void updateDistributor(Connection db, Integer personKey, Integer billingKey)
        throws SQLException
    {
        PreparedStatement sql = null;

        try
        {
            sql = db.prepareStatement
            (
                "update master.distributors " +
                "set    billing = ? " + 
                "where  person = ? "
            );
            setInteger( sql, 1, billingKey );
            setInteger( sql, 2, personKey );
            if ( sql.executeUpdate() != 1 )
            {
                throw new SQLException( "Could not update distributors table" );
            }
        }
        finally
        {
            close( sql );
        }
        return;
    }

    /**
     * Returns how many distributor rows the person had, possibly 0.
     */
    public static int deleteDistributor( Connection db, Integer personKey )
        throws SQLException
    {
        PreparedStatement sql = null;
        try
        {
            sql = db.prepareStatement
            (
                "delete from master.distributors " +
                "where person = ? "
            );
            setInteger( sql, 1, personKey );
            return sql.executeUpdate();
        }
        finally
        {
            close( sql );
        }
    }

    /**
     * The variable named where holds the whole SELECT. The optional billing filter appends its
     * placeholder and adds its value to args at the same time, so the two stay in matching order.
     */
    public static ResultHelper searchDistributors(Connection db,
                                                  PagingContext pagingCtx,
                                                  SortingContext srtgCtx,
                                                  Integer billingKey )
        throws SQLException
    {
        PreparedStatement sql = null;
        ResultSet rs = null;

        try
        {
            Vector args = new Vector();
            String where = "select distinct b.billing, b.billto from master.distributors d, master.billings b where d.billing = b.billing ";
            
            // check billing key
            if ( !empty( billingKey ) )
            {
                where += "and d.billing = ? ";
                args.add( billingKey );
            }
            
            // The sorting clause is appended to the query before buildPagingStatement wraps it.
            // The args are bound only after the statement is prepared.
            sql = db.prepareStatement( buildPagingStatement( pagingCtx, where + buildSortingClause(srtgCtx) ) );
            populateStatement( sql, args );
            rs = sql.executeQuery();
            return new ResultHelper( rs, pagingCtx, srtgCtx );

        }
        finally
        {
            close( rs );
            close( sql );
        }
    }

    /**
     * Returns the start row and all of its descendants, ordered by lower-cased name and then key.
     * ResultSupport.toResult copies the rows into memory, so the Result stays readable after
     * finally closes rs. A null billingKey throws NullPointerException at intValue().
     */
    public static Result findCustomerAccounts( Connection db, Integer billingKey)
        throws SQLException
    {
        PreparedStatement sql = null;
        ResultSet rs = null;

        try
        {
            sql = db.prepareStatement
            (
                "select b.billing, b.billto " +
                "from   master.billings b " +
                "connect by prior billing = parent " +
                "start with b.billing = ? " +
                "order by lower(b.billto), b.billing" 
            );

            sql.setInt( 1, billingKey.intValue() );

            rs = sql.executeQuery();
            return ResultSupport.toResult( rs );
        }
        finally
        {
            close( rs );
            close( sql );
        }
    }
    
    /**
     * Unlike findByName, this match is exact and case-sensitive. Only the first row is used. The
     * different column order does not matter because initBean reads columns by name.
     */
    public static BillingBean findCustomerByName( Connection db, String name )
    	throws SQLException
    {
        BillingBean bean = null;
        PreparedStatement sql = null;
        ResultSet rs = null;

        try
        {
            sql = db.prepareStatement
            (
                "select b.billing, b.billto, b.parent, b.status " +
                "from   master.billings b " +
                "where  b.billto = ? "
            );
            sql.setString( 1, name );
            rs = sql.executeQuery();

            if ( rs.next() )
            {
                bean = initBean( rs, false );
            }
        }
        finally
        {
            close( rs );
            close( sql );
        }
        return bean;
    }
    
    /**
     * The status is always 'contact', and the parent comes from the argument, not from the bean's
     * parent bean. The new key is written into the bean and also returned.
     */
    public static int createCustomer( Connection db, BillingBean billingBean, Integer parentBillingKey )
    	throws SQLException
    {
        CallableStatement sql = null;
        int billingKey = -1;

        try
        {
            sql = db.prepareCall
                (
                    "BEGIN insert into master.billings " +
                    "(billing, billto, status, parent) " +
                    "values (master.seq_billing.nextval,?,'contact',?) " +
                    "RETURNING billing INTO ? ; " + 
                    "END;"
                );
            sql.setString(   1, billingBean.getBillto() );
            setInteger( sql, 2, parentBillingKey );
            sql.registerOutParameter( 3, Types.INTEGER );
            sql.execute();

            billingBean.setPrimaryKey( sql.getInt( 3 ) );
            billingKey = billingBean.getPrimaryKeyInteger();
        }
        finally
        {
            close( sql );
        }
        return billingKey;
    }

    /**
     * The parent bean is created even when the parent column is null. In that case its key is
     * whatever getInteger returns for a null column.
     */
    public static BillingBean initBean(ResultSet rs, boolean init_ancestors)
        throws SQLException
    {
        BillingBean bean = new BillingBean();
        bean.setPrimaryKey( getInteger( rs, "billing" ) );
        bean.setBillto( rs.getString( "billto" ) );
        bean.setStatus( rs.getString( "status" ) );
        bean.setParentBean( new BillingBean() );
        bean.getParentBean().setPrimaryKey( getInteger( rs, "parent" ) );

        if ( init_ancestors )
        {
            // The path format is "key==name" entries joined by "~~". Parsing relies on neither
            // separator appearing in a key or a name.
            String tmp = rs.getString( "ancestors" );
            if ( tmp != null )
            {
                String tmp2[] = null, tmp3[] = null;
                ArrayList ancestors = new ArrayList();

                tmp2 = tmp.split( "~~" );
                for ( int i = 0; i < tmp2.length; i++ )
                {
                    tmp3 = tmp2[i].split( "==" );
                    // A non-numeric key part throws NumberFormatException.
                    Integer k = new Integer( tmp3[0].trim() );
                    
                    // Example: with parent key 3 and path "1==A~~2==B~~3==C", entry 3 names the
                    // parent. Entry 1 is added first, and then entry 2 is inserted before it,
                    // which gives ancestors [2 B, 1 A]: nearest first, root last.
                    if ( k.equals( bean.getParentBean().getPrimaryKey() ) )
                    {
                        bean.getParentBean().setBillto( tmp3[1].trim() );
                    }
                    else
                    {
                        BillingBean obj = new BillingBean();
                        obj.setPrimaryKey( k );
                        obj.setBillto( tmp3[1].trim() );
                        ancestors.add( 0, obj );
                    }
                }
                bean.setAncestors( (BillingBean[])ancestors.toArray
                    (
                        new BillingBean[ ancestors.size() ] 
                    ) 
                );
            }
        }
        return bean;
    }
}
