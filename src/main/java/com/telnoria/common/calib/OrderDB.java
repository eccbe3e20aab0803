package com.telnoria.common.calib;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.master.BillingBean;
import com.telnoria.common.web.PagingContext;
import com.telnoria.common.web.ResultHelper;
import com.telnoria.common.web.SortingContext;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.SortedMap;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Provides database operations for tables dealing with orders made
 * by OCS users to Distributors. 
 *
 */
public final class OrderDB extends BaseDB {
    /** Logger instance for class. */
    private static Logger logger = Logger.getLogger(OrderDB.class);

    /**
     * Find order by primary key.
     *
     * @param conn The database connection to use
     * @param pk Primary key of order
     * @return OrderBean instance for designated row
     * @throws SQLException if database error occurs
     */
    public static OrderBean findByPrimaryKey(final Connection conn,
                                           final Integer pk)
        throws SQLException {
        // Delegates with a null person id, so both lookups share one query builder and one row
        // mapping.
        return findByPrimaryKeyAndPerson(conn, pk, null);
    }

    /**
     * Find order by primary key and the person associated with the order.
     *
     * @param conn The database connection to use
     * @param orderNum Primary key of order
     * @param personId Primary key that of person associated with the order
     * @return OrderBean instance for designated row
     * @throws SQLException if database error occurs
     */
    public static OrderBean findByPrimaryKeyAndPerson(final Connection conn,
                                                      final Integer orderNum,
                                                      final Integer personId)
        throws SQLException {
        OrderBean bean = null;
        ResultSet set = null;
        PreparedStatement pstmt = null;
        try {
            // The two statements differ only in the trailing person filter. Each (+) is an Oracle
            // outer join: an order with no person or no site still matches with nulls in those
            // name columns, while a missing product, batch or distributor row drops the order.
            final String stmt = (empty(personId))
                ? "select o.ordernum, o.distr, o.product, o.quantity, o.unitprice,"
                    + " o.site, o.custprice, o.batch, o.refnum, o.notes, o.ordertime,"
                    + " o.person, mp.first_name, mp.last_name, mp.username,"
                    + " p.name product_name, mb1.billto distributor_name,"
                    + " mb2.billto customer_name, b.notes batch_name, b.batchkey batch_key,"
                    + " b.valid_end batch_validend, b.repository batch_repository"
                    + " from calib.orders o, calib.products p, calib.batches b,"
                    + " master.people mp, master.billings mb1, master.billings mb2"
                    + " where o.product = p.product"
                    + " and o.batch = b.batch"
                    + " and o.person = mp.person(+)" 
                    + " and o.distr = mb1.billing"
                    + " and o.site = mb2.billing(+)"
                    + " and o.ordernum = ? "
                : "select o.ordernum, o.distr, o.product, o.quantity, o.unitprice,"
                    + " o.site, o.custprice, o.batch, o.refnum, o.notes, o.ordertime,"
                    + " o.person, mp.first_name, mp.last_name, mp.username,"
                    + " p.name product_name, mb1.billto distributor_name,"
                    + " mb2.billto customer_name, b.notes batch_name, b.batchkey batch_key,"
                    + " b.valid_end batch_validend, b.repository batch_repository"
                    + " from calib.orders o, calib.products p, calib.batches b,"
                    + " master.people mp, master.billings mb1, master.billings mb2"
                    + " where o.product = p.product"
                    + " and o.batch = b.batch"
                    + " and o.person = mp.person(+)" 
                    + " and o.distr = mb1.billing"
                    + " and o.site = mb2.billing(+)"
                    + " and o.ordernum = ? "
                    + "and o.person = ?";

            pstmt = conn.prepareStatement(stmt);
            setInteger(pstmt, 1, orderNum);

            // This must use the same empty() test as the statement choice above. Otherwise the
            // number of bound values and placeholders disagree and the query fails.
            if (!empty(personId)) {
                setInteger(pstmt, 2, personId);
            }

            set = pstmt.executeQuery();
            // Only the first row is read. If no row matches, the result stays null.
            if (set.next()) {
                bean = initBean(set, true);
            }
        } finally {
            // Closed in finally so a failed query still releases its cursor; the result set is
            // closed before its statement.
            close(set);
            close(pstmt);
        }
        return bean;
    }

