/*
 * Static JDBC helpers for calib.htrans: load one row with its phrase text, count a grader's rows
 * within an optional day range, and delete by key. Each method prepares its statement on the
 * caller's connection and closes the result set and statement in finally, leaving commit and
 * connection lifetime to the caller. Loading goes through initBean, which issues a second query
 * via ResponseDB on the same connection while the outer result set is still open.
 */
package com.telnoria.common.calib;

import com.telnoria.common.database.BaseDB;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Vector;

public final class HtranDB extends BaseDB
{


	public static HtranBean findByPrimaryKey( Connection conn, Integer htran ) throws SQLException
	{
	    HtranBean bean = null;
	    ResultSet rs = null;
	    PreparedStatement pstmt = null;
	
	    try
	    {
	        // cphrase is an inner join, so a row whose cphrase matches no phrase yields null;
	        // phrase uses the Oracle (+) outer join, so phraseValue is null when phrase has no
	        // match.
	        pstmt = conn.prepareStatement(
	        		  "SELECT h.htran, h.grader, h.response, h.time, h.gparam,"
	        		+ " h.phrase, h.cphrase, h.negated, h.backnoise, h.negated,"
	        		+ " h.backnoise, h.backspeech, h.poorsig, h.unusual,"
	        		+ " h.foraccent, h.regaccent, p.value phraseValue,"
	        		+ " c.value cphraseValue FROM calib.htrans h, calib.phrases p, calib.phrases c"
	        		+ " WHERE h.htran = ?"
	        		+ " AND h.cphrase = c.phrase"
	        		+ " AND h.phrase = p.phrase (+)"
	        );
	        
	        setInteger( pstmt, 1, htran );
	        rs = pstmt.executeQuery();
	        // Only the first row is used; when nothing matches, bean stays null.
	        if( rs.next() )
	        {
	            bean = initBean( rs, conn );
	        }
	    }
	    finally
	    {
	        close( rs );
	        close( pstmt );
	    }
	    return bean;
	}

	public static Integer findCountByGrader( Connection conn, Integer grader, Timestamp from, Timestamp thru ) throws SQLException
	{
	    Integer result = null;
	    ResultSet rs = null;
	    PreparedStatement pstmt = null;
	
	    try
	    {
	        Vector<Object> params = new Vector<Object>();
	        // Placeholders and params are appended in the same order, so populateStatement binds
	        // grader, then from, then thru.
	        String sql = "select count(htran) count from calib.htrans where grader = ? ";
            params.add( grader );
            if( from != null )
            {
                // trunc drops the time of day and the thru bound adds one day, so both end days
                // count in full: from at 10:30 on day D and thru at 08:00 on day D+3 count rows
                // from D 00:00 up to but not including D+4 00:00.
                sql = "select count(htran) count from calib.htrans where grader = ? " +
                		"and time >= trunc(?) ";
                params.add( from );
            }
            if( thru != null )
            {
                sql += "and time < trunc(?) + 1 ";
                params.add( thru );
            }
	        pstmt = conn.prepareStatement( sql );
            populateStatement( pstmt, params );
	        rs = pstmt.executeQuery();
	        if( rs.next() )
	        {
	            result = getInteger( rs, "count" );
	        }
	    }
	    finally
	    {
	        close( rs );
	        close( pstmt );
	    }
	    return result;
	}


	/**
	 * The update count is discarded, so deleting a missing key is silent.
	 */
	public static void delete( Connection conn, Integer htran ) throws SQLException
	{
	    PreparedStatement pstmt = null;
	    try
	    {
	        pstmt = conn.prepareStatement(
	        		"DELETE calib.htrans WHERE  htran = ? ");
	   	    setInteger( pstmt, 1, htran );
	        pstmt.executeUpdate();
	    }
	    finally
	    {
	        close( pstmt );
	    }
	    
	}


	private static HtranBean initBean( ResultSet rs, Connection conn ) throws SQLException
	{
		HtranBean bean = new HtranBean();
		
		bean.setPrimaryKey( getInteger( rs, "htran" ) );
		bean.setGrader( getInteger( rs, "grader" ) );
		bean.setResponse( getInteger( rs, "response" ) );
		bean.setTime( rs.getTimestamp( "time" ) );
		bean.setGparam( rs.getString( "gparam" ) );
		bean.setPhrase( getInteger( rs, "phrase" ) );
		bean.setCphrase( getInteger( rs, "cphrase" ) );
		bean.setNegated( rs.getString( "negated" ) );
		bean.setBacknoise( rs.getString( "backnoise" ) );
		bean.setBackspeech( rs.getString( "backspeech" ) );
		bean.setPoorsig( rs.getString( "poorsig" ) );
		bean.setUnusual( rs.getString( "unusual" ) );
		bean.setForaccent(rs.getString("foraccent"));
		bean.setRegaccent( rs.getString( "regaccent" ) );
		bean.setPhraseValue( rs.getString( "phraseValue" ) );
		bean.setCphraseValue( rs.getString( "cphraseValue" ) );
	    
		bean.setResponseBean( ResponseDB.findByPrimaryKey( conn, bean.getResponse() ) );
		
		return bean;
		
	}
}
