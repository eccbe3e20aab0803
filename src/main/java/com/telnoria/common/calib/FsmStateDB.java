/*
 * Reads, writes and deletes rows of calib.fsmstates for one machine. load fetches a machine's
 * states in one query, together with the descriptions of their referenced cues, item, group and
 * target machine, and adds them in state order to the FsmBean. insert writes one state row, and
 * deleteByFsm clears all states of a machine, which FsmDB calls before reinserting states or
 * deleting the header.
 */
package com.telnoria.common.calib;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.database.SQLQuery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Database access.
 *
 */
public final class FsmStateDB extends BaseDB {


	public static void load(Connection dbc, FsmBean bean) throws SQLException {
		SQLQuery query = new SQLQuery();
		query.sel.add("s.fsm, s.state, s.label, s.action, s.cue1, s.cue2, s.cue3, s.item1, s.grp, s.fsm1");
		query.sel.add("c1.descr cue1_descr, c2.descr cue2_descr, c3.descr cue3_descr, i1.description item1_description");
		query.sel.add("g.descr grp_descr, f1.descr fsm1_descr");
		// Cues are joined three times under aliases c1, c2 and c3 because each of the three state
		// columns refers to its own cue.
		query.frm.add("calib.fsmstates s, calib.cues c1, calib.cues c2, calib.cues c3, calib.items i1, calib.groups g");
		query.frm.add("calib.fsms f1");
		query.whr.add("s.fsm = ?", bean.getPrimaryKeyInteger());
		// These Oracle (+) outer joins keep a state whose reference column is null or unmatched;
		// its description columns then come back null.
		query.whr.add("s.cue1 = c1.cue(+)");
		query.whr.add("s.cue2 = c2.cue(+)");
		query.whr.add("s.cue3 = c3.cue(+)");
		query.whr.add("s.item1 = i1.item(+)");
		query.whr.add("s.grp = g.grp(+)");
		query.whr.add("s.fsm1 = f1.fsm(+)");
		// Ordering by state here makes the loaded states arrive in ascending state order.
		query.ord.add("s.state");
		try {
			ResultSet rs = query.executeStatement(dbc);
			while (rs.next()) {
				bean.addState(initBean(rs));
			}
		} finally {
			query.close();
		}
	}


	public static void insert(Connection dbc, FsmStateBean bean) throws SQLException {
		PreparedStatement sta = null;
		try {
			sta = dbc
					.prepareStatement("INSERT INTO calib.fsmstates (fsm, state, label, action, cue1, cue2, cue3, item1, grp, fsm1) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
			setInteger(sta, 1, bean.getFsm());
			setInteger(sta, 2, bean.getState());
			sta.setString(3, bean.getLabel());
			sta.setString(4, bean.getAction());
			// getCue1(true) and the calls after it create any missing reference bean, so a state
			// without one is not a null dereference here, but it is left holding that empty bean.
			setInteger(sta, 5, bean.getCue1(true).getPrimaryKeyInteger());
			setInteger(sta, 6, bean.getCue2(true).getPrimaryKeyInteger());
			setInteger(sta, 7, bean.getCue3(true).getPrimaryKeyInteger());
			setInteger(sta, 8, bean.getItem1(true).getPrimaryKeyInteger());
			setInteger(sta, 9, bean.getGrp(true).getPrimaryKeyInteger());
			setInteger(sta, 10, bean.getFsm1(true).getPrimaryKeyInteger());
			sta.executeUpdate();
		} finally {
			close(sta);
		}
	}


	/**
	 * Returns the number of states removed, 0 for a machine with none.
	 */
	public static int deleteByFsm(Connection dbc, Integer fsm) throws SQLException {
		int deleted = 0;
		PreparedStatement sta = null;
		try {
			sta = dbc.prepareStatement("delete from calib.fsmstates where fsm = ?");
			setInteger(sta, 1, fsm);
			deleted = sta.executeUpdate();
		} finally {
			close(sta);
		}
		return deleted;
	}


	private static FsmStateBean initBean(ResultSet rs) throws SQLException {
		FsmStateBean bean = new FsmStateBean();

		bean.setFsm(getInteger(rs, "fsm"));
		bean.setState(getInteger(rs, "state"));
		bean.setLabel(rs.getString("label"));
		bean.setAction(rs.getString("action"));

		// Every state gets all six reference beans, even when the key is null, so readers need not
		// check for null sub-beans.
		bean.getCue1(true).setPrimaryKey(getInteger(rs, "cue1"));
		bean.getCue1(true).setDescr(rs.getString("cue1_descr"));

		bean.getCue2(true).setPrimaryKey(getInteger(rs, "cue2"));
		bean.getCue2(true).setDescr(rs.getString("cue2_descr"));

		bean.getCue3(true).setPrimaryKey(getInteger(rs, "cue3"));
		bean.getCue3(true).setDescr(rs.getString("cue3_descr"));

		bean.getItem1(true).setPrimaryKey(getInteger(rs, "item1"));
		bean.getItem1(true).setDescription(rs.getString("item1_description"));

		bean.getGrp(true).setPrimaryKey(getInteger(rs, "grp"));
		bean.getGrp(true).setDescr(rs.getString("grp_descr"));

		bean.getFsm1(true).setPrimaryKey(getInteger(rs, "fsm1"));
		bean.getFsm1(true).setDescr(rs.getString("fsm1_descr"));

		return bean;
	}


}
