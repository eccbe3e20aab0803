/*
 * Looks up languages in master.languages: one by its lcode, all of them for listing, or just the
 * isocode of one. initBean copies the columns into a LanguageBean, and the JDBC methods close
 * their result set and statement in finally.
 */
package com.telnoria.common.master;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.database.Data;
import com.telnoria.common.database.SQLQuery;
import com.telnoria.common.web.ResultHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public final class LanguageDB extends BaseDB {

	public static LanguageBean findByPrimaryKey(Connection con, String lcode) throws SQLException {
		LanguageBean bean = null;
		ResultSet rs = null;
		PreparedStatement ps = null;

		try {
			ps = con.prepareStatement("SELECT * FROM master.languages WHERE lcode = ?");
			ps.setString(1, lcode);
			rs = ps.executeQuery();
			// Returns null when no language has that code.
			if (rs.next()) {
				bean = initBean(rs);
			}
		} finally {
			close(rs);
			close(ps);
		}

		return bean;
	}

	public static ResultHelper findAll(Connection con) throws SQLException {
		ResultSet rs = null;
		PreparedStatement ps = null;

		try {
			// decode maps a null isocode to 1 and others to 0, so languages with an ISO code come
			// first, each group ordered by name.
			ps = con.prepareStatement("SELECT * FROM master.languages ORDER BY decode(isocode, null, 1, 0), language");
			rs = ps.executeQuery();

			return new ResultHelper(rs, null, null);
		} finally {
			close(rs);
			close(ps);
		}
	}

	/**
	 * Builds the query with SQLQuery rather than a hand-written statement and hands back the
	 * isocode column of its result.
	 */
	public static String getIsoCode(Connection con, String lcode) throws SQLException {
		SQLQuery q = new SQLQuery();
		q.sel.add("isocode");
		q.frm.add("master.languages");
		q.whr.add("lcode = ?", lcode);

		Data data = q.executeQuery(con);
		return data.getString("isocode");
	}

	private static LanguageBean initBean(ResultSet rs) throws SQLException {
		LanguageBean bean = new LanguageBean();
		bean.setPrimaryKey(rs.getString("lcode"));
		bean.setLanguage(rs.getString("language"));
		bean.setCountry(rs.getString("country"));
		bean.setPopulation(getInteger(rs, "population"));
		bean.setIsocode(rs.getString("isocode"));
		bean.setCharset(rs.getString("charset"));
		return bean;
	}
}
