/*
 * Reads the score report settings for a variant, and a fixed list of languages for older reports.
 * Both queries run through a prepared statement. Their rows are turned into a GenericData or a
 * Result before the finally block closes the result set and statement.
 */
package com.telnoria.common.calib;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.database.Data;
import com.telnoria.common.database.GenericData;
import com.telnoria.common.web.Field;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.jsp.jstl.sql.Result;

public final class ScoreReportDB extends BaseDB
{
//---------------------------------------------------------------------------
//  Enumerations
//---------------------------------------------------------------------------
	public static enum Column implements Field
	{
		/**
		 * Each constant names a column the report query returns, the first four from the outer
		 * select and the last three from the langs_csr cursor. Each is paired with the field type
		 * used to read that column.
		 */
		scorereport (Field.Type.INTEGER),
		variant     (Field.Type.INTEGER),
		page        (Field.Type.STRING),
		handler		(Field.Type.STRING),
		lcode		(Field.Type.STRING),
		language	(Field.Type.STRING),
		charset		(Field.Type.STRING);

		private Field.Type m_type;

		private Column(final Field.Type type)
		{
			m_type	=	type;
		}

		public Field.Type type()
		{
			return m_type;
		}
	}
	
	
	
	
	/**
	 * Returns the report rows for the variant. Each row carries a nested langs_csr cursor of its
	 * languages, ordered by language name, and no rows come back when the variant has no report.
	 */
	public static Data findByVariant
		(final Connection conn, final Integer variant)
			throws SQLException
	{
		ResultSet			rs		=	null;
		PreparedStatement	stmt	=	null;

		try
		{
			// Build the SQL string
			final String sql =
				"select  s.scorereport, s.variant, s.page, s.handler, " +
				"            cursor  ( " +
				"                    select  sl.lcode, l.language, l.charset " +
				"                    from    calib.scorereportlangs sl, master.languages l " +
				"                    where   sl.lcode = l.lcode " +
				"                    and     sl.scorereport = s.scorereport " +
				"                    order by l.language " +
				"                    ) langs_csr " +
				"from    calib.scorereports s " +
				"where   s.variant = ?";						// dyn 1

			// Prepare the statement and bind the conditions
			stmt	=	conn.prepareStatement(sql);
			ScoreReportDB.setInteger(stmt, 1, variant);

			// Execute the statement
			rs		=	stmt.executeQuery();
			// The result set is closed in finally right after this constructor returns, so the
			// data has to be taken from rs here.
			return new GenericData(rs);
		}
		finally
		{
			ScoreReportDB.close(rs);
			ScoreReportDB.close(stmt);
		}
	}
	
	
	
	
	/**
	 * Takes no parameters because the language codes are fixed in the query text.
	 */
	public static Result getLanguagesForOldReports
		(final Connection conn) throws SQLException
	{
		ResultSet			rs		=	null;
		PreparedStatement	stmt	=	null;

		try
		{
			// Build the SQL string
			final String sql =
				"select  l.lcode, l.language, l.charset " +
				"from    master.languages l " +
				"where   l.lcode in ('*CT','ENG','FRN','GER','ITN','JPN','KKN','POR','*BP','*SM') " +
				"order by l.language";

			// Prepare the statement
			stmt	=	conn.prepareStatement(sql);

			// Execute the statement
			rs		=	stmt.executeQuery();
			return GenericData.toResult(rs);
		}
		finally
		{
			ScoreReportDB.close(rs);
			ScoreReportDB.close(stmt);
		}
	}
}
