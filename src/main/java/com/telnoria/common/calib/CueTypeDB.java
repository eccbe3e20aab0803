package com.telnoria.common.calib;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.web.PagingContext;
import com.telnoria.common.web.ResultHelper;
import com.telnoria.common.web.SortingContext;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Static JDBC helpers for calib.cuetypes. Every method uses the connection it is given and closes
 * only the statements and result sets it opens itself.
 */
public final class CueTypeDB
		extends BaseDB {

	/**
	 * Find CueType by primary key.
	 * @param DB Connection
	 * @param cuetype Primary key
	 * @return CueTypeBean or null if none found
	 * @exception SQLException If select fails
	 */
	public static CueTypeBean findByPrimaryKey(Connection DB, Integer cuetype)
			throws SQLException {

		ResultSet rset = null;
		PreparedStatement psmt = null;

		try {

			/******** EXECUTE QUERY *******/

			if (cuetype == null) {

				return null;
			}

			String query = "SELECT * " +
						   "FROM   calib.cuetypes " +
						   "WHERE  cuetype = ?";

			psmt = DB.prepareStatement(query);

			int i = 1;
			setInteger(psmt, i++, cuetype);

			rset = psmt.executeQuery();

			/******** BUILD RESULTS *******/

			if (rset.next()) {

				return initBean(rset);

			} else {

				return null;
			}

		} finally {

			// The result set is closed before the statement that produced it. This also happens on
			// the early returns above.
			close(rset);
			close(psmt);
		}
	}

	/**
	 * Find a list of cue types filtered by the received parameters.
	 * @param DB Connection
	 * @param pCtx Paging properties for the result, e.g.: limit to maximum 10 results starting from 30.
	 * @param sCtx Sorting properties for the result, e.g.: order ascending by product
	 * @param cuetype Leading digits of the cue type code
	 * @param descr Text in the description
	 * @return ResultHelper
	 * @exception SQLException Search error
	 */
	public static ResultHelper search(Connection DB,
			PagingContext pCtx,
			SortingContext sCtx,
			Integer cuetype,
			String descr)
			throws SQLException {

		ResultSet rset = null;
		PreparedStatement psmt = null;

		try {

			/******** EXECUTE QUERY *******/

			Vector vp = new Vector();

			// The (+) outer join keeps cue types that have no cues. count(c.cue) counts only
			// non-null values, so those types report 0 instead of being dropped.
			String query = "SELECT t.cuetype, t.descr, count(c.cue) cue_count " +
						   "FROM   calib.cuetypes t, calib.cues c " +
						   "WHERE  t.cuetype = c.cuetype (+) ";

			if (cuetype != null) {

				// This is a prefix match on the numeric code. For example, 12 becomes "12%", which
				// matches 12, 120 and 1234.
				query += " AND t.cuetype like ? ";

				// Each value is added to vp as its clause is appended, so the bind order follows
				// the placeholder order.
				vp.add(cuetype.toString() + "%");
			}

			if (descr != null) {

				query += " AND lower(t.descr) like lower(?) ";

				vp.add("%" + descr + "%");
			}

			// GROUP BY has to come before the sorting clause. The paging wrapper then goes around
			// the whole grouped query.
			query += " GROUP BY t.cuetype, t.descr ";

			query += buildSortingClause(sCtx);

			psmt = DB.prepareStatement(buildPagingStatement(pCtx, query));

			populateStatement(psmt, vp);

			rset = psmt.executeQuery();

			/******** BUILD RESULTS *******/

			return new ResultHelper(rset, pCtx, sCtx);

		} finally {

			close(rset);
			close(psmt);
		}
	}

	/**
	 * Find all CueTypes.
	 * @param DB Connection
	 * @return CueTypeBean[]
	 * @exception SQLException If select fails
	 */
	public static CueTypeBean[] findAll(Connection DB)
			throws SQLException {

		ResultSet rset = null;
		PreparedStatement psmt = null;

		try {

			/******** EXECUTE QUERY *******/

			String query = "SELECT * " +
						   "FROM   calib.cuetypes";

			psmt = DB.prepareStatement(query);

			rset = psmt.executeQuery();

			/******** BUILD RESULTS *******/

			ArrayList al = new ArrayList();

			while (rset.next()) {

				al.add(initBean(rset));
			}

			// If there are no rows, this returns an empty array, never null.
			return (CueTypeBean[])al.toArray(new CueTypeBean[0]);

		} finally {

			close(rset);
			close(psmt);
		}
	}

	/**
	 * Delete a CueType by primary key.
	 * @param DB Connection
	 * @param cuetype Primary key
	 * @return Number of rows affected
	 * @exception SQLException If delete fails
	 */
	public static int delete(Connection DB, Integer cuetype)
			throws SQLException {

		PreparedStatement psmt = null;

		try {

			/******** BUILD QUERY *******/

			String query = "delete from calib.cuetypes " +
						   "WHERE  cuetype = ?";

			/******** EXECUTE QUERY *******/

			psmt = DB.prepareStatement(query);

			int i = 1;
			setInteger(psmt, i++, cuetype);

			// Returns 0 when no row has that key.
			return psmt.executeUpdate();

		} finally {

			close(psmt);
		}
	}

	/**
	 * Insert a CueType into the DB.
	 * @param DB Connection
	 * @param updatedBean Bean fields
	 * @return Primary key
	 * @exception SQLException If insert fails
	 */
	public static int insert(Connection DB, CueTypeBean updatedBean)
			throws SQLException {

		CallableStatement cstmt = null;

		// The key comes from calib.seq_cuetype, so any key already set on the bean is ignored.
		int cuetype = -1;

		try {

			/******** BUILD QUERY *******/

			String query =
				"BEGIN insert into calib.cuetypes(cuetype, descr) " +
				"values (calib.seq_cuetype.nextval,?) " +
				"RETURNING cuetype INTO ? ; " +
				"END;";

			/******** EXECUTE QUERY *******/

			cstmt = DB.prepareCall(query);

			int i = 1;
			cstmt.setString(i++, updatedBean.getDescr());
			cstmt.registerOutParameter(i++, Types.INTEGER);

			cstmt.execute();

			// i - 1 is the position of the RETURNING out parameter, which is 2 here. The key is
			// only returned, not stored on the bean.
			cuetype = cstmt.getInt(i - 1);

			return cuetype;

		} finally {

			close(cstmt);
		}
	}

	/**
	 * Update a CueType.
	 * @param DB Connection
	 * @param updatedBean Bean fields
	 * @return Number of rows affected
	 * @exception SQLException If update fails
	 */
	public static int update(Connection DB, CueTypeBean updatedBean)
			throws SQLException {

		PreparedStatement psmt = null;

		try {

			/******** BUILD QUERY *******/

			String query =
				"update calib.cuetypes set descr = ? " +
				"WHERE  cuetype = ?";

			/******** EXECUTE QUERY *******/

			psmt = DB.prepareStatement(query);

			int i = 1;
			psmt.setString(i++, updatedBean.getDescr());
			// The bean's key selects the row and is bound last. Only descr is overwritten.
			setInteger(psmt, i++, updatedBean.getPrimaryKeyInteger());

			return psmt.executeUpdate();

		} finally {

			close(psmt);
		}
	}

	/*
	 * Initializes the row with data from the result set
	 */
	private static CueTypeBean initBean(ResultSet rset)
			throws SQLException {

		CueTypeBean bean = new CueTypeBean();

		bean.setPrimaryKey(getInteger(rset, "cuetype"));
		bean.setDescr(rset.getString("descr"));

		return bean;
	}
}
