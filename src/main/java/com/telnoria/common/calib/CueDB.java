package com.telnoria.common.calib;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.database.Data;
import com.telnoria.common.database.GenericData;
import com.telnoria.common.database.SQLQuery;
import com.telnoria.common.util.Functions;
import com.telnoria.common.web.PagingContext;
import com.telnoria.common.web.ResultHelper;
import com.telnoria.common.web.SortingContext;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/*
 *		DATABASE OPERATIONS ON CALIB.CUES OBJECT
 */
public final class CueDB extends BaseDB {


    /*	--------------------------------------------------------
	 * 		public static CueBean findByPrimaryKey(Connection conn, Integer cue, boolean findCueLangs)
	 * 
	 * 		return - CueBean Object or NULL
	 */
    public static CueBean findByPrimaryKey(Connection conn, Integer cue, boolean findCueLangs)
			throws SQLException {
    	ResultSet rs = null;
        PreparedStatement stmt = null;
        
        try {
			// Inner join with cuetypes, so a cue whose cuetype has no row there comes back as
			// null.
			stmt = conn.prepareStatement(new StringBuffer()
					.append(" SELECT ") 
					.append("   c.cue, ")
					.append("   c.descr, ")
					.append("   c.cuetype ,")
					.append("   t.descr cuetype_descr ")
					.append(" FROM ")
					.append("   calib.cues c, ")
					.append("   calib.cuetypes t ")
					.append(" WHERE ")
					.append("  c.cue = ? ")
					.append(" AND c.cuetype = t.cuetype")
					.toString());
			
			
			setInteger(stmt,1, cue);
			rs = stmt.executeQuery();
			
			CueBean result = null;
			
			if(rs.next()){
				result = initBean(rs,true);
			}else{
				return null;
			}
			
			// Cue langs are fetched only on request, through a second query on the same
			// connection.
			if(findCueLangs){
				result.setCueLangBeans(CueLangDB.findByCue(conn,result.getPrimaryKeyInteger()));
			}
			
			return result;
			
		} finally {
			close(rs);
            close(stmt);
		}
    }
    
    
    
    /*
	 * 		retrieve partial CueBeans for Cues set up for a CueType
	 */
    public static ResultHelper findByCueType(Connection conn, PagingContext paging, SortingContext sorting, Integer cueType)
			throws SQLException {
    	ResultSet rs = null;
    	// A null cueType returns null rather than an empty result.
    	if (cueType == null){
    		return null;
    	}
    	
    	String sql = "select * from calib.cues where cuetype = ? ";
    	// Missing sort defaults are written back into the caller's SortingContext.
    	if (sorting != null){
    		if (sorting.getColumn() == null){
    			sorting.setColumn("cue");
    		}
    		
    		if ( sorting.getOrder() == null ) {
    			sorting.setOrder( "asc" );
    		}
    		
    		//	only plain column names and asc/desc go into the ORDER BY clause
    		String column = sorting.getColumn().matches("[A-Za-z_][A-Za-z0-9_]*") ? sorting.getColumn() : "cue";
    		// Any order other than "desc", ignoring case, becomes "asc". A column that fails the
    		// name pattern falls back to "cue".
    		String order = "desc".equalsIgnoreCase(sorting.getOrder()) ? "desc" : "asc";
    		
    		sql = "select * from calib.cues where cuetype = ? "+
    			"order by "+column+" "+order;
    	}
    	
    	//	get ready to page if required
    	String pagedSQL = sql;
    	if(paging != null){
    		
    		// first is 1-based and inclusive. With first=11 and max=10, the query keeps rownum <
    		// 21 and rnum >= 11, which gives rows 11 to 20.
    		pagedSQL = "select * from (" +
    		"select required_rows.*, rownum rnum from (" +
    		sql +
    		") required_rows where rownum < "+(paging.getMax() + paging.getFirst())+") where rnum >= "+paging.getFirst();
    		
    	}
    	
    	PreparedStatement stmt = null;
		try {
			stmt = conn.prepareStatement(pagedSQL);
			
			setInteger(stmt, 1, cueType);
			rs = stmt.executeQuery();
			
			// ResultHelper has to read the rows in its constructor, because the finally block
			// closes rs and stmt as soon as this returns.
			return new ResultHelper(rs, paging, sorting);
			
		} finally {
			close(rs);
			close(stmt);
		}
    }
    
    
    
