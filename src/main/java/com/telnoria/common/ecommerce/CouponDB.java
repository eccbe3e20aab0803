/*
 * Reads and writes coupon rows in ecommerce.coupons over a caller-supplied JDBC connection. Each
 * finder selects the coupon columns plus a count of the orders that use the coupon, and turns the
 * first row into a Coupon through initCoupon. initCoupon then loads the coupon's site with a
 * further query on the same connection. Statements and result sets are closed in finally blocks,
 * while the connection and any transaction stay with the caller.
 */
package com.telnoria.common.ecommerce;

import com.telnoria.common.database.BaseDB;
import com.telnoria.common.database.Data;
import com.telnoria.common.database.SQLQuery;
import com.telnoria.common.web.PagingContext;
import com.telnoria.common.web.SortingContext;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class CouponDB extends BaseDB {
  /**
   * Select-list fragment that needs the coupons table aliased as c and a preceding comma. It sums
   * orders naming the coupon in coupon and in paycoupon, so an order that names it in both counts
   * twice.
   */
  private static final String NUMORDERS =
    "(select count(*) from ecommerce.orders where coupon = c.coupon) + " +
    "(select count(*) from ecommerce.orders where paycoupon = c.coupon) numorders ";


  /**
   * Returns null when no coupon has this key.
   */
  public static Coupon findByPrimaryKey (Connection con, Integer coupon) throws SQLException {
    Coupon c = null;
    ResultSet rs = null;
    PreparedStatement ps = null;

    try {
      String sql =
        "SELECT  c.*, " + NUMORDERS +
        "FROM    ecommerce.coupons c " +
        "       WHERE   c.coupon = ?" +
        "              ";

      ps = con.prepareStatement(sql);
      setInteger(ps, 1, coupon);
      rs = ps.executeQuery();
      if (rs.next()) c = initCoupon(rs, con);
    } finally {
      close(rs, ps);
    }

    return c;
  }

  /**
   * Asks the database function gen_payment_code for a new code. Returns null only if the query
   * yields no row.
   */
  public static String generatePaymentCode(Connection con) throws SQLException {
    ResultSet rs = null;
    PreparedStatement ps = null;
    String code = null;

    try {
      String sql = "select ecommerce.gen_payment_code() code from dual";
      ps = con.prepareStatement(sql);
      rs = ps.executeQuery();
      if (rs.next()) code = rs.getString("code");
    } finally {
      close(rs, ps);
    }

    return code;
  }

  /**
   * Matches the code exactly, case included, within one site. Returns null when nothing matches.
   */
  public static Coupon findByCodeAndSite(Connection con, String code, Integer site) throws SQLException {
    PreparedStatement ps = null;
    ResultSet rs = null;

    try {
      String sql =
        "SELECT  c.*, " + NUMORDERS +
        "FROM    ecommerce.coupons c " +
        "       WHERE   c.code = ? " +
        "        and     c.site = ?" +
        "              ";
      ps = con.prepareStatement(sql);
      ps.setString(1, code);
      setInteger(ps, 2, site);
      rs = ps.executeQuery();
      if (!rs.next()) return null;
      else return initCoupon(rs, con);
    } finally {
      close(rs);
      close(ps);
    }
  }

  /**
   * Matches the code ignoring case across all sites. If several rows match, only the first one the
   * database returns is used.
   */
  public static Coupon findByCode(Connection con, String code) throws SQLException {
    Coupon c = null;

    ResultSet rs = null;
    PreparedStatement ps = null;

    try {
      String sql =
        "SELECT  c.*, " + NUMORDERS +
        "FROM    ecommerce.coupons c " +
        "       WHERE   lower(c.code) = lower(?)" +
        "              ";
      ps = con.prepareStatement(sql);
      ps.setString(1, code);
      rs = ps.executeQuery();
      if (rs.next()) c = initCoupon(rs, con);
    } finally {
      close(rs, ps);
    }
    return c;
  }

  /**
   * True as soon as one COMPLETED order references a coupon with exactly this code, through either
   * order column. Orders in any other status do not count.
   */
  public static boolean isUsed(Connection con, String code) throws SQLException {
    ResultSet rs = null;
    PreparedStatement ps = null;
    try {
      String sql =
        "SELECT orderid " +
        "                                        FROM   ecommerce.coupons c, ecommerce.orders o " +
        "        WHERE  c.code = ? " +
        "                                        AND    (c.coupon = o.coupon or c.coupon = o.paycoupon)" +
        " AND    o.status = 'COMPLETED' " +
        "                         ";

      ps = con.prepareStatement(sql);
      ps.setString(1, code);
      rs = ps.executeQuery();
      return rs.next();
    } finally {
      close(rs, ps);
    }
  }

  public static Data search(Connection con, PagingContext pc, SortingContext sc,
                              Integer couponId, Integer site, String code, String validity) throws SQLException {
    SQLQuery sql = new SQLQuery(sc, pc);
    // decode turns 'percent' into '%' and 'amount' into '$'. Any other type yields null.
    sql.sel.add("c.coupon, c.code, c.discount, decode(c.type, 'percent', '%', 'amount', '$') type, c.valid_from");
    sql.sel.add("c.valid_thru, t.name site, " + NUMORDERS);
    sql.frm.add("ecommerce.coupons c, ecommerce.sites t");
    // Oracle outer join, so a coupon whose site has no row in sites is still listed, with a null
    // site name.
    sql.whr.add("c.site = t.site (+)");
    sql.whr.add("c.coupon = ?", couponId);
    sql.whr.add("c.site = ?", site);
    sql.whr.add("instr(lower(c.code), lower(?)) > 0", code);
    // Classifies each coupon against the current time. A null valid_thru becomes now plus one day,
    // so an open-ended coupon that has started counts as 'current'. A row with a null valid_from
    // matches no branch, gives null, and never equals the filter value.
    sql.whr.add(
        "case " +
        "  when systimestamp between c.valid_from and nvl(c.valid_thru, systimestamp+1) then 'current' " +
        "  when c.valid_thru < systimestamp then 'expired' " +
        "  when c.valid_from > systimestamp then 'future' end = ?", validity);
    return sql.executeQuery(con);
  }

  /**
   * Returns the number of rows deleted, which is 0 when the key does not exist.
   */
  public static int delete(Connection con, Integer pk) throws SQLException {
    PreparedStatement ps = null;

    try {
      String sql = "delete from ecommerce.coupons " +
        "WHERE coupon = ?";

      ps = con.prepareStatement(sql);
      setInteger(ps, 1, pk);
      return ps.executeUpdate();
    } finally {
      close(ps);
    }
  }

  /**
   * Wrapped in a PL/SQL block so RETURNING can pass the sequence-made key back through out
   * parameter 8. Usage always starts at 0, and createtime is set by the database.
   */
  public static int insert(Connection con, Coupon c) throws SQLException {
    int key;
    CallableStatement cs = null;

    try {
      String sql = "BEGIN " +
        "insert into ecommerce.coupons (coupon, code, discount, type, usage, valid_from, valid_thru, site, createtime) " +
                   "values " +
        "(ecommerce.seq_coupon.nextval,?,?,?,?,?,?,?,systimestamp) " +
        "RETURNING coupon INTO ? ; END;";

      cs = con.prepareCall(sql);
      cs.setString(1, c.getCode());
      setBigDecimal(cs, 2, c.getDiscount());
      cs.setString(3, c.getType());
      cs.setInt(4, 0);
      cs.setTimestamp(5, c.getValidFrom());
      cs.setTimestamp(6, c.getValidTo());
      // The coupon must have a site, because a null site throws here.
      setInteger(cs, 7, c.getSite().getPrimaryKeyInteger());
      cs.registerOutParameter(8, Types.INTEGER);

      cs.execute();
      key = cs.getInt(8);
    } finally {
      close(cs);
    }

    return key;
  }
  /**
   * Only valid_thru is written; changes to other Coupon fields are not saved. Returns the number
   * of rows updated.
   */
  public static int update(Connection con, Coupon c) throws SQLException {
    PreparedStatement ps = null;

    try {
      String sql = "update ecommerce.coupons set valid_thru = ? " +
                   "WHERE coupon = ?";
      ps = con.prepareStatement(sql);
      ps.setTimestamp(1, c.getValidTo());
      setInteger(ps, 2, c.getPrimaryKeyInteger());
      return ps.executeUpdate();
    } finally {
      close(ps);
    }
  }

  /**
   * Reads columns by name, so every query feeding it must select c.* and numorders. A null site
   * leaves the Coupon without a site; otherwise each coupon costs one more query.
   */
  private static Coupon initCoupon(ResultSet rs, Connection con) throws SQLException {
    Coupon c = new Coupon();
    c.setPrimaryKey    (getInteger(rs, "coupon"));
    c.setCode          (rs.getString("code"));
    c.setDiscount      (getBigDecimal(rs, "discount"));
    c.setType          (rs.getString("type"));
    c.setUsage         (getInteger(rs, "usage"));
    c.setValidFrom     (rs.getTimestamp("valid_from"));
    c.setValidTo       (rs.getTimestamp("valid_thru"));
    c.setNumOrders     (getInteger(rs, "numorders"));
    // site object
    Integer site = getInteger(rs, "site");
    if (site != null) c.setSite(SiteDB.findByPrimaryKey(con, site));

    return c;
  }
}
