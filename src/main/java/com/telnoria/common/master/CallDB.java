/*
 * Reads call records and call statistics from an Oracle database, each public method taking an
 * open Connection that the caller owns. Single-call lookups build one CallBean through initBean,
 * whose flags must match the columns the query selected. List and report methods return Data,
 * ResultHelper or CallsByBatchBean instead. Queries are built either with SQLQuery, closed in
 * finally, or with raw prepared and callable statements closed through BaseDB helpers. The same
 * seconds arithmetic on DATE differences is repeated in several queries, so a change to one
 * formula should be mirrored in the others.
 */
package com.telnoria.common.master;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.database.Data;
import com.telnoria.common.database.SQLQuery;
import com.telnoria.common.util.Functions;
import com.telnoria.common.web.PagingContext;
import com.telnoria.common.web.ResultHelper;
import com.telnoria.common.web.SortingContext;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.Vector;

import javax.servlet.jsp.jstl.sql.ResultSupport;

import oracle.jdbc.OracleTypes;

public final class CallDB extends BaseDB
{
	/**
	 * Finds call record by its unique id.
	 *
	 * @param call call's id.
	 * @return found bean instance or null if not found.
	 */
	public static CallBean findByPrimaryKey(
		Connection conn, Integer call) /*{{{*/ throws SQLException
	{
		SQLQuery query = new SQLQuery();
		try {
			// Prepare select
			query.sel.add("c.*, s.localcall, s.received, s.receivedone, e.notes environment_notes");
			query.sel.add("t.telserver, t.hostname telserver_hostname, mc.mgcall, mc.mghost, mc.hostname mgrader_hostname");
			// Oracle DATE subtraction yields days, so multiplying by 24*60*60 gives seconds. For
			// example, a call from 10:00:00 to 10:01:30 differs by 0.0010417 days, which rounds to
			// 90. A call with no end_time uses sysdate, giving the elapsed time so far.
			query.sel.add("round((NVL(c.end_time, sysdate) - c.start_time)*24*60*60) duration");
			// transmit_time and score_time are null when the outer-joined sat or mgrader row is
			// missing, and initBean's getLong then turns them into 0.
			query.sel.add("round(((s.receivedone - c.end_time)*24*60*60)) transmit_time");
			query.sel.add("round(((mc.endtime - c.end_time)*24*60*60)) score_time");
			// Each attribute becomes name=value, or just the name when name is null because decode
			// adds no '='. The pairs are aggregated by csv into the single callattrs column that
			// initBean splits on commas, and this aggregate is why the query needs GROUP BY.
			query.sel.add("csv(ca.name||decode(ca.name, null, '', '=')||ca.value) callattrs");

			// Prepare from
			query.frm.add("master.calls c, calib.mgcalls_v mc, master.satcalls s, master.environments e");
			query.frm.add("master.telservers t, master.callattributes ca");

			// Prepare where
			query.whr.add("c.call = mc.call(+)");
			query.whr.add("c.call = s.call(+)");
			query.whr.add("c.environment = e.environment");
			query.whr.add("e.telserver = t.telserver");
			query.whr.add("c.call = ca.call(+)");
			query.whr.add("c.call = ?", call);

			// Prepare group by
			query.grp.add("c.call, c.pin, c.start_time, c.end_time, c.devname, c.dnis, c.ani, c.status, c.environment");
			query.grp.add("c.originatoruri, s.localcall, s.received, s.receivedone, e.notes, t.telserver, t.hostname");
			query.grp.add("mc.mgcall, mc.mghost, mc.hostname, round((NVL(c.end_time, sysdate) - c.start_time)*24*60*60)");
			query.grp.add("round(((s.receivedone - c.end_time)*24*60*60)), round(((mc.endtime - c.end_time)*24*60*60))");

			// The bean is built from rs before the finally block closes the query, because closing
			// it releases this result set.
			ResultSet rs = query.executeStatement(conn);

			if (! rs.next()){
				return null;
			}

			// All five flags are true because this query selects every optional column, including
			// callattrs.
			return initBean(rs, true, true, true, true, true);
		}
		finally {
			query.close();
		}
	}