    public static Map<String,CueBean> findStylesheetCuesByL1(Connection conn, final String l1) 
    throws SQLException{
    	// An empty l1 falls back to "ENG". Each cue of cuetype 12 carries an Oracle cursor over
    	// its cue langs for that l1.
    	String myL1 = l1;
    	
    	if(empty(l1)){
    		myL1 = "ENG";
    	}
    	
    	Map<String,CueBean> results = new HashMap<String,CueBean>();
    	ResultSet rs = null;
        PreparedStatement stmt = null;
    	
    	try {
			stmt = conn.prepareStatement(new StringBuilder()
					.append("select c.*, ")
					.append("cursor ")
					.append("(select l.* from calib.cuelangs l where l.cue = c.cue and l.l1 = ?) cuelangs_csr ")
					.append("from calib.cues c ")
					.append("where c.cuetype = 12").toString());
			
			stmt.setString(1, myL1);
			rs = stmt.executeQuery();
			
			while(rs.next()){
				
				// false skips cuetype_descr, which this query does not select. The cue langs come
				// from the cuelangs_csr column.
				CueBean bean = initBean(rs, false);
				
				//	ensure that the langcue don't have BLANK markup
				if(!Functions.empty(bean.getCueLangBeans())){
					for(CueLangBean lbean : bean.getCueLangBeans()){
						if(empty(lbean.getMarkup())){
							// A single cue lang with empty markup aborts the whole lookup.
							throw new SQLException("No markup found for cuelang " + lbean.getPrimaryKeyString());
						}
					}	
				}
				
				//	keyed by the lower-case description
				results.put(bean.getDescr().toLowerCase(), bean);
			}
			
			// Cues whose lower-cased descriptions match overwrite each other. Finding no cues at
			// all is reported as an error, not returned as an empty map.
			if(results.isEmpty()){
				throw new SQLException("Failed to locate stylesheet cue/cuelangs for l1 " + myL1);
			}
			
			return results;
			
		} finally {
			close(rs);
			close(stmt);
		}
    }
    
    
    
    /** Find all Calib.Cue records that match the given criteria.
     *	
     *	@param	conn
     *  @param 	pc
     *  @param 	sc
     *  @param 	cue
     *  @param 	descr
     *  @param 	prefixMatch		if true use oracle regular expression query
     *  
     *  @return	a Data object
     */
    public static Data findAll(Connection conn, PagingContext pc, SortingContext sc, Integer cue, String descr, boolean prefixMatch) 
    throws SQLException{
    	
        // Sorts by cue ascending unless the SortingContext says otherwise.
        SQLQuery query = new SQLQuery(sc,pc,"cue","asc");

        query.sel.add("c.cue, c.descr, c.cuetype, ct.descr cuetype_descr");
        query.frm.add("calib.cues c, calib.cuetypes ct");
        query.whr.add("c.cuetype = ct.cuetype");

        if(prefixMatch){
        	// Anchors the cue number as a text prefix. Cue 12 gives the pattern '^12', which
        	// matches 12, 120 and 1234.
        	query.whr.add("regexp_like(c.cue, '^'||?)", cue);
        }else{
        	query.whr.add("c.cue = ?", cue);
        }

        // Case-insensitive substring match on the description.
        query.whr.add("instr(lower(c.descr), lower(?)) > 0", descr);

        Data d = query.executeQuery(conn);
        return d;
    }
    
    
    
    /*
	 * 		retrieve partial CueBeans for Cues set up for a Recording
	 */
    public static CueBean[] findByRecording(Connection conn, int recording)
			throws SQLException {
    	ResultSet rs = null;
        PreparedStatement stmt = null;

        try {
			// DISTINCT collapses a cue that has several cue langs for the recording into one row,
			// ordered by cue.
			stmt = conn.prepareStatement(new StringBuffer()
					.append(" SELECT DISTINCT ")
					.append("   c.cue, ")
					.append("   c.descr, ")
					.append("   c.cuetype ,")
					.append("   t.descr cuetype_descr ")
					.append(" FROM ")
					.append("   calib.cues c, ")
					.append("   calib.cuetypes t ")
					.append(" WHERE ")
					.append("  c.cuetype = t.cuetype ")
					.append(" AND c.cue in ")
					.append("(SELECT cue FROM calib.cuelangs WHERE recording = ?) ")
					.append(" ORDER BY c.cue")
					.toString());
			
			stmt.setInt(1, recording);
			rs = stmt.executeQuery();
			
			ArrayList<CueBean> results = new ArrayList<CueBean>();
			
			while(rs.next()){
				results.add(initBean(rs,true));
			}
			
			// Returns an empty array, never null, when the recording has no cues.
			return results.toArray(new CueBean[0]);
			
		} finally {
			close(rs);
            close(stmt);
		}
    }
    
    
    
