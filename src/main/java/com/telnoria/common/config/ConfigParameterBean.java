/*
 * Holds a parameter's name, value and description as strings, through plain getters and setters.
 */
package com.telnoria.common.config;

import com.telnoria.common.beans.BaseBean;

/**
 * A configuration parameter (table configparameters).
 */
public class ConfigParameterBean extends BaseBean
{
  private String parameter;
  /**
   * Kept as a string for every parameter; nothing here parses it.
   */
  private String value;
  private String descr;

  public String getParameter()
  {
    return parameter;
  }

  public void setParameter(String parameter)
  {
    this.parameter = parameter;
  }

  public String getValue()
  {
    return value;
  }

  public void setValue(String value)
  {
    this.value = value;
  }

  public String getDescr()
  {
    return descr;
  }

  public void setDescr(String descr)
  {
    this.descr = descr;
  }
}
