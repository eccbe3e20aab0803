package com.telnoria.common.calib;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.database.SQLQuery;
import com.telnoria.common.util.Functions;
import com.telnoria.common.web.Field;
import com.telnoria.common.web.PagingContext;
import com.telnoria.common.web.ResultHelper;
import com.telnoria.common.web.SortingContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Database access logic for calibration users.
 */
public final class CalibUserDB extends BaseDB {

    /**
     * Configure logger.
     */
    private static Logger logger = Logger.getLogger(CalibUserDB.class);

    /**
     * Inner enumeration class for fields.
     */
    public enum Column implements Field {

		/**
		 * Table fields.
		 */
		pin(Type.INTEGER),
		/**
		 * The constants match the column names of calib.users.
		 */
		person(Type.INTEGER),
		readinglist(Type.INTEGER),
		batch(Type.INTEGER),
		batchindex(Type.INTEGER);

		/**
		 * Field type.
		 */
		private Type type;

		/**
		 * Enum constructor.
		 */
		private Column(Type type) {
		    this.type = type;
		}

		/**
		 * Get field type.
		 */
		public Type type() {
		    return type;
		}
	}

    /**
     * Find calibration user by primary key.
     *
     * @param connection database connection.
     * @param pin primary key.
     * @return null or calibration user bean.
     * @throws SQLException if error.
     */
	public static CalibUserBean findByPrimaryKey(Connection connection, Integer pin) throws SQLException {
	    CalibUserBean bean = null;
	    ResultSet resultSet = null;
	    PreparedStatement statement = null;
	    try {
	    	StringBuffer sql = new StringBuffer();
	    	sql.append("select u.*, r.notes reading_notes, p.first_name person_first_name, p.last_name person_last_name ");
	    	sql.append("from calib.users u, calib.readings r, master.people p ");
	    	// The (+) outer joins keep users that have no person or reading. Their name and notes
	    	// columns come back null.
	    	sql.append("where u.person = p.person(+) and u.readinglist = r.reading(+) and u.pin = ?");
	        statement = connection.prepareStatement(sql.toString());
	        setInteger(statement, 1, pin);
	        resultSet = statement.executeQuery();
	        // Returns null when the pin does not exist.
	        if (resultSet.next()) {
	        	bean = initBean(resultSet, true, false, false);
	        }
	        return bean;
	    } finally {
	        close(resultSet);
	        close(statement);
	    }
	}

	/**
	 * Load information for a list of pins.
	 *
	 * @param connection connection.
	 * @param pins list of pins.
	 * @return list of beans.
	 * @throws SQLException error.
	 */
	public static List<CalibUserBean> get(Connection connection, Long... pins) throws SQLException {
		// An empty or null argument is rejected before any query runs.
		if (Functions.empty(pins)) {
			throw new SQLException("Missing TINs");
		}
		List<Long> list = new ArrayList<Long>();
		for (Long pin : pins) {
			list.add(pin);
		}
		return get(connection, list);
	}

