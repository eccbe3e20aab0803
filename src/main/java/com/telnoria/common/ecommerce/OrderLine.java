/*
 * Describes one order line as a mutable holder: the owning order and the product repository are
 * plain Integer keys, product and rate are full objects, and location, batch and quantity complete
 * the line.
 */
package com.telnoria.common.ecommerce;

import com.telnoria.common.beans.BaseBean;

/**
 * A line of an order (ecommerce.orderlines).
 */
public class OrderLine extends BaseBean
{
  /**
   * orderId is a key back to the Order rather than an Order reference, so a line does not hold its
   * order object.
   */
  private Integer orderId;
  private Integer productRepository;
  private Product product;
  private String location;
  private Integer batch;
  private Integer quantity;
  /**
   * The line's Rate is held separately from the Rate on its Product, and nothing here ties the two
   * together.
   */
  private Rate rate;

  public Integer getOrderId()
  {
    return orderId;
  }

  public void setOrderId(Integer orderId)
  {
    this.orderId = orderId;
  }

  public Integer getProductRepository()
  {
    return productRepository;
  }

  public void setProductRepository(Integer productRepository)
  {
    this.productRepository = productRepository;
  }

  public Product getProduct()
  {
    return product;
  }

  public void setProduct(Product product)
  {
    this.product = product;
  }

  public String getLocation()
  {
    return location;
  }

  public void setLocation(String location)
  {
    this.location = location;
  }

  public Integer getBatch()
  {
    return batch;
  }

  public void setBatch(Integer batch)
  {
    this.batch = batch;
  }

  public Integer getQuantity()
  {
    return quantity;
  }

  public void setQuantity(Integer quantity)
  {
    this.quantity = quantity;
  }

  public Rate getRate()
  {
    return rate;
  }

  public void setRate(Rate rate)
  {
    this.rate = rate;
  }
}
