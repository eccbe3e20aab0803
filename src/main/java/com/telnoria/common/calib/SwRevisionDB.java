/*
 * Reads software revision rows and derives from them the next revision number. Every finder
 * selects the same columns plus the computed used flag from isUsedColSQL, and maps its rows
 * through initBean. The single-row finders return null when no row matches, and findByItem returns
 * an empty array.
 */
package com.telnoria.common.calib;

import com.telnoria.common.database.BaseDB;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public final class SwRevisionDB extends BaseDB
{
	/**
	 * Yields a column named used that is 'true' when any revision at or above this row's number is
	 * marked used, and 'false' otherwise. With revisions 4 (N), 5 (Y) and 6 (N), rows 4 and 5 get
	 * true and row 6 gets false. The text begins and ends with a space because it is spliced
	 * between the select list and FROM.
	 */
	private static final String isUsedColSQL =
		" case when exists (select 1 from calib.swrevisions where swrevision >= s.swrevision and used = 'Y') "+
		  "then 'true' else 'false' end used ";
	
	public static SwRevisionBean findByPrimaryKey
		(final Connection conn, final Integer swRevision)
			throws SQLException
	{
		SwRevisionBean 		bean	=	null;
		ResultSet			rs		=	null;
		PreparedStatement	stmt	=	null;

		try
		{
			final String sql =
				"SELECT s.swrevision, s.used used_this, s.currentrev, s.production, " + isUsedColSQL +
				"FROM   calib.swrevisions s " +
				"WHERE  s.swrevision = ? ";	

			stmt	=	conn.prepareStatement(sql);
			SwRevisionDB.setInteger(stmt, 1, swRevision);

			rs		=	stmt.executeQuery();
			if (rs.next())
				bean	=	SwRevisionDB.initBean(rs);
		}
		finally
		{
			SwRevisionDB.close(rs);
			SwRevisionDB.close(stmt);
		}

		return bean;
	}
	
	
	
	public static Integer getNextRevision(final Connection conn)
		throws SQLException
	{
		Integer 			nextRev	=	null;
		ResultSet			rs		=	null;
		PreparedStatement	stmt	=	null;

		try
		{
			// Takes the highest used revision plus one: with used revisions 3 and 5 this gives 6,
			// even if an unused revision 6 already exists. With no used revision the sum is SQL
			// NULL.
			final String sql =
					"SELECT MAX(swrevision)+1 " +
					"FROM   calib.swrevisions " +
					"WHERE  used='Y'";
			  
			stmt	=	conn.prepareStatement(sql);

			rs		=	stmt.executeQuery();
			// An aggregate without GROUP BY always returns one row, so the result of next is not
			// checked.
			rs.next();
			nextRev	=	SwRevisionDB.getInteger(rs, 1);
		}
		finally
		{
			SwRevisionDB.close(rs);
			SwRevisionDB.close(stmt);
		}

		return nextRev;
	}
	
	public static SwRevisionBean findMax(final Connection conn)
		throws SQLException
	{
		SwRevisionBean bean	=	null;
		ResultSet		rs	=	null;
		PreparedStatement  stmt	=	null;

		try
		{
			// The subquery takes the highest revision whether used or not, so an empty table gives
			// no row and a null bean.
			final String sql =
				"SELECT s.swrevision, s.used used_this, s.currentrev, s.production, " + isUsedColSQL +
				"FROM   calib.swrevisions s " +
				"WHERE  s.swrevision = (select max(swrevision) from calib.swrevisions) ";
			
			stmt =   conn.prepareStatement(sql);
			
			rs	 =   stmt.executeQuery();
			if (rs.next())
			   bean   =   SwRevisionDB.initBean(rs);
		}
		finally
		{
			SwRevisionDB.close(rs);
			SwRevisionDB.close(stmt);
		}

		return bean;
	}

	public static SwRevisionBean findCurrent (final Connection conn)
		throws SQLException
	{
	   SwRevisionBean bean   =   null;
	   ResultSet	  rs	 =   null;
	   PreparedStatement stmt   =   null;

	   try
	   {
			// If several rows have currentrev Y, only the first one the database returns is
			// mapped, because there is no ORDER BY.
			final String sql =
				"SELECT s.swrevision, s.used used_this, s.currentrev, s.production, "+ isUsedColSQL +
				"FROM   calib.swrevisions s " +
				"WHERE  s.currentrev = 'Y'";
		
			stmt	=	conn.prepareStatement(sql);
		
			rs		=	stmt.executeQuery();
			if (rs.next())
			{
			   bean	=	SwRevisionDB.initBean(rs);
			}
	   }
	   finally
	   {
		   SwRevisionDB.close(rs);
		   SwRevisionDB.close(stmt);
	   }

	   return bean;
	}
	
	public static SwRevisionBean[] findByItem
		(final Connection conn, final ItemBean bean)
			throws SQLException
	{
		ResultSet				rs			=	null;
		PreparedStatement		stmt		=	null;

		try
		{
			// Matches revisions that an answer choice of the item's group and ansitem names as
			// either its swrevision or its maxrevision. distinct keeps one row per revision, and
			// the list is in ascending order.
			final String sql =
				"SELECT distinct s.swrevision, s.used used_this, s.currentrev, s.production, " + isUsedColSQL +
				"FROM calib.answerchoices a, calib.swrevisions s " +
				"WHERE  a.grp = ? "       +
				"AND a.ansitem = ? "      +
				"AND (a.swrevision = s.swrevision or a.maxrevision = s.swrevision) "  +
				"ORDER BY s.swrevision "  ;
			
			stmt  =	conn.prepareStatement(sql);
			// Both bean and the group bean it returns are dereferenced here, so neither may be
			// null.
			SwRevisionDB.setInteger(stmt, 1, bean.getGroupBean().getPrimaryKeyInteger());
			SwRevisionDB.setInteger(stmt, 2, bean.getAnsitem());
			rs	=	stmt.executeQuery();

			java.util.ArrayList<SwRevisionBean> list = new ArrayList<SwRevisionBean>();
			
			while (rs.next())
				list.add(SwRevisionDB.initBean(rs));
			return list.toArray(new SwRevisionBean[0]);
		}
		finally
		{
			SwRevisionDB.close(rs);
			SwRevisionDB.close(stmt);
		}
	}

	
	
	//------------------------------------------------------------------------
	// Private helpers
	//------------------------------------------------------------------------
	private static SwRevisionBean initBean(final ResultSet rs)
		throws SQLException
	{
	   final SwRevisionBean bean    =   new SwRevisionBean();

	   // JDBC column labels match case-insensitively, so swRevision and currentRev read swrevision
	   // and currentrev.
	   bean.setPrimaryKey  ( SwRevisionDB.getInteger(rs, "swRevision") );
	   bean.setUsedThis        ( rs.getString("used_this") );
	   bean.setCurrent         ( rs.getString("currentRev") );
	   bean.setProduction      ( rs.getString("production") );
	   // Boolean.valueOf gives true only for the text true, ignoring case. So the computed used
	   // flag becomes a boolean, while used_this keeps the raw column value.
	   bean.setUsed            ( Boolean.valueOf(rs.getString("used")) );
	   
	   return bean;
	}
}
