/*
 * Carries one coupon row as mutable properties: the getters return the stored references as they
 * are and the setters replace them without checks, so a null stays null. The coupon points at a
 * full Site object rather than a key, while numOrders and usage are plain Integer values.
 */
package com.telnoria.common.ecommerce;

import com.telnoria.common.beans.BaseBean;
import java.math.BigDecimal;
import java.sql.Timestamp;

/**
 * A discount coupon (ecommerce.coupons); validTo holds the valid_thru column.
 */
public class Coupon extends BaseBean
{
  private String code;
  private String type;
  /**
   * BigDecimal keeps the discount exact in decimal; this class neither reads type nor applies the
   * discount itself.
   */
  private BigDecimal discount;
  /**
   * The validity window is two Timestamps, and nothing here checks that validFrom comes before
   * validTo.
   */
  private Timestamp validFrom;
  private Timestamp validTo;
  private Site site;
  private Integer numOrders;
  private Integer usage;

  public String getCode()
  {
    return code;
  }

  public void setCode(String code)
  {
    this.code = code;
  }

  public String getType()
  {
    return type;
  }

  public void setType(String type)
  {
    this.type = type;
  }

  public BigDecimal getDiscount()
  {
    return discount;
  }

  public void setDiscount(BigDecimal discount)
  {
    this.discount = discount;
  }

  public Timestamp getValidFrom()
  {
    return validFrom;
  }

  public void setValidFrom(Timestamp validFrom)
  {
    this.validFrom = validFrom;
  }

  public Timestamp getValidTo()
  {
    return validTo;
  }

  public void setValidTo(Timestamp validTo)
  {
    this.validTo = validTo;
  }

  public Site getSite()
  {
    return site;
  }

  public void setSite(Site site)
  {
    this.site = site;
  }

  public Integer getNumOrders()
  {
    return numOrders;
  }

  public void setNumOrders(Integer numOrders)
  {
    this.numOrders = numOrders;
  }

  public Integer getUsage()
  {
    return usage;
  }

  public void setUsage(Integer usage)
  {
    this.usage = usage;
  }
}
