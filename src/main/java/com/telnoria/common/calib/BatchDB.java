/*
 * Reads and writes batch rows in calib.batches and the rows that hang off them, using only the
 * Connection each caller passes in; no method here commits or closes that connection. The lookups
 * by key, batch key or PIN join a batch to its billing, test paper, variant, language, reading,
 * number set and repository view, and turn the first row into a BatchBean through initBean. The
 * searches return Data, either from a stored-procedure cursor or from SQLQuery objects that are
 * nested when usage counts are wanted. To create a batch, insert adds the row, refetches it
 * through findByPrimaryKey, and then fills it with PINs, either new ones or ones moved from a
 * repository by migratePins. delete removes dependent rows through the other DB classes before it
 * removes the batch row.
 */
package com.telnoria.common.calib;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.database.Data;
import com.telnoria.common.database.GenericData;
import com.telnoria.common.database.SQLQuery;
import com.telnoria.common.master.BillingBean;
import com.telnoria.common.util.Functions;
import com.telnoria.common.web.Field;
import com.telnoria.common.web.PagingContext;
import com.telnoria.common.web.ResultHelper;
import com.telnoria.common.web.SortingContext;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;

import org.apache.log4j.Logger;

public final class BatchDB extends BaseDB {	
	
	/**
	 * Only delete, insert and migratePins log, and only to report how many rows or PINs they
	 * handled.
	 */
	private static Logger logger = 
		Logger.getLogger(BatchDB.class);

	/**
	 * Gets the batch details for the PIN
	 */
	public static Data getByTin(Connection connection, Integer pin)
		throws SQLException
	{
		PreparedStatement stmt = null;
		ResultSet hits = null;
		try {
			stmt = connection.prepareStatement(
					"select  b.*, u.batchindex, u.person, u.pin, u.readinglist, v.variantset, " +
					"        v.descr variantset_descr  " +
					"       from    calib.batches b, " +
					"	       calib.users u, " +
					"	       calib.variantsetitems vsi, " +
					"	       calib.variantsets v " +
					"	where   u.pin = ? " +
					"	and     u.batch = b.batch " +
					"	and     b.variant = vsi.variant(+) " +
					"	and     vsi.variantset = v.variantset(+) " +
					" order by v.variantset desc");
			// setInt unboxes pin, so a null pin throws NullPointerException before the query runs.
			stmt.setInt(1, pin);
			hits = stmt.executeQuery();
			// GenericData is built while hits is still open, because the finally block closes the
			// result set and statement straight after this.
			return new GenericData(hits);
		} finally {
			close(hits);
			close(stmt);
		}
	}

    /**
     * Enumeration of columns in the batches table
     */
    public enum Column implements Field {
    	batch(Type.INTEGER),
    	batchkey(Type.STRING),
    	printed(Type.TIMESTAMP),
    	notes(Type.STRING),
    	billing(Type.INTEGER),
    	validstart(Type.TIMESTAMP),
    	validend(Type.TIMESTAMP),
    	testpaper(Type.INTEGER),
    	reading(Type.INTEGER),
    	variant(Type.INTEGER),
    	telnumset(Type.INTEGER),
    	l1(Type.STRING),
    	repository(Type.INTEGER);
    	
    	Column(Type type){
        	m_type = type;
        }

        public Type type() {
        	return m_type;
        }

        private Type m_type;
    }

	/**
	 * Fetch information for batch with given primary key
	 */
	public static BatchBean findByPrimaryKey(Connection connection,
		Integer batch)
		throws SQLException
	{
		BatchBean bean = null;

		if (batch == null) {
			return null;
		}

		SQLQuery query = new SQLQuery();
		query.sel.add("b.*, bi.billto billing_billto, t.notes testpaper_notes, r.notes reading_notes");
		query.sel.add("v.descr variant_descr, ts.descr telnumset_descr, l.language language_language");
		query.sel.add("rp.notes repository_notes, rp.batch repository_batch, rp.count repository_count");
		// batchtype is computed per row by calib.batchtype and must be selected, because initBean
		// reads it without a flag.
		query.sel.add("rp.type repository_type, calib.batchtype(b.batch) batchtype");
		
		query.frm.add("calib.batches b, master.billings bi, calib.testpapers t, calib.variants v");
		query.frm.add("calib.readings r, master.telnumsets ts, master.languages l, calib.repositories_v rp");
		
		query.whr.add("b.batch = ?", batch);
		query.whr.add("b.billing = bi.billing");
		query.whr.add("b.testpaper = t.testpaper");
		query.whr.add("b.l1 = l.lcode");
		query.whr.add("b.variant = v.variant");
		query.whr.add("b.reading = r.reading(+)");
		query.whr.add("b.telnumset = ts.telnumset(+)");
		query.whr.add("b.repository = rp.repository(+)");

		try {
	        ResultSet rs = query.executeStatement(connection);

			if (rs.next()) {
				// Only the first row is used. All seven flags are true because this select
				// includes every description column that initBean can read.
				bean = initBean(rs, true, true, true, true, true, true, true);
			}

		} finally {
			query.close();
		}
		return bean;
	}