	/**
	 * Finds call record by its PIN. If there are more than one calls with the
	 * same PIN, then first one found is returned.
	 *
	 * @param pin Call's PIN.
	 * @return Found bean instance or null if not found.
	 * @throws SQLException on database errors.
	 */
	public static CallBean findByPin(
		Connection conn, Integer pin) /*{{{*/ throws SQLException
	{
		CallBean ret = null;
		ResultSet rs = null;
		PreparedStatement stmt = null;
		try {
			// Same columns and joins as findByPrimaryKey, minus the attributes. There is no ORDER
			// BY, so which call comes first for a shared PIN is up to the database.
			stmt = conn.prepareStatement(
				"SELECT c.*, s.localcall, s.received, s.receivedone, e.notes environment_notes, "+
				" t.telserver, t.hostname telserver_hostname, mc.mgcall, mc.mghost, "+
				" mc.hostname mgrader_hostname, round((NVL(c.end_time, sysdate) - c.start_time)*24*60*60) duration, "+
				" round(((s.receivedone - c.end_time)*24*60*60)) transmit_time, "+
				" round(((mc.endtime - c.end_time)*24*60*60)) score_time "+
				"FROM master.calls c, calib.mgcalls_v mc, master.satcalls s, "+
				"master.environments e, master.telservers t "+
				"WHERE c.call = mc.call(+) and c.call = s.call(+) and c.environment = e.environment"+
				" and e.telserver = t.telserver and c.pin = ?");
			setInteger(stmt, 1, pin);
			rs = stmt.executeQuery();
			if (rs.next()){
				// withCallAttrs is false because this query selects no callattrs column, and
				// getString on an absent column throws SQLException.
				return initBean(rs, true, true, true, true, false);
			}
		}
		finally {
			close(rs);
			close(stmt);
		}
		return ret;
	} /*}}}*/
	
	/**
	 * Finds last completed call record by its PIN. If there are more than one calls with the
	 * same PIN, then last one found is returned.
	 *
	 * @param pin Call's PIN.
	 * @return Found last completed bean instance or null if not found.
	 * @throws SQLException on database errors.
	 */
	public static CallBean findLastCompCallByPin(
		Connection conn, Integer pin) /*{{{*/ throws SQLException
	{
		CallBean ret = null;
		ResultSet rs = null;
		PreparedStatement stmt = null;
		try {
			// The innermost query ranks the PIN's calls by COMPLETED first, then ACTIVE, then Late
			// hangup, and newest start_time within each status. rownum < 2 is applied one level
			// out because Oracle assigns rownum before ORDER BY in the same query, so only the
			// top-ranked call is joined.
			stmt = conn.prepareStatement(
				"select  c.*, s.localcall, s.received, s.receivedone, e.notes environment_notes,    "+
				"        t.telserver, t.hostname telserver_hostname, mc.mgcall, mc.mghost, "+
				"        mc.hostname mgrader_hostname, "+
				"        round((NVL(c.end_time, sysdate) - c.start_time)*24*60*60) duration,                                   " +
				"        round(((s.receivedone - c.end_time)*24*60*60)) transmit_time,                                         " +
				"        round(((mc.endtime - c.end_time)*24*60*60)) score_time                                                "+
				"from (                                                                                                   "+
				"        select  *                                                                                             "+
				"        from (                                                                                                   "+
				"                       select *                                                                                              "+
				"                       from master.calls                                                                                     "+	
				"        		    				where  pin = ?                                                                                        "+		
				"            				and    status in ('COMPLETED','ACTIVE','Late hangup')                                                    "+
				"             	 order by decode(status, 'COMPLETED', 1, 'ACTIVE', 2, 'Late hangup', 3), start_time desc              "+ 
				" 	)                                                                                                     "+
				"              where   rownum < 2                                                                                    "+
				"    ) c, calib.mgcalls_v mc, master.satcalls s, master.environments e, master.telservers t                "+
				"    where   c.call = mc.call(+)                                                                              "+		
				"    and     c.call = s.call(+)                                                                               "+
				"    and     c.environment = e.environment                                                                    "+
				"    and     e.telserver = t.telserver "						
				);
			setInteger(stmt, 1, pin);                                                                                                                               
			rs = stmt.executeQuery();
			if (rs.next()){
				return initBean(rs, true, true, true, true, false);
			}
		}
		finally {
			close(rs);
			close(stmt);
		}
		return ret;
	} /*}}}*/
	
