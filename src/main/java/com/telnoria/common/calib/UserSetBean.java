/*
 * Holds only a description for the set, through one getter and setter.
 */
package com.telnoria.common.calib;

import com.telnoria.common.beans.BaseBean;

/**
 * A set of users (calib.usersets).
 */
public class UserSetBean extends BaseBean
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
