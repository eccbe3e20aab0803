/*
 * Holds a batch parameter's name and text value together with the number of its batch, through
 * plain getters and setters.
 */
package com.telnoria.common.calib;

import com.telnoria.common.beans.BaseBean;

/**
 * A named parameter of a batch (calib.batchparams).
 */
public class BatchParamBean extends BaseBean
{
  /**
   * Boxed, so it stays null until set.
   */
  private Integer batch;
  private String name;
  private String value;

  public Integer getBatch()
  {
    return batch;
  }

  public void setBatch(Integer batch)
  {
    this.batch = batch;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getValue()
  {
    return value;
  }

  public void setValue(String value)
  {
    this.value = value;
  }
}
