/*
 * Loads stylesheet records by key, by variant or all at once. The two single-record finders map
 * the first matching row through initBean and return null when no row matches. Only findByVariant
 * selects the sslangs_csr cursor, so only its bean gets the language entries that
 * StylesheetBean.getFileName needs to build a file name.
 */
package com.telnoria.common.calib;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.web.ResultHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public final class StylesheetDB extends BaseDB
{
	/**
	 * The query selects no language cursor, so the returned bean has no language entries and its
	 * getFileName returns null.
	 */
	public static StylesheetBean findByPrimaryKey
		(final Connection conn, final Integer stylesheet)
			throws SQLException
	{
		StylesheetBean 		bean	=	null;
		ResultSet			rs		=	null;
		PreparedStatement	stmt	=	null;

		try
		{
			final String sql =
				"SELECT s.stylesheet, s.name, s.descr " +
				"FROM   calib.stylesheets s " +
				"WHERE  s.stylesheet = ?";

			stmt	=	conn.prepareStatement(sql);
			StylesheetDB.setInteger(stmt, 1, stylesheet);

			rs		=	stmt.executeQuery();
			if (rs.next())
				bean	=	StylesheetDB.initBean(rs);
		}
		finally
		{
			StylesheetDB.close(rs);
			StylesheetDB.close(stmt);
		}

		return bean;
	}



	/**
	 * Joins the variant to its stylesheet, and the cursor returns every language row of that
	 * stylesheet.
	 */
	public static StylesheetBean findByVariant
		(final Connection conn, final Integer variant)
			throws SQLException
	{
		StylesheetBean 		bean	=	null;
		ResultSet			rs		=	null;
		PreparedStatement	stmt	=	null;

		try
		{
			final String sql =
				"SELECT s.stylesheet, s.name, s.descr, " +
				"cursor (select l.* from calib.stylesheetlangs l where l.stylesheet = s.stylesheet) sslangs_csr " +
				"FROM   calib.variants v, calib.stylesheets s " +
				"WHERE  v.stylesheet = s.stylesheet " +
				"and    v.variant = ?";

			stmt	=	conn.prepareStatement(sql);
			StylesheetDB.setInteger(stmt, 1, variant);
			rs		=	stmt.executeQuery();

			if (rs.next())
				bean	=	StylesheetDB.initBean(rs);
		}
		finally
		{
			StylesheetDB.close(rs);
			StylesheetDB.close(stmt);
		}

		return bean;
	}

	public static ResultHelper findAll(final Connection conn) throws SQLException
	{
		ResultSet			rs		=	null;
		PreparedStatement	stmt	=	null;

		try
		{
			final String sql = "select * from calib.stylesheets order by 1";

			stmt	=	conn.prepareStatement(sql);
			rs		=	stmt.executeQuery();

			// Rows are ordered by the table's first column, and the helper is built before finally
			// closes rs.
			return new ResultHelper(rs, null, null);
		}
		finally
		{
			StylesheetDB.close(rs);
			StylesheetDB.close(stmt);
		}
	}



	//------------------------------------------------------------------------
	// Private helpers
	//------------------------------------------------------------------------
	private static StylesheetBean initBean(final ResultSet rs)
		throws SQLException
	{
		final StylesheetBean bean    =   new StylesheetBean();

		bean.setPrimaryKey  ( StylesheetDB.getInteger(rs, "stylesheet") );
		bean.setName        ( rs.getString("name") );
		bean.setDescr		( rs.getString("descr"));

		boolean hasLangs = false;
		try
		{
			// findColumn throws when sslangs_csr was not selected, and the bean is returned
			// without language entries. An error while reading the cursor is passed to the caller.
			hasLangs = rs.findColumn("sslangs_csr") > 0;
		}
		catch (SQLException sqle)
		{
			// the query did not select the language cursor
		}
		if (hasLangs)
		{
				ResultSet langs = (ResultSet)rs.getObject("sslangs_csr");
				if (langs != null)
				{
					try
					{
					while (langs.next())
					{
						StylesheetLangBean stylesheetLangBean = new StylesheetLangBean();

						stylesheetLangBean.setPrimaryKey(StylesheetDB.getInteger(langs, "stylesheetlang"));
						stylesheetLangBean.setStylesheet(StylesheetDB.getInteger(langs, "stylesheet"));
						stylesheetLangBean.setL1(langs.getString("l1"));
						stylesheetLangBean.setDescr(langs.getString("descr"));

						// Rows for which empty(l1) holds go under the key NULL, the fallback key
						// of getStylesheetBeanByL1. For a stylesheet named report with rows for l1
						// ABC and an empty l1, getFileName(ABC) gives report.ABC.xsl and
						// getFileName(DEF) falls back to report.xsl.
						if (StylesheetDB.empty(stylesheetLangBean.getL1())) {
							bean.addStylesheetLangBean("NULL", stylesheetLangBean);
						}
						else {
							// A later row with the same l1 replaces the earlier one in the map.
							bean.addStylesheetLangBean(stylesheetLangBean.getL1(), stylesheetLangBean);
						}
					}
					}
					finally
					{
						StylesheetDB.close(langs);
					}
				}
		}

		return bean;
	}
}