	/**
	 * Fetch information for batch with given batch key
	 */
	public static BatchBean findByBatchKey(Connection connection,
		String batchKey)
		throws SQLException
	{
		BatchBean bean = null;
		ResultSet rs = null;

		if (batchKey == null) {
			return null;
		}

		PreparedStatement stmt = null;
		try {

			stmt = connection.prepareStatement(
				"select b.*, bi.billto billing_billto, t.notes testpaper_notes, " +
			         "  r.notes reading_notes, v.descr variant_descr, ts.descr telnumset_descr, " +
			         "  l.language language_language, rp.notes repository_notes, rp.batch repository_batch, " +
			         "  rp.count repository_count, rp.type repository_type, calib.batchtype(b.batch) batchtype " +
			         " from calib.batches b, master.billings bi, calib.testpapers t, calib.variants v, " +
			         "        calib.readings r, master.telnumsets ts, master.languages l, calib.repositories_v rp " +
			         "where b.batchkey = ? " +
			         "   and b.billing = bi.billing " +
			         "   and b.testpaper = t.testpaper " +
			         "   and b.l1 = l.lcode " +
			         "   and b.variant = v.variant " +
			         "   and b.reading = r.reading(+) " + 
			         "   and b.telnumset = ts.telnumset(+) " +
			         "   and b.repository = rp.repository(+) "
			);
			stmt.setString(1, batchKey);
			rs = stmt.executeQuery();

			if (rs.next()) {
				bean = initBean(rs, true, true, true, true, true, true, true);
			}

		} finally {
			close(rs);
			close(stmt);
		}
		return bean;
	}

	/**
	 * Finds the batch through the PIN's row in calib.users, so it returns null both for a null pin
	 * and for a PIN with no user row. The joins and select list match findByPrimaryKey, so the
	 * same initBean call works.
	 */
	public static BatchBean findByTin(Connection connection, Integer pin) throws SQLException {
		BatchBean bean = null;
		ResultSet rs = null;

		if (pin == null) {
			return null;
		}

		PreparedStatement stmt = null;
		try {

			stmt = connection.prepareStatement("select b.*, bi.billto billing_billto, t.notes testpaper_notes, "
			                                       + "  r.notes reading_notes, v.descr variant_descr, ts.descr telnumset_descr, "
			                                       + "  l.language language_language, rp.notes repository_notes, rp.batch repository_batch, "
			                                       + "  rp.count repository_count, rp.type repository_type, calib.batchtype(b.batch) batchtype "
			                                       + " from calib.users u, calib.batches b, master.billings bi, calib.testpapers t, calib.variants v, " +
			         " calib.readings r, master.telnumsets ts, master.languages l, calib.repositories_v rp "
			                                       + "where u.pin = ? "
			                                       + "   and u.batch = b.batch "
			                                       + "   and b.billing = bi.billing "
			                                       + "   and b.testpaper = t.testpaper "
			                                       + "   and b.l1 = l.lcode "
			                                       + "   and b.variant = v.variant "
			                                       + "   and b.reading = r.reading(+) "
			                                       + "   and b.telnumset = ts.telnumset(+) "
			                                       + "   and b.repository = rp.repository(+) ");
			setInteger(stmt, 1, pin);
			rs = stmt.executeQuery();

			if (rs.next()) {
				bean = initBean(rs, true, true, true, true, true, true, true);
			}

		} finally {
			close(rs);
			close(stmt);
		}
		return bean;
	}

	/**
	 * Unlike the single-batch lookups, this joins the repository view with an inner join and
	 * filters on it. Only batches linked to that repository come back. It does not select
	 * repository_batch, repository_count or repository_type, and initBean is not used. A null
	 * repository returns null.
	 */
	public static ResultHelper findByRepository(Connection connection, Integer repository)
		throws SQLException
	{
		ResultSet rs = null;

		if (repository == null) {
			return null;
		}

		PreparedStatement stmt = null;
		try {

			stmt = connection.prepareStatement(
			     "select b.*, bi.billto billing_billto, t.notes testpaper_notes, " +
			         "  r.notes reading_notes, v.descr variant_descr, ts.descr telnumset_descr, " +
			         "  l.language language_language, rp.notes repository_notes, calib.batchtype(b.batch) batchtype " +
				 "     from calib.batches b, master.billings bi, calib.testpapers t, calib.variants v, " +
			         "        calib.readings r, master.telnumsets ts, master.languages l, calib.repositories_v rp " +
			         "    where b.billing = bi.billing " +
			         "    and b.testpaper = t.testpaper " +
			         "    and b.l1 = l.lcode " +
			         "    and b.variant = v.variant " +
			         "    and b.reading = r.reading(+) " + 
			         "    and b.telnumset = ts.telnumset(+) " +
			         "    and b.repository = rp.repository " +
			         "    and rp.repository = ? "
			);

			setInteger(stmt,1, repository);

			rs = stmt.executeQuery();

			// The ResultHelper is built before the finally block closes rs and stmt, with no
			// paging or sorting context.
			return new ResultHelper(rs, null, null);

		} finally {
			close(rs);
			close(stmt);
		}
	}

