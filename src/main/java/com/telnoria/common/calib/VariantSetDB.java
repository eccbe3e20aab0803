/*
 * Reads and writes variant sets (calib.variantsets) and their membership rows
 * (calib.variantsetitems) over a connection the caller supplies, and every method that runs a
 * statement closes it in a finally block. The single-set finders differ only in how they reach the
 * set (by key, by member variant, or through a user's batch), and all map the row with initBean.
 * search builds its SQL and its bound values together so placeholders and parameters stay in step.
 * Keys for new sets come from a sequence through a PL/SQL RETURNING clause.
 */
package com.telnoria.common.calib;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.database.Data;
import com.telnoria.common.database.GenericData;
import com.telnoria.common.web.PagingContext;
import com.telnoria.common.web.ResultHelper;
import com.telnoria.common.web.SortingContext;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Database functionality associated with and for
 * {@link VariantSetBean VariantSetBean}.
 *
 */
public final class VariantSetDB extends BaseDB {

    /**
     * Returns null for a null key or when no set has that key.
     */
    public static VariantSetBean findByPrimaryKey(Connection h, Integer variantSet) throws SQLException
    {

    	VariantSetBean vsBean = null;
        PreparedStatement sh = null;
    	ResultSet rs = null;

        if(variantSet == null) return null;

        try
        {

            sh = h.prepareStatement(

		"SELECT  vs.variantset, vs.descr                                              " +
		"FROM    calib.variantsets vs                                                                    " +
		"WHERE   vs.variantset = ? "			

            ); 

            setInteger(sh, 1, variantSet);
            rs = sh.executeQuery();

            return (rs.next() ? initBean(rs) : vsBean);
        }
        finally
        {
            close(rs);
            close(sh);
        }

    } // findByPrimaryKey

    /**
     * Returns a set that contains the variant. The query has no order by, so if the variant
     * belongs to several sets, whichever row the database returns first is used.
     */
    public static VariantSetBean findByVariant(Connection h, Integer variant) throws SQLException
    {

    	VariantSetBean vsBean = null;
        PreparedStatement sh = null;
    	ResultSet rs = null;

        if(variant == null) return null;

        try
        {

            sh = h.prepareStatement(

		"SELECT  vs.variantset, vs.descr                                              " +
		"FROM    calib.variantsets vs, calib.variantsetitems vi                                          " +
		"WHERE   vi.variant = ?                                                                          " +
		"AND     vs.variantset = vi.variantset "			

            ); 

            setInteger(sh, 1, variant);
            rs = sh.executeQuery();

            return (rs.next() ? initBean(rs) : vsBean);
        }
        finally
        {
            close(rs);
            close(sh);
        }

    } // findByVariant

    
    /**
     * Follows the user's pin to the batch, then to the batch's variant, then to that variant's
     * set. No match gives null, and several matches give the first row returned. Unlike the other
     * finders, it queries even when pin is null.
     */
    public static VariantSetBean findByPin(Connection h, Integer pin) throws SQLException
    {

    	VariantSetBean vsBean = null;
        PreparedStatement sh = null;
    	ResultSet rs = null;

        try
        {

            sh = h.prepareStatement(

		        "SELECT  vs.variantset, vs.descr " +
		        "FROM    calib.users u, calib.batches b, calib.variantsetitems vi, calib.variantsets vs " +
		        "WHERE   u.pin = ? " +
		        "AND     u.batch = b.batch " +
		        "AND     b.variant = vi.variant " +
                "AND     vi.variantset = vs.variantset "
            ); 

            setInteger(sh, 1, pin);
            rs = sh.executeQuery();

            return (rs.next() ? initBean(rs) : vsBean);
        }
        finally
        {
            close(rs);
            close(sh);
        }

    } // findByPin
    
    /**
     * Returns every set, highest key first, because the query sorts on the first column
     * descending. GenericData is built from the open result set before the finally closes it.
     */
    public static Data findAll(Connection h) throws SQLException
    {

        PreparedStatement sh = null;
    	ResultSet rs = null;

        try
        {        	
            sh = h.prepareStatement("select * from calib.variantsets order by 1 desc");
            rs = sh.executeQuery();
            return new GenericData(rs);
        }
        finally
        {
            close(rs);
            close(sh);
        }

    }       

