/*
 * Holds a product's name, description and active marker as strings, plus a variant bean.
 */
package com.telnoria.common.calib;

import com.telnoria.common.beans.BaseBean;
import com.telnoria.common.master.VariantBean;

/**
 * A calibration product sold by distributors (calib.products), with its variant.
 */
public class ProductBean extends BaseBean
{
  private String name;
  private String description;
  /**
   * Kept as text, not as a boolean.
   */
  private String active;
  /**
   * Created with the product and never replaced, since there is no setter; callers fill it through
   * getVariantBean.
   */
  private VariantBean variantBean = new VariantBean();

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getDescription()
  {
    return description;
  }

  public void setDescription(String description)
  {
    this.description = description;
  }

  public String getActive()
  {
    return active;
  }

  public void setActive(String active)
  {
    this.active = active;
  }

  public VariantBean getVariantBean()
  {
    return variantBean;
  }
}