    /**
     * Find order by the key of its batch.
     *
     * @param conn The database connection to use
     * @param batchKey Key of batch this order is found in
     * @return OrderBean instance for designated row
     * @throws SQLException if database error occurs
     */
    public static OrderBean findByBatchKey(final Connection conn,
                                           final String batchKey)
        throws SQLException {
        OrderBean bean = null;
        ResultSet set = null;
        PreparedStatement pstmt = null;

        try {
            // Uses the same column list as findByPrimaryKeyAndPerson, because initBean(set, true)
            // reads every one of them. A column dropped here fails at read time.
            pstmt = conn.prepareStatement(
                "select o.ordernum, o.distr, o.product, o.quantity, o.unitprice,"
                    + " o.site, o.custprice, o.batch, o.refnum, o.notes, o.ordertime,"
                    + " o.person, mp.first_name, mp.last_name, mp.username,"
                    + " p.name product_name, mb1.billto distributor_name,"
                    + " mb2.billto customer_name, b.notes batch_name, b.batchkey batch_key,"
                    + " b.valid_end batch_validend, b.repository batch_repository"
                    + " from calib.orders o, calib.products p, calib.batches b,"
                    + " master.people mp, master.billings mb1, master.billings mb2"
                    + " where o.product = p.product"
                    + " and o.batch = b.batch"
                    + " and o.person = mp.person(+)" 
                    + " and o.distr = mb1.billing"
                    + " and o.site = mb2.billing(+)"
                    + " and b.batchkey = ? "
            );
            pstmt.setString(1, batchKey);

            set = pstmt.executeQuery();
            // If several orders share the batch, only the first row is used, and with no ORDER BY
            // which one comes first is not fixed. No match returns null.
            if (set.next()) {
                bean = initBean(set, true);
            }
        } finally {
            close(set);
            close(pstmt);
        }
        return bean;
    }

    /**
     * Find orders by batch
     * @param conn The database connection to use
     * @param batch The order by this batch primary key
     * @return ResultHelper instance
     * @throws SQLException if database error occurs
     */
    public static ResultHelper findByBatch(final Connection conn, final Integer batch)
        throws SQLException {

        ResultSet set = null;
        PreparedStatement pstmt = null;
        try {
            // Raw order columns only. deleteByBatch reads ordernum from these rows.
            String stmt = "SELECT * FROM calib.orders WHERE batch = ?";

            pstmt = conn.prepareStatement(stmt);
            setInteger(pstmt, 1, batch);
            set = pstmt.executeQuery();
            // The finally block closes the set after this returns, yet deleteByBatch still reads
            // the rows through getData(), so ResultHelper holds its own copy of them.
            return new ResultHelper(set, null, null);
        } finally {
            close(set);
            close(pstmt);
        }
    }

