/*
 * Static JDBC access for calib.cuelists. It covers lookup by key, a paged and sorted search
 * through a stored procedure, insert with a sequence-generated key, description update and delete.
 * Rows become CueListBean objects that carry only the key and description.
 */
package com.telnoria.common.calib;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.database.Data;
import com.telnoria.common.database.GenericData;
import com.telnoria.common.web.PagingContext;
import com.telnoria.common.web.SortingContext;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public final class CueListDB extends BaseDB {

	public static CueListBean findByPrimaryKey(Connection conn,
			Integer cuelistId)
			throws SQLException{
		
		CueListBean result = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		String query = "SELECT * FROM calib.cuelists WHERE cuelist = ?";

		try{
			ps = conn.prepareStatement(query);
			setInteger(ps, 1, cuelistId);
			rs = ps.executeQuery();
			// Returns null when no row has this key.
			if(rs.next()){
				result = initBean(rs);
			}
		}
		finally{
			close(rs);
			close(ps);
		}
		return result;
	}
	
	
	public static Data searchCueLists(Connection conn, PagingContext ctx, SortingContext sort,
			Integer cuelistId,
			String name)
			throws SQLException {
		
		ResultSet rs = null;
		CallableStatement cs = null;
		try{

			String q = "{call omi.search_cuelists (?, ?, ?, ?, ?, ?, ?)}";
			cs = conn.prepareCall(q);
			// Slot 1 is the returned cursor. Slots 2 and 3 are each bound and also registered as
			// out parameters, for the sort column and the direction.
			cs.registerOutParameter(1, -10); // return ref cursor
			cs.registerOutParameter(2, java.sql.Types.VARCHAR); // order by
			cs.setString(2, sort.getSortColumn());
			cs.registerOutParameter(3, java.sql.Types.VARCHAR); // order
			cs.setString(3, sort.getOrder());
			setInteger(cs, 4, ctx.getFirst());
			setInteger(cs, 5, ctx.getMax());
			setInteger(cs, 6, cuelistId);
			cs.setString(7, name);
			cs.execute();
			rs = (ResultSet) cs.getObject(1);
		
			// The cursor is handed to GenericData together with the paging and sorting contexts
			// and is not closed here; only the statement is.
			return new GenericData(rs, ctx, sort);
			
		}finally{
			close(cs);
		}
	} 	
	

	public static int delete(Connection conn, Integer cuelistId) 
		throws SQLException{
		PreparedStatement ps = null;
		
		String insert = "delete from calib.cuelists WHERE cuelist = ?";
		
		try{
			
			ps = conn.prepareStatement(insert);
			setInteger(ps, 1, cuelistId);
			// Returns the number of rows removed, which is 0 when the key does not exist.
			return ps.executeUpdate();

		}finally{
			close(ps);

		}
	}
	

	public static int insert(Connection conn, CueListBean bean) throws SQLException{
		CallableStatement cs = null;
		
		try{ 
			String insert = "BEGIN insert into calib.cuelists(cuelist, descr) values (calib.seq_cuelist.nextval,?) RETURNING cuelist INTO ? ; END;";
			
			cs = conn.prepareCall(insert);
			cs.setString(1, bean.getDescr());
			cs.registerOutParameter(2, java.sql.Types.INTEGER);
			
			cs.execute();
			
			// The new key is returned but not stored in the bean, unlike CueLangDB.insert, so
			// callers must set it themselves if they need it.
			return cs.getInt(2);
			
		}finally{
			close(cs);
		}
	}

	public static int update(Connection conn, CueListBean bean)
			throws SQLException{
		
		PreparedStatement ps = null;
		
		try{
			
			String insert = "update calib.cuelists set descr = ? WHERE cuelist = ?";
			
			ps = conn.prepareStatement(insert);
			ps.setString(1, bean.getDescr());
			// setObject binds the key as whatever object getPrimaryKey returns.
			ps.setObject(2, bean.getPrimaryKey());
			
			return ps.executeUpdate();
			
		}finally{
			close(ps);
		}
	}

	
	private static CueListBean initBean(ResultSet rs) throws SQLException{		
		CueListBean cl = new CueListBean();
		cl.setPrimaryKey(getInteger(rs, "cuelist"));
		cl.setDescr(rs.getString("descr"));
		return cl;
	}
}