    /*
     *	Search the cues through the omi.search_cues procedure, which
     *	returns a cursor with all cues matched.
     */
    public static Data searchCues(Connection conn, PagingContext pc, SortingContext sc, 
    		Integer cueType, String searchToken, Integer cueLang, Integer recordingStatus) 
    throws SQLException{
    	CallableStatement cs = null;
    	
    	try{
    		cs = conn.prepareCall("{call omi.search_cues (?, ?, ?, ?, ?, ?, ?, ?, ?)}");
    		
    		// cursor to return (Oracle cursor type)
    		cs.registerOutParameter(1, -10);
    		
    		// sorting column
    		cs.registerOutParameter(2, Types.VARCHAR);
    		// Parameters 2 and 3 are IN OUT. sc and pc must both be non-null here.
    		cs.setString(2, sc.getSortColumn());
    		
    		// sorting order
    		cs.registerOutParameter(3, Types.VARCHAR);
    		cs.setString(3, sc.getOrder());
    		
    		// paging, first/max
    		setInteger(cs, 4,pc.getFirst());
    		setInteger(cs, 5,pc.getMax());
    		
    		// cue type filter
    		setInteger(cs, 6, cueType);
    		
    		cs.setString(7, searchToken);
    		
    		// cuelang filter
    		setInteger(cs, 8, cueLang);
    		
    		// recording status filter
    		setInteger(cs, 9, recordingStatus);
    		
    		cs.execute();
    		
    		// GenericData has to consume this cursor before the finally block closes cs.
    		ResultSet rs = (ResultSet)cs.getObject(1);
    		
    		Data d = new GenericData(rs, pc, sc);
    		
    		return d;
    	}finally{
    		close(cs);
    	}
    }
    
    
    
    /*
	 * 	Return a ResultHelper object holding all the CueLangs paged according to the 
	 * 	user-specified PagingContext.  Pass in the Connection, PagingContext, Cue, and Language
	 */
    public static ResultHelper getCueLangs(Connection conn, PagingContext pc, SortingContext sc, Integer cue, Integer language) 
    throws SQLException{
    	CallableStatement cs = null;
    	
    	try{
    		cs = conn.prepareCall("{call omi.search_cuelangs (?, ?, ?, ?, ?, ?, ?)}");
    		
    		// cursor to return (Oracle cursor type)
    		cs.registerOutParameter(1, -10);
    		
    		// sorting column & order
    		cs.registerOutParameter(2, Types.VARCHAR);
    		// Same IN OUT layout as searchCues. ResultHelper reads the cursor from cs itself,
    		// before cs is closed.
    		cs.setString(2, sc.getSortColumn());
    		cs.registerOutParameter(3, Types.VARCHAR);
    		cs.setString(3, sc.getOrder());
    		
    		// paging, first/max
    		setInteger(cs, 4,pc.getFirst());
    		setInteger(cs, 5,pc.getMax());
    		
    		// cue and language filters
    		setInteger(cs, 6, cue);
    		setInteger(cs, 7, language);
    		
    		//	query the db for a ResultSet
    		cs.execute();
    
    		//	represent the ResultSet data in this ResultHelper
    		ResultHelper result = new ResultHelper(cs,pc,sc);
    		
    		
    		return result;
    	}finally{
    		close(cs);
    	}
    }
    
    
    
