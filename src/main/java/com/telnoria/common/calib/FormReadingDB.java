/*
 * Reads and deletes rows of calib.formreadings, which link readings to variants. The two find
 * methods each run a fixed prepared statement and collect the reading column into a new Vector,
 * closing the result set and statement in finally. search builds a paged, sorted query through
 * SQLQuery, and deleteByReading removes rows by reading. Every method works on the caller's
 * connection and issues no commit itself.
 */
package com.telnoria.common.calib;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.database.Data;
import com.telnoria.common.database.SQLQuery;
import com.telnoria.common.web.PagingContext;
import com.telnoria.common.web.SortingContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Database access.
 *
 */
public final class FormReadingDB extends BaseDB {


	/**
	 * Search database for the readings of the variant of a batch.
	 */
	public static Vector<Integer> findReadingsByBatch(Connection dbc, Integer batch) throws SQLException {
		PreparedStatement sta = null;
		ResultSet rs = null;
		Vector<Integer> readings = null;
		try {
			readings = new Vector<Integer>();
			// The variant is looked up through calib.batches, so a batch with no row there, or
			// whose variant has no readings, gives an empty vector rather than null.
			sta = dbc.prepareStatement(
					"select f.reading from calib.formreadings f, calib.batches b where f.variant = b.variant and b.batch = ?");
			setInteger(sta, 1, batch);
			rs = sta.executeQuery();
			while (rs.next()) {
				// getInt returns 0 for a SQL NULL, so a null reading would appear as 0 in the
				// vector.
				readings.add(new Integer(rs.getInt("reading")));
			}
		} finally {
			close(rs);
			close(sta);
		}
		return readings;
	}


	/**
	 * Search database for the readings of a variant.
	 */
	public static Vector<Integer> findReadingsByVariant(Connection dbc, Integer variant) throws SQLException {
		PreparedStatement sta = null;
		ResultSet rs = null;
		Vector<Integer> readings = null;
		try {
			readings = new Vector<Integer>();
			sta = dbc.prepareStatement("select reading from calib.formreadings where variant = ?");
			setInteger(sta, 1, variant);
			rs = sta.executeQuery();
			while (rs.next()) {
				readings.add(new Integer(rs.getInt("reading")));
			}
		} finally {
			close(rs);
			close(sta);
		}
		return readings;
	}


	/**
	 * Search database.
	 */
	public static Data search(Connection dbc, PagingContext page, SortingContext sort, Integer formReading, Integer reading, Integer variant) throws SQLException {
		// When the sorting context names no column, rows come back by formreading descending.
		SQLQuery query = new SQLQuery(sort, page, "formreading", "desc");
		query.sel.add("*");
		query.frm.add("calib.formreadings");
		query.whr.add("formreading = ?", formReading);
		query.whr.add("reading = ?", reading);
		query.whr.add("variant = ?", variant);
		return query.executeQuery(dbc);
	}


	/**
	 * Returns the number of rows the delete removed, 0 when none matched.
	 */
	public static int deleteByReading(Connection dbc, Integer reading) throws SQLException {
		int deleted = 0;
		PreparedStatement sta = null;
		try {
			sta = dbc.prepareStatement("delete calib.formreadings where reading = ?");
			setInteger(sta, 1, reading);
			deleted = sta.executeUpdate();
		} finally {
			close(sta);
		}
		return deleted;
	}


}
