/*
 * Holds one tax rate for a place, identified by postal code, county and locality, together with a
 * time window, as mutable properties; finding the rate for an address and a date is left to the
 * code that uses this class.
 */
package com.telnoria.common.ecommerce;

import com.telnoria.common.beans.BaseBean;
import java.math.BigDecimal;
import java.sql.Timestamp;

/**
 * A sales tax rate by place and time (ecommerce.taxrates).
 */
public class TaxRate extends BaseBean
{
  private String postalCode;
  private String county;
  private String locality;
  /**
   * rate is a BigDecimal for exact decimal arithmetic; this class does not say whether it is a
   * percentage or a fraction.
   */
  private BigDecimal rate;
  /**
   * The window is validFrom and validThru, both stored as given without checking their order.
   */
  private Timestamp validFrom;
  private Timestamp validThru;

  public String getPostalCode()
  {
    return postalCode;
  }

  public void setPostalCode(String postalCode)
  {
    this.postalCode = postalCode;
  }

  public String getCounty()
  {
    return county;
  }

  public void setCounty(String county)
  {
    this.county = county;
  }

  public String getLocality()
  {
    return locality;
  }

  public void setLocality(String locality)
  {
    this.locality = locality;
  }

  public BigDecimal getRate()
  {
    return rate;
  }

  public void setRate(BigDecimal rate)
  {
    this.rate = rate;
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
