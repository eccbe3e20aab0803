/*
 * Reads and writes user sets, which are groups of pins stored in calib.usersets with their members
 * in calib.usersetitems and their target rows in calib.usersettargets. It also builds the reports
 * that compare a set's members against those targets. Most reads run one prepared query with the
 * set key bound, sometimes more than once, and wrap the result set in a ResultHelper with optional
 * paging and sorting contexts. searchUserSet calls the stored procedure omi.search_usersets
 * instead. getUserSetDetails is the only query whose SQL text changes with input, so its sort
 * column is matched against SORT_COLUMN before it is appended.
 */
package com.telnoria.common.calib;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.web.PagingContext;
import com.telnoria.common.web.ResultHelper;
import com.telnoria.common.web.SortingContext;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.TreeMap;
import java.util.regex.Pattern;

public final class UserSetDB extends BaseDB {

    /**
     * Allows only letters, digits, underscore, dollar, hash and dot, which covers a plain or
     * table-qualified column such as s.pin. A value containing spaces, commas or quotes fails the
     * match and never reaches the ORDER BY text.
     */
    private static final Pattern SORT_COLUMN = Pattern.compile("[A-Za-z0-9_$#.]+");

    /**
     * Accepts ASC or DESC in any letter case with surrounding blanks, so ' desc ' passes and
     * 'descending' does not. The argument must be non-null because trim is called on it.
     */
    private static boolean isSortDirection(final String order) {
        final String o = order.trim();
        return "ASC".equalsIgnoreCase(o) || "DESC".equalsIgnoreCase(o);
    }

    public static UserSetBean findByPrimaryKey(Connection connection, Integer userSet)
            throws SQLException {
        UserSetBean retVal = null;
        ResultSet rset = null;
        PreparedStatement pstmt = null;
        
        try {
            // initBean reads only the userset and descr columns from the select * row; a key with
            // no row yields null.
            String sql = "select * from calib.usersets where userset = ?";
            pstmt = connection.prepareStatement(sql);
            setInteger(pstmt, 1, userSet);
            
            rset = pstmt.executeQuery();
            
            if (rset.next()) {
                retVal = initBean(rset);
            }
            
           return retVal;
        } finally {
            close(rset);
            close(pstmt);
        }
    }
    
    /**
     * @param conn db conn
     * @param paging
     * @param sorting
     * @return ResultHelper
     * @throws SQLException
     */
    public static ResultHelper searchUserSet (final Connection conn, 
            PagingContext paging,
            SortingContext sorting)
    throws SQLException {
        CallableStatement     cstmt   =   null;
        
        try {
            // Parameter 1 is registered only as output and gets no input value. Parameters 2 and 3
            // are both sent and registered for output, carrying the sort column and the order.
            // Parameters 4 and 5 take paging.getFirst() and paging.getMax().
            cstmt = conn.prepareCall("{call omi.search_usersets (?, ?, ?, ?, ?)}");
            cstmt.registerOutParameter(1, -10);
            cstmt.registerOutParameter(2, 12); 
            cstmt.setString(2, sorting.getSortColumn());
            cstmt.registerOutParameter(3, 12); 
            cstmt.setString(3, sorting.getOrder());
            setInteger(cstmt, 4, paging.getFirst());
            setInteger(cstmt, 5, paging.getMax());

            cstmt.execute();
        
            return new ResultHelper (cstmt, paging, sorting);
            
        } finally {
            close(cstmt);
        }
    }
    
