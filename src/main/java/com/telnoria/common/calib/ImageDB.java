/*
 * Static JDBC access to calib.images: lookup by key or by name, listing and paged searching,
 * insert with a sequence-generated key, update, and checking the image references inside an XML
 * instruction fragment. The bean-returning lookups share initBean to map the image, name, descr
 * and key columns. Each method closes its statement and result set in finally, on a connection
 * owned by the caller.
 */
package com.telnoria.common.calib;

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
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public final class ImageDB extends BaseDB
{
	private static Logger logger = Logger.getLogger( BatchDB.class );


    public static ImageBean findByPrimaryKey( Connection connection, Integer image ) throws SQLException
    {
        ImageBean result = null;
        ResultSet rs = null;
        PreparedStatement ps = null;
        // A null key returns null without running a query.
        if( image == null )
        {
            return null;
        }
        try
        {
            ps = connection.prepareStatement(
            		"SELECT  i.image, i.name, i.descr, i.key                                 FROM    calib.images i                                                                     WHERE   i.image = ? ");
            setInteger( ps, 1, image );

            // The loop acts as an if: when there is no row it returns the still-null result at
            // once, and finally still closes both resources.
            for (rs = ps.executeQuery(); !rs.next();)
            {
                return result;
            }
            result = initBean(rs);
        }
        finally
        {
            close( rs, ps );
        }
        return result;
    }

    /**
     * The name is matched by plain equality, so case matters; if several rows share the name,
     * whichever row the database returns first wins.
     */
    public static ImageBean findByName(Connection conn, String name) throws SQLException
    {
    	ImageBean ret=null;
        ResultSet rs = null;
        PreparedStatement pstmt = null;
        try
        {
            pstmt = conn.prepareStatement(
            		"SELECT  i.image, i.name, i.descr, i.key                                 FROM    calib.images i                                                                     WHERE   i.name = ? ");

            pstmt.setString(1, name);

            rs = pstmt.executeQuery();
            if( rs.next() )
            {
            	ret = initBean(rs);
            }
        }
        finally
        {
            close( rs, pstmt );
        }
        return ret;


    }


    public static Data findAll(Connection connection) throws SQLException
    {
        ResultSet rs = null;
        PreparedStatement pstmt = null;
        try
        {
            pstmt = connection.prepareStatement(
            		  "select * "
            		+ "from calib.images "
            		+ "order by descr");

            rs = pstmt.executeQuery();
            // GenericData is built before finally closes rs, so the returned Data cannot rely on
            // reading rs afterwards.
            return new GenericData(rs);
        }
        finally
        {
            close( rs, pstmt );
        }
    }

    /**
     * Search for images matching the parameters provided.
     */
    public static Data search(
            Connection connection,
            PagingContext paging,
            SortingContext sorting,
            Integer image,
            String name,
            String descr) throws SQLException
    {
        SQLQuery query = new SQLQuery( sorting, paging );

        // Each filter is added together with its value; image matches exactly, while name and
        // descr match as case-insensitive substrings, so the name logo matches Main_LOGO_2.
        query.sel.add("image, name, descr, key");
        query.frm.add("calib.images");

        query.whr.add("image = ?", image);
        query.whr.add("instr(lower(name), lower(?)) > 0", name);
        query.whr.add("instr(lower(descr), lower(?)) > 0", descr);

        return query.executeQuery( connection );
    }

    /**
     * Validate an xml instruction fragment containing image references.
     * Returns the names of unknown images, and null for each reference
     * without a name.
     * @param instructions the xml fragment
     * @throws SQLException 
     */
    public static List<String>validateImages(Connection conn, String instructions) throws SQLException
    {
    	List<String>errors = new ArrayList<String>(); 
        ResultSet rs = null;
        PreparedStatement pstmt = null;
        try
        {
            // The fragment is wrapped in an X root so several top-level elements parse as one
            // document; xmltable yields one row per fmt.img element at any depth with its src
            // attribute, and the outer join leaves image null when no image has that name.
            pstmt = conn.prepareStatement( "                                                                        select x.imagename, i.image                                                                from   xmltable('/X//fmt.img'                                                                       passing xmltype('<X>'||?||'</X>')                                                          columns                                                                                      imagename varchar2(100) path '@src'                                                    ) x, calib.images i                                                                 where  x.imagename = i.name (+)                                                            " );
            pstmt.setString( 1, instructions );
            for (rs = pstmt.executeQuery(); rs.next();)
            {
                String s = rs.getString( "imagename" );
                Integer i = getInteger( rs, "image" );
                // Yields one entry per bad reference: null for a missing src, the name for an
                // unknown image, and nothing for a known one. Two unnamed references and one known
                // one give [null, null]; a fragment whose images are all known gives an empty
                // list.
                if( s == null )
                {
                	errors.add( null );
                }
                else
                {
                    if( i == null )
                    {
                    	errors.add( s );
                    }
                }
            }

        }
        finally
        {
            close( rs, pstmt );
        }
        return errors;


    }
    
    public static int insert(Connection connection, ImageBean bean) throws SQLException
    {
        CallableStatement cstmt = null;
        try
        {
            cstmt = connection.prepareCall(
            		"BEGIN insert into calib.images (image, name, descr, key)                                      values (calib.seq_image.nextval, ?, ?, ?)                                                     RETURNING image INTO ? ; END;"
                );

            // The key comes from calib.seq_image inside the PL/SQL block and returns through out
            // parameter 4 via RETURNING; it is then stored on the bean and also returned.
            cstmt.setString(1, bean.getName());
            cstmt.setString(2, bean.getDescr());
            cstmt.setString(3, bean.getKey());

            cstmt.registerOutParameter(4, Types.INTEGER);


            cstmt.executeUpdate();
            bean.setPrimaryKey(cstmt.getInt( 4 ));
            return bean.getPrimaryKeyInteger();
        }
        finally
        {
            close( cstmt );
        }
    }
    
    public static int update(Connection connection, ImageBean image) throws SQLException
    {
        PreparedStatement ps = null;
        try
        {
            ps = connection.prepareStatement( 
            		"update calib.images set name = ?, descr = ?, key = ? where image = ?" );
            ps.setString( 1, image.getName() );
            ps.setString( 2, image.getDescr() );
            ps.setString( 3, image.getKey() );
            setInteger( ps, 4, image.getPrimaryKeyInteger() );
            // Returns the number of rows changed, which is 0 when no image has the bean's key.
            return ps.executeUpdate();
        }
        finally
        {
            close( ps );
        }
    }


    // private methods

    private static ImageBean initBean( ResultSet rs ) throws SQLException
    {
    	// The caller must already have moved rs onto a row, and the column names must match the
    	// select lists above.
    	ImageBean bean = new ImageBean();
        bean.setPrimaryKey( getInteger( rs, "image" ) );
        bean.setName( rs.getString( "name" ) );
        bean.setDescr( rs.getString( "descr" ) );
        bean.setKey( rs.getString( "key" ) );

        return bean;
    }

}
