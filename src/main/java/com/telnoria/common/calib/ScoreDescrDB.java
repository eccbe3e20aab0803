/*
 * Loads score descriptions for a batch in one language, each with its group parameter, its
 * description text in that language and its score ranges. findByBatchAndL1 runs one query whose
 * rows carry a nested cursor of ranges, and hands every row to initBean. initBean fills a
 * ScoreDescrBean and walks that cursor, adding one range bean per cursor row. The outer result set
 * and statement are closed in finally blocks, and the nested cursor is closed after its loop.
 */
package com.telnoria.common.calib;

import com.telnoria.common.database.BaseDB;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.Logger;

public class ScoreDescrDB extends BaseDB
{
	private static final Logger m_logger = Logger.getLogger( ScoreDescrDB.class );
	
	public static Collection<ScoreDescrBean> findByBatchAndL1(
			final Connection conn, final Integer batch, final String l1) throws SQLException
	{
		Collection<ScoreDescrBean> beans = new ArrayList<ScoreDescrBean>();
		ResultSet rs	=	null;
		PreparedStatement stmt = null;
		try
		{
			// get the scoredescr info joined with the order from the vrptstructitems
			final String sql = "select sd.scoredescr, sd.grptparampk, sd.commonnamecue, sd.descrcue, " +
				"sd.swrevision, sd.maxrevision, " +
				"gp.grptparam grpt_grptparam, gp.descr grpt_descr, gp.displayerev grpt_displayrev, " +
				"gp.commonname grpt_commonname, gp.notes grpt_notes, " +
				"cl.cuelang descrcue_cuelang, cl.l1 descrcue_l1, cl.markup descrcue_markup, " +
				"cursor(" +
				"select ins.scoredescrrange, ins.scoredescr, ins.rangemin, ins.rangemax, ins.descrcue, ins.rangetextcue, " +
				"incl.cuelang descrcue_cuelang, incl.l1 descrcue_l1, incl.markup descrcue_markup " +
				"from calib.scoredescrranges ins, calib.cuelangs incl " +
				"where sd.scoredescr = ins.scoredescr " +
				"and ins.descrcue = incl.cue " +
				"and incl.l1 = cl.l1) ranges_csr " +
				"from calib.batches b, calib.variants v, calib.vrptstructs vs, calib.vrptstructitems vsi, calib.grptparams gp, " +
				"calib.scoredescrs sd, calib.cues c, calib.cuelangs cl " +
				"where b.variant = v.variant " +
				"and v.vrptstruct = vs.vrptstruct " +
				"and vs.vrptstruct = vsi.vrptstruct " +
				"and vsi.grptparampk = gp.grptparampk " +
				"and gp.grptparampk = sd.grptparampk " +
				"and sd.descrcue = c.cue " +
				"and c.cue = cl.cue " +
				"and cl.l1 = ? " +
				"and b.batch = ? " +
				"order by vsi.seq";
			
			// The parameters follow the placeholders in the query text: the language code for
			// cl.l1 first, then the batch for b.batch. A description appears only if its
			// description cue has a language row for l1, and rows come in structure item sequence
			// order.
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, l1);
			ScoreDescrDB.setInteger(stmt, 2, batch);
			
			rs	= stmt.executeQuery();
			while(rs.next())
			{
				// full is true because this query selects the grpt_ and descrcue_ columns that
				// full mode reads.
				beans.add(ScoreDescrDB.initBean(rs, true));
			}
		}
		finally
		{
			ScoreDescrDB.close(rs);
			ScoreDescrDB.close(stmt);
		}
		return beans;
	}
	
	/**
	 * With full false only the six base columns are read, so a query that selects just those can
	 * still use this method.
	 */
	public static ScoreDescrBean initBean
		( final ResultSet rs , final boolean full )
			throws SQLException
	{
		ScoreDescrBean sdb = new ScoreDescrBean();
		sdb.setPrimaryKey(ScoreDescrDB.getInteger(rs, "scoredescr"));
		sdb.getGrptParam().setGrptParamPk(ScoreDescrDB.getInteger(rs, "grptparampk"));
		sdb.getCommonNameCue().setPrimaryKey(ScoreDescrDB.getInteger(rs, "commonnamecue"));
		sdb.getDescrCue().setPrimaryKey(ScoreDescrDB.getInteger(rs, "descrcue"));
		sdb.setSwRevision(ScoreDescrDB.getInteger(rs, "swrevision"));
		sdb.setMaxRevision(ScoreDescrDB.getInteger(rs, "maxrevision"));
		
		if (full)
		{
			CueLangBean clb = new CueLangBean();
			clb.setPrimaryKey(ScoreDescrDB.getInteger(rs, "descrcue_cuelang"));
			clb.setL1(rs.getString("descrcue_l1"));
			clb.setMarkup(rs.getString("descrcue_markup"));
			// The description cue gets the language row read from this result row.
			sdb.getDescrCue().addCueLangBean(clb);

			sdb.getGrptParam().setPrimaryKey(rs.getString("grpt_grptparam"));
			sdb.getGrptParam().setDescr(rs.getString("grpt_descr"));
			sdb.getGrptParam().setDisplayRev(ScoreDescrDB.getInteger(rs, "grpt_displayrev"));
			sdb.getGrptParam().setCommonName(rs.getString("grpt_commonname"));
			sdb.getGrptParam().setNotes(rs.getString("grpt_notes"));
		}
		
		try
		{
			// findColumn throws when ranges_csr was not selected. That exception, and any thrown
			// while reading the cursor, is caught below and logged, so the bean is returned with
			// whatever ranges were added before the error.
			if (rs.findColumn("ranges_csr") > 0)
			{
				ResultSet ranges = (ResultSet)rs.getObject("ranges_csr");
				if (ranges != null)
				{
					try
					{
					while (ranges.next())
					{
						ScoreDescrRangeBean sdrb = new ScoreDescrRangeBean();
						sdrb.setPrimaryKey(ScoreDescrDB.getInteger(ranges, "scoredescrrange"));
						sdrb.setScoreDescr(ScoreDescrDB.getInteger(ranges, "scoredescr"));
						sdrb.setRangeMin(ScoreDescrDB.getDouble(ranges, "rangemin"));
						sdrb.setRangeMax(ScoreDescrDB.getDouble(ranges, "rangemax"));
						sdrb.getDescrCueBean().setPrimaryKey(ScoreDescrDB.getInteger(ranges, "descrcue"));
						sdrb.getRangeTextCueBean().setPrimaryKey(ScoreDescrDB.getInteger(ranges, "rangetextcue"));
						
						CueLangBean  clb = new CueLangBean();
						clb.setPrimaryKey(ScoreDescrDB.getInteger(ranges, "descrcue_cuelang"));
						clb.setL1(ranges.getString("descrcue_l1"));
						clb.setMarkup(ranges.getString("descrcue_markup"));
						sdrb.getDescrCueBean().addCueLangBean(clb);
						
						// Ranges are appended in cursor order, which the nested query leaves to
						// the database because it has no ORDER BY.
						sdb.addScoreDescrRange(sdrb);
					}
					}
					finally
					{
						ScoreDescrDB.close(ranges);
					}
				}
			}
		}
		catch (SQLException sqle)
		{
			m_logger.error(sqle.getMessage(), sqle);
		}
		
		return sdb;
	}
}
