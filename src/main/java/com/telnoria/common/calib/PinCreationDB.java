package com.telnoria.common.calib;

import com.telnoria.common.database.BaseDB;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Provides database operations for tables dealing with information
 * about pin creations.
 *
 */
public final class PinCreationDB extends BaseDB {

    /**
     * Delete Pin Creations (pincreations) by batch primary key.
     * 
     * @param conn The database connection to use
     * @param batch Primary key of batch to remove pin creations for
     * @return Number of records removed
     * @throws SQLException if database error occurs
     */
    public static int deleteByBatch(final Connection conn, final Integer batch)
        throws SQLException {
        PreparedStatement pstmt = null;

        try {
            // Removes every pin creation row for the batch, matching on the batch column alone.
            // Returns 0 if there are none.
            String stmt = "delete from calib.pincreations WHERE batch = ?";
            pstmt = conn.prepareStatement(stmt);
            setInteger(pstmt, 1, batch);
            return pstmt.executeUpdate();
        } finally {
            close(pstmt);
        }
    }
}