    /**
     * Find Orders based on search criteria.
     *
     * @param conn The database connection to use
     * @param pCtxt Paging context for query
     * @param sCtxt Sorting context for query
     * @param distributorKey Search for orders by this distributor primary key
     * @param orderNum Search for orders by this order primary key
     * @param batch Search for orders in this batch primary key
     * @param productKey Search for orders by this Product primary key
     * @param orderTimeFrom Search for orders with time greater than or equal to this
     * @param orderTimeTo Search for orders with time up to the end of this day
     * @param person Search for orders by this OCSUser primary key
     * @return ResultHelper instance
     * @throws SQLException if database error occurs
     */
    public static ResultHelper search(final Connection conn,
                                      final PagingContext pCtxt,
                                      final SortingContext sCtxt,
                                      final Integer distributorKey,
                                      final Integer orderNum,
                                      final Integer batch,
                                      final Integer productKey,
                                      final Timestamp orderTimeFrom,
                                      final Timestamp orderTimeTo,
                                      final Integer person)
        throws SQLException {
        ResultSet set = null;
        PreparedStatement pstmt = null;

        try {
            // Each optional filter appends its clause and its value in the same order. This keeps
            // placeholders and params aligned when populateStatement binds them by position.
            Vector<Object> params = new Vector<Object>();
            // The base query ends in a space, and so does every appended clause, so the next "and"
            // joins cleanly.
            String stmt =
                    "select o.ordernum, o.distr, o.product, o.quantity, o.unitprice,"
                    + " o.site, o.batch, o.ordertime,"
                    + " o.person, mb1.billto distributor_name," // mb1 is distributor
                    + " p.name product_name,"
                    + " mb2.billto customer_name," // mb2 is customer
                    + " b.notes batch_name, mp.first_name, mp.last_name, mp.username"
                    + " from calib.orders o, calib.products p, calib.batches b,"
                    + " master.people mp, master.billings mb1, master.billings mb2"
                    + " where o.product = p.product"
                    + " and o.batch = b.batch"
                    + " and o.person = mp.person(+)"
                    + " and o.distr = mb1.billing" 
                    + " and o.site = mb2.billing(+) ";

            if (!empty(distributorKey)) {
                stmt += "and o.distr = ? ";
                params.add(distributorKey);
            }
            
            if (!empty(orderNum)) {
                stmt += "and o.ordernum = ? ";
                params.add(orderNum);
            }
            if (!empty(batch)) {
                stmt += "and o.batch = ? ";
                params.add(batch);
            }
            if (!empty(productKey)) {
                stmt += "and o.product = ? ";
                params.add(productKey);
            }
            if (!empty(orderTimeFrom)) {
                // trunc() drops the time of day, so the range starts at midnight. A from value of
                // 14:30 on a day matches orders from 00:00 that day.
                stmt += "and o.ordertime >= trunc(?) ";
                params.add(orderTimeFrom);
            }
            if (!empty(orderTimeTo)) {
                // Truncating and adding 1 gives the next midnight, so the whole end day is
                // included. A to value of 09:00 on a day matches orders up to, but not including,
                // 00:00 of the following day.
                stmt += "and o.ordertime < trunc(?) + 1 ";
                params.add(orderTimeTo);
            }
            if (!empty(person)) {
                stmt += "and o.person = ? ";
                params.add(person);
            }
            
            // The sort clause is added before the statement goes to buildPagingStatement, so
            // paging works on the sorted query.
            stmt += buildSortingClause(sCtxt);
            stmt = buildPagingStatement(pCtxt, stmt);
            pstmt = conn.prepareStatement(stmt);

            populateStatement(pstmt, params);

            set = pstmt.executeQuery();
            return new ResultHelper(set, pCtxt, sCtxt);
        } finally {
            close(set);
            close(pstmt);
        }
    }
    /**
        Retrieve a recordset containing order summary information
        @param  conn    Active database connection
        @param pCtx     Paging context to use
        @param sCtx     Sorting context to use
        @param startDate Date to start search from (format: YYYY/MM/DD or YYYY/MM)
        @param endDate Date to end search with (format: YYYY/MM/DD or YYYY/MM)
        @param distributor Distributor to search order for
        @return ResultSet containing the order summary info
        @throws SQLException on database error
        */
    public static ResultHelper doOrderSummary (Connection conn, PagingContext pCtx, SortingContext sCtx, String startDate, String endDate, BillingBean distributor)
        throws SQLException {
        CallableStatement cs = null;
        try {
            // Takes eight positional arguments: a cursor out, sort column and order, first row,
            // row limit, start and end date strings, and the distributor key.
            cs = conn.prepareCall(
                "{call omi.report_order_summary"
                    + " (?, ?, ?, ?, ?, ?, ?, ?)}");

            cs.registerOutParameter(1, -10); /* Oracle cursor type */
            // Parameters 2 and 3 are registered as out as well as set, so they act as in-out
            // values for the procedure.
            cs.registerOutParameter(2, Types.VARCHAR);
            // sCtx must not be null; unlike pCtx it has no fallback.
            cs.setString(2, sCtx.getSortColumn());
            cs.registerOutParameter(3, Types.VARCHAR);
            cs.setString(3, sCtx.getOrder());
            // Without a paging context, the report starts at row 1 and uses
            // PagingContext.MAX_NO_LIMIT as the limit.
            setInteger(cs, 4, (! empty(pCtx)) ? pCtx.getFirst().intValue() : 1);
            setInteger(cs, 5, (empty(pCtx)) ? PagingContext.MAX_NO_LIMIT : pCtx.getMax());
            cs.setString(6, startDate); /* start date format: YYYY/MM/DD or YYYY/MM */
            cs.setString(7, endDate);  /* end date format: YYYY/MM/DD or YYYY/MM */
            // distributor must not be null, because its key is read unconditionally.
            setInteger(cs, 8,  distributor.getPrimaryKeyInteger());
            cs.execute();
            // Built before the finally block closes the statement, so the cursor rows must be read
            // into ResultHelper here.
            return new ResultHelper(cs, pCtx, sCtx);
        }
        finally {
            close(cs);
        }

    }    
       
    
    /**
        Retrieve a recordset containing order detail information
        @param  conn    Active database connection
        @param pCtx     Paging context to use
        @param sCtx     Sorting context to use
        @param startDate Date to start search from (format: YYYY/MM/DD or YYYY/MM)
        @param endDate Date to end search with (format: YYYY/MM/DD or YYYY/MM)
        @param distributor Distributor to search order for
        @return ResultSet containing the order detail info
        @throws SQLException on database error
        */
    public static ResultHelper doOrderDetail (final Connection conn,
                                              final PagingContext pCtx,
                                              final SortingContext sCtx,
                                              final String startDate,
                                              final String endDate,
                                              final BillingBean distributor)
        throws SQLException {
        CallableStatement cs = null;
        try {
            // Same layout as doOrderSummary plus a ninth argument, which is always passed as SQL
            // NULL.
            cs = conn.prepareCall(
                "{call omi.report_order_detail"
                    + " (?, ?, ?, ?, ?, ?, ?, ?, ?)}");

            cs.registerOutParameter(1, -10); /* Oracle cursor type */
            cs.registerOutParameter(2, Types.VARCHAR);
            cs.setString(2, sCtx.getSortColumn());
            cs.registerOutParameter(3, Types.VARCHAR);
            cs.setString(3, sCtx.getOrder());
            setInteger(cs, 4, (! empty(pCtx)) ? pCtx.getFirst().intValue() : 1);
            setInteger(cs, 5, (empty(pCtx)) ? PagingContext.MAX_NO_LIMIT : pCtx.getMax());
            cs.setString(6, startDate); /* start date format: YYYY/MM/DD or YYYY/MM */
            cs.setString(7, endDate);  /* end date format: YYYY/MM/DD or YYYY/MM */
            setInteger(cs, 8,  distributor.getPrimaryKeyInteger());
            cs.setNull(9, Types.INTEGER);
            cs.execute();
            return new ResultHelper(cs, pCtx, sCtx);
        }
        finally {
            close(cs);
        }

    }  
    
