/*
 * Holds only a description for the set, read and written through one getter and setter.
 */
package com.telnoria.common.calib;

import com.telnoria.common.beans.BaseBean;

/**
 * A set of graders (calib.gradersets).
 */
public class GraderSetBean extends BaseBean
{
  private String description;

  public String getDescription()
  {
    return description;
  }

  public void setDescription(String description)
  {
    this.description = description;
  }
}
