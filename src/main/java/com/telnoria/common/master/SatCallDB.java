/*
 * Loads one master.satcalls row by call key and maps it into a SatCallBean through initBean.
 */
package com.telnoria.common.master;

import com.telnoria.common.database.BaseDB;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Data base utility object for accessing satellite call information.
 *
 */
public final class SatCallDB extends BaseDB {

    /**
     * Returns null when no row has this call key; only the first row is mapped if several match.
     */
    public static SatCallBean findByCall(
        final Connection conn,
        final Integer call
    ) throws SQLException {
		
        ResultSet rs = null;
        SatCallBean bean = null;
        PreparedStatement ps = null;
        try {
            String query =
              "SELECT  s.call, s.localcall, s.received, s.receivedone " +
            	"FROM    master.satcalls s " +
            	"WHERE   s.call = ? ";
            ps = conn.prepareStatement(query);
            setInteger(ps, 1, call);
            rs = ps.executeQuery();
            if (rs.next()) {
                bean = initBean(rs);
            }
        } finally {
            close(rs);
            close(ps);
        }
        return(bean);
    }   
      
    

    private static SatCallBean initBean(final ResultSet rs) throws SQLException {
        SatCallBean bean = new SatCallBean();
        
        // The call column becomes the bean's primary key; the timestamps are read directly, so SQL
        // nulls stay null.
        bean.setPrimaryKey( getInteger(rs, "call") );
        bean.setLocalCall( getBigDecimal(rs, "localcall") );
        bean.setReceived( rs.getTimestamp("received") );
        bean.setReceiveDone( rs.getTimestamp("receivedone") );
         
        return(bean);
    }
}
