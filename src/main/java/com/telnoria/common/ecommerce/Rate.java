/*
 * Models a price for a site product with quantity bounds, a priority, an enabled flag and a
 * validity window, and can point at another Rate as its base. The no-argument constructor leaves
 * every field null for callers that fill the rate through setters. The four-argument constructor
 * sets only the key and the price, plus a base rate one level deep.
 */
package com.telnoria.common.ecommerce;

import com.telnoria.common.beans.BaseBean;
import java.math.BigDecimal;
import java.sql.Timestamp;

/**
 * A price for a quantity range of a site product (ecommerce.rates); a base rate is the price it discounts.
 */
public class Rate extends BaseBean
{
  private Integer siteProduct;
  private BigDecimal price;
  private Rate baseRate;
  /**
   * minQuantity and maxQuantity are stored as given; this class does not check that min is below
   * max or that a quantity falls within the range.
   */
  private Integer minQuantity;
  private Integer maxQuantity;
  private Integer priority;
  private Boolean enabled;
  private Timestamp validFrom;
  private Timestamp validThru;

  public Rate()
  {
  }

  /**
   * A rate with its price and, unless baseRate is 0, the base rate with its price.
   */
  public Rate(int rate, BigDecimal price, int baseRate, BigDecimal basePrice)
  {
    // m_primaryKey comes from the superclass and takes the int rate as this object's key.
    m_primaryKey = rate;
    this.price = price;
    // A baseRate of 0 means there is no base, so the field stays null. For example, new Rate(5,
    // price, 3, basePrice) links a base rate with key 3 and basePrice, while new Rate(5, price, 0,
    // null) links none.
    if (baseRate != 0)
    {
      // The nested rate is built with baseRate 0, which stops the chain at one level: its own base
      // is null, and basePrice is used as given, even if it is null.
      this.baseRate = new Rate(baseRate, basePrice, 0, null);
    }
  }

  public Integer getSiteProduct()
  {
    return siteProduct;
  }

  public void setSiteProduct(Integer siteProduct)
  {
    this.siteProduct = siteProduct;
  }

  public BigDecimal getPrice()
  {
    return price;
  }

  public void setPrice(BigDecimal price)
  {
    this.price = price;
  }

  public Rate getBaseRate()
  {
    return baseRate;
  }

  public void setBaseRate(Rate baseRate)
  {
    this.baseRate = baseRate;
  }

  public Integer getMinQuantity()
  {
    return minQuantity;
  }

  public void setMinQuantity(Integer minQuantity)
  {
    this.minQuantity = minQuantity;
  }

  public Integer getMaxQuantity()
  {
    return maxQuantity;
  }

  public void setMaxQuantity(Integer maxQuantity)
  {
    this.maxQuantity = maxQuantity;
  }

  public Integer getPriority()
  {
    return priority;
  }

  public void setPriority(Integer priority)
  {
    this.priority = priority;
  }

  public Boolean getEnabled()
  {
    return enabled;
  }

  public void setEnabled(Boolean enabled)
  {
    this.enabled = enabled;
  }

  public Timestamp getValidFrom()
  {
    return validFrom;
  }

  public void setValidFrom(Timestamp validFrom)
  {
    this.validFrom = validFrom;
  }

  public Timestamp getValidThru()
  {
    return validThru;
  }

  public void setValidThru(Timestamp validThru)
  {
    this.validThru = validThru;
  }
}