    public static ResultHelper getUserSetDetails(final Connection connection,
            final Integer userSet,final PagingContext pagingContext,
             final SortingContext sortingContext) throws SQLException {
        
        // ngrades counts a call's grade rows other than gparam natver and signal, and is 0 when
        // the pin has no completed call or no such grades. Birth year, gender and language fall
        // back to '?' when the pin has no row in the matching table.
        String sql="select NVL(gr.cnt,0) ngrades,"
            + "bi.billto,c.status,"
            + " s.pin,u.batch,b.billing,nvl(to_char(yob),'?') yob,"
            + "nvl(gender,'?') gender,nvl(lcode,'?') language "
            + "from master.billings bi,"
            + " calib.batches b, "
            + "calib.usersetitems s,  calib.users u, master.calls c, "
            + " calib.pinyobs yob, "
            + " calib.pingenders gender, "
            + " calib.pinlanguages lan,"
            + " (select call,count(*) cnt "
            + " from calib.grades where gparam!='natver' and gparam!='signal' group by call) gr "
            + " where s.userset= ? "
            + " and u.batch=b.batch "
            + " and bi.billing=b.billing "
            + " and c.call=gr.call(+) "
            + " and c.pin(+)=u.pin and c.status(+)='COMPLETED' "
            + " and yob.pin(+)=u.pin  "
            + " and gender.pin(+)=u.pin and lan.pin(+)=u.pin "
            + " and s.pin=u.pin "
            + " order by ";
            // The requested column comes first, followed by the fixed tie-breakers lcode, gender
            // and s.pin. For column s.pin with order ' desc ', the text ends 'order by s.pin desc,
            // lcode,gender,s.pin'. An order other than ASC or DESC keeps the column without a
            // direction, and a null column or one failing SORT_COLUMN leaves only the
            // tie-breakers.
            final String sortColumn = sortingContext.getColumn();
            final String sortOrder = sortingContext.getOrder();
            if(sortColumn != null && SORT_COLUMN.matcher(sortColumn).matches()) {
            if(sortOrder != null) {
            	sql += sortColumn + (isSortDirection(sortOrder) ? " " + sortOrder.trim() : "") + ", ";
            } else {
            	sql += sortColumn + ", ";

            }
            }
            sql += " lcode,gender,s.pin ";
                        
        ResultSet rset = null;
        PreparedStatement pstmt = null;
        try {
            
            pstmt = connection.prepareStatement(sql);
            // The set key is the only placeholder; the sort text was joined into the SQL earlier
            // because JDBC binds values, not column names.
            setInteger(pstmt, 1, userSet);
            rset = pstmt.executeQuery();
            return new ResultHelper(rset, pagingContext, sortingContext);
        } finally {
            close(rset);
            close(pstmt);
        }
    }
    
    public static ResultHelper getUserSetTargets(final Connection conn, 
            final Integer userSet)
    throws SQLException {
        
        // Returns every target row of the set in no fixed order, with no paging or sorting
        // context.
        final String sql = "select USERSETTARGET, USERSET, NAME, VALUE, OPER, " +
            		"MINFRAC, MAXFRAC, WEIGHT from calib.usersettargets where userset = ?";
        ResultSet rset = null;
        PreparedStatement pstmt = null;
        
        try {
            pstmt = conn.prepareStatement(sql);
            setInteger(pstmt, 1, userSet);
            rset = pstmt.executeQuery();
            
            return new ResultHelper(rset, null, null);
        } finally {
            close(rset);
            close(pstmt);
        }
    }

    public static ResultHelper getUserSetGrpDist(final Connection conn, 
            final Integer userSet, final Integer group) throws SQLException {    
    	// A target matches when t.value equals grp*1000 + ansitem, with name 'item' and oper '=='.
    	// Group 3, answer 2 matches value 3002. Without a target the label is just "-". Binds 1,
    	// 2 and 4 are the set and bind 3 is the group.
    	final String sql = "select r.ansitem value,count(*) cnt, round(100*count(*),1)/"
            + "( select count(*) from  master.calls c, calib.responses r, calib.usersetitems ui"
            + " where c.status='COMPLETED' and c.call=r.call and r.grp= 1 and "
            + " c.pin=ui.pin and ui.userset= ?) "
            + " percent, round(t.minfrac*100,1)||'-'||round(t.maxfrac*100,1) target"
            + " from master.calls c, calib.responses r, calib.usersetitems ui, calib.usersettargets t"
            + " where c.status='COMPLETED' and ui.userset=? "
            + " and ui.pin=c.pin and c.call=r.call "
            + " and r.grp= ? and t.userset(+)= ? "
            + " and t.value(+)= +grp*1000+ +r.ansitem and t.name(+)='item' and t.oper(+)='==' group by r.ansitem,round(t.minfrac*100,1)||'-'||round(t.maxfrac*100,1) order by value";
        
		ResultSet rset = null;
		PreparedStatement pstmt = null;

		try {
			pstmt = conn.prepareStatement(sql);
			setInteger(pstmt, 1, userSet);
			setInteger(pstmt, 2, userSet);
			setInteger(pstmt, 3, group);
			setInteger(pstmt, 4, userSet);
			rset = pstmt.executeQuery();
			return new ResultHelper(rset, null, null);
		} finally {
			close(rset);
			close(pstmt);
		}
	}

