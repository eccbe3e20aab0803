package com.telnoria.common.master;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.database.Data;
import com.telnoria.common.database.GenericData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class CountryDB extends BaseDB
{
	/**
	 * Finds all distinct calling codes for countries from master.idds joined with master.countries.
	 *
	 * @return Data instance with columns: code, country, intlcode, sorted by country
	 * @throws java.sql.SQLException
	 */
	public static Data findCallingCodes(Connection conn) throws SQLException  /*{{{*/
	{
		ResultSet rs = null;
		PreparedStatement stmt = null;
		try {
			// distinct removes duplicate country and code pairs from master.idds. A country with
			// several intlcode values still yields one row for each value.
			stmt = conn.prepareStatement(
							"select   distinct c.code, c.country, i.intlcode                                 " +
							"from     master.countries c, master.idds i                                                         "+
							"where    c.code = i.country                                                                        "+
							"order by c.country");
			rs = stmt.executeQuery();
			return new GenericData(rs);
		}
		finally {
			close(rs);
			close(stmt);
		}
	} /*}}}*/
}