    /**
     * Lists sets with their member counts, optionally narrowed by set key, member variant and
     * description text, then sorted and paged.
     */
    public static ResultHelper search(Connection h, 
   					PagingContext paging,
   					SortingContext sorting,
   					Integer variantSet,
   					String searchDescr,
   					Integer variant
                    ) throws SQLException
    {

        PreparedStatement sh = null;
        ResultSet rs = null;

        try
        {

            // find a list of all matching variant sets
            Vector param = new Vector();
            // Each optional filter appends its clause and its value in the same order, so the n-th
            // value in param binds the n-th placeholder. The outer join keeps sets with no
            // members, which count(vsi.variant) reports as 0.
            String sql = 
               "select  vs.variantset, vs.descr, count(vsi.variant) variants                            "  
                +       "from    calib.variantsets vs, calib.variantsetitems vsi                                         "
                +       "where   vs.variantset = vsi.variantset(+) ";

            if(variantSet != null) {
               // The set key filter rebuilds the base string with its clause attached, so it must
               // run before the other filters, which append to sql.
               sql = "select  vs.variantset, vs.descr, count(vsi.variant) variants                            "  
                   +       "from    calib.variantsets vs, calib.variantsetitems vsi                                         "
                   +       "where   vs.variantset = vsi.variantset(+) "
				        + "and vs.variantset = ? ";
                   param.add(variantSet);
            }               

            if(variant != null) {
               sql += "and     vs.variantset in (select variantset from calib.variantsetitems where variant = ?) ";
                   param.add(variant);
            }
            
            if(searchDescr != null){
                sql += "and lower(vs.descr) like lower(?) ";
                // The text is wrapped in % for a case-insensitive substring match through LIKE, so
                // any % or _ in it act as wildcards.
                param.add("%"+searchDescr+"%");                
            } 
            
            sql += "group by vs.variantset, vs.descr ";

            // sorting must be non-null. Only a missing column triggers the variantset desc
            // default, which is written into the caller's context; a column given without an order
            // keeps the order as it is.
            if(sorting.getColumn() == null){            
                sorting.setColumn("variantset");
                sorting.setOrder("desc");            
            }
            sql += buildSortingClause(sorting);            

            sh = h.prepareStatement(buildPagingStatement(paging, sql));
            populateStatement(sh, param);
            rs = sh.executeQuery();
            
            return new ResultHelper(rs, paging, sorting);
            
        }
        finally
        {
            close(rs);
            close(sh);
        }

    } 


    /**
     * Inserts a set with a key taken from calib.seq_variantset. The RETURNING clause passes the
     * key to out parameter 2, which is stored on the bean and returned. Members are not inserted
     * here; addVariant adds them.
     */
    public static int insert(Connection h, VariantSetBean vBean) throws SQLException
    {

        CallableStatement sh = null;
        try
        {

            sh = h.prepareCall(
                "BEGIN insert into calib.variantsets (variantset, descr) " + 
                "                        values (calib.seq_variantset.nextval, ?) " +
                "                                                     RETURNING variantset INTO ? ; " +
                "END;"
            );

            sh.setString(1, vBean.getDescr());
            sh.registerOutParameter(2, java.sql.Types.INTEGER);

            sh.executeUpdate();
            vBean.setPrimaryKey(sh.getInt(2));
            return vBean.getPrimaryKeyInteger();

        }
        finally
        {
            close(sh);
        }

    } // insert


    /**
     * Changes only the description and returns the number of rows updated, which is 0 for an
     * unknown key.
     */
    public static int update(Connection h, VariantSetBean vBean) throws SQLException
    {

        PreparedStatement sh = null;

        try
        {
            sh = h.prepareStatement(	
                "update calib.variantsets set descr = ? where variantset = ?"
            );

            sh.setString(1, vBean.getDescr());
            setInteger(sh, 2, vBean.getPrimaryKeyInteger());
            return sh.executeUpdate();
        }
        finally
        {
            close(sh);
        }

    } // update

    
    /**
     * Adds one membership row linking the variant to the set and returns the insert count.
     */
    public static int addVariant(Connection h, Integer variantSet, Integer variant) throws SQLException{
	
		PreparedStatement sh = null;

        try
        {

            sh = h.prepareStatement("insert into calib.variantsetitems (variantset, variant) values (?, ?)");

            setInteger(sh, 1, variantSet);
            setInteger(sh, 2, variant);
            return sh.executeUpdate();
        }
        finally
        {
            close(sh);
        }

    } // addVariant
    

    /**
     * Deletes the variant's membership rows in every set it belongs to, not just one, and returns
     * how many were removed.
     */
    public static int removeVariant(Connection h, Integer variant) throws SQLException{
	
		PreparedStatement sh = null;

        try
        {

            sh = h.prepareStatement("delete from calib.variantsetitems where variant = ?");

            setInteger(sh, 1, variant);
            return sh.executeUpdate();
        }
        finally
        {
            close(sh);
        }

    } // removeVariant


    /**
     * Maps the variantset and descr columns, which every finder's select names.
     */
    private static VariantSetBean initBean(ResultSet rs) throws SQLException
    {

        VariantSetBean vsBean = new VariantSetBean();
        vsBean.setPrimaryKey(getInteger(rs, "variantset"));
		vsBean.setDescr(rs.getString("descr"));
		
        return vsBean;
        
    } // initBean

} // class VariantSetDB
