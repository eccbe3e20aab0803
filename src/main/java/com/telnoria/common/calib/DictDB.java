package com.telnoria.common.calib;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.web.PagingContext;
import com.telnoria.common.web.ResultHelper;
import com.telnoria.common.web.SortingContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

/**
 ** JDBC methods for <code>calib.dicts</code> table.
 */
public final class DictDB
		extends BaseDB {

	/**
	 ** Find dict by primary key.
	 *
	 * @param	DB		An active connection
	 * @param	dict	Primary key
	 *
	 * @return	DictBean with found data or {@code null} if none found
	 *
	 * @exception	SQLException	If an error is detected during the query
	 */
	public static DictBean findByPrimaryKey(Connection DB, Integer dict)
			throws SQLException {

		ResultSet rset = null;
		PreparedStatement psmt = null;

		try {

			/******** EXECUTE QUERY *******/

			String query =
				"SELECT * " +
				"FROM   calib.dicts " +
				"WHERE  dict = ? ";

			psmt = DB.prepareStatement(query);

			int i = 1;
			setInteger(psmt, i++, dict);

			rset = psmt.executeQuery();

			/******** BUILD RESULTS *******/

			if (rset.next()) {

				return initBean(rset);
			} 
			
			// Reached only when no row has this key.
			return null;


		} finally {

			close(rset);
			close(psmt);
		}
	}

	/**
	 ** Find all dicts.
	 *
	 * @param	DB		An active connection
	 *
	 * @return	DictBeans with found data, empty if none found
	 *
	 * @exception	SQLException	If an error is detected during the query
	 */
	public static DictBean[] findAll(Connection DB)
			throws SQLException {

		ResultSet rset = null;
		PreparedStatement psmt = null;

		try {

			/******** EXECUTE QUERY *******/

			String query = "SELECT * " +
						   "FROM   calib.dicts " +
						   "ORDER BY dict";

			psmt = DB.prepareStatement(query);

			rset = psmt.executeQuery();

			/******** BUILD RESULTS *******/

			ArrayList al = new ArrayList();

			while (rset.next()) {

				al.add(initBean(rset));
			}

			// If there are no rows, this returns an empty array, never null.
			return (DictBean[])al.toArray(new DictBean[al.size()]);

		} finally {

			close(rset);
			close(psmt);
		}
	}

	/**
	 ** Find a list of dicts filtered by the received parameters
	 *
	 * @param	DB			An active connection.
	 * @param	pCtx		Paging properties for the result, e.g.: limit to maximum 10 results starting from 30.
	 * @param	sCtx		Sorting properties for the result, e.g.: order ascending by product.
	 * @param	dict		Leading digits of the dictionary identifier
	 * @param	descr		Text in the description
	 * @param	language	Text in the language
	 * @param	dictType	Word type
	 *
	 * @return	ResultHelper
	 *
	 * @exception	SQLException	If an error is detected during the query
	 */
	public static ResultHelper search(Connection DB,
			PagingContext pCtx,
			SortingContext sCtx,
			Integer dict,
			String descr,
			String language,
			Integer dictType)
			throws SQLException {

		ResultSet rset = null;
		PreparedStatement psmt = null;

		try {

			/******** EXECUTE QUERY *******/

			Vector vp = new Vector();

			String query = "select * from calib.dicts ";

			// The first filter that applies opens the clause with "where" and each later one uses
			// "and". With no filters, every row is returned.
			boolean where = false;

			if (dict != null) {

				query += (where ? "and " : "where ");
				where = true;

				// This is a prefix match on the number. For example, 5 becomes "5%", which matches
				// 5, 50 and 512.
				query += "dict like ? ";

				vp.add(dict.toString() + "%");
			}

			if (descr != null) {

				query += (where ? "and " : "where ");
				where = true;

				// Both sides are lowered, so the substring match ignores case.
				query += "lower(descr) like lower(?) ";

				vp.add("%" + descr + "%");
			}

			if (language != null) {

				query += (where ? "and " : "where ");
				where = true;

				query += "lower(language) like lower(?) ";

				vp.add("%" + language + "%");
			}

			if (dictType != null) {

				// The flag is not set here because this is the last filter. Any filter added after
				// it must set the flag.
				query += (where ? "and " : "where ");

				query += "dicttype like ? ";

				vp.add(dictType.toString() + "%");
			}

			query += buildSortingClause(sCtx);

			psmt = DB.prepareStatement(
				buildPagingStatement(pCtx, query));

			populateStatement(psmt, vp);

			rset = psmt.executeQuery();

			/******** BUILD RESULTS *******/

			return new ResultHelper(rset, pCtx, sCtx);

		} finally {

			close(rset);
			close(psmt);
		}
	}

	/*
	 ** Initializes the row with data from the result set
	 */
	private static DictBean initBean(ResultSet rset)
			throws SQLException {

		DictBean bean = new DictBean();

		bean.setPrimaryKey(getInteger(rset, "dict"));
		bean.setDescr(rset.getString("descr"));
		bean.setLanguage(rset.getString("language"));
		// getInt returns 0 for a SQL NULL, so an untyped row can't be told apart from type 0.
		bean.setDictType(rset.getInt("dicttype"));

		return bean;
	}
}
