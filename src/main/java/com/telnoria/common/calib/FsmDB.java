/*
 * Loads, searches, inserts, updates and deletes state machines in calib.fsms together with their
 * rows in calib.fsmstates, handing the detail rows to FsmStateDB. findByPrimaryKey loads the
 * header and then its states. insert and update write the header first and then stamp each state
 * with the header key before inserting it, while delete removes the states before the header. All
 * work runs on the caller's connection with no commit here.
 */
package com.telnoria.common.calib;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.database.Data;
import com.telnoria.common.database.SQLQuery;
import com.telnoria.common.web.PagingContext;
import com.telnoria.common.web.SortingContext;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.apache.log4j.Logger;

/**
 * Database access.
 *
 */
public final class FsmDB extends BaseDB {

	private static final Logger logger = Logger.getLogger(FsmDB.class);

	public static FsmBean findByPrimaryKey(Connection dbc, Integer fsm) throws SQLException {
		SQLQuery query = new SQLQuery();
		query.sel.add("f.fsm, f.descr");
		query.frm.add("calib.fsms f");
		query.whr.add("f.fsm = ?", fsm);
		FsmBean bean = null;
		try {
			ResultSet rs = query.executeStatement(dbc);
			if (rs.next()) {
				// Passing true makes initBean also load the states through FsmStateDB.load.
				bean = initBean(rs, dbc, true);
			}
		} finally {
			query.close();
		}
		return bean;
	}



	public static Data search(Connection dbc, PagingContext page, SortingContext sort, Integer fsm, String name, Integer cue1, Integer cue2, Integer cue3, Integer item1, Integer grp, Integer fsm1, boolean prefix) throws SQLException {
		SQLQuery query = new SQLQuery(sort, page, "fsm", "desc");
		// distinct is needed because the join with calib.fsmstates yields one row per state, so a
		// machine with five states would otherwise appear five times; machines with no states fail
		// the inner join and never match.
		query.sel.add("distinct f.fsm, f.descr");
		query.frm.add("calib.fsms f, calib.fsmstates s");
		query.whr.add("f.fsm = s.fsm");
		if (prefix) {
			// match fsm ids starting with the given digits
			query.whr.add("regexp_like(f.fsm, '^'||?)", fsm);
		} else {
			query.whr.add("f.fsm = ?", fsm);
		}
		// Case-insensitive substring match on the description.
		query.whr.add("instr(lower(f.descr), lower(?)) > 0", name);

		query.whr.add("s.cue1 = ?", cue1);
		query.whr.add("s.cue2 = ?", cue2);
		query.whr.add("s.cue3 = ?", cue3);
		query.whr.add("s.item1 = ?", item1);
		query.whr.add("s.grp = ?", grp);
		query.whr.add("s.fsm1 = ?", fsm1);
		return query.executeQuery(dbc);
	}


	public static int insert(Connection dbc, FsmBean bean) throws SQLException {
		CallableStatement calls = null;
		int pk = 0;
		try {
			// The key comes from the calib.seq_fsm sequence inside a PL/SQL block, and RETURNING
			// passes it back through out parameter 2.
			calls = dbc.prepareCall("BEGIN INSERT INTO calib.fsms (fsm, descr) VALUES (calib.seq_fsm.nextval, ?) RETURNING fsm INTO ? ; END;");
			calls.setString(1, bean.getDescr());
			calls.registerOutParameter(2, Types.INTEGER);
			calls.execute();
			pk = calls.getInt(2);
			// Setting the key before the loop lets each state be stamped with it.
			bean.setPrimaryKey(pk);	/* so caller will get it back */
			if (bean.getFsmStateBeans() != null) {
				for (FsmStateBean state : bean.getFsmStateBeans()) {
					state.setFsm(bean.getPrimaryKeyInteger());
					FsmStateDB.insert(dbc, state);
				}
			}
		} finally {
			close(calls);
		}
		return bean.getPrimaryKeyInteger();
	}


	public static void update(Connection dbc, FsmBean bean) throws SQLException {
		PreparedStatement sta = null;
		int count = 0;
		try {
			/* first update the header */
			sta = dbc.prepareStatement("UPDATE calib.fsms SET descr = ? WHERE fsm = ?");
			sta.setString(1, bean.getDescr());
			setInteger(sta, 2, bean.getPrimaryKeyInteger());
			sta.executeUpdate();

			// A null state list leaves the stored states untouched, while an empty list deletes
			// them all and inserts none.
			if (bean.getFsmStateBeans() != null) {

				/* delete any rows with the same id */
				count = FsmStateDB.deleteByFsm(dbc, bean.getPrimaryKeyInteger());
				if (logger.isDebugEnabled()) {
					logger.debug("Deleted " + count + " states for fsm " + bean.getPrimaryKeyString());
				}

				/* re-insert the detail rows */
				for (FsmStateBean state : bean.getFsmStateBeans()) {
					state.setFsm(bean.getPrimaryKeyInteger());
					FsmStateDB.insert(dbc, state);
				}
				if (logger.isDebugEnabled()) {
					logger.debug("Inserted " + bean.getFsmStateBeans().size() + " states for fsm " + bean.getPrimaryKeyString());
				}
			}
		} finally {
			close(sta);
		}
	}


	public static int delete(Connection dbc, Integer fsm) throws SQLException {

		// States go first so no state row is left referring to a deleted header.
		int count = FsmStateDB.deleteByFsm(dbc, fsm);
		logger.info("Deleted " + count + " states for fsm " + fsm);

		PreparedStatement sta = null;
		try {
			sta = dbc.prepareStatement("delete from calib.fsms where fsm = ?");
			setInteger(sta, 1, fsm);
			count = sta.executeUpdate();
		} finally {
			close(sta);
		}
		// Returns the header rows deleted; the state count is only logged.
		return count;
	}


	private static FsmBean initBean(ResultSet rs, Connection dbc, boolean nested) throws SQLException {
		FsmBean bean = new FsmBean();
		bean.setPrimaryKey(getInteger(rs, "fsm"));
		bean.setDescr(rs.getString("descr"));
		if (nested) {
			FsmStateDB.load(dbc, bean);
		}
		return bean;
	}


}