    public static boolean updateDescription(Connection conn, Integer cue, String descr)
    throws SQLException{
    	PreparedStatement stmt = null;
    	
    	try {
    		stmt = conn.prepareStatement("UPDATE calib.cues SET descr = ? WHERE  cue = ?");
    		stmt.setString(1,descr);
    		setInteger(stmt,2,cue);
    		// True only when exactly one row changed, so an unknown cue gives false.
    		return stmt.executeUpdate() == 1;
    	}
    	finally {
    		close(stmt);
    	}
    }
    
    
    
    
    /*	--------------------------------------------------------
	 * 		public static int delete(Connection conn, Integer pk)
	 * 
	 * 		return - number of rows deleted. should always be 1
	 */
	public static int delete(Connection conn, Integer pk) throws SQLException {
		PreparedStatement stmt = null;

		try{
			stmt = conn.prepareStatement("delete from calib.cues WHERE cue = ?");
			setInteger(stmt, 1, pk);
			// Returns 0 when no cue has that key.
			int rows = stmt.executeUpdate();
			return rows;
		} finally{
			close(stmt);
		}
	}
	
	
	
	/*	--------------------------------------------------------
	 * 		public static int insert(Connection conn,CueBean bean) 
	 * 			throws SQLException 
	 * 
	 * 		return - the new primary key
	 */
	public static int insert(Connection conn,CueBean bean) 
			throws SQLException {
		
		CallableStatement stmt = null;

		try{
			// The key comes from calib.seq_cue and returns through out parameter 3. Unlike
			// BatchParamDB.insert, this returns the new key, not a row count.
			stmt = conn.prepareCall(
					"BEGIN insert into calib.cues" +
					"(cue, descr, cuetype) values" +
					" (calib.seq_cue.nextval,?,?)" +
					" RETURNING cue INTO ? ; END;");

			stmt.setString(1, bean.getDescr());
			setInteger(stmt,2, bean.getCueType());
			stmt.registerOutParameter(3, Types.INTEGER);
			
			stmt.execute();

			bean.setPrimaryKey( stmt.getInt(3) );
			return bean.getPrimaryKeyInteger();
		}finally{
			close(stmt);
		}
	}
	
	
	
	/*	--------------------------------------------------------
	 * 		public static int update(Connection conn,CueBean bean) 
	 * 
	 * 		return - number of rows updated
	 */
	public static int update(Connection conn, CueBean bean)
			throws SQLException {
		PreparedStatement stmt = null;

		try{
			// Overwrites both descr and cuetype from the bean.
			stmt = conn.prepareStatement("update calib.cues set descr = ?, cuetype = ? WHERE cue = ?");                   
			stmt.setString(1, bean.getDescr());
			setInteger(stmt,2,bean.getCueType());
            setInteger(stmt,3,bean.getPrimaryKeyInteger());
			return stmt.executeUpdate();
		}finally{
			close(stmt);
		}
	}








	/**
	 * isDescr may be true only when the query selects cuetype_descr; otherwise getString throws.
	 */
	public static CueBean initBean(ResultSet rs, boolean isDescr) throws SQLException{
		CueBean bean = new CueBean();

		bean.setPrimaryKey(getInteger(rs, "cue"));
		bean.setDescr(rs.getString("descr"));
		bean.setCueType(getInteger(rs,"cuetype"));
		
		if(isDescr){
			bean.setCueTypeDescr(rs.getString("cuetype_descr"));
		}
		

		//	the cuelangs cursor column is optional; its absence is ignored
		boolean hasCueLangs = false;
		try{
			// findColumn throws rather than returning 0 when the column is missing, so the catch
			// below does the skipping. An error while reading cursor rows is passed to the caller.
			hasCueLangs = rs.findColumn("cuelangs_csr") > 0;
		}catch(SQLException e){}
		if(hasCueLangs){
				ResultSet cueLangRS = (ResultSet) rs.getObject("cuelangs_csr");
				if(cueLangRS != null){
					try{
					while(cueLangRS.next()){
						CueLangBean tempBean = new CueLangBean();
						
						tempBean.setPrimaryKey(getInteger(cueLangRS, "cuelang"));
						tempBean.setCue(getInteger(cueLangRS, "cue"));
						tempBean.setL1(cueLangRS.getString("l1"));
						tempBean.setL2(cueLangRS.getString("l2"));
						tempBean.setMarkup(cueLangRS.getString("markup"));
						
						// Only the recording key is filled in on the child bean.
						tempBean.getRecordingBean().setPrimaryKey(getInteger(cueLangRS, "recording"));
						
						bean.addCueLangBean(tempBean);
					}
					}finally{
						close(cueLangRS);
					}
				}
		}

		return bean;
	}
}
