/*
 * Tests the shop lookups against one site selling one product through three rates, seeded before
 * each test. One test reads rates, sites and products back. The other moves an order to paid and
 * checks that it gains a receipt by which it can be found again with its site, country and coupon.
 */
package com.telnoria.common.ecommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import com.telnoria.common.DBTestCase;

public class ShopTest extends DBTestCase
{
    @Before
    public void shop() throws Exception
    {
        sql("insert into ecommerce.sites (site, siteid, name) values (1, 'web', 'Web shop')");
        sql("insert into ecommerce.products (product, code, descr, enabled) values (2, 'TEL', 'Phone test', 'y')");
        sql("insert into ecommerce.siteproducts (siteproduct, site, product, enabled) values (3, 1, 2, 'y')");
        // Rate 4 covers quantities 1 to 9 at price 10, rate 5 starts at 10 at price 8 with rate 4
        // as its base, and rate 6 is disabled.
        sql("insert into ecommerce.rates (rate, siteproduct, price, enabled, priority, valid_from, qtymin, qtymax) values (4, 3, 10, 'y', 1, sysdate - 1, 1, 9)");
        sql("insert into ecommerce.rates (rate, siteproduct, baserate, price, enabled, priority, valid_from, qtymin) values (5, 3, 4, 8, 'y', 1, sysdate - 1, 10)");
        sql("insert into ecommerce.rates (rate, siteproduct, price, enabled, priority, valid_from) values (6, 3, 12, 'n', 2, sysdate - 1)");
    }

    @Test
    public void ratesOfAPlanAndProductsOfASite() throws Exception
    {
        List<Rate> rates = RateDB.findRates(conn, 4);

        // Two rates are expected, the second priced 8 with base rate 4.
        assertEquals(2, rates.size());
        // compareTo is used because BigDecimal.equals also compares scale, so 8 and 8.00 would not
        // be equal.
        assertEquals(0, new BigDecimal(8).compareTo(rates.get(1).getPrice()));
        assertEquals(Integer.valueOf(4), rates.get(1).getBaseRate().getPrimaryKeyInteger());
        assertEquals("Web shop", SiteDB.findAll(conn).get(0).getName());
        assertEquals("Phone test", ProductDB.findByCode(conn, "TEL").getDescr());
    }

    @Test
    public void paidOrderGetsAReceipt() throws Exception
    {
        sql("insert into global.countries (country, name) values (840, 'United States')");
        sql("insert into ecommerce.coupons (coupon, code, discount, type, site) values (9, 'SPRING', 5, 'amount', 1)");
        sql("insert into ecommerce.orders (orderid, site, country, coupon, name, status, total, order_date) values (1, 1, 840, 9, 'Ann', 'new', 20, sysdate)");
        Order order = OrderDB.findByPrimaryKey(conn, 1);
        order.setStatus("paid");
        order.setAuthCode("A1");

        // After the update the in-memory order carries a receipt, which the lookup below uses; the
        // coupon's order count is then expected to be 1.
        OrderDB.update(conn, order, true);

        Order paid = OrderDB.findByReceipt(conn, order.getReceipt());
        assertNotNull(order.getReceipt());
        assertEquals("paid", paid.getStatus());
        assertEquals("Web shop", paid.getSite().getName());
        assertEquals("United States", paid.getCountry().getName());
        assertEquals(Integer.valueOf(1), paid.getCoupon().getNumOrders());
        // A generated payment code is expected to be ten characters long.
        assertEquals(10, CouponDB.generatePaymentCode(conn).length());
    }
}