	/**
	 * True only when the batch's variant has a row in cinop.examvariants whose exam value is above
	 * zero. If there is no such row, or exam is zero or negative, the result is false. A null key
	 * returns false without a query.
	 */
	public static boolean isCinop(Connection connection, String batchKey)
		throws SQLException
	{
		boolean isCinop = false;

		if (batchKey == null) {
			return false;
		}

		SQLQuery query = new SQLQuery();
		query.sel.add("v.*");
		query.frm.add("calib.batches b, cinop.examvariants v");
		query.whr.add("b.batchkey = ?", batchKey);
		query.whr.add("b.variant = v.variant");

		Data data = query.executeQuery(connection);

		if (!data.isEmpty()) {
			// getLong is read from the Data as returned. When several exam variant rows match,
			// this reads whichever row Data exposes, not each of them.
			if (data.getLong("exam").longValue() > 0L) {
				isCinop = true;
			}
		}
		return isCinop;
	}

	/**
	 * Passes every filter to omi.search_batches and returns the cursor it opens in parameter 1 as
	 * Data, together with the paging and sorting contexts.
	 */
	public static Data search(Connection connection,
			PagingContext pagingContext, SortingContext sortingContext,
			Integer batch, Integer billing, String notes, String batchKey,
			String validEndFrom, String validEndTo, Integer variant,
			Integer repository, Boolean validOnly, Boolean withUsage, String username, Integer telnumset)
			throws SQLException {

		// The data is fetched through a stored procedure returning a cursor

		CallableStatement cs = null;

		try {
			cs = connection.prepareCall("{call omi.search_batches"
					+ " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}");

			// -10 is the Oracle cursor type
			cs.registerOutParameter(1, -10);
			// Parameters 2 and 3 are registered as out parameters and also given values, so the
			// procedure receives the sort column and order and may write them back.
			cs.registerOutParameter(2, java.sql.Types.VARCHAR);
			cs.setString(2, empty(sortingContext) ? null : sortingContext
					.getSortColumn());
			cs.registerOutParameter(3, java.sql.Types.VARCHAR);
			cs.setString(3, empty(sortingContext) ? null : sortingContext
					.getOrder());
			// Without a paging context the search starts at row 1 and asks for
			// PagingContext.MAX_NO_LIMIT rows.
			setInteger(cs, 4, empty(pagingContext) ? 1 : pagingContext
					.getFirst().intValue());
			setInteger(cs, 5, empty(pagingContext) ? PagingContext.MAX_NO_LIMIT
					: pagingContext.getMax());
			setInteger(cs, 6, batch);
			setInteger(cs, 7, billing);
			cs.setString(8, notes);
			cs.setString(9, batchKey);
			cs.setString(10, validEndFrom);
			cs.setString(11, validEndTo);
			setInteger(cs, 12, variant);
			setInteger(cs, 13, repository);
			// The two Boolean flags are turned into strings by getBinaryBoolean before they reach
			// the procedure.
			cs.setString(14, getBinaryBoolean(validOnly));
			cs.setString(15, getBinaryBoolean(withUsage));
			cs.setString(16, username);
			setInteger(cs, 17, telnumset);
			cs.execute();

			// The cursor from out parameter 1 is wrapped before the finally block closes the
			// callable statement.
			return new GenericData((ResultSet) cs.getObject(1), pagingContext,
					sortingContext);
		} finally {
			close(cs);
		}
	}

