package com.telnoria.common.calib;

import com.telnoria.common.database.BaseDB;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Provides database operations for tables dealing with logs
 * pertaining to calibration orders made by OCS users to Distributors. 
 *
 */
public final class OrderLogDB extends BaseDB {

    /**
     * Delete orderlogs by order primary key.
     * 
     * @param conn The database connection to use
     * @param order Primary key of order to remove orderLogs for
     * @return Number of records removed
     * @throws SQLException if database error occurs
     */
    public static int deleteByOrder(final Connection conn, final Integer order)
        throws SQLException {
        PreparedStatement pstmt = null;
        try {
            // Deletes every log row for the order and returns 0 when none exist.
            // OrderDB.deleteByBatch calls this for each order before removing the orders.
            String stmt = "delete from calib.orderlogs WHERE ordernum = ?";
            pstmt = conn.prepareStatement(stmt);
            setInteger(pstmt, 1, order);
            return pstmt.executeUpdate();
        }
        finally {
            close(pstmt);
        }
    }
}