	/**
	 * Load information for a list of pins.
	 *
	 * @param connection connection.
	 * @param pins list of pins.
	 * @return list of beans.
	 * @throws SQLException error.
	 */
	public static List<CalibUserBean> get(Connection connection, List<Long> pins) throws SQLException {
		if (Functions.empty(pins)) {
			throw new SQLException("Missing TINs");
		}
		List<CalibUserBean> list = new ArrayList<CalibUserBean>();
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			// One placeholder per pin.
			StringBuffer buf = new StringBuffer();
			// One placeholder per pin. Duplicate pins still match each row once. With no order by,
			// the rows come back in no set order.
			for (Long pin : pins) {
				if (buf.length() > 0) {
					buf.append(",");
				}
				buf.append("?");
			}
	    	StringBuffer sql = new StringBuffer();
	    	sql.append("select u.*, r.notes reading_notes, p.first_name person_first_name, p.last_name person_last_name ");
	    	sql.append("from calib.users u, calib.readings r, master.people p ");
	    	sql.append("where u.person = p.person(+) and u.readinglist = r.reading(+) and u.pin in (" + buf + ")");
			ps = connection.prepareStatement(sql.toString());
			int index = 1;
			for (Long pin : pins) {
				// Values are bound in the same order as the placeholders.
				ps.setObject(index++, pin);
			}
			rs = ps.executeQuery();
			while (rs.next()) {
				list.add(initBean(rs, true, false, false));
			}
		} finally {
			close(rs);
			close(ps);
		}
		return list;
	}

    /**
     * Find calibration users by batch using batch key.
     *
     * @param connection database connection.
     * @param batchKey batch key.
     * @param withCompleted if load number of completed calls.
     * @param unusedOnly if only unused pins should be returned.
     * @param withUsed if load number of used calls.
     * @return list of calibration users.
     * @throws SQLException if error.
     */
	public static Collection<CalibUserBean> findByBatchKey(Connection connection, String batchKey,
			boolean withCompleted, boolean unusedOnly, boolean withUsed) throws SQLException {
		BatchBean batch = BatchDB.findByBatchKey(connection, batchKey);
		return findByBatch(connection, batch.getPrimaryKeyInteger(), withCompleted, unusedOnly, withUsed);
	}

    /**
     * Find calibration users by batch.
     *
     * @param connection database connection.
     * @param batch batch primary key.
     * @param withCompleted if load number of completed calls.
     * @param unusedOnly if only unused pins should be returned.
     * @param withUsed if load number of used calls.
     * @return list of calibration users.
     * @throws SQLException if error.
     */
	public static Collection<CalibUserBean> findByBatch(Connection connection, Integer batch,
			boolean withCompleted, boolean unusedOnly, boolean withUsed) throws SQLException {
	    Collection<CalibUserBean> list = new ArrayList<CalibUserBean>();
    	StringBuffer sql = new StringBuffer();
    	sql.append("SELECT u.pin, u.person, u.readinglist, u.batch, u.batchindex ");
    	if (withCompleted) {
    		// Each correlated count is added only when asked for, so initBean must be called with
    		// the same flags.
    		sql.append(", (select count(*) from master.calls c where c.pin = u.pin and c.status = 'COMPLETED') completed ");
    	}
    	if (withUsed) {
    		// Counting distinct pins for a single pin gives 0 or 1 per row.
    		sql.append(", (select count(distinct pin) from master.calls c where c.pin = u.pin and c.status in ('COMPLETED', 'Late hangup', 'ACTIVE')) used ");
    	}
    	sql.append("FROM calib.users u WHERE u.batch = ? ");
    	// Pins that have any completed, late-hangup or active call are left out.
    	if (unusedOnly) {
    		sql.append("and not exists (select 1 from master.calls where u.pin = pin and status in ('COMPLETED', 'Late hangup', 'ACTIVE')) ");
    	}
    	sql.append("order by u.batchindex");
    	ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ps = connection.prepareStatement(sql.toString());
            setInteger(ps, 1, batch);
            rs = ps.executeQuery();
            while (rs.next()) {
            	list.add(initBean(rs, false, withCompleted, withUsed));
            }
        } finally {
            close(rs);
            close(ps);
        }
	    return list;
	}

    /**
     * Find calibration users by batch for pages.
     *
     * @param connection database connection.
     * @param batch batch primary key.
     * @param withCompleted if load number of completed calls.
     * @param unusedOnly if only unused pins should be returned.
     * @param withUsed if load number of used calls.
     * @param pageSize number records per page.
     * @param pages list of page numbers to find.
     * @return list of calibration users.
     * @throws SQLException if error.
     */
	public static Collection<CalibUserBean> findByBatch(Connection connection, Integer batch, boolean withCompleted,
			boolean unusedOnly, boolean withUsed, Integer pageSize, List<Integer> pages) throws SQLException {
	    Collection<CalibUserBean> list = new ArrayList<CalibUserBean>();
	    SQLQuery query = new SQLQuery();
	    query.sel.add("u.pin, u.person, u.readinglist, u.batch, u.batchindex");
    	if (withCompleted) {
    		query.sel.add("(select count(*) from master.calls c where c.pin = u.pin and c.status = 'COMPLETED') completed");
    	}
    	if (withUsed) {
    		query.sel.add("(select count(distinct pin) from master.calls c where c.pin = u.pin and c.status in ('COMPLETED', 'Late hangup', 'ACTIVE')) used");
    	}
    	query.frm.add("calib.users u");
    	query.whr.add("u.batch = ?", batch);
    	if (unusedOnly) {
    		query.whr.add("not exists (select 1 from master.calls where u.pin = pin and status in ('COMPLETED', 'Late hangup', 'ACTIVE'))");
    	}
    	query.ord.add("u.batchindex");
    	// Check if just specific pages were requested.
    	if (pages != null && !pages.isEmpty()) {
    		// The query is wrapped twice because rownum is numbered as rows are produced. The
    		// inner layer numbers rows that are already ordered by batchindex, and only the outer
    		// layer can then filter on that number.
    		SQLQuery inside = new SQLQuery();
    		inside.sel.add("rownum rnum, x.*");
    		inside.frm.add(query, "x");
    		inside.ord.add("x.batchindex");
    		query = new SQLQuery();
    		query.sel.add("pin, person, readinglist, batch, batchindex");
    		if (withCompleted) {
    			query.sel.add("completed");
    		}
    		if (withUsed) {
    			query.sel.add("used");
    		}
    		query.frm.add(inside, "y");
    		query.ord.add("batchindex");
    		List<Object> filters = new ArrayList<Object>();
    		String clause = "";
    		for (Integer page : pages) {
    			// Pages are 1-based and each one maps to an inclusive rownum range. For example,
    			// page 3 with pageSize 20 gives end 60 and start 41, so rows 41 to 60. Two values
    			// are added per page, in the same order as the two placeholders of that page's
    			// clause.
    			int end = page * pageSize;
    			filters.add(end - (pageSize - 1));
    			filters.add(end);
    			if (!clause.isEmpty()) {
    				clause += " or ";
    			}
    			// Ranges are joined with OR, so several pages come back as one result still
    			// ordered by batchindex. Overlapping pages return each row once.
    			clause += " rnum between ? and ? ";
    		}
    		query.whr.add("(" + clause + ")", filters.toArray());
    	}
    	ResultSet rs = null;
        try {
        	rs = query.executeStatement(connection);
            while (rs.next()) {
            	list.add(initBean(rs, false, withCompleted, withUsed));
            }
        } finally {
        	query.close();
        }
	    return list;
	}

	/**
	 * Search pins, with call details chosen by TIN prefix (cinop, plt or other).
	 *
	 * @param connection connection.
	 * @param paging paging context.
	 * @param sorting sorting context.
	 * @param batch batch to match. (optional)
	 * @param pin pin to match. (optional)
	 * @param prefix TIN prefix selecting the query variant.
	 * @param reading reading list. (optional)
	 * @return result helper.
	 * @throws SQLException error.
	 */
	public static ResultHelper search(Connection connection, PagingContext paging, SortingContext sorting, Integer batch, Integer pin, String prefix, Integer reading) throws SQLException {
	    ResultSet rs = null;
	    PreparedStatement ps = null;
	    try {
	    	String sql = null;
	    	Vector<Object> filters = new Vector<Object>();
	    	// The prefix match ignores case. A null or empty prefix uses the plain variant.
	    	if (!Functions.empty(prefix) && prefix.toLowerCase().startsWith("cinop")) {
	    		// The status is 'completed' if any call completed, otherwise 'used' if any call is
	    		// completed, late-hangup or active, otherwise 'available'. In this query, used
	    		// counts calls, not distinct pins, so it can exceed 1.
	    		sql = "select a.*, decode(completed, 0, decode(used, 0, 'available', 'used'), 'completed') status " +
						"	from ( " +
						"	select  u.pin, u.person, u.readinglist, u.batch, u.batchindex, " +
						"	count(case when c.status in ('COMPLETED', 'Late hangup', 'ACTIVE') then c.pin else null end) used, " +
						"count(distinct (decode(c.status, 'COMPLETED', c.pin, null))) completed, " +
						"	count(c.call) numcalls, " +
						"	n.queued cn_queued, m.datequeued ms_queued, m.datesent ms_sent, " +
						"   case " +
						"       when m.datesent is not null then round((m.datesent-c.end_time)*24*60*60) " +
						"	    else round((sysdate-c.end_time)*24*60*60) " +
						"   end delay_secs " +
						"	from calib.users u, master.calls c, mailstore.mailattrs a, mailstore.mailitems m, cinop.mails n " +
						"	where   u.pin = c.pin (+) " +
						" 	and     a.attrname (+) = 'tin' " +
						"	and     to_char(c.pin) = a.attrvalue (+) " +
						"	and     nvl(a.mailitem,0) = ( " +
						"				            select nvl(min(mailitem), 0) " +
						"				            from   mailstore.mailattrs " +
						"				            where  attrname = 'tin' " +
						"				            and    attrvalue = to_char(c.pin) " +
						"                        ) " +
						"	and     a.mailitem = m.mailitem (+) " +
						"	and     c.call = n.call (+) " +
			            "	and     nvl(n.mail, 0) = ( " +
			            "                               select nvl(min(mail), 0) " +
			            "                               from   cinop.mails " +
			            "                               where  call = c.call " +
			            "        ) ";
	    		// These filters sit in the where clause before the group by. They are added in the
	    		// same order as their values: batch, pin, reading.
	    		if (batch != null) {
	    			sql += "and u.batch = ? ";
	    			filters.add(batch);
	    		}
	    		if (pin != null) {
		    		sql += "and u.pin = ? ";
		    		filters.add(pin);
	    		}
	    		if (reading != null) {
		    		sql += "and u.readinglist = ? ";
		    		filters.add(reading);
	    		}
	    		// The delay expression is not aggregated, so it has to be repeated here.
	    		sql += "group by u.pin, u.person, u.readinglist, u.batch, u.batchindex, n.queued, m.datequeued, " +
		    			" m.datesent, " +
						"       case " +
						"           when m.datesent is not null then round((m.datesent-c.end_time)*24*60*60) " +
						"	        else round((sysdate-c.end_time)*24*60*60) " +
						"       end " +
						"       ) a ";
	    	} else if (!Functions.empty(prefix) && prefix.toLowerCase().startsWith("plt")) {
	    		// row_number ranks each pin's score transactions by start time, newest first. The
	    		// outer rank = 1 keeps only the latest one per pin.
	    		sql = "select a.*, decode(completed, 0, decode(used, 0, 'available', 'used'), 'completed') status " +
						"	from ( " +
						"	select u.pin, u.person, u.readinglist, u.batch, u.batchindex, " +
						" 	count(case when c.status in ('COMPLETED', 'Late hangup', 'ACTIVE') then c.pin else null end) used, " +
						"count(distinct (decode(c.status, 'COMPLETED', c.pin, null))) completed, " +
						"	count(c.call) numcalls, " +
						"   pc.registrationid, pc.createtime score_time, pct.status scoresend_status, " +
						" 	pct.starttime scoresend_starttime, pct.endtime scoresend_endtime, " +
						" 	row_number() over (partition by u.pin order by pct.starttime desc) rank " +
						"	from  calib.users u, master.calls c, master.satcalls s, pearson.calls pc, " +
						" pearson.calltransactions pct " +
						"	where u.pin = c.pin (+) " +
						"	and   c.call = s.call(+) " +
						"	and   s.localcall = pc.registrationid (+) " +
    					" 	and   pc.call = pct.call (+) ";
	    		if (batch != null) {
	    			sql += "and u.batch = ? ";
	    			filters.add(batch);
	    		}
	    		if (pin != null) {
		    		sql += "and u.pin = ? ";
		    		filters.add(pin);
	    		}
	    		if (reading != null) {
		    		sql += "and u.readinglist = ? ";
		    		filters.add(reading);
	    		}
	    		sql += "group by u.pin, u.person, u.readinglist, u.batch, u.batchindex, pc.registrationid, pc.createtime, " +
						" pct.status, pct.starttime, pct.endtime " +
	    				"                                                            ) a " +
	    				"                                                               where rank = 1 ";
	    	} else {
	    		sql = "select a.*, decode(completed, 0, decode(used, 0, 'available', 'used'), 'completed') status " +
						"	from ( " +
						"                                                            select u.pin, u.person, u.readinglist, u.batch, u.batchindex, " +
						" 	count(case when c.status in ('COMPLETED', 'Late hangup', 'ACTIVE') then c.pin else null end) used, " +
						"count(distinct (decode(c.status, 'COMPLETED', c.pin, null))) completed, " +
						"	count(c.call) numcalls " +
						"	from   calib.users u, master.calls c " +
						"	where  u.pin = c.pin (+) ";
	    		if (batch != null) {
	    			sql += "and u.batch = ? ";
	    			filters.add(batch);
	    		}
	    		if (pin != null) {
		    		sql += "and u.pin = ? ";
		    		filters.add(pin);
	    		}
	    		if (reading != null) {
		    		sql += "and u.readinglist = ? ";
		    		filters.add(reading);
	    		}
	    		sql += "group by u.pin, u.person, u.readinglist, u.batch, u.batchindex ) a ";
	    	}
	    	// Build statement.
	    	ps = connection.prepareStatement(buildPagingStatement(paging, sql + buildSortingClause(sorting)));
	    	// Populate filters.
	    	populateStatement(ps, filters);
	    	// Execute query.
	        rs = ps.executeQuery();
	        return new ResultHelper(rs, paging, sorting);
	    } finally {
	        close(rs);
	        close(ps);
	    }
	}

    /**
     * Get count of pins in a batch.
     *
     * @param connection database connection.
     * @param batch batch ID.
     * @return number of records.
     * @throws SQLException if error.
     */
	public static int getCountByBatch(Connection connection, Integer batch) throws SQLException {
		 int count = 0;
		 ResultSet rs = null;
	     PreparedStatement ps = null;
	     try {
	    	 StringBuffer sql = new StringBuffer();
	    	 sql.append("SELECT count(*) cnt ");
	    	 sql.append("FROM calib.users u ");
	    	 sql.append("WHERE u.batch = ?");
	    	 ps = connection.prepareStatement(sql.toString());
	         setInteger(ps, 1, batch);
	         rs = ps.executeQuery();
	         if (rs.next()) {
	        	 count = rs.getInt("cnt");
	         }
	    } finally {
	        close(rs);
	        close(ps);
	    }
	    return count;
	}

    /**
     * Get count of used pins in a batch.
     *
     * @param connection database connection.
     * @param batch batch ID.
     * @return number of records.
     * @throws SQLException if error.
     */
	public static int getCountUsedByBatch(Connection connection, Integer batch) throws SQLException {
		 int count = 0;
		 ResultSet rs = null;
	     PreparedStatement ps = null;
	     try {
	    	 StringBuffer sql = new StringBuffer();
	    	 sql.append("SELECT count(distinct u.pin) cnt ");
	    	 sql.append("FROM calib.users u, master.calls c ");
	    	 // The inner join and distinct count each pin once, however many qualifying calls it
	    	 // has. Pins with no calls are not counted.
	    	 sql.append("WHERE u.batch = ? AND u.pin = c.pin AND c.status in ('COMPLETED', 'ACTIVE', 'Late hangup')");
	    	 ps = connection.prepareStatement(sql.toString());
	         setInteger(ps, 1, batch);
	         rs = ps.executeQuery();
	         if (rs.next()) {
	        	 count = rs.getInt("cnt");
	         }
	    } finally {
	        close(rs);
	        close(ps);
	    }
	    return count;
	}

    /**
     * Get count of completed pins in a batch.
     *
     * @param connection database connection.
     * @param batch batch ID.
     * @return number of records.
     * @throws SQLException if error.
     */
	public static int getCountCompletedByBatch(Connection connection, Integer batch) throws SQLException {
		 int count = 0;
		 ResultSet rs = null;
	     PreparedStatement ps = null;
	     try {
	    	 StringBuffer sql = new StringBuffer();
	    	 sql.append("SELECT count(distinct u.pin) cnt ");
	    	 sql.append("FROM calib.users u, master.calls c ");
	    	 sql.append("WHERE u.batch = ? AND u.pin = c.pin AND c.status in ('COMPLETED')");
	    	 ps = connection.prepareStatement(sql.toString());
	         setInteger(ps, 1, batch);
	         rs = ps.executeQuery();
	         if (rs.next()) {
	        	 count = rs.getInt("cnt");
	         }
	    } finally {
	        close(rs);
	        close(ps);
	    }
	    return count;
	}

	/**
     * Find last batch index value.
     *
     * @param connection database connection.
     * @param batch batch ID.
     * @return last batchindex.
     * @throws SQLException if error.
     */
	public static int getMaxBatchIndex(Connection connection, Integer batch) throws SQLException {
		 int index = 0;
		 ResultSet rs = null;
	     PreparedStatement ps = null;
	     try {
	    	 // nvl turns an empty batch into 0, so new indexes start at 1.
	    	 ps = connection.prepareStatement("select nvl(max(batchindex),0) lastindex from calib.users where batch = ?");
	         setInteger(ps, 1, batch);
	         rs = ps.executeQuery();
	         if (rs.next()) {
	        	 index = rs.getInt("lastindex");
	         }
	    } finally {
	        close(rs);
	        close(ps);
	    }
	    return index;
	}

	/**
     * Delete all records for a batch.
     *
     * @param connection database connection.
     * @param batch batch ID.
     * @return number of deleted records.
     * @throws SQLException if error.
     */
	public static int deleteByBatch(Connection connection, Integer batch) throws SQLException {
		int rows = 0;
	    PreparedStatement ps = null;
	    try {
	    	StringBuffer sql = new StringBuffer();
	    	sql.append("delete from calib.users ");
	    	sql.append("WHERE batch = ?");
	    	ps = connection.prepareStatement(sql.toString());
	        setInteger(ps, 1, batch);
	        rows = ps.executeUpdate();
	    } finally {
	        close(ps);
	    }
	    return rows;
	}

	/**
     * Insert calibration user.
     *
     * @param connection database connection.
     * @param bean calibration user bean.
     * @return number of inserted records.
     * @throws SQLException if error.
     */
	public static int insert(Connection connection, CalibUserBean bean) throws SQLException {
		int rows = 0;
	    PreparedStatement ps = null;
	    try {
	    	StringBuffer sql = new StringBuffer();
	    	sql.append("insert into calib.users (pin, person, readinglist, batch, batchindex) ");
	    	sql.append("values (?,?,?,?,?)");
	    	ps = connection.prepareStatement(sql.toString());
	    	// Values follow the column list above. The person and reading come from the nested
	    	// beans.
	    	setInteger(ps, 1, bean.getPrimaryKeyInteger());
	    	setInteger(ps, 2, bean.getPersonBean().getPrimaryKeyInteger());
	    	setInteger(ps, 3, bean.getReadingBean().getPrimaryKeyInteger());
	    	setInteger(ps, 4, bean.getBatch());
	    	setInteger(ps, 5, bean.getBatchIndex());
	    	rows = ps.executeUpdate();
	    } finally {
	        close(ps);
	    }
	    return rows;
	}

	/**
     * Create PINs and associate them with a batch.
     *
     * @param connection database connection.
     * @param batch batch ID.
     * @param quantity number of pins to generate.
     * @param pinType type of pin. (optional)
     * @return list of PINs generated.
     * @throws SQLException if error.
     */
	public static Collection<PinBean> createPinsForBatch(Connection connection, Integer batch,
			Integer quantity, String pinType) throws SQLException {
		logger.debug("createPinsForBatch(" + batch + ", " + quantity + ", " + pinType + ")");
		if (batch == null) {
			throw new SQLException("Batch is required in order to generate PINs");
		}
		if (quantity == null) {
			throw new SQLException("Quantity is required in order to generate PINs");
		}
    	// A null or blank type defaults to "user".
    	if (pinType == null || "".equals(pinType.trim())) {
    		pinType = "user";
    	}
    	// Get last batch index.
    	int batchIndex = getMaxBatchIndex(connection, batch);
    	// Check if any forms are printed in this batch. (variant-block)
    	int blocks = VariantBlockDB.getNumPrintedByBatch(connection, batch);
    	// Check if single form reading.
    	int singleReading = BatchDB.getReadingByBatch(connection,batch);
    	Vector multipleReadings = null;
    	// -1 means the batch has no single reading. Only then, and only if forms were printed, a
    	// reading list is required. Otherwise pins get a null reading.
    	if (singleReading == -1 && blocks > 0) {
    		// Get forms printed.
    		multipleReadings = FormReadingDB.findReadingsByBatch(connection, batch);
    		logger.debug("Retrieved " + multipleReadings.size() + " form readings for batch " + batch);
    		if (multipleReadings.size() == 0) {
    			throw new SQLException("ERROR: Batch " + batch + " does not have a reading list.");
    		}
    	}
    	// Create and populate list with pins.
    	Collection<PinBean> pins = new ArrayList<PinBean>();
    	Random rnd = new Random(System.currentTimeMillis());
    	// One bean is reused for every insert. Pin, reading and index are overwritten on each
    	// pass, and batch is set once.
    	CalibUserBean user = new CalibUserBean();
    	user.setBatch(batch);
    	for (int i = 1; i <= quantity ; i++) {
    		Integer reading = null;
    		if (singleReading != -1) {
    			// Single reading for batch.
    			reading = new Integer(singleReading);
    		} else if (blocks > 0) {
    			// Multiple readings printed.
    			reading = (Integer)multipleReadings.elementAt(rnd.nextInt(multipleReadings.size()));
    		}
    		// Generate and associate pin.
    		PinBean thisPin = PinDB.insert(connection, pinType);
    		pins.add(thisPin);
    		// Configure calib bean and save.
    		user.setPrimaryKey(thisPin.getPrimaryKeyInteger());
    		user.getReadingBean().setPrimaryKey(reading);
    		// Indexes continue after the existing maximum. For example, with a max of 40 and a
    		// quantity of 3, the new pins get 41, 42 and 43.
    		user.setBatchIndex(new Integer(i+batchIndex));
    		insert(connection, user);
    		// Progress is logged every 100 pins.
    		if (logger.isDebugEnabled() && ((i % 100) == 0)) {
    			logger.debug("Created " + i + " PINs");
    		}
    	}
    	return pins;
    }

	/**
     * Lock on repository batch.
     *
     * @param connection database connection.
     * @param batch batch ID to be locked.
     * @return number of repository locked on.
     * @throws SQLException if error.
     */
	public static int lockForTinMigration(Connection connection, Integer batch) throws SQLException {
		// Stays -1 when the batch has no repository row. Callers treat any value below 1 as a
		// failed lock.
		int repository = -1;
		ResultSet rs = null;
    	PreparedStatement ps = null;
    	try {
    		StringBuffer sql = new StringBuffer();
    		sql.append("SELECT repository ");
    		sql.append("FROM calib.repositories ");
    		sql.append("WHERE batch = ? ");
    		sql.append("FOR UPDATE");
    		ps = connection.prepareStatement(sql.toString());
    		setInteger(ps, 1, batch);
    		rs = ps.executeQuery();
    		// Read repository if found.
    		if (rs.next()) {
    			repository = rs.getInt("repository");
    		}
    	} finally {
    		close(rs);
    		close(ps);
    	}
    	return repository;
	}

	/**
	 * Move PINs from the repository batch to the given batch.
	 *
	 * @param connection database connection.
	 * @param batch target batch.
	 * @param quantity number of pins to move; batch quantity if empty.
	 * @return list of moved PINs.
	 * @throws SQLException if error.
	 */
	public static Collection<PinBean> movePinsToBatch(Connection connection, BatchBean batch,
			Integer quantity) throws SQLException {
		logger.debug("movePinsToBatch(" + batch.toString() + ", " + quantity + ")");
		// An empty quantity falls back to the batch's own quantity.
		Integer count = batch.getQuantity();
		if (!empty(quantity)) {
			// Over-ruling batch quantity.
			count = quantity;
		}
		// Lock on repository before modifying pin batch index.
		int repository = lockForTinMigration(connection, batch.getRepositoryBean().getBatch());
		if(repository < 1) {
			throw new SQLException("Unable to establish lock on repository batch " + batch.getRepositoryBean().getBatch());
		} else {
			logger.info("Locked on repository " + repository + " for migration of TINs to batch " + batch.getPrimaryKeyInteger());
		}
		// Prepare result list.
		Collection<PinBean> list = new ArrayList<PinBean>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
	    	// Locate pins to move.
			StringBuffer sql = new StringBuffer();
			sql.append("select pin, batchindex oldbatchindex, ");
			// newbatchindex is the pin's position in the repository's batchindex order plus the
			// target's current highest index. For example, with a target max of 40, the first
			// repository pin gets 41 and the next 42. Only the pin column is read into the result.
			sql.append("(select rnum + (select nvl(max(batchindex),0) from calib.users where batch = ?) from (select pin, rownum rnum from (select pin from calib.users where batch = ? order by batchindex) ) where pin = calib.users.pin) newbatchindex ");
			sql.append("from calib.users ");
			sql.append("where pin in (select pin from (select pin from calib.users where batch = ? order by batchindex) where rownum <= ?) ");
			sql.append("order by oldbatchindex");
	    	ps = connection.prepareStatement(sql.toString());
	    	// Parameter order: 1 is the target batch for the max, 2 is the repository batch for
	    	// numbering, 3 is the repository batch for choosing pins, and 4 is the count.
	    	setInteger(ps, 1, batch.getPrimaryKeyInteger());
	    	ps.setInt(2, batch.getRepositoryBean().getBatch());
	    	ps.setInt(3, batch.getRepositoryBean().getBatch());
	    	ps.setInt(4, count);
	        rs = ps.executeQuery();
	        while (rs.next()) {
	        	PinBean pin = new PinBean();
	        	pin.setPrimaryKey(getInteger(rs, "pin"));
        		list.add(pin);
	        }
	        // A shortfall throws before the update runs, so no pins are moved unless the full
	        // count is available.
	        if (count != list.size()) {
	        	throw new SQLException("Not enough PINs. Expected to move " + count  + " but located " + list.size() + ".");
	        }
	    } finally {
	        close(ps);
	        close(rs);
	    }
	    // Update records.
	    try {
	    	StringBuffer sql = new StringBuffer();
	    	sql.append("update calib.users u ");
	    	sql.append("set batch = ?, ");
	    	// Oracle evaluates each subquery against the table as it was when the update started.
	    	// The target's max and the repository's numbering therefore do not shift while rows
	    	// are moved. This repeats the numbering of the select above, so the returned pins
	    	// match the rows updated.
	    	sql.append("batchindex = (select rnum + ( ");
	    	sql.append("select nvl(max(batchindex),0) ");
	    	sql.append("from calib.users where batch = ?) from (select pin, rownum rnum from (select pin from calib.users ");
	    	sql.append("where  batch = ? order by batchindex) ) ");
	    	sql.append("where pin = u.pin) ");
	    	sql.append("where pin in (select pin from (select pin from calib.users ");
	    	sql.append("where batch = ? order by batchindex) where rownum <= ?)");
	    	ps = connection.prepareStatement(sql.toString());
	    	// Parameter order: 1 is the new batch, 2 is the target for the max, 3 and 4 are the
	    	// repository batch, and 5 is the count.
	    	setInteger(ps, 1, batch.getPrimaryKeyInteger());
	    	setInteger(ps, 2, batch.getPrimaryKeyInteger());
	    	setInteger(ps, 3, batch.getRepositoryBean().getBatch());
	    	setInteger(ps, 4, batch.getRepositoryBean().getBatch());
	    	setInteger(ps, 5, count);
	    	ps.executeUpdate();
	    } finally {
	        close(ps);
	    }
	    return list;
	}

    /**
     * Used to create bean from db record.
     */
    private static CalibUserBean initBean(ResultSet rs, boolean loadDetails, boolean loadCompleted, boolean loadUsed) throws SQLException {
    	CalibUserBean bean = new CalibUserBean();
    	bean.setPrimaryKey(getInteger(rs,"pin"));
    	bean.setBatch(getInteger(rs, "batch"));
    	bean.setBatchIndex(getInteger(rs, "batchindex"));
    	bean.getReadingBean().setPrimaryKey(getInteger(rs, "readinglist"));
    	bean.getPersonBean().setPrimaryKey(getInteger(rs, "person"));
    	// The detail columns exist only in the joined queries that alias them. Asking for them
    	// elsewhere fails when the column is read.
    	if (loadDetails) {
    		bean.getReadingBean().setNotes(rs.getString("reading_notes"));
    		bean.getPersonBean().setFirstName(rs.getString("person_first_name"));
    		bean.getPersonBean().setLastName(rs.getString("person_last_name"));
    	}
    	// Completed and used are read only when the query selected those columns.
    	if (loadCompleted) {
    		bean.setCompletedCount(getInteger(rs, "completed"));
    	}
    	if (loadUsed) {
    		bean.setUsedCount(getInteger(rs, "used"));
    	}
	    return bean;
    }

}
