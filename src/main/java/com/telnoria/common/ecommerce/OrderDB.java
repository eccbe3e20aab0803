/*
 * Reads and writes shop orders and their order lines through JDBC, and moves calib.users rows
 * between batches. The three finders select the shared ALL_FIELDS columns and pass the first row
 * to initOrder. initOrder copies the plain fields, looks up each referenced site, country, state,
 * coupon, school and payment coupon by key on the same connection, and loads the lines through
 * findOderLines and initOrderLine. The two insert methods get generated keys back from the
 * database, and an order line needs its order's key set first. holdTin's FOR UPDATE lock lasts
 * only for the connection's current transaction, so it only spans later calls such as
 * moveTinToOrderBatch when they share that transaction.
 */
package com.telnoria.common.ecommerce;

import com.telnoria.common.calib.BatchBean;
import com.telnoria.common.database.BaseDB;
import com.telnoria.common.database.Data;
import com.telnoria.common.database.SQLQuery;
import com.telnoria.common.user.CountriesDB;
import com.telnoria.common.user.StatesDB;
import com.telnoria.common.util.Functions;
import com.telnoria.common.web.PagingContext;
import com.telnoria.common.web.SortingContext;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class OrderDB extends BaseDB {
  /**
   * Column list shared by every finder. initOrder reads these columns by name, so a new order
   * column must be added both here and in initOrder, or reading it fails.
   */
  private static final String ALL_FIELDS =
      "orderid, site, order_date, name, email, address, address2, city, state, province, zip, country," +
          " subtotal, discount, tax, total, coupon, receipt, status, authcode, txrefcode, xstatusmsg," +
          " xstatuscode, school, paycoupon, paymentreceived ";


  /**
   * Returns null when no row has this orderid; otherwise the first row becomes a fully loaded
   * Order, including its lines.
   */
  public static Order findByPrimaryKey(Connection conn, Integer orderid)
      throws SQLException {

    Order order = null;
    ResultSet rs = null;
    PreparedStatement ps = null;

    try {
      ps = conn.prepareStatement("SELECT " + ALL_FIELDS
          + " FROM   ecommerce.orders WHERE  orderid = ? ");

      setInteger(ps, 1, orderid);

      rs = ps.executeQuery();

      if (rs.next()) {
        order = initOrder(rs,conn);
      }
    }
    finally {
      close(rs, ps);
    }

    return order;
  }


  /**
   * Matches orders that have at least one line whose batch equals the batch of the user with this
   * pin. Several orders can match and there is no ORDER BY, so which one comes back is not fixed.
   * Returns null when none match.
   */
  public static Order findByTin(Connection conn, Integer pin)
      throws SQLException {

    Order order = null;
    ResultSet rs = null;
    PreparedStatement ps = null;

    try {
      ps = conn.prepareStatement("SELECT " + ALL_FIELDS
          + " FROM   ecommerce.orders o" +
          " WHERE  exists (" +
          "         SELECT 1 " +
          "         FROM   ecommerce.orderlines l, calib.users u" +
          "         WHERE  l.orderid = o.orderid" +
          "         AND    l.batch = u.batch" +
          "         AND    u.pin = ?)");

      setInteger(ps, 1, pin);

      rs = ps.executeQuery();

      if (rs.next()) {
        order = initOrder(rs,conn);
      }
    }
    finally {
      close(rs, ps);
    }

    return order;
  }


  /**
   * Uses plain equality, so a null receipt compares as unknown in SQL, matches no row and yields
   * null.
   */
  public static Order findByReceipt(Connection conn, String receipt)
      throws SQLException {

    Order order = null;
    ResultSet rs = null;
    PreparedStatement ps = null;

    try {
      ps = conn.prepareStatement("SELECT " + ALL_FIELDS
          + " FROM   ecommerce.orders WHERE  receipt = ? ");

      ps.setString(1, receipt);

      rs = ps.executeQuery();

      if (rs.next()) {
        order = initOrder(rs,conn);
      }
    }
    finally {
      close(rs, ps);
    }

    return order;
  }


  /**
   * Inner joins to batches, telnumsets and productrepositories drop any line whose batch or
   * repository row is missing. Returns an empty list for an order with no lines. Each row then
   * costs two more lookups in initOrderLine.
   */
  public static List<OrderLine> findOderLines(Connection conn, Integer orderid)
      throws SQLException {

    ResultSet rs = null;
    PreparedStatement ps = null;
    List<OrderLine> lines;

    try {
      ps = conn.prepareStatement(
          "SELECT l.orderline, l.orderid, l.productrepository, l.rate, l.batch, l.quantity, " +
              "t.locname, p.product" +
              " FROM   ecommerce.orderlines l, calib.batches b, master.telnumsets t, ecommerce.productrepositories p" +
              " WHERE  l.orderid = ?" +
              " AND    l.batch = b.batch" +
              " AND    b.telnumset = t.telnumset" +
              " AND    l.productrepository = p.productrepository "
      );

      setInteger(ps, 1, orderid);

      rs = ps.executeQuery();

      lines = new ArrayList<OrderLine>();
      while (rs.next()) {
        lines.add(initOrderLine(rs, conn));
      }
    }
    finally {
      close(rs, ps);
    }

    return lines;
  }


  /**
   * setInt unboxes coupon, so a null coupon throws NullPointerException before the query runs.
   */
  public static int countByCoupon(Connection conn, Integer coupon)
      throws SQLException {

    ResultSet rs = null;
    PreparedStatement ps = null;

    try {
      ps = conn.prepareStatement(
          "SELECT count(*) cnt FROM ecommerce.orders WHERE coupon = ? ");

      ps.setInt(1, coupon);

      rs = ps.executeQuery();
      if (rs.next()) {
        return rs.getInt("cnt");
      }
    }
    finally {
      close(rs, ps);
    }

    return 0;
  }


  public static Data search(Connection conn, PagingContext pc, SortingContext sc,
                                   Integer orderid, Timestamp dfrom, Timestamp dto,
                                   Integer site, Integer product, String status,
                                   String name, String email, String receipt,
                                   String city, String state, Integer country, String coupon)
      throws SQLException {

    // The sorting and paging contexts are handed to SQLQuery, which builds and runs the final
    // statement.
    SQLQuery query = new SQLQuery(sc, pc);

    query.sel.add("o.orderid, o.order_date, o.total amount, o.receipt, o.name, o.email, o.status");
    query.sel.add("o.city, nvl(s.name, o.province) state");
    query.sel.add("c.name country, p.code coupon, pc.code paycoupon, t.name site, t.receipturi");
    query.sel.add("sc.school, sc.name school_name");
    // Grouping gives one row per order; products and batches collect that order's distinct product
    // codes and batch numbers from its lines.
    query.sel.add("trim(csv(distinct ' '||d.code)) products, trim(csv(distinct l.batch)) batches");

    query.frm.add("ecommerce.orders o, global.states s, global.countries c, ecommerce.coupons p, ecommerce.coupons pc, ecommerce.sites t");
    query.frm.add("ecommerce.orderlines l, ecommerce.productrepositories r, ecommerce.products d, ecommerce.schools sc");

    query.whr.add("o.state = s.state (+)");
    query.whr.add("o.country = c.country (+)");

    // Both branches add the same outer joins to the two coupon aliases. With a code given, an
    // order matches when either its discount coupon or its payment coupon has that code.
    if (Functions.empty(coupon)) {
      query.whr.add("o.coupon = p.coupon (+)");
      query.whr.add("o.paycoupon = pc.coupon (+)");
    } else {
      query.whr.add("o.coupon = p.coupon (+)");
      query.whr.add("o.paycoupon = pc.coupon (+)");
      query.whr.add("(p.code = ? or pc.code = ?)", coupon, coupon);
    }

    // Sites, order lines, repositories and products are inner joins, so an order without a site or
    // without any line never appears in the results.
    query.whr.add("o.site = t.site");
    query.whr.add("o.orderid = l.orderid");
    query.whr.add("l.productrepository = r.productrepository");
    query.whr.add("r.product = d.product");
    query.whr.add("o.orderid = l.orderid");
    query.whr.add("o.school = sc.school(+)");

    query.whr.add("o.orderid = ?", orderid);
    query.whr.add("o.order_date >= ?", dfrom);
    query.whr.add("o.order_date <= ?", dto);
    query.whr.add("o.site = ?", site);
    // Text filters are case-insensitive substring tests: name "smi" matches "Smith" because instr
    // returns a position above 0.
    query.whr.add("instr(lower(o.status), lower(?)) > 0", status);
    query.whr.add("instr(lower(o.name), lower(?)) > 0", name);
    query.whr.add("instr(lower(o.email), lower(?)) > 0", email);
    query.whr.add("instr(lower(o.receipt), lower(?)) > 0", receipt);
    query.whr.add("instr(lower(o.city), lower(?)) > 0", city);
    // Compares against the state name, or against the free-text province when no state row joins.
    query.whr.add("instr(lower(nvl(s.name, o.province)), lower(?)) > 0", state);
    query.whr.add("o.country = ?", country);

    // Product is filtered in a separate EXISTS so the aggregated products column still lists every
    // product on the order. Filtering d.product directly would shrink that list to the searched
    // product.
    query.whr.add(
          "exists (" +
          "  select 1 " +
          "  from   ecommerce.orderlines l, ecommerce.productrepositories r" +
          "  where  l.orderid = o.orderid " +
          "  and    l.productrepository = r.productrepository " +
          "  and    r.product = ? " +
          ")", product);

    // Must list every non-aggregate select expression; o.total is grouped even though it is
    // selected as amount. A column added to the select needs a matching entry here.
    query.grp.add("o.orderid, o.order_date, o.total, o.receipt, o.name, o.email, o.status, o.city");
    query.grp.add("nvl(s.name, o.province), c.name, p.code, pc.code, t.name, t.receipturi, sc.school, sc.name");

    return query.executeQuery(conn);
  }


  /**
   * Wrapped in a PL/SQL block so that RETURNING INTO can pass the sequence key and systimestamp
   * back through out parameters 25 and 26. Bind positions follow this column list, where country
   * (8) comes before zip (9), not the ALL_FIELDS order.
   */
  public static void insert(Connection conn, Order order)
      throws SQLException {

    Integer in = null;
    CallableStatement cs = null;

    try {
      cs = conn.prepareCall(
          "BEGIN" +
              "  insert into ecommerce.orders (" +
              "                                                   orderid, order_date, name, email, address, address2, city, state, province, country, zip, " +
              "         subtotal, discount, tax, total, coupon, receipt, status, authcode, txrefcode, xstatusmsg, " +
              "         xstatuscode, school, site, paycoupon, paymentreceived" +
              "                                           ) values (   " +
              "                                                                                           ecommerce.seq_order.nextval, systimestamp, ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?" +
              "      " +
              ") RETURNING orderid, order_date into ?, ?  ; End;");

      cs.setString(1, order.getName());
      cs.setString(2, order.getEmail());
      cs.setString(3, order.getAddress1());
      cs.setString(4, order.getAddress2());
      cs.setString(5, order.getCity());

      // Missing state, country and payment coupon are bound from in, which is never assigned and
      // stays null.
      if (order.getState() != null) {
        setInteger(cs, 6, order.getState().getPrimaryKeyInteger());
      }
      else {
        setInteger(cs, 6, in);
      }

      cs.setString(7, order.getProvince());

      if (order.getCountry() != null) {
        setInteger(cs, 8, order.getCountry().getPrimaryKeyInteger());
      }
      else {
        setInteger(cs, 8, in);
      }

      cs.setString(9, order.getZip());
      cs.setBigDecimal(10, order.getSubTotal());
      cs.setBigDecimal(11, order.getDiscount());
      cs.setBigDecimal(12, order.getTax());
      cs.setBigDecimal(13, order.getTotal());
      
      if (order.getCoupon() != null) {
        setInteger(cs, 14, order.getCoupon().getPrimaryKeyInteger());
      }
      else {
        setInteger(cs, 14, null);
      }

      cs.setString(15, order.getReceipt());
      cs.setString(16, order.getStatus());
      cs.setString(17, order.getAuthCode());
      cs.setString(18, order.getTxRefCode());
      cs.setString(19, order.getxStatusMsg());
      cs.setString(20, order.getxStatusCode());

      // A school whose key is -1 is stored as a null school, the same as no school.
      if (order.getSchool() != null && !(new Integer(-1).equals(order.getSchool().getPrimaryKeyInteger()))) {
        setInteger(cs, 21, order.getSchool().getPrimaryKeyInteger());
      }
      else {
        setInteger(cs, 21, null);
      }

      if (order.getSite() != null) {
        setInteger(cs, 22, order.getSite().getPrimaryKeyInteger());
      }
      else {
        // An order without a site is written with site key 1.
        setInteger(cs, 22, new Integer(1));
      }

      setInteger(cs, 23, (order.getPaymentCoupon() != null) ? order.getPaymentCoupon().getPrimaryKeyInteger() : in);
      setBigDecimal(cs, 24, order.getPaymentReceived());

      cs.registerOutParameter(25, Types.INTEGER);
      cs.registerOutParameter(26, Types.TIMESTAMP);

      cs.execute();

      // Copies the generated key and database timestamp onto the caller's Order, so the caller's
      // object matches the new row afterwards.
      order.setPrimaryKey(cs.getInt(25));
      order.setOrderDate(cs.getTimestamp(26));
    }

    finally {
      close(cs);
    }
  }


  /**
   * The order line's orderid must already hold the parent order's key. getRate() is dereferenced,
   * so a line without a rate throws NullPointerException. The generated orderline key is written
   * back to ol.
   */
  public static void insert(Connection conn, OrderLine ol)
      throws SQLException {

    CallableStatement cs = null;

    try {
      cs = conn.prepareCall(
          "BEGIN" +
              "  insert into ecommerce.orderlines (" +
              "                                               orderline, orderid, productrepository, batch, quantity, rate " +
              "                                    ) values ( " +
              "                                                                                           ecommerce.seq_orderline.nextval, ?, ?, ?, ?, ?" +
              "                                                  ) RETURNING orderline INTO ?; End;");

      setInteger(cs, 1, ol.getOrderId());
      setInteger(cs, 2, ol.getProductRepository());
      setInteger(cs, 3, ol.getBatch());
      setInteger(cs, 4, ol.getQuantity());
      setInteger(cs, 5, ol.getRate().getPrimaryKeyInteger());
      cs.registerOutParameter(6, Types.INTEGER);

      cs.execute();

      ol.setPrimaryKey(cs.getInt(6));
    }

    finally {
      close(cs);
    }
  }


  /**
   * Writes only the receipt, status and four payment response fields; amounts, address and
   * references stay as inserted. When gen_receipt is true, any existing receipt is replaced before
   * binding.
   */
  public static void update(Connection conn, Order order, boolean gen_receipt)
      throws SQLException {

    PreparedStatement ps = null;

    try {
      //generate the receipt
      if (gen_receipt) {
        order.setReceipt(getReceipt(conn));
      }

      ps = conn.prepareStatement(
          "UPDATE ecommerce.orders  " +
              "                                                         SET receipt = ?, status = ?, authcode = ?, txrefcode = ?, xstatusmsg = ?, xstatuscode = ? " +
              "         WHERE orderid = ? ");


      ps.setString(1, order.getReceipt());
      ps.setString(2, order.getStatus());
      // The auth code is cut to 50 and the other three response fields to 100 with
      // Functions.truncateBytes; receipt and status are bound as they are.
      ps.setString(3, Functions.truncateBytes(order.getAuthCode(),50));
      ps.setString(4, Functions.truncateBytes(order.getTxRefCode(),100));
      ps.setString(5, Functions.truncateBytes(order.getxStatusMsg(),100));
      ps.setString(6, Functions.truncateBytes(order.getxStatusCode(),100));
      setInteger(ps, 7, order.getPrimaryKeyInteger());

      ps.executeUpdate();
    }

    finally {
      close(ps);
    }
  }


  /**
   * Returns the value of ecommerce.gen_receipt(), or null if the select yields no row. Closing the
   * statement also closes its result set under JDBC.
   */
  private static String getReceipt( Connection conn) throws SQLException {
    PreparedStatement ps = null;
    try {
      ps = conn.prepareCall("select ecommerce.gen_receipt() from dual");
      ResultSet rs = ps.executeQuery();
      if (rs.next()) {
        return rs.getString(1);
      }
      else {
        return null;
      }
    }
    finally {
      close(ps);
    }
  }


  /**
   * The result is never read; the point is the row lock from FOR UPDATE, which outlives the closed
   * statement until the transaction commits or rolls back. A pin with no row locks nothing and
   * raises no error.
   */
  public static void holdTin(Connection conn, Integer pin) throws SQLException {

    PreparedStatement ps = null;
    ResultSet rs = null;

    try {
      ps = conn.prepareStatement(
          "SELECT pin FROM calib.users WHERE pin = ? FOR UPDATE");

      setInteger(ps, 1, pin);
      rs = ps.executeQuery();
    }
    finally {
      close(rs, ps);
    }
  }


  /**
   * Puts the user into the given batch and resets batchindex to 1. An unknown pin updates zero
   * rows without error, and a null batch throws NullPointerException.
   */
  public static void moveTinToOrderBatch(Connection conn, BatchBean batch, Integer pin)
      throws SQLException {

    PreparedStatement ps = null;

    try {
      ps = conn.prepareStatement(
          "UPDATE calib.users SET batch = ?, batchindex = 1 WHERE pin = ?");

      setInteger(ps, 1, batch.getPrimaryKeyInteger());
      setInteger(ps, 2, pin);

      ps.executeUpdate();
    }
    finally {
      close(ps);
    }
  }


  /**
   * Each non-null foreign key costs a separate lookup; a null key leaves that reference unset on
   * the Order.
   */
  private static Order initOrder(ResultSet rs, Connection conn) throws SQLException {

    Order order = new Order();

    order.setPrimaryKey(getInteger(rs, "orderid"));
    order.setOrderDate(rs.getTimestamp("order_date"));
    order.setName(rs.getString("name"));
    order.setEmail(rs.getString("email"));
    order.setAddress1(rs.getString("address"));
    order.setAddress2(rs.getString("address2"));
    order.setCity(rs.getString("city"));
    order.setProvince(rs.getString("province"));
    order.setZip(rs.getString("zip"));
    order.setSubTotal(getBigDecimal(rs, "subtotal"));
    order.setDiscount(getBigDecimal(rs, "discount"));
    order.setTax(getBigDecimal(rs, "tax"));
    order.setTotal(getBigDecimal(rs, "total"));
    order.setReceipt(rs.getString("receipt"));
    order.setStatus(rs.getString("status"));
    order.setAuthCode(rs.getString("authcode"));
    order.setTxRefCode(rs.getString("txrefcode"));
    order.setxStatusMsg(rs.getString("xstatusmsg"));
    order.setxStatusCode(rs.getString("xstatuscode"));
    order.setPaymentReceived(getBigDecimal(rs, "paymentreceived"));

    // The promo discount is the part of the discount not covered by the payment received. For
    // example, discount 15.00 with paymentReceived 10.00 gives 5.00. It is left unset when either
    // value is null.
    if (order.getDiscount() != null && order.getPaymentReceived() != null) {
      order.setPromoDiscount(order.getDiscount().subtract(order.getPaymentReceived()));
    }

    Integer in;
    in = getInteger(rs, "site");
    if (in != null) {
      order.setSite(SiteDB.findByPrimaryKey(conn, in));
    }

    in = getInteger(rs, "country");
    if (in != null) {
      order.setCountry(CountriesDB.findByPrimaryKey(conn, in));
    }

    in = getInteger(rs, "state");
    if (in != null) {
      order.setState(StatesDB.findByPrimaryKey(conn, in));
    }

    in = getInteger(rs, "coupon");
    if (in != null) {
      order.setCoupon(CouponDB.findByPrimaryKey(conn, in));
    }

    in = getInteger(rs, "school");
    if (in != null) {
      order.setSchool(SchoolDB.findByPrimaryKey(conn, in));
    }

    in = getInteger(rs, "paycoupon");
    if (in != null) {
      order.setPaymentCoupon(CouponDB.findByPrimaryKey(conn, in));
    }

    // Loads the lines using the key set above, so every Order from a finder carries its lines.
    order.setOrderLines(findOderLines(conn, order.getPrimaryKeyInteger()));

    return order;
  }


  /**
   * Location comes from the telnumsets join in findOderLines; rate and product are looked up by
   * key only when present.
   */
  private static OrderLine initOrderLine(ResultSet rs, Connection conn) throws SQLException {

    OrderLine ol = new OrderLine();

    ol.setPrimaryKey(getInteger(rs, "orderline"));
    ol.setOrderId(getInteger(rs, "orderid"));
    ol.setProductRepository(getInteger(rs, "productrepository"));
    ol.setBatch(getInteger(rs, "batch"));
    ol.setQuantity(getInteger(rs, "quantity"));
    ol.setLocation(rs.getString("locname"));

    Integer in;
    in = getInteger(rs, "rate");
    if (in != null) {
      ol.setRate(RateDB.findByPrimaryKey(conn, in));
    }

    in = getInteger(rs, "product");
    if (in != null) {
      ol.setProduct(ProductDB.findByPrimaryKey(conn, in));
    }

    return ol;
  }
}
