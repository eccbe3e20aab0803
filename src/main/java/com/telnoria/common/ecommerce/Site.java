/*
 * Holds a shop site's siteId string, name and receipt URI as mutable properties; Coupon, Order and
 * SiteProduct each point to a Site object.
 */
package com.telnoria.common.ecommerce;

import com.telnoria.common.beans.BaseBean;

/**
 * A web shop site (ecommerce.sites).
 */
public class Site extends BaseBean
{
  private String siteId;
  private String name;
  /**
   * receiptUri is stored as a String, with no parsing or format check.
   */
  private String receiptUri;

  public String getSiteId()
  {
    return siteId;
  }

  public void setSiteId(String siteId)
  {
    this.siteId = siteId;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getReceiptUri()
  {
    return receiptUri;
  }

  public void setReceiptUri(String receiptUri)
  {
    this.receiptUri = receiptUri;
  }
}