	/**
	 * Builds the batch search in SQL rather than through the procedure. It adds a reading filter
	 * and can match the batch number by prefix. Batches that are themselves a repository's batch
	 * are excluded by the not-exists clause.
	 */
	public static Data search(Connection connection,
			PagingContext pagingContext, SortingContext sortingContext,
			Integer batch, Integer billing, String notes, String batchKey,
			String validEndFrom, String validEndTo, Integer variant,
			Integer repository, Boolean validOnly, Boolean withUsage, String username, Integer telnumset, Integer reading, boolean prefixMatch)
			throws SQLException {

		SQLQuery query = 
			new SQLQuery(sortingContext, pagingContext, Column.batch.toString(), "desc");

		query.sel.add("b.batch, b.notes, b.batchkey, b.billing, l.billto, b.testpaper, b.variant, b.valid_start, " +
				"b.valid_end, b.repository, t.telnumset, t.descr telnumset_descr");

		query.frm.add("calib.batches b, master.billings l, master.telnumsets t");
		// This is only used if there is a username parameter
		if (username != null) {
			query.frm.add("calib.userbatches ub");
		}

		query.whr.add("b.billing = l.billing");
		query.whr.add("b.telnumset = t.telnumset");
		query.whr.add("not exists (select 1 from calib.repositories where batch = b.batch)");
		
		// A null validOnly adds no date filter. With true, a batch is kept only when valid_start
		// <= sysdate <= valid_end. With false, only batches outside that window are kept, for
		// example ones whose valid_end is already past.
		if (validOnly != null) {
			if (validOnly.booleanValue()) {
				query.whr.add("b.valid_start <= sysdate");
				query.whr.add("b.valid_end >= sysdate");
			} else {
				query.whr.add("(b.valid_start > sysdate or b.valid_end < sysdate)");
			}
		}
		
		// Either match batches starting with the given number or the exact batch
		if(prefixMatch){
			// The number is joined after '^' into a regular expression. For batch 12 the pattern
			// is ^12, which matches 12, 123 and 1205 but not 312.
			query.whr.add("regexp_like(b.batch, '^'||?)", batch);
		} else {
			query.whr.add("b.batch = ?", batch);
		}
		query.whr.add("b.batchkey = ?", batchKey);
		query.whr.add("b.billing = ?", billing);
		// Matches notes anywhere in b.notes, ignoring case, so "pilot" finds "Spring PILOT run".
		query.whr.add("instr(lower(b.notes), lower(?)) > 0", notes);
		query.whr.add("b.valid_end >= ?", validEndFrom);
		query.whr.add("b.valid_end < ?", validEndTo);
		query.whr.add("b.variant = ?", variant);
		query.whr.add("b.repository = ?", repository);
		// This clause needs the calib.userbatches ub table, which is added to the from list only
		// when username is non-null.
		query.whr.add("b.batch = ub.batch and ub.username = ?", username);
		query.whr.add("b.telnumset = ?", telnumset);
		query.whr.add("b.reading = ?", reading);

		// For usage, the filtered query becomes inline view a and is joined to the rows of
		// calib.get_batchusage for each batch. left_pin_count is pin_count minus used_pin_count,
		// so 100 PINs with 30 used give 70. query2 gets the sorting context but no paging context.
		if (withUsage != null && withUsage) {
			SQLQuery query2 = 
				new SQLQuery(sortingContext, Column.batch.toString(), "desc");

			query2.sel.add("a.*, bu.pin_count, bu.used_pin_count, bu.pin_count-bu.used_pin_count left_pin_count, bu.completed_pin_count, bu.call_count");
			query2.frm.add(query, "a");
			query2.frm.add("table(calib.get_batchusage(a.batch)) bu");
			
			return query2.executeQuery(connection);
		} else {
			return query.executeQuery(connection);
		}
	}