	/**
	 * Counts calls for a PIN, optionally bounded by whole days; null bounds add no condition.
	 */
	public static Integer findCountByPin(Connection conn, Integer pin, Timestamp dateFrom, Timestamp dateTo)/*{{{*/ throws SQLException
	{
		Integer ret = null;
		ResultSet rs = null;
		PreparedStatement stmt = null;
		try {
			Vector<Object> args = new Vector<Object>();
			String sql = "select count(call) count from master.calls where pin = ? ";

			args.add(pin);
			if (dateFrom != null) {
				// trunc drops the time of day, so any dateFrom admits calls starting from that
				// day's midnight.
				sql = sql + "and start_time >= trunc(?) ";
				args.add(dateFrom);
			}
			if (dateTo != null) {
				// trunc(?) + 1 is the next midnight, so dateTo includes every call that ends on
				// that day.
				sql = sql + "and end_time < trunc(?) + 1 ";
				args.add(dateTo);
			}
			
			stmt = conn.prepareStatement(sql);
			// args grows in the same order the ? markers are appended, which populateStatement
			// relies on to bind them by position.
			populateStatement(stmt, args);
			rs = stmt.executeQuery();
			if (rs.next()){
				return getInteger(rs, "count");
			}
		}
		finally {
			close(rs);
			close(stmt);
		}
		return ret;
	} /*}}}*/
	
	/**
	 * Finds out if the batch key has been used
	 * @param conn
	 * @return true if batch key is already used, false otherwise
	 * @throws SQLException
	 */
	public static boolean isBatchUsed(Connection conn, String batchKey) throws SQLException /*{{{*/
	{
		ResultSet rs = null;
		PreparedStatement stmt = null;

		try {
			// Counts the batch's users whose PIN has no call with one of the listed statuses or
			// with a null status. In other words, it counts users who are still unused.
			stmt = conn.prepareStatement(
							"select   count(*) available                                                  "+
							"from     calib.batches b, calib.users u                                                         "+
							"where    b.batchkey = ?                                                                         "+
							"and      b.batch = u.batch                                                                      "+
							"and      not exists (                                                                              "+
							"              select   1                                                                                      "+
							"              from     master.calls c                                                                         "+
							"              where    c.pin = u.pin                                                                          "+
							"              and      (c.status IN ('COMPLETED', 'Late hangup', 'COMPLETED-UNHANDLED', 'ACTIVE')             "+
						    "         			 or c.status is null) ) ");
											
			stmt.setString(1, batchKey);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// For example, a batch of 3 users that all have COMPLETED calls gives 0, so the
				// result is true; if one user has no such call, the count is 1 and the result is
				// false. A batch key matching no users also gives 0, so the result is true.
				if (rs.getInt("available") <= 0) {
					return true;
				}
				return false;
			}
		}
		finally {
			BaseDB.close(rs);
			BaseDB.close(stmt);
		}
		
