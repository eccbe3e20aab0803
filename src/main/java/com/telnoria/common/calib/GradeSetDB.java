/*
 * Static JDBC access to grade sets, grader-set memberships and grader progress in the calib
 * schema. Every method works on a Connection the caller owns and closes only its own statements
 * and result sets, so commit, rollback and connection release stay with the caller. Reads either
 * map one row into a GradeSetBean through initBean, or hand a result set or stored-procedure
 * cursor to ResultHelper. Writes return the affected row count, except insert, which returns the
 * generated key. getProgressXML turns four count functions into percentages and builds an XML
 * reply.
 */
package com.telnoria.common.calib;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.util.XMLHelper;
import com.telnoria.common.web.PagingContext;
import com.telnoria.common.web.ResultHelper;
import com.telnoria.common.web.SortingContext;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import oracle.jdbc.OracleTypes;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class GradeSetDB extends BaseDB
{

	private static Logger logger = Logger.getLogger(GradeSetDB.class);
	/**
	 * Finds a <code>GradeSetBean</code> based on primary key
	 */
	public static GradeSetBean findByPrimaryKey(Connection conn, Integer primaryKey) throws SQLException
	{

		// Inner joins on group, grader set and user set mean a grade set lacking any of those rows
		// is not found at all. The (+) outer join keeps grade sets with no response set.
		StringBuffer qry = new StringBuffer();
		qry.append(" select g.*, gp.descr group_descr, gs.descr graderset_descr, us.descr userset_descr, rs.descr responseset_descr ");
		qry.append(" from calib.gradesets g, calib.groups gp, calib.gradersets gs, calib.usersets us, calib.responsesets rs ");
		qry.append(" where g.gradeset = ? and g.grp = gp.grp and g.graderset = gs.graderset and g.userset = us.userset and g.responseset = rs.responseset(+) ");

		GradeSetBean bean = null;

		ResultSet rs = null;
		PreparedStatement stmt = null;
		try
		{
			stmt = conn.prepareStatement(qry.toString());

			// Set the argument
			setInteger(stmt, 1, primaryKey);

			rs = stmt.executeQuery();

			// Yields null when no row matches. The query selects all four description aliases, so
			// initBean is told to read every one of them.
			if (rs.next())
			{
				bean = GradeSetDB.initBean(rs, true, true, true, true);
			}

		} finally
		{
			close(rs);
			close(stmt);
		}

		return bean;
	}

	public static ResultHelper search(Connection conn, PagingContext paging, SortingContext sorting, Integer group, Integer graderSet, String searchString)
		throws SQLException
	{
		CallableStatement stmt = null;
		try
		{
			// Parameter positions must match the procedure signature. Position 1 returns a cursor,
			// positions 2 and 3 are both set and registered as outputs so the procedure can pass
			// the sort column and order back, and 4 to 8 are plain inputs.
			stmt = conn.prepareCall("{call omi.search_gradesets (?, ?, ?, ?, ?, ?, ?, ?)}");
			stmt.registerOutParameter(1, OracleTypes.CURSOR);
			stmt.registerOutParameter(2, OracleTypes.VARCHAR);
			stmt.setString(2, sorting.getSortColumn());
			stmt.registerOutParameter(3, OracleTypes.VARCHAR);
			stmt.setString(3, sorting.getOrder());
			setInteger(stmt, 4, paging.getFirst());
			setInteger(stmt, 5, paging.getMax());
			setInteger(stmt, 6, group);
			setInteger(stmt, 7, graderSet);
			stmt.setString(8, searchString);
			stmt.execute();
			// The finally block closes the statement right after this, so ResultHelper has to read
			// the cursor and the output parameters inside its constructor.
			return new ResultHelper(stmt, paging, sorting);
		} finally
		{
			close(stmt);
		}
	}

	/**
	 * Writes status into the enabled column as given. Returns 0 when no grade set has that key.
	 */
	public static int setStatus(Connection conn, Integer primaryKey, String status) throws SQLException
	{
		PreparedStatement stmt = null;
		try
		{
			stmt = conn.prepareStatement("update calib.gradesets set enabled=? where gradeset=?");
			stmt.setString(1, status);
			setInteger(stmt, 2, primaryKey);

			return stmt.executeUpdate();
		} finally
		{
			close(stmt);
		}
	}

	public static ResultHelper searchGraders(Connection conn, PagingContext paging, SortingContext sorting, Integer group, Integer graderSet, String searchString)
		throws SQLException
	{
		CallableStatement stmt = null;
		try
		{
			// Same parameter layout as search, so the same sort, paging and filter arguments work
			// here against a different procedure.
			stmt = conn.prepareCall("{call omi.search_gradeset_graders (?, ?, ?, ?, ?, ?, ?, ?)}");
			stmt.registerOutParameter(1, OracleTypes.CURSOR);
			stmt.registerOutParameter(2, OracleTypes.VARCHAR);
			stmt.setString(2, sorting.getSortColumn());
			stmt.registerOutParameter(3, OracleTypes.VARCHAR);
			stmt.setString(3, sorting.getOrder());
			setInteger(stmt, 4, paging.getFirst());
			setInteger(stmt, 5, paging.getMax());
			setInteger(stmt, 6, group);
			setInteger(stmt, 7, graderSet);
			stmt.setString(8, searchString);
			stmt.execute();
			return new ResultHelper(stmt, paging, sorting);
		} finally
		{
			close(stmt);
		}
	}

	public static ResultHelper graderSetItems(Connection conn, Integer pin) throws SQLException
	{
		ResultSet rs = null;
		PreparedStatement stmt = null;

		StringBuffer sql = new StringBuffer();

		// Lists every grader-set membership of one pin, with the set description and the person's
		// names. Memberships whose grader has no people row drop out of the inner join.
		sql.append(" SELECT gsi.*, gs.descr, p.person, p.last_name, p.first_name ");
		sql.append(" from calib.gradersets gs, calib.gradersetitems gsi, calib.graders g, master.people p  ");
		sql.append(" where gsi.pin = ? ");
		sql.append(" and gsi.graderset = gs.graderset ");
		sql.append(" and gsi.pin=g.pin and g.person = p.person ");
		sql.append(" order by gsi.graderset");

		try
		{
			stmt = conn.prepareStatement(sql.toString());
			setInteger(stmt, 1, pin);
			rs = stmt.executeQuery();
			// The result set is closed in the finally block right after this returns, so
			// ResultHelper must copy the rows while constructing.
			return new ResultHelper(rs, null, null);
		} finally
		{
			close(rs);
			close(stmt);
		}

	}

	public static ResultHelper graderSetItemsForSet(Connection conn, Integer graderset) throws SQLException
	{
		ResultSet rs = null;
		PreparedStatement stmt = null;

		StringBuffer sql = new StringBuffer();

		// Same columns as graderSetItems but filtered by grader set. There is no order by, so row
		// order is whatever the database returns.
		sql.append(" SELECT gsi.*, gs.descr, p.person, p.last_name, p.first_name ");
		sql.append(" from calib.gradersets gs,  calib.gradersetitems gsi,  calib.graders g, master.people p  ");
		sql.append(" where gsi.graderset = ? ");
		sql.append(" and gsi.graderset = gs.graderset  ");
		sql.append(" and gsi.pin = g.pin and  g.person = p.person ");

		try
		{
			stmt = conn.prepareStatement(sql.toString());
			setInteger(stmt, 1, graderset);
			rs = stmt.executeQuery();
			return new ResultHelper(rs, null, null);
		} finally
		{
			close(rs);
			close(stmt);
		}

	}

	/**
	 * Returns the number of membership rows deleted, 0 when the pin was not in the set.
	 */
	public static int removeGraderFromSet(Connection conn, Integer graderSetId, Integer pin) throws SQLException
	{
		PreparedStatement stmt = null;
		try
		{
			stmt = conn.prepareStatement("delete from calib.gradersetitems where graderset = ? and pin = ?");

			setInteger(stmt, 1, graderSetId);
			setInteger(stmt, 2, pin);

			return stmt.executeUpdate();
		} finally
		{
			close(stmt);
		}
	}

	public static int setGraderStatus(Connection conn, Integer graderSetId, Integer pin, String status) throws SQLException
	{
		PreparedStatement stmt = null;
		try
		{
			// Changes only the membership flag in gradersetitems. The grader set and the grade
			// set's own enabled column are untouched.
			stmt = conn.prepareStatement("update calib.gradersetitems set enabled = ?  where graderset = ? and pin = ?");

			stmt.setString(1, status);
			setInteger(stmt, 2, graderSetId);
			setInteger(stmt, 3, pin);

			return stmt.executeUpdate();
		} finally
		{
			close(stmt);
		}
	}

	public static ResultHelper getAllGraders(Connection conn) throws SQLException
	{
		ResultSet rs = null;
		PreparedStatement stmt = null;
		try
		{
			// Only graders with a matching people row are listed, sorted by last name and then
			// first name.
			stmt = conn.prepareStatement("SELECT pin, p.last_name, p.first_name FROM calib.graders g, master.people p "
				+ " WHERE g.person = p.person " + " order by p.last_name, p.first_name");

			rs = stmt.executeQuery();
			return new ResultHelper(rs, null, null);

		} finally
		{
			close(rs);
			close(stmt);
		}
	}

	public static int addGraderToSet(Connection conn, Integer graderSetId, Integer pin) throws SQLException
	{
		PreparedStatement stmt = null;
		try
		{
			// New memberships always start enabled as 'y'. No check for an existing row is made
			// here, whereas isGraderExistsInGradeSet answers that separately.
			stmt =
				conn.prepareStatement("insert into calib.gradersetitems(graderset,pin,enabled) " + "values(? ,?,'y')");
			setInteger(stmt, 1, graderSetId);
			setInteger(stmt, 2, pin);

			return stmt.executeUpdate();
		} finally
		{
			close(stmt);
		}
	}

	/**
	 * Deletes a <code>GradeSetBean</code> based on primary key
	 */
	public static int delete(Connection conn, Integer primaryKey) throws SQLException
	{
		PreparedStatement stmt = null;
		try
		{
			stmt = conn.prepareStatement("delete from calib.gradesets WHERE gradeset = ?");

			// Set the argument
			setInteger(stmt, 1, primaryKey);

			return stmt.executeUpdate();

		} finally
		{
			close(stmt);
		}

	}

	/**
	 * Insert a <code>GradeSetBean</code> in the database
	 */

	public static int insert(Connection conn, GradeSetBean bean) throws SQLException
	{
		CallableStatement stmt = null;
		try
		{
			// An anonymous PL/SQL block is used so RETURNING INTO can bind the sequence-generated
			// gradeset key to an output parameter. The bean's own primary key is neither read nor
			// updated.
			stmt =
				conn.prepareCall("BEGIN insert into calib.gradesets(gradeset, userset, graderset, gparam, grp, minitem, maxitem, numgraders, enabled, seq, itemcoverage, itemcoveragetype, callcoverage, rptfrac, responseset, displayac) "
					+ "values(calib.seq_gradeset.nextval"
					+ ",?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) RETURNING gradeset INTO ? ; END;");

			// Set the params
			setInteger(stmt, 1, bean.getUserSetBean().getPrimaryKeyInteger());
			setInteger(stmt, 2, bean.getGraderSetBean().getPrimaryKeyInteger());
			stmt.setString(3, bean.getGparam());
			setInteger(stmt, 4, bean.getGroupBean().getPrimaryKeyInteger());
			setInteger(stmt, 5, bean.getMinItem());
			setInteger(stmt, 6, bean.getMaxItem());
			setFloat(stmt, 7, bean.getNumGraders());
			stmt.setString(8, bean.getEnabled());
			setInteger(stmt, 9, bean.getSeq());
			setInteger(stmt, 10, bean.getItemCoverage());
			setInteger(stmt, 11, bean.getItemCoverageType());
			setInteger(stmt, 12, bean.getCallCoverage());
			setFloat(stmt, 13, bean.getRptFrac());
			setInteger(stmt, 14, bean.getResponseSetBean().getPrimaryKeyInteger());
			stmt.setString(15, bean.getDisplayAc());
			// the returning‐into parameter
			stmt.registerOutParameter(16, Types.INTEGER);

			// Execute the Statement
			stmt.execute();
			// Unlike update and delete, the result is the new gradeset key, not a row count.
			return stmt.getInt(16);
		} finally
		{
			close(stmt);
		}

	}

	/**
	 * Updates a <code>GradeSetBean</code> in the database
	 */
	public static int update(Connection conn, GradeSetBean bean) throws SQLException
	{
		PreparedStatement stmt = null;
		try
		{
			// Uses the same column order as insert for positions 1 to 15, with the bean's primary
			// key as position 16 in the WHERE clause.
			stmt =
				conn.prepareStatement("update calib.gradesets set "
					+ "userset = ?, graderset = ?, gparam = ?, grp = ?, minitem = ?, maxitem = ?, numgraders = ?, enabled = ?, seq = ?, itemcoverage = ?, itemcoveragetype = ?, callcoverage = ?, rptfrac = ?, responseset = ?, displayac = ? "
					+ "WHERE gradeset = ?");

			// Set the params
			setInteger(stmt, 1, bean.getUserSetBean().getPrimaryKeyInteger());
			setInteger(stmt, 2, bean.getGraderSetBean().getPrimaryKeyInteger());
			stmt.setString(3, bean.getGparam());
			setInteger(stmt, 4, bean.getGroupBean().getPrimaryKeyInteger());
			setInteger(stmt, 5, bean.getMinItem());
			setInteger(stmt, 6, bean.getMaxItem());
			setFloat(stmt, 7, bean.getNumGraders());
			stmt.setString(8, bean.getEnabled());
			setInteger(stmt, 9, bean.getSeq());
			setInteger(stmt, 10, bean.getItemCoverage());
			setInteger(stmt, 11, bean.getItemCoverageType());
			setInteger(stmt, 12, bean.getCallCoverage());
			setFloat(stmt, 13, bean.getRptFrac());
			setInteger(stmt, 14, bean.getResponseSetBean().getPrimaryKeyInteger());
			stmt.setString(15, bean.getDisplayAc());
			setInteger(stmt, 16, bean.getPrimaryKeyInteger());
			// Execute the Statement
			return stmt.executeUpdate();

		} finally
		{
			close(stmt);
		}

	}

	/**
	 * Sets valid_end in calib.graders for one pin and returns the rows changed.
	 */
	public static int updatePinExpiry(Connection conn, Integer pin, Date valEnd) throws SQLException
	{
		PreparedStatement stmt = null;
		try
		{
			stmt = conn.prepareStatement("update calib.graders set valid_end = ? WHERE pin = ?");

			// Set the params
			stmt.setDate(1, valEnd);
			setInteger(stmt, 2, pin);

			// Execute the Statement
			return stmt.executeUpdate();

		} finally
		{
			close(stmt);
		}

	}

	public static boolean isGraderExistsInGradeSet(Connection conn, Integer graderSetId, Integer pin)
		throws SQLException
	{
		ResultSet rs = null;
		PreparedStatement stmt = null;
		try
		{
			// Only the existence of a row matters, so the query selects a constant and the first
			// next() decides the answer.
			stmt = conn.prepareStatement("select 1 from calib.gradersetitems " + " where graderset = ? and pin = ?");
			setInteger(stmt, 1, graderSetId);
			setInteger(stmt, 2, pin);
			rs = stmt.executeQuery();
			if (rs.next())
			{
				return true;
			} else
			{
				return false;
			}

		} finally
		{
			close(rs);
			close(stmt);
		}
	}





	/**
	 * Returns the AJAX XML for the gradeset progress. The XML returned is a
	 * "&lt;result&gt;" element holding gsP, gsC, gsA, gP, gC, gA and ggP.
	 */
	public static String getProgressXML(Connection conn, Integer gradesetid,
												Integer p_pin)
		throws Exception
	{
		// Fetches counts for the whole grade set (null grader argument) and for one grader in a
		// single round trip. The result is returned as serialized XML for an AJAX caller.
		logger.debug("AJAX (gradeset " + gradesetid + ", grader " + p_pin + ") : enter getProgressXML");
		long startTime = System.currentTimeMillis();

		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		StringBuilder qry = new StringBuilder();
		qry.append("select calib.gradeset_completed_count(?, null) gradeset_completed, ");
		qry.append("       calib.gradeset_assigned_count(?, null) gradeset_assigned, ");
		qry.append("       calib.gradeset_completed_count(?, ?) grader_completed, ");
		qry.append("       calib.gradeset_assigned_count(?, ?) grader_assigned ");
		qry.append("from   dual");
		try
		{
			stmt = conn.prepareStatement(qry.toString());
			// gradesetid fills positions 1, 2, 3 and 5 and p_pin fills 4 and 6.
			// gradesetid.intValue() throws NullPointerException when gradesetid is null.
			stmt.setInt(1, gradesetid.intValue());
			stmt.setInt(2, gradesetid.intValue());
			stmt.setInt(3, gradesetid.intValue());
			setInteger(stmt, 4, p_pin);
			stmt.setInt(5, gradesetid.intValue());
			setInteger(stmt, 6, p_pin);
			rs = stmt.executeQuery();

			logger.debug("AJAX (gradeset " + gradesetid + ", grader " + p_pin + ") : query done in " + (System.currentTimeMillis() - startTime));

			int gsCompleted, gsAssigned, graderCompleted, graderAssigned;
			// Single record
			if (rs.next())
			{
				gsCompleted = rs.getInt("gradeset_completed");
				gsAssigned = rs.getInt("gradeset_assigned");
				graderCompleted = rs.getInt("grader_completed");
				graderAssigned = rs.getInt("grader_assigned");
			} else
			{
				gsCompleted = 0;
				gsAssigned = 0;
				graderCompleted = 0;
				graderAssigned = 0;
			}

			// Math.max(..., 1) keeps an all-zero total from dividing by zero, and the int cast
			// truncates. With 30 completed and 90 assigned, gsTotal is 120 and gsP is 25. A grader
			// with 12 completed and 8 assigned gets gP 12*100/120 = 10 (share of the whole set)
			// and ggP 12*100/20 = 60 (share of the grader's own work).
			int gsTotal = gsCompleted + gsAssigned;
			int gsPercent = (int) ((gsCompleted * 100.0f) / Math.max(gsTotal, 1));
			int gradersPercent = (int) ((graderCompleted * 100.0f) / Math.max(gsTotal, 1));
			int gradersTotalPercent = (int) ((graderCompleted * 100.0f) / Math.max(graderCompleted + graderAssigned, 1));

			// Child elements are appended in a fixed order under the root result element, so a
			// client reading them by position relies on this order.
			Document doc = XMLHelper.createDomDocument("result");
			Element docRoot = doc.getDocumentElement();
			docRoot.appendChild(XMLHelper.buildXMLTextNode(doc, "gsP", gsPercent));
			docRoot.appendChild(XMLHelper.buildXMLTextNode(doc, "gsC", gsCompleted));
			docRoot.appendChild(XMLHelper.buildXMLTextNode(doc, "gsA", gsAssigned));
			docRoot.appendChild(XMLHelper.buildXMLTextNode(doc, "gP", gradersPercent));
			docRoot.appendChild(XMLHelper.buildXMLTextNode(doc, "gC", graderCompleted));
			docRoot.appendChild(XMLHelper.buildXMLTextNode(doc, "gA", graderAssigned));
			docRoot.appendChild(XMLHelper.buildXMLTextNode(doc, "ggP", gradersTotalPercent));
			return XMLHelper.serializeToString(doc);
		} finally
		{
			close(stmt);
			close(rs);
		}
	}

	/**
	 * Returns a <code>GradeSetBean</code> from the current <code>ResultSet</code> row
	 */
	private static GradeSetBean initBean(ResultSet rs, boolean initGroup, boolean initGraderSet, boolean initUserSet, boolean initResponseSet) throws SQLException
	{
		GradeSetBean bean = new GradeSetBean();

		// Initialize the properties of the JavaBean
		bean.setPrimaryKey(getInteger(rs, "gradeset"));
		bean.setCallCoverage(getInteger(rs, "callcoverage"));
		bean.setDisplayAc(rs.getString("displayac"));
		bean.setEnabled(rs.getString("enabled"));
		bean.setGparam(rs.getString("gparam"));
		bean.setItemCoverage(getInteger(rs, "itemcoverage"));
		bean.setItemCoverageType(getInteger(rs, "itemcoveragetype"));
		bean.setMaxItem(getInteger(rs, "maxitem"));
		bean.setMinItem(getInteger(rs, "minitem"));
		bean.setNumGraders(getDouble(rs, "numgraders"));
		bean.setRptFrac(getDouble(rs, "rptfrac"));
		bean.setSeq(getInteger(rs, "seq"));
		bean.getGroupBean().setPrimaryKey(getInteger(rs, "grp"));

		if (initGroup)
		{
			bean.getGroupBean().setDescr(rs.getString("group_descr"));
		}

		bean.getGraderSetBean().setPrimaryKey(getInteger(rs, "graderset"));
		if (initGraderSet)
		{
			bean.getGraderSetBean().setDescription(rs.getString("graderset_descr"));
		}

		bean.getUserSetBean().setPrimaryKey(getInteger(rs, "userset"));
		if (initUserSet)
		{
			bean.getUserSetBean().setDescription(rs.getString("userset_descr"));
		}

		bean.getResponseSetBean().setPrimaryKey(getInteger(rs, "responseset"));
		if (initResponseSet)
		{
			bean.getResponseSetBean().setDescr(rs.getString("responseset_descr"));
		}

		return bean;
	}

}
