/*
 * Holds a category's name and sequence through plain getters and setters.
 */
package com.telnoria.common.auth;

import com.telnoria.common.beans.BaseBean;

/**
 * A navigation category (table uricategories).
 */
public class UriCategoryBean extends BaseBean
{
  private String name;
  /**
   * Boxed, so an unset sequence stays null rather than 0.
   */
  private Integer sequence;

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public Integer getSequence()
  {
    return sequence;
  }

  public void setSequence(Integer sequence)
  {
    this.sequence = sequence;
  }
}