		return  true;
	} /*}}}*/
	
	/**
	 * Finds out if the sat (pin) has been used
	 * @param conn, pin
	 * @return True if sat (pin) is used, false otherwise
	 * @throws SQLException
	 */
	public static boolean isPinUsed(Connection conn, int pin) throws SQLException /*{{{*/
	{
		ResultSet rs = null;
		PreparedStatement stmt = null;

		try {
			// Uses the same status list as isBatchUsed, so the two checks should change together.
			stmt = conn.prepareStatement(
					"SELECT call " +
					"FROM master.calls " +
					"WHERE pin = ? AND ( status IN ('COMPLETED', 'Late hangup', 'COMPLETED-UNHANDLED', 'ACTIVE') " +
					"or status is null ) "
					);
			stmt.setInt(1, pin);
			rs = stmt.executeQuery();
			
			// One matching row is enough, so the loop returns on the first row.
			while (rs.next()) {
				return true;
			}
			return false;
		}
		finally {
			BaseDB.close(rs);
			BaseDB.close(stmt);
		}
		
	} /*}}}*/
	
	public static CallsByBatchBean searchCallsByBatch(Connection conn, Timestamp from, Timestamp to) /*{{{*/ throws SQLException
	{
		
		CallableStatement cstmt = null;
		ResultSet rs = null;
		ResultSet statuses = null;
		
		try {
			// Parameters 1 and 2 are output cursors, and 3 and 4 are the time bounds.
			cstmt = conn.prepareCall("{call omi.get_calls_by_batch (?, ?, ?, ?)}");
			cstmt.registerOutParameter(1, OracleTypes.CURSOR);
			cstmt.registerOutParameter(2, OracleTypes.CURSOR);
			setTimestamp(cstmt, 3, from);
			setTimestamp(cstmt, 4, to);

			cstmt.execute();

			rs = (ResultSet)cstmt.getObject(1);
			statuses = (ResultSet)cstmt.getObject(2);

			// ResultSupport.toResult copies all rows into memory, so the conversion must happen
			// before the finally block closes both cursors and the statement.
			return new CallsByBatchBean(ResultSupport.toResult(rs), ResultSupport.toResult(statuses));
		}
		finally {
			close(rs);
			close(statuses);
			close(cstmt);
		}
	} /*}}}*/

	/***
	 * Searches calls and returns search results
	 *
	 * @param conn
	 * @param paging
	 * @param sorting
	 * @param from start time from
	 * @param to start time to
	 * @param call  call id
	 * @param pin
	 * @param status
	 * @param dnis
	 * @param ani
	 * @param telserver
	 * @param mgratergroup
	 * @param batch
	 * @param localCall
	 * @param userSet
	 * @param graders search graders only
	 * @param site
	 * @return search bean with results
	 * @throws SQLException
	 */
	public static Data search(
		Connection conn, PagingContext paging, SortingContext sorting,
		Timestamp from, Timestamp to, Integer call, Integer pin, String status, String dnis, String ani,
		Integer telserver, Integer mgratergroup, Integer batch, Integer localCall, Integer userSet, Boolean graders,
		Integer site) /*{{{*/ throws SQLException
	{
		SQLQuery query = new SQLQuery(sorting, paging, "c.start_time", "desc");
		try {
			// Prepare select
			String index = "";
			// The optimizer hint is added only when a batch filter is used. It is prefixed to the
			// first select fragment so that it lands right after SELECT, where Oracle reads hints.
			if (batch != null) {
				index = "/*+ FIRST_ROWS INDEX (c INDX_CALLS_PC) optimizer_features_enable('11.2.0.1')*/";
			}
			query.sel.add(index+"c.call, c.start_time, round((NVL(end_time, sysdate) - start_time)*24*60*60) duration");
			query.sel.add("round(((s.receivedone - c.end_time)*24*60*60)) transmit_time");
			query.sel.add("round(((mc.endtime - c.end_time)*24*60*60)) score_time, c.status, c.dnis, c.ani, c.pin");
			query.sel.add("t.telserver, t.hostname telserver_hostname, mc.mgcall, mc.mghost, mc.hostname mgrader_hostname");
			// These scalar subqueries return 1 or null. rownum < 2 stops each one at its first
			// match, so the result is a presence flag rather than a count.
			query.sel.add("(select 1 from calib.responses where call = c.call and rownum < 2) has_responses");
			query.sel.add("(select 1 from calib.grades where call = c.call and rownum < 2) has_grades");
			query.sel.add("(select 1 from calib.responses r, calib.htrans h where call = c.call and r.response = h.response and rownum < 2) has_htrans");
			query.sel.add("ds.site, ds.name site_name");

			// Prepare from
			query.frm.add("master.calls c, calib.mgcalls_v mc, master.satcalls s, master.environments e, master.telservers t");
			query.frm.add("delivery.sitetelservers dst, delivery.sites ds");

			// Prepare where
			query.whr.add("c.call = mc.call(+)");
			query.whr.add("c.call = s.call(+)");
			query.whr.add("c.environment = e.environment");
			query.whr.add("e.telserver = t.telserver");
			// Sites are outer joined, so calls on a telserver without a site still appear with a
			// null site unless the site filter below is applied.
			query.whr.add("t.telserver = dst.telserver(+)");
			query.whr.add("dst.site = ds.site(+)");
			// Both time bounds are inclusive and apply to start_time.
			query.whr.add("c.start_time >= ?", from);
			query.whr.add("c.start_time <= ?", to);
			query.whr.add("c.call = ?", call);
			query.whr.add("c.pin = ?", pin);
			// These are case-insensitive substring matches; for example, status 'comp' matches
			// both 'COMPLETED' and 'COMPLETED-UNHANDLED'.
			query.whr.add("instr(lower(c.status), lower(?)) > 0", status);
			query.whr.add("instr(lower(c.dnis), lower(?)) > 0", dnis);
			query.whr.add("instr(lower(c.ani), lower(?)) > 0", ani);
			query.whr.add("t.telserver = ?", telserver);
			query.whr.add("mc.mghost = ?", mgratergroup);
			// The batch and user set filters work through PIN membership, not a column of
			// master.calls.
			query.whr.add("c.pin in (select pin from calib.users where batch = ?)", batch);
			query.whr.add("s.localcall = ?", localCall);
			query.whr.add(
				"c.pin in (select pin from calib.usersetitems where userset = ?)", userSet);
			
			// graders is tri-state: null adds no filter, true keeps only grader PINs, and false
			// excludes them.
			if (graders != null) {
				if (graders) {
					query.whr.add("c.pin in (select pin from calib.graders)");
				}
				else {
					query.whr.add("c.pin not in (select pin from calib.graders)");
				}
			}

			query.whr.add("ds.site = ?", site);

			return query.executeQuery(conn);
		}
		finally {
			query.close();
		}
	} /*}}}*/

	public static ResultHelper searchCinopCalls(
		Connection conn, PagingContext paging, SortingContext sorting, Integer status,
		String identity, Date from, Date to, Integer siteId) throws SQLException
	{
		CallableStatement stmt = null;
		try {
			// The procedure takes ten parameters: 1 is an output cursor, and 2 and 3 are both
			// input and output.
			stmt = conn.prepareCall("{call cinop.search_calls (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}");
			stmt.registerOutParameter(1, OracleTypes.CURSOR);
			stmt.registerOutParameter(2, Types.VARCHAR);
			// Parameters 2 and 3 are registered as outputs and also given input values, so the
			// procedure receives the requested sort and can report back what it applied.
			stmt.setString(2, sorting.getSortColumn());
			stmt.registerOutParameter(3, Types.VARCHAR);
			stmt.setString(3, sorting.getOrder());
			setInteger(stmt, 4, paging.getFirst());
			setInteger(stmt, 5, paging.getMax());
			setInteger(stmt, 6, status);
			stmt.setString(7, identity);
			setTimestamp(stmt, 8, from);
			setTimestamp(stmt, 9, to);
			setInteger(stmt, 10, siteId);

			stmt.execute();
			// ResultHelper is built from the executed statement, together with paging and sorting,
			// before the finally block closes the statement.
			return new ResultHelper(stmt, paging, sorting);
		}
		finally {
			close(stmt);
		}
	}

	public static ResultHelper getBatchCalls(
		Connection conn, SortingContext sorting, Integer batch, String from, String to,
		String groupBy, boolean filtered) throws SQLException
	{
		CallableStatement stmt = null;
		try {
			stmt = conn.prepareCall("{call omi.report_batch_usage (?, ?, ?, ?, ?, ?, ?, ?)}");
			stmt.registerOutParameter(1, OracleTypes.CURSOR);
			stmt.registerOutParameter(2, Types.VARCHAR);
			stmt.setString(2, sorting.getSortColumn());	
			stmt.registerOutParameter(3, Types.VARCHAR);
			stmt.setString(3, sorting.getOrder());
			stmt.setString(4, from);
			stmt.setString(5, to);
			setInteger(stmt, 6, batch);
			stmt.setString(7, groupBy);
			// A filtered report sends null, and an unfiltered one sends "na".
			stmt.setString(8, filtered ? null : "na");

			stmt.execute();
			// Paging is null because this report is not paged.
			return new ResultHelper(stmt, null, sorting);
		}
		finally {
			close(stmt);
		}
	}

	/***
	 * returns number of calls per specified batch
	 *
	 * @param conn
	 * @param batchId
	 * @return number of calls
	 * @throws SQLException
	 */
	public static int getCountByBatch(Connection conn,Integer batchId) /*{{{*/ throws SQLException
	{
		ResultSet rs = null;
		PreparedStatement stmt = null;
		try {
			// Each call counts once, so a batch user with 3 calls adds 3, and a user with no calls
			// adds nothing.
			stmt = conn.prepareStatement("SELECT  count(*) cnt FROM calib.users u, master.calls c WHERE u.batch = ? AND u.pin = c.pin ");
			setInteger(stmt, 1, batchId);
			rs = stmt.executeQuery();
			if (! rs.next()){
			  	return 0;
			}
			return rs.getInt("cnt");
		}
		finally {
			close(rs);
			close(stmt);
		}
	} /*}}}*/

	/***
	 * returns number of hours call state = connected
	 *
	 * @param pin
	 * @return number of hours call state = connected
	 * @throws SQLException
	 */
	public static float dbGetOnlineTime(Connection conn,Integer pin) /*{{{*/ throws SQLException
	{
		ResultSet rs = null;
		PreparedStatement stmt = null;
		try {
			// Summed DATE differences are in days, so multiplying by 24 gives hours; for example,
			// two 30-minute calls give 2 × 0.02083 × 24 = 1.0. Calls with null end_time are
			// skipped by sum, and nvl returns 0 when no call has ended.
			stmt = conn.prepareStatement(
				"SELECT nvl(24*sum(end_time-start_time),0) time1 FROM master.calls where pin = ?");
			setInteger(stmt, 1, pin);
			rs = stmt.executeQuery();
			if (! rs.next()){
			  	return 0;
			}
			return rs.getFloat("time1");
		}
		finally {
			close(rs);
			close(stmt);
		}
	} /*}}}*/
	
	/**
	 * Retrive PLT call data for the given call id.
	 * @param conn
	 * @param  callId call id.
	 * @return pltData {@link Data} instance with the result set columns: 
	 *         "registrationid", "score_time", "scoresend_status", "scoresend_starttime", "scoresend_endtime"
	 */
	public static Data getPltData(Connection conn, Integer callId) throws SQLException
	{
		SQLQuery nestedQuery = new SQLQuery();
		nestedQuery.sel.add("pc.registrationid, pc.createtime score_time, pct.status scoresend_status");
		nestedQuery.sel.add("pct.starttime scoresend_starttime, pct.endtime scoresend_endtime");
		// row_number ranks each PIN's rows by transaction start, newest first, so rank 1 is the
		// latest score-send transaction. Because the joins are outer joins, a call without pearson
		// rows still yields one row with null columns.
		nestedQuery.sel.add("row_number() over (partition by c.pin order by pct.starttime desc) rank");
		nestedQuery.frm.add("master.calls c, master.satcalls s, pearson.calls pc, pearson.calltransactions pct");
		nestedQuery.whr.add("c.call = ?", callId);
		nestedQuery.whr.add("c.call = s.call(+)");
		nestedQuery.whr.add("s.localcall = pc.registrationid (+)");
		nestedQuery.whr.add("pc.call = pct.call (+)");
		
		SQLQuery query = new SQLQuery();
		query.sel.add("a.*");
		// The ranked query becomes an inline view aliased a, because a row_number result can only
		// be filtered one level out.
		query.frm.add(nestedQuery, "a");
		query.whr.add("rank = 1");
		
		return query.executeQuery(conn);	
	}

	/**
	 * Initializes call bean based on the current result set record.
	 * @param rs
	 * @return initialized instance.
	 * @throws SQLException
	 */
	private static CallBean initBean(
		ResultSet rs, boolean withSatCall, boolean withEnvironment, boolean withTelserver,
		boolean withMgHost, boolean withCallAttrs) /*{{{*/ throws SQLException
	{
		// The base columns are read unconditionally, so every query passed here must select them,
		// including duration, transmit_time and score_time.
		CallBean bean = new CallBean();
		bean.setPrimaryKey(getInteger(rs, "call"));
		bean.setPin(getInteger(rs, "pin"));
		bean.setStartTime(rs.getTimestamp("start_time"));
		bean.setEndTime(rs.getTimestamp("end_time"));
		bean.setDevName(rs.getString("devname"));
		bean.setDnis(rs.getString("dnis"));
		bean.setAni(rs.getString("ani"));
		bean.setStatus(rs.getString("status"));
		bean.setOriginatorUri(rs.getString("originatoruri"));
		// getLong returns 0 for SQL null, so a missing duration reads as 0 seconds.
		bean.setDuration(rs.getLong("duration"));
		bean.setTransmitTime(rs.getLong("transmit_time"));
		bean.setScoreTime(rs.getLong("score_time"));
		
		// The environment key is set even when withEnvironment is false. The telserver fields are
		// read only when both withEnvironment and withTelserver are true.
		bean.getEnvironmentBean().setPrimaryKey(getInteger(rs, "environment"));
		if (withEnvironment) {
			bean.getEnvironmentBean().setNotes(rs.getString("environment_notes"));
			if (withTelserver) {
				bean.getEnvironmentBean().getTelserverBean().setPrimaryKey(getInteger(rs, "telserver"));
				bean.getEnvironmentBean().getTelserverBean().setHostname(rs.getString("telserver_hostname"));
			}
		}

		if (withSatCall) {
			bean.getSatCallBean().setLocalCall(getBigDecimal(rs, "localcall"));
			bean.getSatCallBean().setReceived(rs.getTimestamp("received"));
			bean.getSatCallBean().setReceiveDone(rs.getTimestamp("receivedone"));
		}

		if (withMgHost) {
			bean.getMgHostBean().setPrimaryKey(getInteger(rs, "mghost"));
			bean.getMgHostBean().setHostName(rs.getString("mgrader_hostname"));
		}

		if (withCallAttrs) {
			// Parts are split on ',' and then on '='. For example, "lang=en,retry" adds lang→en
			// and retry→null, and "x=" also becomes x→null because split drops the trailing empty
			// string. A part such as "a=b=c" yields 3 pieces and matches neither branch.
			String callAttrs = rs.getString("callattrs");
			if (!Functions.empty(callAttrs)) {
				String parts[] = callAttrs.split(",");
				for (String part: parts) {
					String attr[] = part.split("=");
					if (attr.length == 2) {
						bean.addCallAttribute(attr[0], attr[1]);
					}
					else if (attr.length == 1){
						bean.addCallAttribute(attr[0], null);
					}
				}
			}

		}

		return bean;
	} /*}}}*/
}
