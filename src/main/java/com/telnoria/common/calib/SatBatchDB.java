/*
 * Deletes the calib.sat_batches rows for one batch key and returns how many went, which is 0 when
 * none matched. The statement is closed even if the delete throws.
 */
package com.telnoria.common.calib;

import com.telnoria.common.database.BaseDB;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public final class SatBatchDB extends BaseDB {

    public static int deleteByBatch(Connection conn, Integer batch) throws SQLException {
        int deleteCount;
        PreparedStatement pstmt = null;
        try {
            pstmt = conn.prepareStatement("delete from calib.sat_batches WHERE batch = ?");
            setInteger(pstmt, 1, batch);
            deleteCount = pstmt.executeUpdate();
        } finally {
            close(pstmt);
        }
        return deleteCount;
    }
}
