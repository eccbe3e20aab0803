/*
 * Ties a product, referred to by its Integer key, to a Site object, with an enabled flag and a
 * list of rate plans, so pricing runs from SiteProduct to RatePlan to Rate.
 */
package com.telnoria.common.ecommerce;

import com.telnoria.common.beans.BaseBean;
import java.util.List;

/**
 * A product offered on a site (ecommerce.siteproducts), with its rate plans.
 */
public class SiteProduct extends BaseBean
{
  /**
   * product is a key, not a Product object, unlike OrderLine, which holds the Product itself.
   */
  private Integer product;
  private Site site;
  private Boolean enabled;
  /**
   * Is null until setRatePlans runs.
   */
  private List<RatePlan> ratePlans;

  public Integer getProduct()
  {
    return product;
  }

  public void setProduct(Integer product)
  {
    this.product = product;
  }

  public Site getSite()
  {
    return site;
  }

  public void setSite(Site site)
  {
    this.site = site;
  }

  public Boolean getEnabled()
  {
    return enabled;
  }

  public void setEnabled(Boolean enabled)
  {
    this.enabled = enabled;
  }

  public List<RatePlan> getRatePlans()
  {
    return ratePlans;
  }

  public void setRatePlans(List<RatePlan> ratePlans)
  {
    this.ratePlans = ratePlans;
  }
}