	/**
	 * Lists the batches linked to a user in calib.userbatches, with PIN counts per batch. An empty
	 * username makes the method throw SQLException before any SQL runs. A non-null pin narrows the
	 * list to the batch holding that PIN.
	 */
	public static Data searchUserBatches(Connection connection,
			PagingContext pagingContext, SortingContext sortingContext,
			String username,
			Integer batch, String batchKey, String note, Integer variant,
			Boolean validOnly, Integer pin) throws SQLException {

		if (Functions.empty(username)) {
			throw new SQLException("Username is required");
		}

		SQLQuery query = new SQLQuery(sortingContext, pagingContext);

		query.sel.add("b.batch, b.notes, b.batchkey, b.billing, l.billto, b.testpaper, b.variant, b.valid_start");
		query.sel.add("b.valid_end, b.repository, t.telnumset, t.descr telnumset_descr, v.name variant_name");
		// visible is 'n' only when the batch's 'visible' parameter is 'false' in any case. A
		// missing parameter row, a null value or any other value gives 'y'. testtype is the
		// variant set description, or the variant name when the variant is in no set.
		query.sel.add("decode(lower(bp.bpvalue), 'false', 'n', 'y') visible, nvl(vs.descr, v.name) testtype");

		query.frm.add("calib.batches b, master.billings l, master.telnumsets t, calib.userbatches ub, calib.variants v");
		// batchparams, variantsetitems and variantsets are outer-joined below, so batches without
		// a visibility parameter or a variant set are still listed.
		query.frm.add("calib.batchparams bp, calib.variantsetitems vi, calib.variantsets vs");
		
		if (pin != null) {
			query.frm.add("calib.users u");
			query.whr.add("b.batch = u.batch and u.pin = ?", pin);
		}
		query.whr.add("b.billing = l.billing");
		query.whr.add("b.telnumset = t.telnumset");
		query.whr.add("b.variant = v.variant");
		query.whr.add("b.batch = bp.batch(+)");
		query.whr.add("bp.bpname(+) = 'visible'");
		query.whr.add("b.variant = vi.variant(+)");
		query.whr.add("vi.variantset = vs.variantset(+)");
		query.whr.add("not exists (select 1 from calib.repositories where batch = b.batch)");
		query.whr.add("b.batch = ub.batch");
		query.whr.add("ub.username = ?", username);
		
		if (validOnly != null) {
			if (validOnly.booleanValue()) {
				query.whr.add("b.valid_start <= sysdate");
				query.whr.add("b.valid_end >= sysdate");
			} else {
				query.whr.add("(b.valid_start > sysdate or b.valid_end < sysdate)");
			}
		}
		
		query.whr.add("b.batch = ?", batch);
		query.whr.add("b.batchkey = ?", batchKey);
		query.whr.add("instr(lower(b.notes), lower(?)) > 0", note);
		query.whr.add("b.variant = ?", variant);
		
		// The inner query carries the paging context. The outer query gets only sorting, and
		// paging is set on the result afterwards.
		SQLQuery query2 = new SQLQuery(sortingContext);

		query2.sel.add("a.batch, a.notes, a.batchkey, a.billing, a.billto, a.testpaper, a.variant, a.valid_start");
		query2.sel.add("a.valid_end, a.repository, a.telnumset, a.telnumset_descr, a.variant_name, a.visible, a.testtype");
		query2.sel.add("count(distinct u.pin) pin_count");
		// A PIN counts as used when any of its calls has status COMPLETED, Late hangup or ACTIVE.
		// count distinct counts a PIN once however many calls it has.
		query2.sel.add("count(distinct decode(c.status, 'COMPLETED', c.pin, 'Late hangup', c.pin, 'ACTIVE', c.pin, null)) used_pin_count");

		query2.frm.add(query, "a");
		query2.frm.add("calib.users u, master.calls c");

		query2.whr.add("a.batch = u.batch");
		// The outer join keeps PINs that have no calls, so they still count in pin_count. Because
		// a.batch = u.batch is an inner join, a batch with no users does not appear.
		query2.whr.add("u.pin = c.pin(+)");
		
		// Grouping on every column of a gives exactly one row per batch for the two counts.
		query2.grp.add("a.batch, a.notes, a.batchkey, a.billing, a.billto, a.testpaper, a.variant, a.valid_start");
		query2.grp.add("a.valid_end, a.repository, a.telnumset, a.telnumset_descr, a.variant_name, a.visible, a.testtype");
		
		Data results = query2.executeQuery(connection);
		((GenericData)results).setPaging(pagingContext);
		return results;
	}

	/**
	 * Returns -1 both when no batch row matches and when the batch has no reading, because nvl
	 * maps a null reading to -1.
	 */
	public static int getReadingByBatch(Connection connection, Integer batch)
		throws SQLException
	{
		PreparedStatement stmt = null;
		ResultSet hits = null;
		try {
			stmt = connection.prepareStatement("select nvl(reading,-1) reading from calib.batches where batch = ?");
			setInteger(stmt, 1, batch);

			hits = stmt.executeQuery();

			if (!hits.next()) {
				return -1;
			}
			return hits.getInt("reading");
		} finally {
			close(hits);
			close(stmt);
		}
	}

	/**
	 * The argument is matched against the batch column. PIN attribute values, users, batch params,
	 * user batches, satellite batches, orders and PIN creations are deleted first. The batch row
	 * is deleted last, so nothing is left referring to it. The return value is the row count of
	 * that final delete only, 0 or 1. The counts for the dependent tables are only logged.
	 */
	public static int delete(Connection connection, Integer batchKey)
		throws SQLException
	{
		PreparedStatement pstmt = null;
		try {
			// Delete any PIN attributes
			int pinAttributes = PinAttributeValueDB.deleteByBatch(connection, batchKey);
			logger.info("Deleted " + pinAttributes + " pin attribute values for batch " + batchKey);
			
			// Delete any PINs
			int pins = CalibUserDB.deleteByBatch(connection, batchKey);
			logger.info("Deleted " + pins + " users for batch " + batchKey);

			// Delete any parameters
			int params = BatchParamDB.deleteByBatch(connection, batchKey);
			logger.info("Deleted " + params + " batch params for batch " + batchKey);
			
			// Delete any user batches associated with that batch
			int ugs = UserBatchDB.deleteByBatch(connection, batchKey);
			logger.info("Deleted " + ugs + " user batches for batch " + batchKey);
			
			// Satellite batches
			int satb = SatBatchDB.deleteByBatch(connection, batchKey);
			logger.info("Deleted " + satb + " sat batches for batch " + batchKey);
			
			// Orders
			int orders = OrderDB.deleteByBatch(connection, batchKey);
			logger.info("Deleted " + orders + " orders for batch " + batchKey);
			
			// Pin creations
			int pinc = PinCreationDB.deleteByBatch(connection, batchKey);
			logger.info("Deleted " + pinc + " pin creations for batch " + batchKey);
			
			// Delete the batch itself
			pstmt = connection.prepareStatement("delete from calib.batches WHERE batch = ?");
			setInteger(pstmt, 1, batchKey);

			return pstmt.executeUpdate();
		} finally {
			close(pstmt);
		}
	}

