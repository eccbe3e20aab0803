/*
 * Reads and writes calib.answerchoices rows through JDBC and maps them to AnswerChoiceBean. Each
 * method takes a Connection from the caller, prepares its own statement, and closes that statement
 * and any result set in a finally block; the connection itself is never closed here. Single-row
 * lookups go through initBean. Inserts take the key from an Oracle sequence and write it back into
 * the bean. Two list methods gather the allowed text answers for an item at a given revision, one
 * through a stored procedure and one by building SQL.
 */
package com.telnoria.common.calib;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.database.Data;
import com.telnoria.common.database.GenericData;
import com.telnoria.common.database.SQLQuery;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import oracle.jdbc.OracleTypes;

public final class AnswerChoiceDB extends BaseDB
{
	/**
	 * Get one answer choice using its primary key. If not found, returns null.
	 */
	public static AnswerChoiceBean findByPrimaryKey( Connection con, Integer answerChoice ) throws SQLException
	{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			stmt = con.prepareStatement(
					"SELECT a.answerchoice, a.grp, a.ansitem, a.swrevision, a.maxrevision,        a.value, a.category, a.bnf, a.apriori, a.tagstring "
					+	"FROM   calib.answerchoices a "
					+	"WHERE  a.answerchoice = ? "
			);
			setInteger( stmt, 1, answerChoice );
			rs = stmt.executeQuery();
			// Only the first row is mapped, since a key lookup yields at most one.
			return rs.next() ? initBean( rs ) : null;
		}
		finally
		{
			close( rs );
			close( stmt );
		}
	}

	/**
	 * Get allowed text strings for text item in specified group, single question context.
	 * If useAnswerChoices true, then return answerchoices values (single version for (grp,item,revision) at most)
	 * Else return non-nativespeaker answers, excluding any matching answerchoices value (trim space).
	 */
	public static Data getAnswerChoices( Connection con, ItemBean itemBean, Integer revision, boolean useAnswerChoices ) throws SQLException
	{
		CallableStatement stmt = null;
		ResultSet rs = null;
		try
		{
			// The output cursor takes position 1, so the group, item, revision and flag bind at
			// positions 2 to 5.
			stmt = con.prepareCall( "{call omi.get_answer_choices (?, ?, ?, ?, ?)}" );
			stmt.registerOutParameter( 1, OracleTypes.CURSOR );
			setInteger( stmt, 2, itemBean.getGroupBean().getPrimaryKeyInteger() );
			setInteger( stmt, 3, itemBean.getAnsitem() );
			setInteger( stmt, 4, revision );
			// The flag is sent as the text "true" or "false".
			stmt.setString( 5, Boolean.valueOf(useAnswerChoices).toString() );
			stmt.execute();
			rs = (ResultSet) stmt.getObject( 1 );
			// rs and stmt are closed in finally once GenericData is built, so the returned Data
			// cannot rely on the cursor staying open.
			return new GenericData( rs );
		}
		finally
		{
			close( rs );
			close( stmt );
		}
	}

	/**
	 * Get allowed text strings for text item in specified group, single question context.
	 * If useAnswerChoices true, then return answerchoices values (single version for (grp,item,revision) at most)
	 * Else return non-nativespeaker answers, excluding any matching answerchoices value (trim space).
	 */
	public static Data getTextAnswerChoices( Connection con, ItemBean itemBean, Integer revision, boolean useAnswerChoices ) throws SQLException
	{
		SQLQuery sq = new SQLQuery();
		// Both branches select the same nine columns in the same order, with nulls standing in for
		// the choice columns in the second branch, so callers read either result the same way.
		if ( useAnswerChoices )
		{	/* === Version using ANSWERCHOICES table === */
			sq.sel.add( "ac.answerchoice, ac.value, ac.bnf, ac.category, ac.swrevision, ac.maxrevision, ");
			sq.sel.add( "s.native_count, s.nonnative_count, native_count+nonnative_count sum_count");
			sq.frm.add( "calib.answerchoices ac,");
			// Aggregates written responses per value and splits each count by natfrac. For
			// example, cnt 10 with natfrac 0.3 adds 3 to native_count and 7 to nonnative_count;
			// rounding is applied to the sums. The group and item keys bind to this fragment's two
			// placeholders.
			sq.frm.add( "(select w.value, round(sum(cnt*w.natfrac)) native_count, round(sum(cnt*(1-w.natfrac))) nonnative_count from calib.writtenresps w where w.grp = ? and w.ansitem = ? group by w.value) s",
						itemBean.getGroupBean().getPrimaryKeyInteger(), itemBean.getAnsitem() );
			sq.whr.add( "ac.grp = ?", itemBean.getGroupBean().getPrimaryKeyInteger() );
			sq.whr.add( "ac.ansitem = ?", itemBean.getAnsitem() );
			// Oracle (+) outer join: answer choices with no written responses are kept with null
			// counts. Under Oracle's default DESC ordering those nulls sort first.
			sq.whr.add( "s.value (+) = ac.value" );
			// Revision window: at revision 5, a choice with swrevision 3 and maxrevision null or 5
			// is kept, but one with maxrevision 4 is not.
			sq.whr.add( "swrevision <= ?", revision );
			sq.whr.add( "(maxrevision is null or maxrevision >= ?)", revision );
			sq.ord.add( "sum_count desc" );
		}
		else
		{	/* === Version not using ANSWERCHOICES table === */
			sq.sel.add( "null answerchoice, s.value, null bnf, null category, null swrevision, null maxrevision," );
			sq.sel.add( "s.native_count, s.nonnative_count, s.native_count + s.nonnative_count sum_count" );
			// Drops any written value that, after trimming, matches an answer choice valid at this
			// revision. The revision is bound twice, once for each bound of the window.
			sq.frm.add( "(select w.value, round(sum(cnt*w.natfrac)) native_count, round(sum(cnt*(1-w.natfrac))) nonnative_count from calib.writtenresps w " +
					"where  w.grp = ? and w.ansitem = ? and not exists ( select 1 from calib.answerchoices a where trim(w.value) = trim(a.value) and a.grp = w.grp and " +
					"a.ansitem = w.ansitem and a.swrevision <= ? and (a.maxrevision is null or a.maxrevision >= ?) ) group by w.value) s", 
					itemBean.getGroupBean().getPrimaryKeyInteger(), itemBean.getAnsitem(), revision, revision);
			// Each share is rounded separately before this test, so a value survives when the two
			// rounded shares add up to at least one.
			sq.whr.add( "native_count + nonnative_count >= 1" );
			sq.ord.add( "sum_count desc" );
		}

		return sq.executeQuery( con );
	}

	/**
	 * The primary keys will all be null on insert, as the getPrimaryKey uses ORACLE sequences.
	 */
	public static int insert( Connection con, AnswerChoiceBean bean ) throws SQLException
	{
		CallableStatement stmt = null;
		try
		{
			// Wrapped in a PL/SQL block so that RETURNING ... INTO can hand the sequence-generated
			// key back through out parameter 10.
			stmt = con.prepareCall(
					"BEGIN "
					+	"INSERT INTO calib.answerchoices "
					+	"(answerchoice, grp, ansitem, swrevision, maxrevision, value, category, bnf, apriori, tagstring) "
					+	"VALUES "
					+	"(calib.seq_answerchoice.nextval,?,?,?,?,?,?,?,?,?) "
					+	"RETURNING answerchoice INTO ? ; "
					+	"END;"
			);
			setInteger( stmt, 1, bean.getGrp() );
			setInteger( stmt, 2, bean.getAnsitem() );
			setInteger( stmt, 3, bean.getSwRevision() );
			setInteger( stmt, 4, bean.getMaxRevision() );
			stmt.setString( 5, bean.getValue() );
			setInteger( stmt, 6, bean.getCategory() );
			stmt.setString( 7, bean.getBnf() );
			setDouble( stmt, 8, bean.getApriori() );
			stmt.setString( 9, bean.getTagstring() );
			stmt.registerOutParameter( 10, Types.INTEGER );
			stmt.execute();
			// Writes the new key into the caller's bean as an Integer, so the same bean can stand
			// for the stored row afterwards.
			bean.setPrimaryKey( stmt.getInt( 10 ) );
			return bean.getPrimaryKeyInteger();
		}
		finally
		{
			close( stmt );
		}

	}

	/**
	 * Only certain fields may be updated.
	 */
	public static boolean updateMaxRevision( Connection con, Integer answerChoice, Integer maxRevision ) throws SQLException
	{
		PreparedStatement stmt = null;
		try
		{
			stmt = con.prepareStatement(
					"UPDATE calib.answerchoices "
					+	"SET maxrevision = ? "
					+	"WHERE answerchoice = ?"
			);
			setInteger( stmt, 1, maxRevision );
			setInteger( stmt, 2, answerChoice );
			// True only when exactly one row changed; an unknown id gives false.
			return stmt.executeUpdate() == 1;
		}
		finally
		{
			close( stmt );
		}
	}

	/**
	 * Only certain fields may be updated.
	 */
	public static boolean updateCategory( Connection con, Integer answerChoice, Integer category ) throws SQLException
	{
		PreparedStatement stmt = null;
		try
		{
			stmt = con.prepareStatement(
					"UPDATE calib.answerchoices "
					+	"SET category = ? "
					+	"WHERE  answerchoice = ? "
			);
			setInteger( stmt, 1, category );
			setInteger( stmt, 2, answerChoice );
			// Same one-row rule as updateMaxRevision.
			return stmt.executeUpdate() == 1;
		}
		finally
		{
			close( stmt );
		}
	}

	/**
	 * Delete the answer choice.
	 */
	public static boolean delete( Connection con, Integer answerChoice ) throws SQLException
	{
		PreparedStatement stmt = null;
		try
		{
			stmt = con.prepareStatement(
					"DELETE calib.answerchoices "
					+	"WHERE  answerchoice = ? "
			);
			setInteger( stmt, 1, answerChoice );
			// False when no row has this id.
			return stmt.executeUpdate() == 1;
		}
		finally
		{
			close( stmt );
		}
	}

	/*
	 * Populate all fields.
	 */
	private static AnswerChoiceBean initBean( ResultSet rs ) throws SQLException
	{
		AnswerChoiceBean bean = new AnswerChoiceBean();

		// Columns are read by name, so any query passed here must select all ten columns under
		// these names.
		bean.setPrimaryKey( getInteger( rs, "answerchoice" ) );

		bean.setGrp( getInteger( rs, "grp" ) );
		bean.setAnsitem( getInteger( rs, "ansitem" ) );
		bean.setSwRevision( getInteger( rs, "swrevision" ) );
		bean.setMaxRevision( getInteger( rs, "maxrevision" ) );
		bean.setValue( rs.getString( "value" ) );
		bean.setCategory( getInteger( rs, "category" ) );
		bean.setBnf( rs.getString( "bnf" ) );
		bean.setApriori( getDouble( rs, "apriori" ) );
		bean.setTagstring( rs.getString( "tagstring" ) );

		return bean;
	}

}
