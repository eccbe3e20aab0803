/*
 * Reads and writes rows of calib.batchparams, each a named string value belonging to one batch,
 * and maps rows to BatchParamBean through initBean. Every method uses a Connection the caller
 * supplies. Each opens its own statement and closes it, and any result set, in a finally block,
 * leaving the connection and its transaction to the caller. insert takes the new key from a
 * sequence and writes it back to the bean. update finds rows by batch and name rather than by key.
 */
package com.telnoria.common.calib;

import com.telnoria.common.database.BaseDB;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

/**
 *	DATABASE OPERATIONS ON CALIB.BATCHPARAMS OBJECT
 */
public final class BatchParamDB extends BaseDB {

	
	/*	--------------------------------------------------------
	 * 		public static Map<String,BatchParamBean> findByBatch(Connection conn, Integer batch)
	 * 
	 * 		return - Map of BatchParamBean objects or empty Map
	 */
    public static Map<String,BatchParamBean> findByBatch(Connection conn, Integer batch)
			throws SQLException {
    	ResultSet rs = null;
        PreparedStatement stmt = null;
        
        try {
			stmt = conn.prepareStatement(new StringBuffer()
					.append(" SELECT ") 
					.append("   bp.batchparam, ")
					.append("   bp.batch, ")
					.append("   bp.bpname, ")
					.append("   bp.bpvalue ")
					.append(" FROM ")
					.append("   calib.batchparams bp ")
					.append(" WHERE ")
					.append("  bp.batch = ? ")
					.toString());
			
			setInteger(stmt, 1, batch);
			rs = stmt.executeQuery();
			
			// Keyed by bpname. If two rows for the batch share a name, the row read later wins. A
			// batch with no rows gives an empty map, never null.
			Map<String,BatchParamBean> results = new HashMap<String,BatchParamBean>();
			
			while(rs.next()){
				results.put(rs.getString("bpname"), initBean(rs));
			}
			
			return results;
			
		} finally {
			close(rs);
            close(stmt);
		}
    }
    
    
    
    /*	--------------------------------------------------------
	 * 		public static BatchParamBean findByBatchAndName(Connection conn, Integer batch, String bpname)
	 * 
	 * 		return - BatchParamBean Object or NULL
	 */
    public static BatchParamBean findByBatchAndName(Connection conn, Integer batch, String bpname)
			throws SQLException {
    	ResultSet rs = null;
        PreparedStatement stmt = null;
        
        try {
			stmt = conn.prepareStatement(new StringBuffer()
					.append(" SELECT ") 
					.append("   bp.batchparam, ")
					.append("   bp.batch, ")
					.append("   bp.bpname, ")
					.append("   bp.bpvalue ")
					.append(" FROM ")
					.append("   calib.batchparams bp ")
					.append(" WHERE ")
					.append("  bp.batch = ? ")
					.append(" and bp.bpname = ?")
					.toString());
			
			setInteger(stmt, 1, batch);
			stmt.setString(2, bpname);
			rs = stmt.executeQuery();
			
			// Only the first matching row is read; any further rows with the same batch and name
			// are ignored.
			if(!rs.next()){
				return null;
			}else{
				BatchParamBean result = initBean(rs);
				return result;
			}
			
		} finally {
			close(rs);
            close(stmt);
		}
    }
    
    
    
    /*	--------------------------------------------------------
	 * 		public static int deleteByBatch(Connection conn, Integer batch)
	 * 
	 * 		return - number of rows deleted, or 0
	 */    
    public static int deleteByBatch(Connection conn, Integer batch)
			throws SQLException {
    	PreparedStatement stmt = null;
        
        try {
			// Removes every parameter of the batch in one statement; the returned count is 0 when
			// the batch had none.
			stmt = conn.prepareStatement("delete from calib.batchparams WHERE batch = ?");
			
			setInteger(stmt, 1, batch);
			return stmt.executeUpdate();
			
		}finally {
            close(stmt);
		}
    }
    
    
    /*	--------------------------------------------------------
	 * 		public static int insert(Connection conn,BatchParamBean bean) 
	 * 			throws SQLException 
	 * 
	 * 		return - number of rows updated, should be 1
	 */
    public static int insert(Connection conn,BatchParamBean bean) 
			throws SQLException {
    	CallableStatement stmt = null;
    		
		try {
  			// Wrapped in an anonymous PL/SQL block so the key drawn from calib.seq_batchparam can
  			// come back through RETURNING INTO as output parameter 4.
  			stmt = conn.prepareCall(
  					"BEGIN insert into calib.batchparams" +
  					"(batchparam, batch, bpname, bpvalue) values" +
  					" (calib.seq_batchparam.nextval,?,?,?)" +
  					" RETURNING batchparam INTO ? ; END;");
    		
    		setInteger(stmt, 1, bean.getBatch());
    		stmt.setString(2, bean.getName());
    		stmt.setString(3, bean.getValue());
    		stmt.registerOutParameter(4, Types.INTEGER);
    		
      		int rows = stmt.executeUpdate();
      		// The output parameter can only be read after execution. It is stored on the bean so
      		// the caller sees the new key, while the method returns the row count.
      		bean.setPrimaryKey( stmt.getInt(4) );
			return rows;
		} finally {
            close(stmt);
		}
    }
    
    
    /*	--------------------------------------------------------
	 * 		public static int update(Connection conn,BatchParamBean bean) 
	 * 
	 * 		return - number of rows updated, should be either 1 or 0
	 * 		
	 */
    public static int update(Connection conn,BatchParamBean bean) 
			throws SQLException {
    	PreparedStatement stmt = null;
        
        try {
        	// Only bpvalue changes. The row is located by batch and name, so the bean's primary
        	// key is ignored, and a missing row yields 0 with nothing inserted.
        	stmt =  conn.prepareStatement(new StringBuffer()
					.append(" update calib.batchparams ") 
					.append(" set bpvalue = ? ")
					.append(" where batch = ? ")
					.append(" and bpname = ? ")
					.toString());
			
			stmt.setString(1, bean.getValue());
			setInteger(stmt, 2, bean.getBatch());
			stmt.setString(3, bean.getName());
			
			int rows = stmt.executeUpdate();
			return rows;
		} finally {
            close(stmt);
		}
    }
	
	
	/**
	 * Copies the four columns of the current row into a new bean; the caller must already have
	 * moved rs onto a row with next().
	 */
	private static BatchParamBean initBean(ResultSet rs) throws SQLException{
		BatchParamBean bean = new BatchParamBean();
		
		bean.setPrimaryKey(getInteger(rs,"batchparam"));
		bean.setBatch(getInteger(rs,"batch"));
		bean.setName(rs.getString("bpname"));
		bean.setValue(rs.getString("bpvalue"));
		
		return bean;
	}
}