    /**
     * Delete orders by batch primary key.
     * Also deletes any OrderLogs related to this order
     * 
     * @param conn The database connection to use
     * @param batch Primary key of batch to remove orders from
     * @return Number of records removed
     * @throws SQLException if database error occurs
     */
    public static int deleteByBatch(final Connection conn, final Integer batch)
        throws SQLException {
        PreparedStatement pstmt = null;

        try {
            /* Get orders for this batch.
             * Use information to find and delete 
             * any related order logs
             */
            SortedMap[] rs = findByBatch(conn, batch).getData().getRows();
            for (int ii = 0; ii < rs.length; ii++) {
                
                // The column arrives as BigDecimal. A null ordernum would throw a
                // NullPointerException here and stop the delete.
                int ordernum = ((BigDecimal) rs[ii].get("ordernum")).intValue();
                int o = OrderLogDB.deleteByOrder(conn, ordernum);
                logger.info("Deleted " + o + " order logs for order " + rs[ii].get("ordernum"));
            }
            
            /* Delete all orders for the given batch */
            pstmt = conn.prepareStatement("delete from calib.orders WHERE batch = ?");
            setInteger(pstmt, 1, batch);
            // Returns the count of orders removed only; the log rows deleted above are logged, not
            // counted.
            return pstmt.executeUpdate();
        }
        finally {
            close(pstmt);
        }
    }
    