	public static ResultHelper getUserSetDist(final Connection conn, final Integer userSet, final String name)
			throws SQLException {

        // percent divides each value's count by the number of items in the set and rounds to one
        // decimal, so 10 of 40 pins with a value gives 25. Pins with no personinfos row for the
        // name are counted under '?'.
        String sql =
                    "SELECT nvl(p.value,'?') value, count(*) count, round(t.minfrac*100,1)||'-'||round(t.maxfrac*100,1) target, "
                    + "round(100*count(*)/(select count(*) from calib.usersetitems where userset=?),1) percent "
                    + "FROM calib.users u, master.personinfos p, calib.usersetitems ui, calib.usersettargets t "
                    + "WHERE  t.userset(+)= ? AND ui.userset = ? AND ui.pin = u.pin AND u.person = p.person (+) AND "
                    + "p.name (+) = ? AND t.name (+) = ? AND p.value "
                    + "like t.value (+) AND t.oper(+) = '==' "
                    + "GROUP BY nvl(p.value,'?'), round(t.minfrac*100,1)||'-'||round(t.maxfrac*100,1) ORDER BY 1 ";
		
        ResultSet rset = null;
		PreparedStatement pstmt = conn.prepareStatement(sql);

		try {

			// Binds 1 to 3 carry the set key and binds 4 and 5 carry the attribute name, following
			// the order of the placeholders in the text.
			setInteger(pstmt, 1, userSet);
			setInteger(pstmt, 2, userSet);
            setInteger(pstmt, 3, userSet);
            pstmt.setString(4, name);
			pstmt.setString(5, name);
			rset = pstmt.executeQuery();
			return new ResultHelper(rset, null, null);
		}

		finally {
			close(rset);
			close(pstmt);
		}
	}

    public static ResultHelper getReportParams(final Connection conn, 
            final Integer userSet) throws SQLException {
        
        // Lists each grptparam that appears in calib.greports for at least one call of any pin in
        // the set.
        final String sql = "select distinct grptparam from calib.greports where call in "
            + "(select call from master.calls where pin in "
            + " (select pin from calib.usersetitems where userset=?))";
        ResultSet rset = null;
        PreparedStatement pstmt = null;

        try {
            pstmt = conn.prepareStatement(sql);
            setInteger(pstmt, 1, userSet);
            rset = pstmt.executeQuery();
            return new ResultHelper(rset, null, null);
        } finally {
            close(rset);
            close(pstmt);
        }
    }

    public static int removePin(final Connection conn, 
            final Integer userSet,final Integer pin)
    throws SQLException {

        // Deletes only the membership row, and returns 0 when the pin was not in the set.
        final String sql = "delete from calib.usersetitems where userset = ? and pin = ?";
        PreparedStatement pstmt = null;

        try {
            pstmt = conn.prepareStatement(sql);
            setInteger(pstmt, 1, userSet);
            setInteger(pstmt, 2, pin);

            return pstmt.executeUpdate();

        } finally {
            close(pstmt);
        }
    }

    public static TreeMap<String, TreeMap<String, String>> getReportParamMetrics(final Connection conn, 		
            final Integer userSet)
    throws SQLException {

        TreeMap<String, TreeMap<String, String>> paramMetrics = new TreeMap<String, TreeMap<String, String>>();

        // Each row is one bucket of whole-number values for a parameter and software revision.
        // myVal joins floor(s.value) with the revision in brackets, so 3.7 under revision 2
        // becomes '3(2)'; valCnt is the bucket size and cnt is the revision's report count.
        // Ordering by cnt descending makes the first revision of each parameter the one with the
        // most reports, with ties broken by revision text.
        final String sql = "select r.grptparam, r.swrevision, cnt, concat(floor(s.value), '('||r.swrevision||')') myVal, count(*) valCnt "
            + "from calib.scgreports s, "
            + "(select g.grptparam, g.swrevision, count(*) cnt "
            + "from calib.greports g "
            + "where  call in "
            + "(select call from master.calls where pin in "
            + " (select pin from calib.usersetitems "
            + "where userset = ?) ) "
            + "group by g.grptparam, g.swrevision) r " 
            + "where r.grptparam = s.grptparam and r.swrevision = s.swrevision "
            + "and call in "
            + "(select call from master.calls where pin in "
            + " (select pin from calib.usersetitems where userset = ?) ) "
            + "group by r.grptparam, r.swrevision, cnt, "
            + "floor(s.value) "
            + "order by r.grptparam, r.cnt desc, r.swrevision";
        
        ResultSet rset = null;
        PreparedStatement pstmt = null;
        String previousParam = "";
        String previousRevision = "";

	try {
            pstmt = conn.prepareStatement(sql);
            setInteger(pstmt, 1, userSet);
            setInteger(pstmt, 2, userSet);
	    rset = pstmt.executeQuery();

	    while (rset.next()) {
		String param = rset.getString("grptparam");
		String revision = rset.getString("swrevision");

		// The first row of a parameter opens its inner map, and the end of the loop records that
		// row's parameter and revision as the markers.
		if (!paramMetrics.containsKey(param)){
		    TreeMap<String, String> inner = new TreeMap<String, String>();
		    inner.put(rset.getString("myVal"), rset.getString("valCnt"));
		    paramMetrics.put(param, inner);
		} else {
		    // only the first revision seen for a parameter is collected
		    if (!previousParam.equals(param) || !previousRevision.equals(revision)) {
			// continue skips the marker update at the end of the loop, so the remembered revision
			// stays the first one for the rest of that parameter.
			continue;
		    }
		    // The inner TreeMap sorts its keys as text, so '10(2)' comes before '9(2)'.
		    paramMetrics.get(param).put(rset.getString("myVal"), rset.getString("valCnt"));
		}

		previousParam = param;
		previousRevision = revision;
	    }

            return paramMetrics;

	} finally {
	    close(rset);
	    close(pstmt);
	}
    }

