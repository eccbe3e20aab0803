/*
 * Static data access for calib.cuelangs over a connection the caller supplies. Finders run SQL,
 * and initBean maps each row into a CueLangBean, filling in recording and person details only when
 * the query joined those tables. Modifiers insert rows with a sequence-generated key and update
 * markup either by cuelang or by recording. update also changes the linked recording's transcript
 * through RecordingDB on the same connection. Statements and result sets are closed in finally
 * blocks, and nothing here commits.
 */
package com.telnoria.common.calib;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.master.PersonBean;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import javax.servlet.jsp.jstl.sql.Result;
import javax.servlet.jsp.jstl.sql.ResultSupport;

/**
 * CueLangDB
 */
public final class CueLangDB extends BaseDB {

	/**
	 * The flags must match the selected columns. withRecording reads lcode, transcript, person,
	 * recorded, audioformat and key, and withPerson is only checked inside that branch. The
	 * recording key is always read, so every query passed here must select a recording column.
	 */
	private static CueLangBean initBean(ResultSet rs, boolean withRecording,
			boolean withPerson) throws SQLException {
		CueLangBean result = new CueLangBean();

		result.setPrimaryKey(getInteger(rs, "cuelang"));
		result.setCue(getInteger(rs, "cue"));
		result.setL1(rs.getString("l1"));
		result.setL2(rs.getString("l2"));
		result.setMarkup(rs.getString("markup"));
		result.getRecordingBean().setPrimaryKey(getInteger(rs, "recording"));
		// if the select involved the calib.recordings table get all the
		// recording details
		if (withRecording) {
			result.getRecordingBean().setLcode(rs.getString("lcode"));
			result.getRecordingBean().setTranscript(rs.getString("transcript"));
			result.getRecordingBean().getPersonBean()
					.setPrimaryKey(getInteger(rs, "person"));
			result.getRecordingBean().setRecorded(rs.getTimestamp("recorded"));
			result.getRecordingBean().setAudioFormat(
					getInteger(rs, "audioformat"));
			result.getRecordingBean().setKey(rs.getString("key"));
			// if the select involved the master.people table
			// get some details about the person
			if (withPerson) {
				// A fresh PersonBean replaces the one whose key was just set above, so the person
				// key is set again here together with the names.
				PersonBean pb = new PersonBean();
				pb.setPrimaryKey(getInteger(rs, "person"));
				pb.setFirstName(rs.getString("first_name"));
				pb.setLastName(rs.getString("last_name"));
				result.getRecordingBean().setPersonBean(pb);
			}
		}

		return result;
	}

	// Data finders

	/**
	 * Find a CueLangBean by cue id and language code
	 * 
	 * @param conn
	 * @param cue
	 * @param l1
	 * @return
	 * @throws SQLException
	 */
	public static CueLangBean findByCueAndLang(Connection conn, Integer cue,
			String l1) throws SQLException {
		CueLangBean result = null;
		ResultSet rs = null;
		PreparedStatement ps = null;

		// A null cue returns null without touching the database. A cue with no row for l1 also
		// yields null, and if several rows match only the first is used.
		if (cue == null) {
			return null;
		}

		try {

			StringBuilder sb = new StringBuilder();
			sb.append("SELECT c.cuelang, c.cue, c.l1, c.l2, c.recording, c.markup ");
			sb.append("FROM calib.cuelangs c ");
			sb.append("WHERE c.cue = ? ");
			sb.append("AND c.l1 = ? ");

			ps = conn.prepareStatement(sb.toString());
			setInteger(ps, 1, cue);
			ps.setString(2, l1);

			rs = ps.executeQuery();

			if (rs.next()) {
				result = initBean(rs, false, false);
			}

		} finally {
			close(rs);
			close(ps);
		}

		return result;
	}

	public static Collection<CueLangBean> findByCue(Connection conn,
			Integer cue) throws SQLException {

		Collection<CueLangBean> list = new ArrayList<CueLangBean>();

		ResultSet rs = null;
		PreparedStatement ps = null;

		try {

			StringBuilder sb = new StringBuilder();
			sb.append("SELECT c.*, r.*, p.first_name, p.last_name ");
			sb.append("FROM calib.cuelangs c, calib.recordings r, master.people p ");
			sb.append("WHERE c.cue = ? ");
			// The (+) marks are Oracle outer joins, so cue languages without a recording, or
			// recordings without a person, still come back with those columns null.
			sb.append("and c.recording = r.recording(+) ");
			sb.append("and r.person = p.person(+)");

			ps = conn.prepareStatement(sb.toString());
			setInteger(ps, 1, cue);

			rs = ps.executeQuery();

			while (rs.next()) {
				CueLangBean re = initBean(rs, true, true);
				list.add(re);
			}
		} finally {
			close(rs);
			close(ps);
		}

		return list;

	}

	/**
	 * Find a cuelang bean by id
	 * 
	 * @param conn
	 * @param cuelangId
	 * @return
	 * @throws SQLException
	 */
	public static CueLangBean findByPrimaryKey(Connection conn,
			Integer cuelangId) throws SQLException {
		CueLangBean result = null;
		ResultSet rs = null;
		PreparedStatement ps = null;

		try {

			StringBuilder sb = new StringBuilder();
			sb.append("SELECT c.cuelang, c.cue, c.l1, c.l2, c.recording, c.markup ");
			sb.append("FROM calib.cuelangs c ");
			sb.append("WHERE c.cuelang = ? ");

			ps = conn.prepareStatement(sb.toString());
			setInteger(ps, 1, cuelangId);

			rs = ps.executeQuery();

			if (rs.next()) {
				result = initBean(rs, false, false);
			}

		} finally {
			close(rs);
			close(ps);
		}

		return result;
	}