	/**
	 * Inserts a batch and fills it with PINs on the caller's connection. The bean passed in is
	 * updated and returned with its new key, printed time and batch key. With a repository key,
	 * the batch's settings come from the repository and its PINs are taken from it.
	 */
	public static BatchBean insert(Connection connection,
			BatchBean batchBean, Integer repository) throws SQLException {
		CallableStatement pstmt = null;
		try { 	
			/**
			 * Default the batch data from the repository, keeping the notes,
			 * quantity, validity and billing given by the caller
			 */
			if (!empty(repository)) {
				// populateBatchBean overwrites the caller's bean. Notes, quantity, validity and
				// billing are saved first and written back afterwards. Billing is restored only
				// when the caller's billing has a primary key; otherwise the repository's billing
				// is kept.
				RepositoryBean rb = RepositoryDB.findByPrimaryKey(connection, repository);
				String notes = batchBean.getNotes();
				Integer quantity = batchBean.getQuantity();
				Timestamp validEnd = batchBean.getValidEnd();
				Timestamp validStart = batchBean.getValidStart();
				BillingBean origBilling = batchBean.getBillingBean();
				
				rb.populateBatchBean(batchBean);
				
				batchBean.setNotes(notes);
				batchBean.setQuantity(quantity);
				batchBean.setValidEnd(validEnd);
				batchBean.setValidStart(validStart);
				if (origBilling.getPrimaryKey() != null) {
					batchBean.setBillingBean(origBilling);
				}
			}
			
			/**
			 * The batchkey comes from the calib.gen_batchkey() generator
			 */
			pstmt = connection.prepareCall("BEGIN " + 
				"insert into calib.batches(batch, printed, billing, valid_start, valid_end, testpaper, variant, batchkey, l1, notes, reading, telnumset, repository) " +
				"values (calib.seq_batch.nextval,sysdate,?,?,?,?,?,calib.gen_batchkey(),?,?,?,?,?) RETURNING batch INTO ? ; " + 
				"END;");

			// In parameters 1 to 10 follow the insert's placeholders: billing, valid_start,
			// valid_end, testpaper, variant, l1, notes, reading, telnumset, repository.
			setInteger(pstmt, 1, batchBean.getBillingBean().getPrimaryKeyInteger());
			pstmt.setTimestamp(2, batchBean.getValidStart());
			pstmt.setTimestamp(3, batchBean.getValidEnd());
			setInteger(pstmt, 4, batchBean.getTestpaperBean().getPrimaryKeyInteger());
			setInteger(pstmt, 5, batchBean.getVariantBean().getPrimaryKeyInteger());
			pstmt.setString(6, batchBean.getL1Bean().getPrimaryKeyString());
			pstmt.setString(7, batchBean.getNotes());
			setInteger(pstmt, 8, batchBean.getReadingBean().getPrimaryKeyInteger());
			setInteger(pstmt, 9, batchBean.getTelnumSetBean().getPrimaryKeyInteger());
			setInteger(pstmt, 10, (batchBean.getRepositoryBean() != null) ? 
				batchBean.getRepositoryBean().getPrimaryKeyInteger() : null);
            pstmt.registerOutParameter(11, java.sql.Types.INTEGER);
            pstmt.executeUpdate();
            
            batchBean.setPrimaryKey(new Integer(pstmt.getInt(11)));

			// Refetch the batch to get the values set by the database
			BatchBean fetchBean = BatchDB.findByPrimaryKey(connection, 
					batchBean.getPrimaryKeyInteger());
			
			// Update the bean with required details from the 'refetched' bean
			batchBean.setPrinted(fetchBean.getPrinted());
			// Only printed and batchkey are copied back from the refetch. Every other field of the
			// caller's bean stays as it was sent.
			batchBean.setBatchkey(fetchBean.getBatchkey());
			
			if (empty(repository)) {
				// Without a repository, quantity new PINs of the bean's PIN type are created.
				// Creating fewer than quantity throws SQLException, after the batch row has
				// already been inserted on this connection.
				Collection pins = CalibUserDB.createPinsForBatch(
					connection, batchBean.getPrimaryKeyInteger(), batchBean.getQuantity(), batchBean.getPinType());
				logger.info("Created " + pins.size() + " new " + batchBean.getPinType() + " PINs for batch " + batchBean.getPrimaryKey());
				
				// intValue unboxes the quantity, so the bean must carry a non-null quantity on
				// this path.
				if (pins.size() < batchBean.getQuantity().intValue()) {
					throw new SQLException("Unable to create enough pins for batch " + batchBean.getPrimaryKey() + 
							". Required " + batchBean.getQuantity() + " but created " + pins.size());
				}
			} else {
				// This will move pins from the repository to the batch, filling that batch
				migratePins(connection, batchBean, null);
				
				// Refill the repository with free PINs
				RepositoryDB.refillRepository(connection, batchBean.getRepositoryBean());
			}
		} finally {
			close(pstmt);
		}
		return batchBean;
	}
		
