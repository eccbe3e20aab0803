/*
 * Reads and writes portal subscriptions and their TIN assignments through static methods that
 * build SQLQuery objects against the portal, calib and master schemas. The loaders share one
 * column list and pass each row to initBean, which fills a Subscription with its name and
 * description resolved for the caller's locale. Sign-up needs addUser first, because assignTins
 * finds its work through getByUser, which only sees subuser mappings valid now; extendTins instead
 * looks the mapping up by user and subscription key. Both assignment methods lock the batch row
 * with for update, insert unassigned PINs into portal.subusertins and then request new PINs for
 * the batch, so the lock is released only when the transaction on conn ends.
 */
package com.telnoria.common.portal;

import com.telnoria.common.calib.CalibUserDB;
import com.telnoria.common.database.BaseDB;
import com.telnoria.common.database.Data;
import com.telnoria.common.database.GenericData;
import com.telnoria.common.database.SQLParam;
import com.telnoria.common.database.SQLQuery;
import com.telnoria.common.master.IddBean;
import com.telnoria.common.util.Functions;
import com.telnoria.common.web.PagingContext;
import com.telnoria.common.web.SortingContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

public class Subscriptions extends BaseDB {
	final private static Logger logger = Logger.getLogger(Subscriptions.class);
	
	/**
	 * Load subscriptions for the specified portal
	 */
	public static List<Subscription> getByPortal(Connection conn, Long portal, Locale locale, Boolean showPast) 
			throws SQLException {
		List<Subscription> subscriptions = new ArrayList<Subscription>();
		Subscription subscription;
		
		// Three-letter language code for the locale, passed to portal.it together with the name
		// and description columns.
		SQLParam lcode3 = new SQLParam(Functions.getLcode3(locale), SQLParam.Type.STRING, false);		
		SQLQuery query = new SQLQuery();
		query.sel.add("s.subscription, s.portal, s.batch, s.valid_start, s.valid_end, s.max_tins, s.tins_per_user");
		query.sel.add("s.user_autoextend, s.id, s.callinglocation, i.intlcode, i.country, i.citycode, i.location");
		query.sel.add("portal.it(s.name_it, ?) name", lcode3);
		query.sel.add("portal.it(s.descr_it, ?) descr", lcode3);
		query.frm.add("portal.subscriptions s, master.idds i");
		query.whr.add("s.portal = ?", portal);
		// Oracle outer join: subscriptions without a calling location are still returned, with
		// null IDD columns.
		query.whr.add("s.callinglocation = i.idd(+)");
		
		// True keeps only subscriptions valid now, false keeps those not yet started or already
		// ended, and null adds no date filter. With false, a started subscription with a null end
		// is left out, because a null valid_end never satisfies the comparison.
		if (showPast != null) {
			if (showPast) {
				query.whr.add("s.valid_start <= systimestamp");
				query.whr.add("(s.valid_end >= systimestamp or s.valid_end is null)");
			} else {
				query.whr.add("(s.valid_start > systimestamp or s.valid_end < systimestamp)");
			}
		}
		
		// Position 9 in the select list is s.id (subscription, portal, batch, valid_start,
		// valid_end, max_tins, tins_per_user, user_autoextend, id), so the list comes back sorted
		// by the subscription ID string.
		query.ord.add("9");
		
		ResultSet rs = query.executeStatement(conn);
		while (rs.next()) {
			subscription = initBean(rs);
			subscriptions.add(subscription);
		}
		
		query.close();
		
		return subscriptions;
	}
	