	/**
	 * Get a new cuelang prospect for a specific cue, recording and language
	 * 
	 * @param conn
	 * @param cue
	 * @param recording
	 * @param lcode
	 * @return
	 * @throws SQLException
	 */
	public static Result getNewCueLangData(Connection conn, Integer cue, Integer recording,
			String lcode) throws SQLException {
		ResultSet rs = null;
		CallableStatement cs = null;

		try {
			
			StringBuilder sb = new StringBuilder();
			sb.append("{call omi.get_new_cuelang_data (?, ?, ?, ?)}");
			
			cs = conn.prepareCall(sb.toString());

			cs.registerOutParameter(1, -10); // Oracle ref cursor
			setInteger(cs, 2, cue);
			setInteger(cs, 3, recording);
			cs.setString(4, lcode);

			cs.execute();

			// After execute, the ref cursor registered in slot 1 is read back as a ResultSet.
			rs = (ResultSet) cs.getObject(1);
			
			// ResultSupport.toResult copies the rows into a detached Result, which is why the
			// cursor can be closed in finally before the caller reads the data.
			return ResultSupport.toResult(rs);

		} finally {
			close(rs);
			close(cs);
		}
		
	}

	// Data Modifiers

	/**
	 * Insert a new CueLang
	 * 
	 * @param conn
	 * @param cuelangbean
	 * @throws SQLException
	 */
	public static void insert(Connection conn, CueLangBean cuelangbean)
			throws SQLException {
		CallableStatement cs = null;
		try {
			// The anonymous PL/SQL block lets the sequence value come back through the RETURNING
			// clause into out parameter 6.
			String query = "BEGIN INSERT INTO calib.cuelangs (cuelang, cue, l1, l2, recording, markup) VALUES (calib.seq_cuelang.nextval, ?, ?, ?, ?, ?) RETURNING cuelang INTO ? ; END;";

			cs = conn.prepareCall(query);
			setInteger(cs, 1, cuelangbean.getCue());
			cs.setString(2, cuelangbean.getL1());
			cs.setString(3, cuelangbean.getL2());
			// A null recording bean binds a null recording key instead of failing.
			if(cuelangbean.getRecordingBean() != null){
				setInteger(cs, 4, cuelangbean.getRecordingBean().getPrimaryKeyInteger());
			} else {
				setInteger(cs, 4, null);
			}
			cs.setString(5, cuelangbean.getMarkup());
			cs.registerOutParameter(6, java.sql.Types.INTEGER);

			cs.execute();
			// The generated key is written back into the passed bean, so the caller sees the new
			// id after the call.
			cuelangbean.setPrimaryKey(cs.getInt(6));

		} finally {
			close(cs);
		}
	}

	/**
	 * Updates the markup for a cuelang
	 * 
	 * @param conn
	 * @param cuelang
	 * @param markup
	 * @throws SQLException
	 */
	public static void updateMarkup(Connection conn, Integer cuelang,
			String markup) throws SQLException {
		PreparedStatement ps = null;

		try {

			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE calib.cuelangs SET markup = ? ");
			sb.append("WHERE cuelang = ?");

			ps = conn.prepareStatement(sb.toString());
			ps.setString(1, markup);
			setInteger(ps, 2, cuelang);

			ps.executeUpdate();

		} finally {
			close(ps);
		}

	}

	/**
	 * Updates the markup of a cuelang and the transcript of the recording
	 * 
	 * @param conn
	 * @param cuelangbean
	 * @param markup
	 * @param transcript
	 * @throws SQLException
	 */
	public static void update(Connection conn, CueLangBean cuelangbean,
			String markup, String transcript) throws SQLException {

		PreparedStatement ps = null;

		try {

			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE calib.cuelangs SET markup = ? ");
			sb.append("WHERE cuelang = ?");

			ps = conn.prepareStatement(sb.toString());
			ps.setString(1, markup);
			setInteger(ps, 2, cuelangbean.getPrimaryKeyInteger());

			ps.executeUpdate();

			// The recording is looked up by the key already on the bean. If none exists, the
			// transcript is skipped silently while the markup update above still stands.
			RecordingBean rb = RecordingDB.findByPrimaryKey(conn, cuelangbean
					.getRecordingBean().getPrimaryKeyInteger());
			if (rb != null) {
				RecordingDB.updateTranscript(conn, rb.getPrimaryKeyInteger(),
						transcript);
			}

		} finally {
			close(ps);
		}

	}

	public static void updateMarkupByRecording(Connection conn,
			int recording, String markup) throws SQLException {

		PreparedStatement ps = null;

		try {

			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE calib.cuelangs SET markup = ? ");
			// Every cuelang linked to this recording gets the same markup; because the parameter
			// is a primitive int, no null recording can be passed.
			sb.append("WHERE  recording = ?");

			ps = conn.prepareStatement(sb.toString());

			ps.setString(1, markup);
			ps.setInt(2, recording);

			ps.executeUpdate();

		} finally {
			close(ps);

		}

	}

}