	/**
	 * Move the PINs from the repository to the batch. If the repository does not
	 * have enough PINs, create new PINs in the batch. All PINs are created with
	 * the type of the repository
	 */
	public static Collection<PinBean> migratePins(Connection connection,
			BatchBean batchBean, Integer quantity) throws SQLException {
		Integer originalQuantity = batchBean.getQuantity();
		
		if (empty(quantity)) {
			quantity = originalQuantity;
		}
		
		// The batch's repository bean must be set, because its batch and type are read straight
		// away.
		RepositoryBean rb = batchBean.getRepositoryBean();
	
		// Get repository 'PINs'
		Collection<PinBean> pins = null;
		
		// If there arent enough repository PINS, we just have to fill
		// up the batch with new PINs of the repository type
		if (CalibUserDB.getCountByBatch(connection, rb.getBatch()) < quantity)	 {
			logger.info("Repository " + rb.getPrimaryKey() + " does not have enough (" + quantity + ") PINs. Creating new PINs...");

			pins = CalibUserDB.createPinsForBatch(connection, batchBean.getPrimaryKeyInteger(), quantity, rb.getType());
			logger.info("Created " + pins.size() + " new PINs for batch " + batchBean.getPrimaryKey());

			if (pins.size() < quantity) {
				throw new SQLException("Unable to create enough pins for batch " + batchBean.getPrimaryKey() + 
						". Required " + quantity + " but created " + pins.size());
			}
		} else {
			// Move up to quantity amount of PINs from the repo to the batch
			pins = CalibUserDB.movePinsToBatch(connection, batchBean, quantity);
			logger.info("Moved " + pins.size() + " pins from repository " + rb.getPrimaryKey() + 
					" to batch " + batchBean.getPrimaryKey());
			
			// Both paths throw SQLException when they come up short of quantity. PINs already
			// created or moved on the connection stay in place.
			if (pins.size() < quantity) {
				throw new SQLException("Unable to move enough pins from repository " + rb.getPrimaryKey() + 
						" to batch " + batchBean.getPrimaryKey() + ". Required " + quantity + " but moved " + pins.size());
			}
		}
		return pins;
	}

	/**
	 * Overwrites every editable column, including printed, from the bean, but never batchkey. The
	 * return value is the number of rows changed. When the bean has no repository bean, repository
	 * is written from repositoryKey, which is always null here.
	 */
	public static int update(Connection connection, BatchBean batchBean) throws SQLException {
		Integer repositoryKey = null;
		PreparedStatement pstmt = null;
		try {
			pstmt = connection.prepareStatement("update calib.batches set printed = ?, billing = ?, valid_start = ?, valid_end = ?, " +
				"testpaper = ?, variant = ?, l1 = ?, notes = ?, reading = ?, telnumset = ?, repository = ? WHERE batch = ?");

			pstmt.setTimestamp(1, batchBean.getPrinted());
			setInteger(pstmt, 2, batchBean.getBillingBean().getPrimaryKeyInteger());
			pstmt.setTimestamp(3, batchBean.getValidStart());
			pstmt.setTimestamp(4, batchBean.getValidEnd());
			setInteger(pstmt, 5, batchBean.getTestpaperBean().getPrimaryKeyInteger());
			setInteger(pstmt, 6, batchBean.getVariantBean().getPrimaryKeyInteger());
			pstmt.setString(7, batchBean.getL1Bean().getPrimaryKeyString());
			pstmt.setString(8, batchBean.getNotes());
			setInteger(pstmt, 9, batchBean.getReadingBean().getPrimaryKeyInteger());
			setInteger(pstmt, 10, batchBean.getTelnumSetBean().getPrimaryKeyInteger());
			setInteger(pstmt, 11, (batchBean.getRepositoryBean() != null) ?
				batchBean.getRepositoryBean().getPrimaryKeyInteger() : repositoryKey);
			setInteger(pstmt, 12, batchBean.getPrimaryKeyInteger());
			return pstmt.executeUpdate();
		} finally {
			close(pstmt);
		}
	}

