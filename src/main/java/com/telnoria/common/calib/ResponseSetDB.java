/*
 * Reads every row of calib.responsesets, unfiltered and unordered, into a ResultHelper with no
 * paging or sorting context, and closes the result set and statement in finally.
 */
package com.telnoria.common.calib;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.web.ResultHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public final class ResponseSetDB extends BaseDB {

    public static ResultHelper findAll(Connection conn) throws SQLException {
        ResultSet rs = null;
        PreparedStatement stmt = null;

        try {
            stmt = conn.prepareStatement("select * from calib.responsesets");

            rs = stmt.executeQuery();

            ResultHelper retVal = new ResultHelper(rs, null, null);
            return retVal;
        } finally {
            close(rs);
            close(stmt);
        }
    }

}