	/**
	 * Load a subscription for the specified subscription ID
	 */
	public static Subscription get(Connection conn, Long subscription, Locale locale) 
			throws SQLException {
		// Stays null when no row matches; only the first row is read.
		Subscription subscriptionBean = null;
		
		SQLParam lcode3 = new SQLParam(Functions.getLcode3(locale), SQLParam.Type.STRING, false);		
		SQLQuery query = new SQLQuery();
		query.sel.add("s.subscription, s.portal, s.batch, s.valid_start, s.valid_end, s.max_tins, s.tins_per_user");
		query.sel.add("s.user_autoextend, s.id, s.callinglocation, i.intlcode, i.country, i.citycode, i.location");
		query.sel.add("portal.it(s.name_it, ?) name", lcode3);
		query.sel.add("portal.it(s.descr_it, ?) descr", lcode3);
		query.frm.add("portal.subscriptions s, master.idds i");
		query.whr.add("s.subscription = ?", subscription);
		query.whr.add("s.callinglocation = i.idd(+)");
		
		ResultSet rs = query.executeStatement(conn);
		if (rs.next()) {
			subscriptionBean = initBean(rs);				
		}

		query.close();
		
		return subscriptionBean;
	}

	/**
	 * Load a subscription for the specified subscription ID string
	 */
	public static Subscription get(Connection conn, String subscriptionId, Locale locale) 
			throws SQLException {
		Subscription subscription = null;
		
		SQLParam lcode3 = new SQLParam(Functions.getLcode3(locale), SQLParam.Type.STRING, false);		
		SQLQuery query = new SQLQuery();
		query.sel.add("s.subscription, s.portal, s.batch, s.valid_start, s.valid_end, s.max_tins, s.tins_per_user");
		query.sel.add("s.user_autoextend, s.id, s.callinglocation, i.intlcode, i.country, i.citycode, i.location");
		query.sel.add("portal.it(s.name_it, ?) name", lcode3);
		query.sel.add("portal.it(s.descr_it, ?) descr", lcode3);
		query.frm.add("portal.subscriptions s, master.idds i");
		// Exact match on the ID string, whereas exists compares both sides lowercased.
		query.whr.add("s.id = ?", subscriptionId);
		query.whr.add("s.callinglocation = i.idd(+)");
		
		ResultSet rs = query.executeStatement(conn);
		if (rs.next()) {
			subscription = initBean(rs);				
		}

		query.close();
		
		return subscription;
	}
	
	/**
	 * Load the subscriptions for the specified user and portal
	 */
	public static Map<Long, Subscription> getByUser(Connection conn, Long userPk, String portalId, Locale locale) 
			throws SQLException {
		Map<Long, Subscription> subscriptions;
		
		SQLParam lcode3 = new SQLParam(Functions.getLcode3(locale), SQLParam.Type.STRING, false);
		SQLQuery query = new SQLQuery();
		query.sel.add("s.subscription, s.portal, s.batch, s.valid_start, s.valid_end, s.max_tins, s.tins_per_user");
		query.sel.add("s.user_autoextend, su.subuser, s.id, s.callinglocation");
		query.sel.add("i.intlcode, i.country, i.citycode, i.location");
		// The same locale code fills both placeholders in this one select fragment.
		query.sel.add("portal.it(s.name_it, ?) name, portal.it(s.descr_it, ?) descr", lcode3, lcode3);
		query.frm.add("portal.users u, portal.subusers su, portal.subscriptions s, portal.portals p, master.idds i");
		// Only mappings and subscriptions whose windows include the current date, in an enabled
		// portal with the given ID, are returned; expired mappings are left out without notice.
		query.whr.add("u.userpk = su.userpk");
		query.whr.add("su.valid_start <= sysdate");
		query.whr.add("(su.valid_end >= sysdate or su.valid_end is null)");
		query.whr.add("su.subscription = s.subscription");
		query.whr.add("s.valid_start <= sysdate");
		query.whr.add("(s.valid_end >= sysdate or s.valid_end is null)");
		query.whr.add("u.userpk = ?", userPk);
		query.whr.add("s.portal = p.portal");
		query.whr.add("p.id = ?", portalId);
		query.whr.add("p.enabled = 'y'");
		query.whr.add("s.callinglocation = i.idd(+)");
		
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		
		try {
			subscriptions = new HashMap<Long,Subscription>();
			pstmt = query.getPreparedStatement(conn);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				// Keyed by subuser ID, the portal.subusers row that links this user to the
				// subscription; assignTins uses the key as the subuser for its inserts.
				subscriptions.put(getLong(rs, "subuser"), initBean(rs));
			}
		} finally {
			// Runs even when the query fails, closing the result set and the statement.
			close(rs, pstmt);
		}
		
