/*
 * Reads and writes rows of calib.variants and their platform links over a connection the caller
 * supplies, through static methods only. The single-row finders share one joined select and hand
 * the row to initBean. initBean builds the bean, then calls back into findByPrimaryKey to load the
 * pre and post variants and into isCdtEnabled to set the cdt flag, so one lookup can run several
 * queries. A per-thread set of ids being loaded stops that recursion from looping when variants
 * point at each other. The list and search methods return ResultHelper, Data or id lists instead
 * of beans.
 */
package com.telnoria.common.calib;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.database.Data;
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
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class VariantDB extends BaseDB
{

	// Variants whose pre and post variants are being loaded on this thread.
	private static final ThreadLocal<Set<Integer>> LOADING = new ThreadLocal<Set<Integer>>();

	/**
	 * Returns null for a null key or when no row matches. fsm is an inner join, so a variant whose
	 * fsm has no row in calib.fsms is not found. qpool, stylesheet and vrptstruct are outer joins
	 * (+), so their descriptions may come back null.
	 */
	public static VariantBean findByPrimaryKey(Connection h, Integer variant) throws SQLException
    {

        PreparedStatement sh = null;
    	ResultSet rs = null;

        if(variant == null) return null;

        try
        {

            sh = h.prepareStatement(
						"select v.*, q.descr qpool_descr, f.descr fsm_descr, s.name stylesheet_name, s.descr stylesheet_descr, vr.descr vrptstruct_descr "
						+			"from calib.variants v, calib.qpools q, calib.fsms f, calib.stylesheets s, calib.vrptstructs vr "
						+			"where v.variant = ? "
						+ 			"and v.fsm = f.fsm "
						+			"and v.qpool = q.qpool(+) "
						+			"and v.stylesheet = s.stylesheet(+) "
						+			"and v.vrptstruct = vr.vrptstruct(+)"
			);			

            setInteger(sh, 1, variant);
            rs = sh.executeQuery();

            // All four join flags are true because the select above supplies every joined
            // description column that initBean reads.
            return (rs.next() ? initBean(h, rs, true, true, true, true) : null);
        }
        finally
        {
            close(rs);
            close(sh);
        }

    } // findByPrimaryKey

	
	/**
	 * Lists, in ascending id order, the variants whose prevariant (type "pre") or postvariant
	 * (type "post") equals preOrPostVariant.
	 */
	public static List<Integer> findForType(Connection h, String type, Integer preOrPostVariant) throws SQLException {

		List<Integer> variantList = new ArrayList<Integer>();

		// Any other type, or a null id, gives an empty list without querying. type itself must not
		// be null, as equals is called on it.
		if(preOrPostVariant == null || !(type.equals("pre") || type.equals("post"))) return variantList;

		PreparedStatement statement = null;
		ResultSet rset = null;
		try {		

			// decode picks the column from the bound type: with type "post" and id 7 the filter
			// becomes postvariant = 7.
			statement = h.prepareStatement(
				"select variant "
				+  "from calib.variants "
				+  "where decode(?, 'pre', prevariant, 'post', postvariant) = ? "
				+  "order by 1" 
			);
	
			statement.setString(1, type);
			setInteger(statement, 2, preOrPostVariant);
			rset = statement.executeQuery();

			while(rset.next())
				variantList.add(getInteger(rset, "variant"));

		} 
		finally	{			
			close(rset);
			close(statement);
		} 

		return variantList;
	}	
	
	
    /**
     * Finds variants used by cue through either the instruction or the item cue list of a variant
     * block. There is one row per matching block, so a variant with several such blocks appears
     * several times. Returns null for a null cue.
     */
    public static ResultHelper findByCueList(
    				Connection h,
    				PagingContext paging,
                    SortingContext sorting, 
                    Integer cue) 
    throws	SQLException
    {


        ResultSet	rs = null;

        if(cue == null) return null;
        
        String sql =	"select v.*, vb.variantblock "
        				+	"from calib.variants v, calib.variantblocks vb "
        				+	"where v.variant = vb.variant " 
        				+	"and (vb.instructcuelist = ? or vb.itemcuelist = ?) ";        		

        // When sorting is given, a missing column and order default to v.variant asc, and these
        // defaults are written back into the caller's SortingContext. With no sorting the query
        // has no order by.
        if(sorting != null){
        	if(sorting.getColumn() == null) sorting.setColumn("v.variant");
        	if(sorting.getOrder() == null) sorting.setOrder("asc");
    	
        	// The sort column and order are concatenated into the SQL text, so they go through
        	// sortColumn and sortOrder first.
        	sql = "select v.*, vb.variantblock "
					+	"from calib.variants v, calib.variantblocks vb "
					+	"where v.variant = vb.variant " 
					+	"and (vb.instructcuelist = ? or vb.itemcuelist = ?) "
					+   "order by " + sortColumn(sorting) + " " + sortOrder(sorting);
        }        

        
        if(paging != null){
			// Wraps the query for Oracle rownum paging, with first counted from 1. With first 11
			// and max 10, the inner filter keeps rownum < 21 and the outer filter keeps rnum >=
			// 11, giving rows 11 to 20. getMax and getFirst must be non-null here.
			sql = "select * from (select required_rows.*, rownum rnum from (" + sql + ") required_rows where rownum < " + (paging.getMax().intValue() + paging.getFirst().intValue()) + ") where rnum >= " + paging.getFirst();				        
		}		


        PreparedStatement sh = null;
        try
        {
            sh = h.prepareStatement(sql);
            // The same cue is bound to both placeholders, once for each cue-list column.
            setInteger(sh, 1, cue);
            setInteger(sh, 2, cue);
            
            rs = sh.executeQuery();
            return new ResultHelper(rs, paging, sorting);
        }
        finally
        {
            close(rs);
            close(sh);
        }

    } // findByCueList

    /**
     * Accepts only letters, digits, underscore, dollar, hash and dot. A qualified name like
     * v.variant passes, while spaces, commas, quotes or an empty string throw SQLException.
     */
    private static String sortColumn(SortingContext sorting) throws SQLException
    {
        String column = sorting.getColumn();
        if(!column.matches("[A-Za-z0-9_$#.]+"))
            throw new SQLException("Invalid sort column: " + column);
        return column;
    }

    /**
     * Trims the order, then accepts asc or desc in any case and returns the trimmed text; anything
     * else throws SQLException.
     */
    private static String sortOrder(SortingContext sorting) throws SQLException
    {
        String order = sorting.getOrder().trim();
        if(!order.equalsIgnoreCase("asc") && !order.equalsIgnoreCase("desc"))
            throw new SQLException("Invalid sort order: " + order);
        return order;
    }

	
	/**
	 * Finds the variant of the batch that the user with this pin belongs to, going from users to
	 * batches to variants. The query has no order by, so if several rows match, the first one the
	 * database returns is used. A null pin returns null.
	 */
	public static VariantBean findByPin(Connection h, Integer pin) throws SQLException {
		
		PreparedStatement sh = null;
    	ResultSet rs = null;

        if(pin == null) return null;

        try
        {

            sh = h.prepareStatement(
						"select v.*, q.descr qpool_descr, f.descr fsm_descr, s.name stylesheet_name, s.descr stylesheet_descr, vr.descr vrptstruct_descr "
						+			"from calib.variants v, calib.qpools q, calib.fsms f, calib.stylesheets s, calib.vrptstructs vr, calib.batches b, calib.users u "
						+           "where u.pin = ? "
						+ 			"and u.batch = b.batch "
						+ 			"and b.variant = v.variant "
                        +           "and v.fsm = f.fsm "
						+			"and v.qpool = q.qpool(+) "
						+			"and v.stylesheet = s.stylesheet(+) "
						+			"and v.vrptstruct = vr.vrptstruct(+) "
			);			

            setInteger(sh, 1, pin);
            rs = sh.executeQuery();

            return (rs.next() ? initBean(h, rs, true, true, true, true) : null);
        }
        finally
        {
            close(rs);
            close(sh);
        }

	}	
	
	
	/**
	 * Returns the language code of the variant's earliest block. Grouping gives one row per lcode
	 * with its lowest block seq, and these rows are ordered ascending, so only the first row is
	 * read.
	 */
	public static String getLanguagesTested(Connection h, Integer variant) throws SQLException {
		
		SQLQuery query = new SQLQuery();
		query.sel.add("g.lcode, min(vb.seq) position");
		query.frm.add("calib.variantblocks vb, calib.groups g");		
		query.whr.add("vb.grp = g.grp");
		query.whr.add("vb.variant = ?", variant);
		query.grp.add("g.lcode");
		query.ord.add("position");

		try {
			ResultSet rs = query.executeStatement(h);
			String lcode = null;
			// No blocks gives null; a first row with an empty lcode gives ENG.
			if(rs.next()){
				lcode = rs.getString("lcode");
				if(empty(lcode)) lcode = "ENG";
			}
			return lcode;

		} finally {
			query.close();
		}					
	
	}

	/**
	 * Returns language tested for the designated variant processed for the
	 * designated batch. Variant is inferred from batch.
	 */
	public static String getLanguagesTested(Connection h, String batchKey) throws SQLException {
		
		// Uses the same ranking as the variant overload, with the variant reached through
		// calib.batches by batchKey.
		SQLQuery query = new SQLQuery();
		query.sel.add("g.lcode, min(vb.seq) position");
		query.frm.add("calib.batches b, calib.variantblocks vb, calib.groups g");
		query.whr.add("b.variant = vb.variant");
		query.whr.add("vb.grp = g.grp");
		query.whr.add("b.batchkey = ?", batchKey);
		query.grp.add("g.lcode");
		query.ord.add("position");

		try {
			ResultSet rs = query.executeStatement(h);

			String lcode = null;
			if(rs.next()){
				lcode = rs.getString("lcode");
				if(empty(lcode)) lcode = "ENG";
			}
			return lcode;

		} finally {
			query.close();
		}					
	
	}


    /**
     * Searches variants with their joined descriptions and a count of distinct repositories per
     * variant. Every non-aggregated select column must also appear in the group by below, or the
     * database rejects the query.
     */
    public static Data search(
    				Connection h 
    				, PagingContext paging
                    , SortingContext sorting
					, Integer variant
					, String name
					, String descr
					, String active
                    , Integer fsm
					, Integer variantSet
                    , boolean prefixMatch
    ) throws SQLException {
		
		SQLQuery query = new SQLQuery(sorting, paging, "1", "desc");
	
		query.sel.add("v.variant, v.name, v.descr, v.qpool, v.pgrp, v.fsm, v.stylesheet, v.vrptstruct, v.xsl");
		query.sel.add("v.prevariant, v.postvariant, v.type, v.active, vr.descr vrptstruct_descr");
		query.sel.add("q.descr qpool_descr, f.descr fsm_descr, s.name stylesheet_name, s.descr stylesheet_descr");
		query.sel.add("count(distinct r.repository) repos_count");		
		query.frm.add("calib.variants v, calib.qpools q, calib.fsms f, calib.stylesheets s, calib.vrptstructs vr");
		// The outer join to repositories_v keeps variants that have no repository; count(distinct
		// r.repository) ignores the null and reports 0 for them.
		query.frm.add("calib.repositories_v r");		
		query.whr.add("v.fsm = f.fsm");
		query.whr.add("v.qpool = q.qpool(+)");
		query.whr.add("v.stylesheet = s.stylesheet(+)");
		query.whr.add("v.vrptstruct = vr.vrptstruct(+)");		
		query.whr.add("v.variant = r.variant(+)");
		
        // With prefixMatch, the id is compared as text against a regex anchored at the start, so
        // 12 matches 12, 120 and 1234. Otherwise the id must be equal.
        if (prefixMatch)
            query.whr.add("regexp_like(v.variant, '^'||?)", variant);
        else
            query.whr.add("v.variant = ?", variant);
		query.whr.add("v.fsm = ?", fsm);
		// instr on lowercased values gives a case-insensitive substring match without LIKE
		// wildcards, so % and _ in name or descr are taken literally.
		query.whr.add("instr(lower(v.name), lower(?)) > 0", name);
		query.whr.add("instr(lower(v.descr), lower(?)) > 0", descr);			
		query.whr.add("v.active = ?", active);
		// Limits the result to members of the given variant set through calib.variantsetitems.
		query.whr.add("v.variant in (select variant from calib.variantsetitems where variantset = ?)", variantSet);
		
		query.grp.add("v.variant, v.name, v.descr, v.qpool, v.pgrp, v.fsm, v.stylesheet, v.vrptstruct, v.xsl");
		query.grp.add("v.prevariant, v.postvariant, v.type, v.active, vr.descr, q.descr, f.descr, s.name, s.descr");

		
		return query.executeQuery(h);		
    }	
    
    /**
     * Lists every active (active = 'y') variant of the type, ordered by the first column, with no
     * paging or sorting.
     */
    public static ResultHelper findByType(Connection h, String type) throws SQLException
    {

        PreparedStatement sh = null;
    	ResultSet rs = null;

        try
        {
        	
            sh = h.prepareStatement(
                "select * from calib.variants where type = ? and active = 'y' order by 1"
            );

            sh.setString(1, type);
            rs = sh.executeQuery();
            return new ResultHelper(rs, null, null);
        }
        finally
        {
            close(rs);
            close(sh);
        }

    }   


    /**
     * Returns the number of rows deleted, which is 0 when no variant has that id.
     */
    public static int delete(Connection h, Integer variant) throws SQLException
    {

        PreparedStatement sh = null;

        try
        {
            sh = h.prepareStatement(
                "delete from calib.variants WHERE variant = ?"
            );

            setInteger(sh, 1, variant);
            return sh.executeUpdate();

        }
        finally
        {
            close(sh);
        }

    }

    /**
     * Inserts a variant inside a PL/SQL block, taking its key from calib.seq_variant. The
     * RETURNING clause hands the new key back through out parameter 13; it is stored on the bean
     * and returned. The qpool, fsm, stylesheet and vrptstruct beans must be non-null, as their
     * keys are read directly.
     */
    public static int insert(Connection h, VariantBean vBean) throws SQLException
    {

        CallableStatement sh = null;

        try
        {
        	
            sh = h.prepareCall(
				"BEGIN insert into calib.variants(variant, name, descr, qpool, pgrp, fsm, stylesheet, vrptstruct, xsl, type, active, prevariant, postvariant) " +
				"values (calib.seq_variant.nextval,?,?,?,?,?,?,?,?,?,?,?,?) RETURNING variant INTO ? ; END;"
            );
            
            // Parameters 1 to 12 follow the column list after variant, so type and active come
            // before prevariant here, unlike in update.
            sh.setString(1, vBean.getName());
            sh.setString(2, vBean.getDescr());
            setInteger(sh, 3, vBean.getQpoolBean().getPrimaryKeyInteger());
            setInteger(sh, 4, vBean.getPgrp());
			setInteger(sh, 5, vBean.getFsmBean().getPrimaryKeyInteger());
			setInteger(sh, 6, vBean.getStylesheetBean().getPrimaryKeyInteger());
            setInteger(sh, 7, vBean.getVrptStructBean().getPrimaryKeyInteger());
            sh.setString(8, vBean.getXsl());
            sh.setString(9, vBean.getType());
            sh.setString(10, vBean.getActive());
			// A pre or post variant bean that Functions.empty treats as empty is stored as null.
			setInteger(sh, 11, Functions.empty(vBean.getPreVariantBean()) ? null : vBean.getPreVariantBean().getPrimaryKeyInteger());
			setInteger(sh, 12, Functions.empty(vBean.getPostVariantBean()) ? null : vBean.getPostVariantBean().getPrimaryKeyInteger());
            
            sh.registerOutParameter(13, java.sql.Types.INTEGER);
            sh.execute();

            vBean.setPrimaryKey(sh.getInt(13));
            return vBean.getPrimaryKeyInteger();

        }
        finally
        {
            close(sh);
        }

    } 


    /**
     * Overwrites every column of the row keyed by the bean's primary key. Returns the number of
     * rows updated, which is 0 when the key is unknown.
     */
    public static int update(Connection h, VariantBean vBean) throws SQLException
    {

        PreparedStatement sh = null;

        try
        {
			
            sh = h.prepareStatement(
				"update calib.variants set name = ?, descr = ?, qpool = ?, pgrp = ?, fsm = ?, stylesheet = ?, vrptstruct = ?"
				+	", xsl = ?, prevariant = ?, postvariant = ?, type = ?, active = ? WHERE variant = ?"
            );
			
            sh.setString(1, vBean.getName());
            sh.setString(2, vBean.getDescr());
            setInteger(sh, 3, vBean.getQpoolBean().getPrimaryKeyInteger());
            setInteger(sh, 4, vBean.getPgrp());
			setInteger(sh, 5, vBean.getFsmBean().getPrimaryKeyInteger());
			setInteger(sh, 6, vBean.getStylesheetBean().getPrimaryKeyInteger());
            setInteger(sh, 7, vBean.getVrptStructBean().getPrimaryKeyInteger());
            sh.setString(8, vBean.getXsl());
			// The binding order follows the SET list: prevariant and postvariant at 9 and 10, then
			// type and active, then the key at 13.
			setInteger(sh, 9, Functions.empty(vBean.getPreVariantBean()) ? null : vBean.getPreVariantBean().getPrimaryKeyInteger());
			setInteger(sh, 10, Functions.empty(vBean.getPostVariantBean()) ? null : vBean.getPostVariantBean().getPrimaryKeyInteger());
            sh.setString(11, vBean.getType());
            sh.setString(12, vBean.getActive());
			
			setInteger(sh, 13, vBean.getPrimaryKeyInteger());
            return sh.executeUpdate();
        }
        finally
        {
            close(sh);
        }

    } 
	
    /**
     * True when the variant is linked to at least one platform whose type is 'cdt'. A null variant
     * gives false without querying.
     */
    public static boolean isCdtEnabled(Connection h, Integer variant) throws SQLException {

      if(variant == null) return false;

      SQLQuery query = new SQLQuery();
      query.sel.add("variant");
      query.frm.add("calib.variantplatforms v, delivery.platforms p");
      query.whr.add("v.variant = ?", variant);
      query.whr.add("v.platform = p.platform");
      query.whr.add("p.type = 'cdt'");


	  return !query.executeQuery(h).isEmpty();

    }


    /**
     * Enabling with no cdt link inserts links and returns their count. Enabling when a link exists
     * returns 0. Disabling deletes every cdt platform link of the variant. variant is unboxed by
     * setInt, so it must not be null when a statement runs.
     */
    public static int updateCdtPlatform(Connection h, Integer variant, boolean enable) throws SQLException {

      SQLQuery query = new SQLQuery();
      PreparedStatement ps = null;

      try {
		query.sel.add("p.platform");
		query.frm.add("calib.variantplatforms v, delivery.platforms p");
		query.whr.add("v.variant = ?", variant);
		query.whr.add("v.platform = p.platform");
		query.whr.add("p.type = 'cdt'");

		// This lookup decides the branch. With no cdt link, enabling inserts and disabling does
		// nothing; with a link, enabling does nothing and disabling deletes.
		Data data = query.executeQuery(h);

        // There is not already an entry in the db - create one if enabling
		if(data.isEmpty()) {
			
			if(enable) {
				// insert ... select adds one (variant, platform) row for each cdt platform, so the
				// returned count equals the number of cdt platforms.
				ps = h.prepareStatement(
					"insert into calib.variantplatforms                                            select ?,  platform from delivery.platforms                                                     where type = 'cdt'"
				);
				ps.setInt(1, variant);
				return ps.executeUpdate();
				
			}

			return 0;
			
		}

        // The user wants to enable cdt processing.  If it's already set up
        // we don't need to do anything.
		if(enable)
			return 0;

        // Remove the cdt platforms for this variant
        ps = h.prepareStatement(
			"delete from calib.variantplatforms where variant = ? and platform in (select platform from delivery.platforms where type = 'cdt')"
		);
		ps.setInt(1, variant);

		return ps.executeUpdate();
		
      } finally {
        close(ps);
      }
    }


    /**
     * Removes every platform link of the variant, cdt or not, and returns the count. variant is
     * unboxed by setInt, so it must not be null.
     */
    public static int deletePlatforms(Connection h, Integer variant) throws SQLException {

        PreparedStatement sh = null;

        try
        {

            sh = h.prepareStatement(
                "delete from calib.variantplatforms where variant = ?");

            sh.setInt(1, variant);
            return sh.executeUpdate();
        }
        finally
        {
            close(sh);
        }

    } 

	/**
	 * Builds a bean from the current row. The join flags say whether the row carries the joined
	 * fsm_descr, qpool_descr, stylesheet_name, stylesheet_descr and vrptstruct_descr columns; the
	 * key columns are always read. getFsmBean and the other nested getters must return non-null on
	 * a new VariantBean, as they are dereferenced. Each bean built also costs one cdt lookup
	 * query.
	 */
	private static VariantBean initBean(Connection h, ResultSet rs,
										boolean joinFsm, 
										boolean joinQpool,
										boolean joinStylesheet,
										boolean joinVrptStruct) throws SQLException
	{
		VariantBean vBean = new VariantBean();

		vBean.setPrimaryKey(getInteger(rs, "variant"));
		vBean.setName(rs.getString("name"));
		vBean.setDescr(rs.getString("descr"));
		vBean.setType(rs.getString("type"));
		vBean.setPgrp(getInteger(rs, "pgrp"));
		vBean.setXsl(rs.getString("xsl"));
		vBean.setActive(rs.getString("active"));
		
		// init fsm
        vBean.getFsmBean().setPrimaryKey(getInteger(rs, "fsm"));
		if(joinFsm) {
		    vBean.getFsmBean().setDescr(rs.getString("fsm_descr"));
		}				

		// init qpool
        vBean.getQpoolBean().setPrimaryKey(getInteger(rs, "qpool"));
		if(joinQpool) {			
            vBean.getQpoolBean().setDescr(rs.getString("qpool_descr"));
		}
		
		// init stylesheet
        vBean.getStylesheetBean().setPrimaryKey(getInteger(rs, "stylesheet"));
        if(joinStylesheet) {
            vBean.getStylesheetBean().setName(rs.getString("stylesheet_name"));
            vBean.getStylesheetBean().setDescr(rs.getString("stylesheet_descr"));
        }    				        	        

		// init vrptstruct
        vBean.getVrptStructBean().setPrimaryKey(getInteger(rs, "vrptstruct"));
		if(joinVrptStruct) {			
			vBean.getVrptStructBean().setDescr(rs.getString("vrptstruct_descr"));
		}				        
						

        // init pre variant
        Integer preVariant = getInteger(rs, "prevariant"); 
        // Each pre or post variant is loaded in full through findByPrimaryKey, which runs its own
        // queries. An id with no matching row, or one already being loaded further up the chain,
        // leaves that bean null.
        Set<Integer> loading = LOADING.get();
        // Only the outermost call on the thread creates the set, and only that call clears the
        // ThreadLocal in the finally, so nested calls share one set.
        boolean outer = (loading == null);
        if(outer) {
            loading = new HashSet<Integer>();
            LOADING.set(loading);
        }
        Integer self = vBean.getPrimaryKeyInteger();
        // Putting this id in the set before loading neighbours breaks cycles. If A has pre variant
        // B and B has post variant A, loading A holds {A} and loading B holds {A, B}, so B skips A
        // and B's post variant bean stays null.
        boolean added = loading.add(self);
        try {
        if(preVariant != null && !loading.contains(preVariant)){
            vBean.setPreVariantBean(findByPrimaryKey(h, preVariant));
        }

        // init post variant
        Integer postVariant = getInteger(rs, "postvariant");
        if(postVariant != null && !loading.contains(postVariant)){
            vBean.setPostVariantBean(findByPrimaryKey(h, postVariant));
        }	

        } finally {
            // Removes the id only if this call added it, so an entry owned by an outer frame
            // stays. Removing it lets a sibling branch load the same variant again; for example, a
            // variant that is both the pre and the post of another is loaded twice.
            if(added) loading.remove(self);
            if(outer) LOADING.remove();
        }

        // init cdt enabled
        vBean.setCdtEnabled(isCdtEnabled(h, vBean.getPrimaryKeyInteger()) ? "y" : "n");

		return vBean;
	} // initBean

}
