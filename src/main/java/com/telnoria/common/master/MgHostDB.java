/*
 * Reads rows of master.mghosts, either one by key through a prepared statement or as a paged,
 * sorted search built with SQLQuery; initBean turns a row into an MgHostBean.
 */
package com.telnoria.common.master;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.database.Data;
import com.telnoria.common.database.SQLQuery;
import com.telnoria.common.web.PagingContext;
import com.telnoria.common.web.SortingContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public final class MgHostDB extends BaseDB {

	public static MgHostBean findByPrimaryKey(Connection con, Integer mghost) throws SQLException {

		MgHostBean bean = null;
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			ps = con.prepareStatement("SELECT * FROM master.mghosts where mghost = ?");
			setInteger(ps, 1, mghost);

			rs = ps.executeQuery();
			// Null is returned when the key matches no host.
			if (rs.next()) {
				bean = initBean(rs);
			}
		} finally {
			close(rs);
			close(ps);
		}

		return bean;
	}

	public static Data search(Connection con, PagingContext pgCtx, SortingContext sortCtx, Integer mghost, String hostname, Boolean enabled) throws SQLException {
		SQLQuery q = new SQLQuery(sortCtx, pgCtx, "hostname");
		q.sel.add("*");
		q.frm.add("master.mghosts");

		q.whr.add("mghost = ?", mghost);
		// Host names match case-insensitively anywhere in the name.
		q.whr.add("instr(lower(hostname), lower(?)) > 0", hostname);
		// Enabled is stored as y or n; a null Boolean adds no enabled condition, so hosts of both
		// kinds are listed.
		if (enabled != null) {
			q.whr.add("enabled = ?", enabled ? "y" : "n");
		}

		return q.executeQuery(con);
	}

	private static MgHostBean initBean(ResultSet rs) throws SQLException {
		MgHostBean bean = new MgHostBean();

		bean.setPrimaryKey(getInteger(rs, "mghost"));
		bean.setHostName(rs.getString("hostname"));
		bean.setSwRevision(getInteger(rs, "swrevision"));
		// Enabled is kept here as its stored y or n text.
		bean.setEnabled(rs.getString("enabled"));

		return bean;
	}
}
