/*
 * Gathers one shop order into a single mutable object: the buyer's name and postal address, the
 * school and site it belongs to, the money amounts, the coupons, the payment results and its
 * lines. Each property is a field with a getter and a setter that store and return the reference
 * without copying or validation. The amounts are separate BigDecimal values that this class never
 * adds up or compares, so the code that fills the order keeps them consistent. The line list is
 * held by reference, so changes made through getOrderLines show in the order.
 */
package com.telnoria.common.ecommerce;

import com.telnoria.common.beans.BaseBean;
import com.telnoria.common.user.Country;
import com.telnoria.common.user.State;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.List;

/**
 * An order of the web shop (ecommerce.orders) with its buyer, amounts, payment and lines.
 */
public class Order extends BaseBean
{
  private String name;
  private String email;
  private String address1;
  private String address2;
  private String city;
  /**
   * province is free text held alongside the State reference, and this class requires neither one.
   */
  private String province;
  private String zip;
  /**
   * State and Country come from the user package and are held as objects, not keys.
   */
  private State state;
  private Country country;
  private School school;
  private Site site;
  private Timestamp orderDate;
  /**
   * subTotal, discount, promoDiscount, tax and total are stored independently; nothing here
   * derives total from the others, so changing one amount leaves total as it was.
   */
  private BigDecimal subTotal;
  private BigDecimal discount;
  private BigDecimal promoDiscount;
  private BigDecimal tax;
  private BigDecimal total;
  /**
   * paymentReceived is kept apart from total and is not compared with it here.
   */
  private BigDecimal paymentReceived;
  /**
   * Two Coupon references are kept: coupon and paymentCoupon may be the same object or different
   * ones, and either may be null.
   */
  private Coupon coupon;
  private Coupon paymentCoupon;
  private String receipt;
  /**
   * status, authCode and txRefCode are plain strings; this class sets no default and checks no
   * allowed values.
   */
  private String status;
  private String authCode;
  private String txRefCode;
  private String xStatusMsg;
  private String xStatusCode;
  /**
   * Has no initial value, so it is null until setOrderLines runs; after that the field holds the
   * caller's list itself, and getOrderLines returns that same list.
   */
  private List<OrderLine> orderLines;

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getEmail()
  {
    return email;
  }

  public void setEmail(String email)
  {
    this.email = email;
  }

  public String getAddress1()
  {
    return address1;
  }

  public void setAddress1(String address1)
  {
    this.address1 = address1;
  }

  public String getAddress2()
  {
    return address2;
  }

  public void setAddress2(String address2)
  {
    this.address2 = address2;
  }

  public String getCity()
  {
    return city;
  }

  public void setCity(String city)
  {
    this.city = city;
  }

  public String getProvince()
  {
    return province;
  }

  public void setProvince(String province)
  {
    this.province = province;
  }

  public String getZip()
  {
    return zip;
  }

  public void setZip(String zip)
  {
    this.zip = zip;
  }

  public State getState()
  {
    return state;
  }

  public void setState(State state)
  {
    this.state = state;
  }

  public Country getCountry()
  {
    return country;
  }

  public void setCountry(Country country)
  {
    this.country = country;
  }

  public School getSchool()
  {
    return school;
  }

  public void setSchool(School school)
  {
    this.school = school;
  }

  public Site getSite()
  {
    return site;
  }

  public void setSite(Site site)
  {
    this.site = site;
  }

  public Timestamp getOrderDate()
  {
    return orderDate;
  }

  public void setOrderDate(Timestamp orderDate)
  {
    this.orderDate = orderDate;
  }

  public BigDecimal getSubTotal()
  {
    return subTotal;
  }

  public void setSubTotal(BigDecimal subTotal)
  {
    this.subTotal = subTotal;
  }

  public BigDecimal getDiscount()
  {
    return discount;
  }

  public void setDiscount(BigDecimal discount)
  {
    this.discount = discount;
  }

  public BigDecimal getPromoDiscount()
  {
    return promoDiscount;
  }

  public void setPromoDiscount(BigDecimal promoDiscount)
  {
    this.promoDiscount = promoDiscount;
  }

  public BigDecimal getTax()
  {
    return tax;
  }

  public void setTax(BigDecimal tax)
  {
    this.tax = tax;
  }

  public BigDecimal getTotal()
  {
    return total;
  }

  public void setTotal(BigDecimal total)
  {
    this.total = total;
  }

  public BigDecimal getPaymentReceived()
  {
    return paymentReceived;
  }

  public void setPaymentReceived(BigDecimal paymentReceived)
  {
    this.paymentReceived = paymentReceived;
  }

  public Coupon getCoupon()
  {
    return coupon;
  }

  public void setCoupon(Coupon coupon)
  {
    this.coupon = coupon;
  }

  public Coupon getPaymentCoupon()
  {
    return paymentCoupon;
  }

  public void setPaymentCoupon(Coupon paymentCoupon)
  {
    this.paymentCoupon = paymentCoupon;
  }

  public String getReceipt()
  {
    return receipt;
  }

  public void setReceipt(String receipt)
  {
    this.receipt = receipt;
  }

  public String getStatus()
  {
    return status;
  }

  public void setStatus(String status)
  {
    this.status = status;
  }

  public String getAuthCode()
  {
    return authCode;
  }

  public void setAuthCode(String authCode)
  {
    this.authCode = authCode;
  }

  public String getTxRefCode()
  {
    return txRefCode;
  }

  public void setTxRefCode(String txRefCode)
  {
    this.txRefCode = txRefCode;
  }

  /**
   * With a lowercase x after get and set, JavaBeans introspection names these properties
   * xStatusMsg and xStatusCode, matching the field names.
   */
  public String getxStatusMsg()
  {
    return xStatusMsg;
  }

  public void setxStatusMsg(String xStatusMsg)
  {
    this.xStatusMsg = xStatusMsg;
  }

  public String getxStatusCode()
  {
    return xStatusCode;
  }

  public void setxStatusCode(String xStatusCode)
  {
    this.xStatusCode = xStatusCode;
  }

  public List<OrderLine> getOrderLines()
  {
    return orderLines;
  }

  public void setOrderLines(List<OrderLine> orderLines)
  {
    this.orderLines = orderLines;
  }
}