    /**
     * Insert an order
     *
     * @param conn The database connection to use
     * @param bean OrderBean instance for row to insert
     * @return Primary key of new row
     * @throws SQLException if database error occurs
     */
    public static int insert(final Connection conn, final OrderBean bean)
        throws SQLException {
        CallableStatement cstmt = null;

        try {
            // The PL/SQL block lets RETURNING INTO pass the sequence-assigned key back through out
            // parameter 11. ordertime is always the database sysdate, never the bean's orderTime.
            String stmt =
                "BEGIN insert into calib.orders(ordernum, distr, product,"
                    + " quantity, unitprice, site, custprice, batch,"
                    + " refnum, notes, ordertime, person) values"
                    + " (calib.seq_order.nextval,?,?,?,?,?,?,?,?,?,sysdate,?)"
                    + " RETURNING ordernum INTO ? ; END;";
            
            cstmt = conn.prepareCall(stmt);
            // The bind order must follow the column list: distr, product, quantity, unitprice,
            // site, custprice, batch, refnum, notes, person. Every nested bean must be non-null.
            setInteger(cstmt, 1, bean.getDistributorBean().getPrimaryKeyInteger());
            setInteger(cstmt, 2, bean.getProductBean().getPrimaryKeyInteger());
            setInteger(cstmt, 3, bean.getQuantity());
            setDouble(cstmt, 4, bean.getUnitPrice());
            setInteger(cstmt, 5, bean.getCustomerBean().getPrimaryKeyInteger());
            setDouble(cstmt, 6, bean.getCustPrice());            
            setInteger(cstmt, 7, bean.getBatchBean().getPrimaryKeyInteger());
            cstmt.setString(8, bean.getRefNum());
            cstmt.setString(9, bean.getNotes());
            setInteger(cstmt, 10, bean.getPersonBean().getPrimaryKeyInteger());
            cstmt.registerOutParameter(11, Types.INTEGER);           
            cstmt.execute();

            // The caller's bean receives the new key as well as the return value.
            bean.setPrimaryKey(cstmt.getInt(11));
            return bean.getPrimaryKeyInteger();
        } finally {
            close(cstmt);
        }
    }


    /**
     *  Initialize instance from ResultSet.
     *
     * @param set ResultSet instance
     * @param all Initialize all data? [Otherwise only primary key].
     * @return OrderBean instance
     * @throws SQLException on database error
     */
    private static OrderBean initBean(final ResultSet set, final boolean all)
    throws SQLException {
        // A new OrderBean already holds empty nested beans, so the foreign keys below can be set
        // without null checks.
        OrderBean bean = new OrderBean();

        // Every query passed in must supply these columns. The SELECT * rows from findByBatch are
        // never mapped here.
        bean.setPrimaryKey(getInteger(set, "ordernum"));
        bean.setQuantity(getInteger(set, "quantity"));
        bean.setUnitPrice(getDouble(set, "unitprice"));
        bean.setNotes(set.getString("notes"));
        bean.setRefNum(set.getString("refnum"));
        bean.setCustPrice(getDouble(set, "custprice"));

        bean.setOrderTime(set.getTimestamp("ordertime"));        
        
        //  Set foreign keys
        bean.getDistributorBean().setPrimaryKey(
            getInteger(set, "distr")); 
        bean.getProductBean().setPrimaryKey(
            getInteger(set, "product")); 
        bean.getCustomerBean().setPrimaryKey(
            getInteger(set, "site")); 
        bean.getPersonBean().setPrimaryKey(
            getInteger(set, "person")); 
        bean.getBatchBean().setPrimaryKey(
            getInteger(set, "batch")); 

        // When all is false, only keys and order columns are filled. Every caller shown passes
        // true, and their queries carry the aliased name, batch and person columns.
        if (all) {
            bean.getDistributorBean().setBillto(set.getString("distributor_name"));
            bean.getProductBean().setName(set.getString("product_name"));
            bean.getCustomerBean().setBillto(set.getString("customer_name"));
            bean.getBatchBean().setNotes(set.getString("batch_name"));

            bean.getBatchBean().setBatchkey(set.getString("batch_key"));
            bean.getBatchBean().setValidEnd(set.getTimestamp("batch_validend"));
            // Only the repository key is set; the nested repository bean gets no other data.
            bean.getBatchBean().getRepositoryBean().setPrimaryKey(
                getInteger(set, "batch_repository")
            );

            // These come from the outer-joined people table, so all three are null when the order
            // has no person.
            bean.getPersonBean().setFirstName(set.getString("first_name"));
            bean.getPersonBean().setLastName(set.getString("last_name"));
            bean.getPersonBean().setUsername(set.getString("username"));
        }

        return bean;
    }
}