	public static ResultHelper getAllUserSets(final Connection conn)
			throws SQLException {

		final String sql = "select u.userset, u.descr from calib.usersets u order by u.userset";

		ResultSet rset = null;
		PreparedStatement pstmt = null;

		try {
			pstmt = conn.prepareStatement(sql);
			rset = pstmt.executeQuery();
			return new ResultHelper(rset, null, null);
		} finally {
			close(rset);
			close(pstmt);
		}
	}

    
    /**
     * When several rows share a description, whichever row the database returns first is used,
     * because the query has no ORDER BY.
     */
    public static UserSetBean findByDescr(Connection connection, final String descr)   
    throws SQLException {
        UserSetBean retVal = null;
        ResultSet rset = null;
        PreparedStatement pstmt = null;
        
        try {
            String sql = "select * from calib.usersets where descr = ?";
            pstmt = connection.prepareStatement(sql);
            pstmt.setString(1, descr);
            
            rset = pstmt.executeQuery();
            
            if (rset.next()) {
                retVal = initBean(rset);
            }
            
           return retVal;
        } finally {
            close(rset);
            close(pstmt);
        }
    }
    
    /**
     * Removes only the calib.usersets row and returns the row count; the set's items and targets
     * are left as they are.
     */
    public static int delete (final Connection conn, Integer userset) 
    throws SQLException {

        PreparedStatement pstmt = null;
        
        try {
            String sql = "delete from calib.usersets WHERE userset = ?";
            pstmt = conn.prepareStatement(sql);
            setInteger(pstmt, 1, userset);
            
            return pstmt.executeUpdate();
            
        } finally {
            close(pstmt);
        }
    }

    public static int insert(final Connection conn, 
            final UserSetBean bean) throws SQLException {
        
        CallableStatement cstmt = null;
        
        try {
            // The PL/SQL block inserts with a key from calib.seq_userset and returns that key
            // through the RETURNING output parameter. The method therefore returns the new key,
            // not a row count, and the bean is not given the key.
            String sql = "BEGIN " + 
                "insert into calib.usersets(userset, descr) " + 
                "values(calib.seq_userset.nextval,?) " + 
                "RETURNING userset INTO ? ; " + 
            "END;"; 
            
            cstmt = conn.prepareCall(sql);
            
            cstmt.setString(1, bean.getDescription());
            cstmt.registerOutParameter(2, Types.INTEGER);
            
            cstmt.execute();
            
            return cstmt.getInt(2);

        } finally {
            close(cstmt);
        }
    }

    public static int update(final Connection conn, 
            final UserSetBean bean) throws SQLException {
        
        PreparedStatement pstmt = null;
        
        try {
            String sql = "update calib.usersets " +
            		"set descr = ? " +
            		"WHERE userset = ?";
            
            pstmt = conn.prepareStatement(sql);
            
            pstmt.setString(1, bean.getDescription());
            setInteger(pstmt, 2, bean.getPrimaryKeyInteger());
            
            // Returns 0 when no set has the bean's key, in which case the table is unchanged.
            return pstmt.executeUpdate();
     
        } finally {
            close(pstmt);
        }
    }


    /**
     * Maps the userset and descr columns, so any query passed in must select both, as select *
     * does.
     */
    private static UserSetBean initBean(final ResultSet rset)
    throws SQLException {
        
        UserSetBean bean = new UserSetBean();
        
        bean.setPrimaryKey(getInteger(rset, "userset"));
        bean.setDescription(rset.getString("descr"));
        
        return bean;
    }
}