	/**
	 * Stores the batch's 'visible' parameter as the string "true" or "false", the values that
	 * searchUserBatches reads back. It updates the row when one exists and inserts one otherwise.
	 * It returns the executeUpdate count, normally 1.
	 */
	public static int setScoreVisibility(Connection connection, Integer batch, 
			boolean isVisible) throws SQLException {
		
		SQLQuery sql = new SQLQuery();
		sql.sel.add("p.*");
		sql.frm.add("calib.batchparams p");
		sql.whr.add("p.batch = ?", batch);
		sql.whr.add("p.bpname = 'visible'");

		Data result = sql.executeQuery(connection);

		int updated = 0;
		
		PreparedStatement pstmt = null;
		try {
			if (result.isEmpty()) {
				pstmt = connection.prepareStatement(
				          "insert into calib.batchparams (batchparam, batch, bpname, bpvalue) values " +
						  "(calib.seq_batchparam.nextval, ?, 'visible', ?)"
				);
				// setInt unboxes batch, so a null batch throws NullPointerException here, after
				// the select has already run.
				pstmt.setInt(1, batch);
				pstmt.setString(2, String.valueOf(isVisible));
			} else {
				pstmt = connection.prepareStatement("update calib.batchparams set bpvalue = ? where bpname = 'visible' and batch = ?");
				pstmt.setString(1, String.valueOf(isVisible));
				pstmt.setInt(2, batch);
			}
			updated  = pstmt.executeUpdate();
		} finally {
			close(pstmt);
		}
		return updated;
	}

	/**
	 * Builds a BatchBean from the current row. Each flag decides whether the joined description
	 * columns for one related bean are read, while the key columns and batchtype are always read.
	 * Every column named under a true flag must be in the select, or the getter throws
	 * SQLException. All current callers pass true for all seven flags.
	 */
	private static BatchBean initBean(ResultSet rs, boolean gotrep, boolean billto,
		boolean lang, boolean testpap, boolean telset, boolean varext, boolean readpap)
		throws SQLException
	{
		BatchBean bean = new BatchBean();

		bean.setPrimaryKey(getInteger(rs, "batch"));
		bean.setBatchkey(rs.getString("batchkey"));
		bean.setNotes(rs.getString("notes"));
		bean.setPrinted(rs.getTimestamp("printed"));
		bean.setValidEnd(rs.getTimestamp("valid_end"));
		bean.setValidStart(rs.getTimestamp("valid_start"));
		bean.setBatchType(rs.getString("batchtype"));

		// repository
		bean.getRepositoryBean().setPrimaryKey(getInteger(rs, "repository"));
		if (gotrep) {
			bean.getRepositoryBean().setNotes(rs.getString("repository_notes"));
			bean.getRepositoryBean().setBatch(getInteger(rs, "repository_batch"));
			bean.getRepositoryBean().setCount(getInteger(rs, "repository_count"));
			bean.getRepositoryBean().setType(rs.getString("repository_type"));
		}

		// billing
		bean.getBillingBean().setPrimaryKey(getInteger(rs, "billing"));
		// billto is read from the billing_billto alias, which the lookups select as bi.billto.
		if (billto) {
			bean.getBillingBean().setBillto(rs.getString("billing_billto"));
		}

		// language
		bean.getL1Bean().setPrimaryKey(rs.getString("l1"));
		if (lang) {
			bean.getL1Bean().setLanguage(rs.getString("language_language"));
		}

		// testpaper
		bean.getTestpaperBean().setPrimaryKey(getInteger(rs, "testpaper"));
		if (testpap) {
			bean.getTestpaperBean().setNotes(rs.getString("testpaper_notes"));
		}

		// variant
		bean.getVariantBean().setPrimaryKey(getInteger(rs, "variant"));
		if (varext) {
			bean.getVariantBean().setDescr(rs.getString("variant_descr"));
		}

		// reading test papers
		bean.getReadingBean().setPrimaryKey(getInteger(rs, "reading"));
		if (readpap) {
			bean.getReadingBean().setNotes(rs.getString("reading_notes"));
		}

		// apply telephone number description
		bean.getTelnumSetBean().setPrimaryKey(getInteger(rs, "telnumset"));
		// telnumset_descr comes from the outer-joined master.telnumsets, so it is null when the
		// batch has no number set.
		if (telset) {
			bean.getTelnumSetBean().setDescr(rs.getString("telnumset_descr"));
		}

		return bean;
	}
}