		return subscriptions;
	}
	
	/**
	 * Load the score parameters for the specified subscription
	 */
	public static void fetchScoreParams(Connection conn, Subscription subscription, Locale locale) throws SQLException {
		// Does nothing for a missing subscription or one without a batch, leaving any existing
		// score list untouched.
		if (subscription == null || subscription.getBatch() == null) return;
		
		SQLParam locParam = new SQLParam(Functions.getLcode3(locale), SQLParam.Type.STRING, false);
		
		SQLQuery allScoresQuery = new SQLQuery();
		allScoresQuery.sel.add("i.seq, cl.l1, cl.markup name");
		// Within each item seq, rows in the locale's language rank 1 and English rows rank 2,
		// while language-less rows get a null sort key that Oracle orders last in ascending sorts.
		// With locale ITA and rows ITA and ENG for seq 4, the ITA row ranks 1. Ties share a rank,
		// so two language-less rows for one seq would both survive.
		allScoresQuery.sel.add("rank() over (partition by i.seq order by decode(cl.l1,?,1,'ENG',2)) langrank", locParam);
		allScoresQuery.frm.add("calib.swrevisions s, calib.batches b, calib.variants v, calib.vrptstructitems i");
		allScoresQuery.frm.add("calib.scoredescrs sd, calib.cuelangs cl");
		allScoresQuery.whr.add("b.batch = ?", subscription.getBatch());
		allScoresQuery.whr.add("b.variant = v.variant");
		allScoresQuery.whr.add("v.vrptstruct = i.vrptstruct");
		allScoresQuery.whr.add("i.grptparampk = sd.grptparampk");
		// The current software revision must fall inside each score description's revision range,
		// where a null maxrevision means no upper bound.
		allScoresQuery.whr.add("s.currentrev = 'Y'");
		allScoresQuery.whr.add("s.swrevision >= sd.swrevision");
		allScoresQuery.whr.add("(sd.maxrevision is null or sd.maxrevision >= s.swrevision)");
		allScoresQuery.whr.add("sd.commonnamecue = cl.cue");
		// Limits candidates to the locale's language, English or no language, the three cases
		// ranked above.
		allScoresQuery.whr.add("(cl.l1 in (?,'ENG') or cl.l1 is null)", locParam);
		
		SQLQuery langFilterQuery = new SQLQuery();
		langFilterQuery.sel.add("name");
		langFilterQuery.frm.add(allScoresQuery);
		// Keeps only the best-ranked language per seq and orders the names by seq.
		langFilterQuery.whr.add("langrank = 1");
		langFilterQuery.ord.add("seq");
		
		// Clearing first means a repeat call replaces the names instead of appending; a null list
		// is left for addScoreParam to create.
		if (!Functions.empty(subscription.getScoreParams())) {
			subscription.getScoreParams().clear();
		}
		
		ResultSet rs = langFilterQuery.executeStatement(conn);
		while (rs.next()) {
			subscription.addScoreParam(rs.getString("name"));
		}
		
		langFilterQuery.close();
	}
	
	/**
	 * Load the TINs assigned to the specified user
	 */
	public static Data getTinsByUser(Connection conn, PagingContext pagingContext, SortingContext sortingContext, 
			Long subscription, Long userPk, String portalId, String email, String firstName, String lastName, Long tin,
			String status, Locale locale) throws SQLException {
		// Builds the query in three layers: callsQuery joins each of the user's TINs to its calls,
		// lastCallsQuery keeps one row per TIN and applies paging, and the outer query adds a
		// cursor of score items to each kept row.
		SQLParam lcode3 = new SQLParam(Functions.getLcode3(locale), SQLParam.Type.STRING, false);
		
		SQLQuery callsQuery = new SQLQuery(sortingContext);
		callsQuery.sel.add("u.userpk, u.email, u.firstname, u.lastname, p.id portal_id");
		callsQuery.sel.add("ur.pin tin, ur.batchindex, c.CALL, c.status, c.start_time, c.end_time, v.vrptexception, v.vreport");		
		callsQuery.sel.add("v.swrevision, l.markup vrptexceptiontext");
		// Ranks each TIN's calls: COMPLETED 1, ACTIVE 2, Late hangup 3 and anything else 4,
		// including the null status of a TIN that the outer join gives no call; ties go to the
		// latest start_time. A TIN with an ACTIVE call and an older COMPLETED call therefore shows
		// the completed one.
		callsQuery.sel.add("rank () over (partition by ur.pin order by decode(c.status,'COMPLETED', 1,'ACTIVE', 2,'Late hangup', 3,4), c.start_time desc) callrank");
		callsQuery.frm.add("portal.users u, portal.subusers su, portal.portals p, portal.subusertins sut, calib.users ur");
		callsQuery.frm.add("master.calls c, calib.vreports v, calib.vrptexceptioncues vec, calib.cuelangs l");
		callsQuery.whr.add("u.userpk = su.userpk");
		callsQuery.whr.add("u.portal = p.portal");
		callsQuery.whr.add("u.userpk = ?", userPk);
		callsQuery.whr.add("p.ID = ?", portalId);
		// Case-insensitive substring match through instr on the lowercased values.
		callsQuery.whr.add("instr(lower(u.email), lower(?)) > 0", email);
		callsQuery.whr.add("instr(lower(u.firstname), lower(?)) > 0", firstName);
		callsQuery.whr.add("instr(lower(u.lastname), lower(?)) > 0", lastName);
		callsQuery.whr.add("sut.tin = ?", tin);
		
		// Status names other than available, completed and used add no filter. The filter applies
		// before ranking, so it narrows which calls compete for rank 1.
		if (!Functions.empty(status)) {
			if ("available".equals(status)) {
				callsQuery.whr.add("(c.status is null or c.status not in ('COMPLETED', 'Late hangup', 'ACTIVE'))");
			} else if ("completed".equals(status)) {
				callsQuery.whr.add("c.status = 'COMPLETED'");
			} else if ("used".equals(status)) {
				callsQuery.whr.add("c.status in ('COMPLETED', 'Late hangup', 'ACTIVE')");
			}
		}
		
		callsQuery.whr.add("su.subscription = ?", subscription);
		callsQuery.whr.add("su.subuser = sut.subuser");
		callsQuery.whr.add("sut.tin = ur.pin");
		// Outer joins keep TINs with no call, calls with no visible report and reports with no
		// exception text.
		callsQuery.whr.add("ur.pin = c.pin(+)");
		callsQuery.whr.add("c.CALL = v.CALL(+)");
		callsQuery.whr.add("v.visible(+) = 'Y'");
		callsQuery.whr.add("v.vrptexception = vec.vrptexception(+)");
		callsQuery.whr.add("vec.cue = l.cue(+)");
		// Allows the null language the outer join produces when there is no exception cue.
		callsQuery.whr.add("(l.l1 = ? OR l.l1 IS NULL)", lcode3);
		
		SQLQuery lastCallsQuery = new SQLQuery(sortingContext, pagingContext);
		lastCallsQuery.sel.add("a.*");
		lastCallsQuery.frm.add(callsQuery, "a");
		// One row per TIN: its top-ranked call from callsQuery.
		lastCallsQuery.whr.add("callrank = 1");
		
		/* In order to render the TIN's score list, the rows from calib.vreportitems and calib.scoredescrs are
		 * filtered on the locale's language (or rows without a language)
		 */
		SQLQuery query = new SQLQuery(sortingContext);
		query.sel.add("x.*");
		// For each row, opens a nested cursor of report item values and score names, limited to
		// descriptions valid for the report's software revision and to the locale's language or no
		// language, and ordered by item seq.
		query.sel.add("cursor (                                                                 select  vi.value, vi.textvalue, cl.markup"
				+ "                              from  calib.vreportitems vi, calib.scoredescrs sd, calib.cuelangs cl"
				+ "   where x.vreport = vi.vreport                                           and   vi.grptparampk = sd.grptparampk"
				+ "                                  and   x.swrevision >= sd.swrevision                                    and   (sd.maxrevision is null or sd.maxrevision >= x.swrevision)"
				+ "       and   cl.cue = sd.commonnamecue                                        and   (cl.l1 = ? or cl.l1 is null)"
				+ "                                     order by vi.seq ) scores_csr ", lcode3);
		query.frm.add(lastCallsQuery, "x");
		
		// The result is cast to GenericData to attach the paging context, so any other Data type
		// here would throw ClassCastException.
		Data data = query.executeQuery(conn);
		((GenericData) data).setPaging(pagingContext);
		
		return data;
	}
	
	/**
	 * Verify if the specified subscription ID exists in the specified portal
	 */
	public static boolean exists(Connection conn, String id, String portalId) throws SQLException {
		SQLQuery query = new SQLQuery();
		query.sel.add("1");
		query.frm.add("portal.subscriptions s, portal.portals p");
		query.whr.add("s.portal = p.portal");
		// ID comparison ignores case on both sides and is scoped to the portal with the given ID.
		query.whr.add("lower(s.id) = lower(?)", id);
		query.whr.add("p.id = ?", portalId);
		
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		
		try {
			pstmt = query.getPreparedStatement(conn);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				// The early return still passes through finally, so the statement is closed.
				return true;
			}
		} finally {
			close(rs, pstmt);
		}
		
		return false;
	}
	
	/**
	 * Assign TINs to a user from the batch of each subscription that the user signed up to
	 */
	public static void assignTins(Connection conn, User user, Locale locale) throws SQLException {
		// Only subuser mappings and subscriptions valid now in an enabled portal are loaded, so
		// the mapping from addUser must already exist.
		Map<Long, Subscription> subscriptions = Subscriptions.getByUser(conn, user.getPrimaryKeyLong(), user.getPortalId(), locale);
		logger.info("Loaded " + subscriptions.size() + " subscriptions for user " + user.getEmail());
		
		// All subscriptions use the same connection and transaction, so batches locked in earlier
		// iterations stay locked while later ones are processed.
		for (Map.Entry<Long, Subscription> subscriptionEntry : subscriptions.entrySet()) {
			Long subuser = subscriptionEntry.getKey();
			Subscription subscription = subscriptionEntry.getValue();
			logger.debug("Assigning " + subscription.getTinsPerUser() + " TINs from batch " + subscription.getBatch() 
					+ " for subuser " + subuser);
			
			SQLQuery batchesQuery = new SQLQuery();
			SQLQuery unassignedTinsQuery = new SQLQuery();
			SQLQuery unassignedTinsSubQuery = new SQLQuery();
			PreparedStatement pstmt = null;
			
			try {
				// Lock the batch so that no other thread can assign TINs from the same batch
				batchesQuery.sel.add("batch");
				batchesQuery.frm.add("calib.batches");
				// for update row-locks the batch until the transaction on conn ends, so concurrent
				// assignments from this batch wait instead of picking the same unassigned PINs.
				batchesQuery.whr.add("batch = ? for update", subscription.getBatch());
				Data result = batchesQuery.executeQuery(conn);
				logger.info("Locked batch " + result.getLong("batch") + " for subscription " 
						+ subscription.getPrimaryKeyString() + " and user " + user.getEmail());
				
				// Load the unassigned TINs from the specified batch
				unassignedTinsSubQuery.sel.add("u.pin");
				unassignedTinsSubQuery.frm.add("calib.users u");
				unassignedTinsSubQuery.whr.add("u.batch = ?", subscription.getBatch());
				// A PIN counts as unassigned when no portal.subusertins row references it.
				unassignedTinsSubQuery.whr.add("not exists (select 1 from portal.subusertins where tin = u.pin)");
				unassignedTinsSubQuery.ord.add("u.batchindex");
				
				unassignedTinsQuery.sel.add("a.pin");
				unassignedTinsQuery.frm.add(unassignedTinsSubQuery, "a");
				// The rownum limit sits in the outer query because Oracle numbers rows before
				// ORDER BY is applied; wrapping the ordered subquery makes the limit take the
				// lowest batch indexes. With tinsPerUser 3, the three unassigned PINs with the
				// smallest batchindex are taken.
				unassignedTinsQuery.whr.add("rownum <= ?", subscription.getTinsPerUser());
				
				pstmt = conn.prepareStatement("insert into portal.subusertins (subuser, tin)"
						+ " values (?, ?)");
				ResultSet rs = unassignedTinsQuery.executeStatement(conn);
				// One insert per PIN on the reused statement; if the batch holds fewer unassigned
				// PINs than requested, the user gets fewer.
				while (rs.next()) {
					pstmt.setLong(1, subuser);
					pstmt.setLong(2, getLong(rs, "pin"));
					pstmt.executeUpdate();
				}
				
				// Asks for tinsPerUser new PINs for the batch no matter how many were inserted
				// above; the batch number is narrowed from Long to int.
				Collection<?> newPins = CalibUserDB.createPinsForBatch(conn, subscription.getBatch().intValue(), 
						subscription.getTinsPerUser(), "user");
				logger.info("Created " + newPins.size() + " new PINs for batch " + subscription.getBatch());
			} finally {
				// Runs even if a query or insert fails, closing the PIN query and the insert
				// statement.
				unassignedTinsQuery.close();
				close(pstmt);
			}
		}
	}
	
	/**
	 * Assign a new batch of TINs to the subuser mapping with this subscription and user
	 */
	public static void extendTins(Connection conn, User user, Subscription subscription, Locale locale) throws SQLException {
		logger.info("Extending subscription " + subscription.getId() + " (" + subscription.getName() + ") for user " 
				+ user.getEmail() + " by " + subscription.getUserAutoExtend() + " TINs.");
				
		logger.debug("Assigning " + subscription.getUserAutoExtend() + " TINs from batch " + subscription.getBatch());
		
		SQLQuery subuserQuery = new SQLQuery();
		SQLQuery batchesQuery = new SQLQuery();
		SQLQuery unassignedTinsQuery = new SQLQuery();
		SQLQuery unassignedTinsSubQuery = new SQLQuery();
		PreparedStatement pstmt = null;
		
		try {
			// Load the subuser ID based on the user and subscription
			subuserQuery.sel.add("subuser");
			subuserQuery.frm.add("portal.subusers");
			subuserQuery.whr.add("userpk = ?", user.getPrimaryKeyLong());
			// Needs the subscription's primary key, which initBean sets; unlike getByUser, this
			// lookup applies no validity dates.
			subuserQuery.whr.add("subscription = ?", subscription.getPrimaryKeyLong());
			Data result = subuserQuery.executeQuery(conn);
			logger.info("Located subuser " + result.getLong("subuser") + " for subscription " 
					+ subscription.getPrimaryKeyString() + " and user " + user.getEmail());
			
			// Lock the batch so that no other thread can assign TINs from the same batch
			batchesQuery.sel.add("batch");
			batchesQuery.frm.add("calib.batches");
			batchesQuery.whr.add("batch = ? for update", subscription.getBatch());
			Data batchResult = batchesQuery.executeQuery(conn);
			logger.info("Locked batch " + batchResult.getLong("batch") + " for subscription " 
					+ subscription.getPrimaryKeyString() + " and user " + user.getEmail());
			
			// Load the unassigned TINs from the specified batch
			unassignedTinsSubQuery.sel.add("u.pin");
			unassignedTinsSubQuery.frm.add("calib.users u");
			unassignedTinsSubQuery.whr.add("u.batch = ?", subscription.getBatch());
			unassignedTinsSubQuery.whr.add("not exists (select 1 from portal.subusertins where tin = u.pin)");
			unassignedTinsSubQuery.ord.add("u.batchindex");
			
			unassignedTinsQuery.sel.add("a.pin");
			unassignedTinsQuery.frm.add(unassignedTinsSubQuery, "a");
			// Same ordered-subquery-plus-rownum pattern as assignTins, but sized by
			// userAutoExtend.
			unassignedTinsQuery.whr.add("rownum <= ?", subscription.getUserAutoExtend());
			
			pstmt = conn.prepareStatement("insert into portal.subusertins (subuser, tin)"
					+ " values (?, ?)");
			ResultSet rs = unassignedTinsQuery.executeStatement(conn);
			while (rs.next()) {
				// Every insert reuses the subuser found by the first query.
				pstmt.setLong(1, result.getLong("subuser"));
				pstmt.setLong(2, getLong(rs, "pin"));
				pstmt.executeUpdate();
			}
			
			Collection<?> newPins = CalibUserDB.createPinsForBatch(conn, subscription.getBatch().intValue(), 
					subscription.getUserAutoExtend(), "user");
			logger.info("Created " + newPins.size() + " new PINs for batch " + subscription.getBatch());
		} finally {
			unassignedTinsQuery.close();
			close(pstmt);
		}
	}
	
	/**
	 * Create the subscription to user mapping by associating the user to the specified subscription
	 */
	public static void addUser(Connection conn, Long subscription, Long userPk) throws SQLException {
		PreparedStatement pstmt = null;
		
		try {
			// The mapping takes its end date from the subscription
			pstmt = conn.prepareStatement("insert"
					+ " into portal.subusers (subuser, subscription, userpk, valid_start, valid_end)"
					+ " select portal.seq_subuser.nextval, ?, ?, systimestamp, s.valid_end"
					+ " from portal.subscriptions s"
					+ " where s.subscription = ?");
			// The subscription key is bound twice: once as the inserted value and once in the
			// where clause that finds the subscription's end date. The mapping starts at the
			// current timestamp. If no subscription has that key, the insert-select adds no row
			// and raises no error.
			pstmt.setLong(1, subscription);
			pstmt.setLong(2, userPk);
			pstmt.setLong(3, subscription);
			pstmt.executeUpdate();
		} finally {
			close(pstmt);
		}
	}
	
	/**
	 * Initialize the subscription bean from the result set
	 */
	private static Subscription initBean(ResultSet rs) throws SQLException {
		// Reads columns by name, so every loader's select list must supply these names, including
		// the name and descr aliases.
		Subscription subscription = new Subscription();
		subscription.setPrimaryKey(getLong(rs, "subscription"));
		subscription.setUserAutoExtend(getInteger(rs, "user_autoextend"));
		subscription.setBatch(getLong(rs, "batch"));
		subscription.setDescr(rs.getString("descr"));
		subscription.setMaxTins(getInteger(rs, "max_tins"));
		subscription.setName(rs.getString("name"));
		subscription.setId(rs.getString("id"));
		subscription.setPortal(getLong(rs, "portal"));
		subscription.setTinsPerUser(getInteger(rs, "tins_per_user"));
		subscription.setValidStart(rs.getTimestamp("valid_start"));
		subscription.setValidEnd(rs.getTimestamp("valid_end"));
		
		// Null for subscriptions without a calling location, in which case the outer-joined IDD
		// columns are ignored and callingLocation stays null.
		Integer idd = getInteger(rs,"callinglocation");
		if (idd != null) {
			IddBean iddBean = new IddBean();
			iddBean.setPrimaryKey(idd);
			iddBean.setCityCode(rs.getString("citycode"));
			iddBean.setCountry(rs.getString("country"));
			iddBean.setIntlCode(rs.getString("intlcode"));
			iddBean.setLocation(rs.getString("location"));
			subscription.setCallingLocation(iddBean);
		}
		return subscription;
	}
}
