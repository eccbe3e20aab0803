package com.telnoria.common.calib;

import com.telnoria.common.database.BaseDB;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import javax.servlet.jsp.jstl.sql.Result;
import javax.servlet.jsp.jstl.sql.ResultSupport;

/**
 *  This Class provides Database Access to the Recording Table
 */
public final class RecordingDB extends BaseDB {

	/**
	 * Find a RecordingBean by primary key.
	 * 
	 * @param connection Database connection
	 * @param recording RecordingBean's primarykey
	 * @return the RecordingBean, or null if no RecordingBean found
	 * @throws SQLException
	 */
	public static RecordingBean findByPrimaryKey(final Connection connection,
		final Integer recording) throws SQLException {
		RecordingBean recordingBean = null;
		ResultSet resultSet = null;
		PreparedStatement srst = null;

		// initBean reads the recording, lcode, transcript, person, recorded, audioformat and key
		// columns from this row.
		final String SELECT = "SELECT * FROM calib.recordings WHERE recording = ? ";
		try {
			srst = connection.prepareStatement(SELECT);
			setInteger(srst, 1, recording); // required

			resultSet = srst.executeQuery();

			// build up RecordingBean
			if (resultSet.next()) {
				recordingBean = initBean(resultSet);
			}
		} finally {
			close(resultSet);
			close(srst);
		}
		return recordingBean;
	}

	/**
	 * Retrieve recordings with missing information for a given language.
	 * 
	 * @param connection the connection
	 * @param lcode the language
	 * @return the missing recording data
	 * @throws SQLException the SQL exception
	 */
	public static Result getMissingRecordingData(final Connection connection, final String lcode)
		throws SQLException {
		ResultSet resultSet = null;
		PreparedStatement srst = null;

		// Lists recordings not yet made, that is, those where recorded is null. With a null lcode
		// the NVL pair matches every such recording, including those with no language. A non-null
		// lcode matches only rows with that language. CurrentName is the key plus ".au", so 42
		// gives "42.au". CurrentDir and Person are always null. The quoted aliases keep their case
		// and the trailing asterisk.
		final String SELECT =
			"SELECT recording        as \"Recording*\", "
				+ "       lcode            as \"LCODE*\", "
				+ "       transcript       as \"Transcript*\", "
				+ "       recording||'.au' as \"CurrentName*\", "
				+ "       null               as \"CurrentDir*\", "
				+ "       null               as \"Person*\" "
				+ "FROM   calib.recordings "
				+ "WHERE  recorded is null AND "
				+ "   NVL(lcode, 'dummy') = NVL(:lcode, NVL(lcode, 'dummy')) "
				+ "ORDER BY lcode ";
		try {
			srst = connection.prepareStatement(SELECT);

			// :lcode is the only placeholder and is bound by position.
			srst.setString(1, lcode);

			resultSet = srst.executeQuery();

			// return data in a detached data container
			return ResultSupport.toResult(resultSet);
		} finally {
			close(resultSet);
			close(srst);
		}
	}

	/**
	 * Update transcript, lcode, person, recorded date, key fields for recording
	 * of the specified bean.
	 * 
	 * @param connection the connection
	 * @param recordingBean the recording bean
	 * @throws SQLException the SQL exception
	 */
	public static void update(final Connection connection, final RecordingBean recordingBean)
		throws SQLException {
		PreparedStatement pStmt = null;

		// recorded is always set to the database SYSDATE, not to the bean's value. Calling update
		// therefore marks the recording as made and drops it from getMissingRecordingData. If no
		// row matches, nothing changes and no error is raised.
		final String UPDATE =
			"UPDATE calib.recordings SET transcript = ?, "
				+ "lcode = ?, person = ?, recorded = SYSDATE, key = ? WHERE recording = ? ";

		try {
			pStmt = connection.prepareStatement(UPDATE);
			pStmt.setString(1, recordingBean.getTranscript());
			pStmt.setString(2, recordingBean.getLcode());
			setInteger(pStmt, 3, recordingBean.getPersonBean().getPrimaryKeyInteger());
			pStmt.setString(4, recordingBean.getKey());
			setInteger(pStmt, 5, recordingBean.getPrimaryKeyInteger());

			pStmt.executeUpdate();
		} finally {
			close(pStmt);
		}
	}

	/**
	 * Update transcript for a given recording number.
	 * 
	 * @param connection the connection
	 * @param recordingNumber the recording number
	 * @param transcript the transcript
	 * @throws SQLException the SQL exception
	 */
	public static void updateTranscript(final Connection connection, final Integer recordingNumber,
		final String transcript) throws SQLException {
		PreparedStatement pStmt = null;

		// Unlike update, this leaves recorded, lcode, person and key unchanged.
		final String UPDATE = "UPDATE calib.recordings SET transcript = ? WHERE recording = ? ";

		try {
			pStmt = connection.prepareStatement(UPDATE);
			pStmt.setString(1, transcript);
			setInteger(pStmt, 2, recordingNumber);
			pStmt.executeUpdate();
		} finally {
			close(pStmt);
		}
	}

	/**
	 * Inserts a new recording into the database with its language and transcript.
	 * The primary key is taken from calib.seq_recording and set on the bean.
	 * 
	 * @param connection the connection
	 * @param bean the bean
	 * @throws SQLException if database access fails
	 */
	public static void insert(final Connection connection, final RecordingBean bean)
		throws SQLException {
		CallableStatement stmt = null;

		// The anonymous PL/SQL block returns the sequence value through out parameter 3 in the
		// same call. Person, recorded, audioformat and key are not supplied by this insert.
		final String SP_STATEMENT =
			"BEGIN INSERT INTO calib.recordings (recording, lcode, transcript) "
				+ "VALUES (calib.seq_recording.nextval, ?, ?) RETURNING recording INTO ? ; "
				+ "END;";

		try {
			stmt = connection.prepareCall(SP_STATEMENT);
			stmt.setString(1, bean.getLcode());
			stmt.setString(2, bean.getTranscript());
			stmt.registerOutParameter(3, Types.INTEGER);

			stmt.execute();
			// The bean's key is set only after execute succeeds, so a failed insert leaves it
			// unchanged.
			bean.setPrimaryKey(stmt.getInt(3));
		} finally {
			close(stmt);
		}
	}

	/**
	 * Initialize the recording bean.
	 * 
	 * @param resultSet the result set positioned on a recording row
	 * @return the recording bean
	 * @throws SQLException the SQL exception
	 */
	private static RecordingBean initBean(final ResultSet resultSet) throws SQLException {
		RecordingBean recordingBean = new RecordingBean();
		recordingBean.setPrimaryKey(getInteger(resultSet, "recording"));
		recordingBean.setLcode(resultSet.getString("lcode"));
		recordingBean.setTranscript(resultSet.getString("transcript"));
		recordingBean.getPersonBean().setPrimaryKey(getInteger(resultSet, "person"));
		recordingBean.setRecorded(resultSet.getTimestamp("recorded"));
		recordingBean.setAudioFormat(getInteger(resultSet, "audioformat"));
		recordingBean.setKey(resultSet.getString("key"));

		return recordingBean;
	}
}
