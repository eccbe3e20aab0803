/*
 * Holds a product's code, description, enabled flag, rate and product repositories as mutable
 * properties, with no validation.
 */
package com.telnoria.common.ecommerce;

import com.telnoria.common.beans.BaseBean;
import java.util.List;

/**
 * A product of the web shop (ecommerce.products).
 */
public class Product extends BaseBean
{
  private String code;
  private String descr;
  /**
   * enabled is a Boolean object, so it can be null as well as true or false; unboxing a null
   * throws NullPointerException.
   */
  private Boolean enabled;
  private Rate rate;
  /**
   * Has no initial value, so it is null until setProductRepositories runs; the setter stores the
   * caller's list itself.
   */
  private List<ProductRepository> productRepositories;

  public String getCode()
  {
    return code;
  }

  public void setCode(String code)
  {
    this.code = code;
  }

  public String getDescr()
  {
    return descr;
  }

  public void setDescr(String descr)
  {
    this.descr = descr;
  }

  public Boolean getEnabled()
  {
    return enabled;
  }

  public void setEnabled(Boolean enabled)
  {
    this.enabled = enabled;
  }

  public Rate getRate()
  {
    return rate;
  }

  public void setRate(Rate rate)
  {
    this.rate = rate;
  }

  public List<ProductRepository> getProductRepositories()
  {
    return productRepositories;
  }

  public void setProductRepositories(List<ProductRepository> productRepositories)
  {
    this.productRepositories = productRepositories;
  }
}
