package com.telnoria.common.master;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.database.Data;
import com.telnoria.common.database.SQLQuery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Database access for comm properties.
 *
 */
public class CommPropertyDB extends BaseDB
{

	/**
	 * Returns every record ordered by its id.
	 */
	public static Data findAll(Connection conn) /*{{{*/ throws SQLException
	{
		SQLQuery query = new SQLQuery();

		query.sel.add("*");
		query.frm.add("master.commproperties");
		query.ord.add("commproperty");

		return query.executeQuery(conn);
	}/*}}}*/
	
	/**
	 * Finds commproperty record by its unique id.
	 *
	 * @param commproperty id.
	 * @return found bean instance or null if not found.
	 */
	public static CommProperty getByPrimaryKey(
		Connection conn, Integer commProperty) throws SQLException /*{{{*/
	{
		// Returns null when no record has the given id.
		CommProperty ret = null;
		ResultSet rs = null;
		PreparedStatement stmt = null;
		try {
			SQLQuery query = new SQLQuery();
			query.sel.add("*");
			query.frm.add("master.commproperties");
			query.whr.add("commproperty = ?", commProperty);
			stmt = query.getPreparedStatement(conn);
			rs = stmt.executeQuery();

			if (rs.next()) {
				return initBean(rs);
			}

			return ret;
		}
		finally {
			// Closes the result set and statement; the connection stays open.
			close(rs, stmt);
		}
	}/*}}}*/

	/**
	 * Initializes bean instance from the ResultSet.
	 *
	 * @param rs ResultSet.
	 * @return CommProperty bean instance.
	 * @throws SQLException
	 */
	private static CommProperty initBean(ResultSet rs) /*{{{*/ throws SQLException
	{
		// Columns are read by name from SELECT *, so a renamed column fails here rather than in
		// the query.
		CommProperty commIpAddr = new CommProperty();
		commIpAddr.setPrimaryKey(getInteger(rs, "commproperty"));
		commIpAddr.setDescr(rs.getString("descr"));
		commIpAddr.setSatserverhostname(rs.getString("satserverhostname"));
		commIpAddr.setSatserveripaddr1(rs.getString("satserveripaddr1"));
		commIpAddr.setSatserveripaddr2(rs.getString("satserveripaddr2"));
		commIpAddr.setSatserveripaddr3(rs.getString("satserveripaddr3"));
		commIpAddr.setSatserverport(rs.getString("satserverport"));
		commIpAddr.setPolltime(rs.getString("polltime"));	
		return commIpAddr;
	}/*}}}*/
}
