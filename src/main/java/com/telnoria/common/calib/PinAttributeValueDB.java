package com.telnoria.common.calib;

import com.telnoria.common.database.BaseDB;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Provides database operations for tables dealing with information
 * about PinAttributeValues.
 *
 */
public final class PinAttributeValueDB extends BaseDB {

    /**
     * Delete pin attribute values by batch primary key.
     * 
     * @param conn The database connection to use
     * @param batch Primary key of batch to remove pin attribute values for
     * @return Number of records removed
     * @throws SQLException if database error occurs
     */
    public static int deleteByBatch(final Connection conn, final Integer batch)
        throws SQLException {
        PreparedStatement pstmt = null;

        try {
            // Finds values through the pins of the batch's users. It must run while those
            // calib.users rows still exist; afterwards the subquery finds no pins and nothing is
            // removed.
            String stmt = "delete from calib.pinattributevalues "
                    + "where pin in (select pin from calib.users where batch = ?)";
            pstmt = conn.prepareStatement(stmt);
            setInteger(pstmt, 1, batch);
            return pstmt.executeUpdate();
        } finally {
            close(pstmt);
        }
    }
}
