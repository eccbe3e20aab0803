package com.telnoria.common.calib;

import com.telnoria.common.database.BaseDB;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public final class HMMSetDB extends BaseDB {

    /**
     * Retrieves all information about the indicated primary key.
     * 
     * @param conn the database connection
     * @param primaryKey the primary key
     * @return the requested HMMSet if found, else null
     * @throws SQLException SQLException
     */
    public static HMMSetBean findByPrimaryKey(Connection conn, Integer primaryKey)
                    throws SQLException {

        HMMSetBean item = null;
        ResultSet rset = null;
        PreparedStatement stmt = null;

        try {
            // Only hmmset and descr are read from the selected row. Returns null when no row has
            // this key.
            stmt = conn.prepareStatement("SELECT * FROM calib.hmmsets WHERE hmmset = ?");
            setInteger(stmt, 1, primaryKey);
            rset = stmt.executeQuery();
            if (rset.next()) {
                item = initBean(rset);
            }
        } finally {
            close(rset);
            close(stmt);
        }
        return item;
    }

    /**
     * Retrieves all HMMSets.
     * 
     * @param conn the database connection
     * @return the array of HMMSets
     * @throws SQLException on error
     */
    public static HMMSetBean[] findAll(Connection conn) throws SQLException {

        ResultSet rset = null;
        PreparedStatement stmt = null;

        try {
            // Ordered by key. No rows yields an empty array, never null.
            stmt = conn.prepareStatement("SELECT * "
                            + "FROM calib.hmmsets h " + "ORDER BY h.hmmset");
            rset = stmt.executeQuery();

            List<HMMSetBean> lst = new ArrayList<HMMSetBean>();
            while (rset.next()) {
                lst.add(initBean(rset));
            }
            return lst.toArray(new HMMSetBean[0]);
        } finally {
            close(rset);
            close(stmt);
        }
    }

    /**
     * The column names hmmset and descr must exist in every query passed in.
     */
    private static HMMSetBean initBean(ResultSet rset) throws SQLException {

        HMMSetBean bean = new HMMSetBean();
        bean.setPrimaryKey(getInteger(rset, "hmmset"));
        bean.setDescr(rset.getString("descr"));
        return bean;
    }

}
