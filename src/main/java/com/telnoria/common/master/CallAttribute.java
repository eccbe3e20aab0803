/*
 * Stores one name and value pair for a call as a mutable holder, keyed by the call's Long key.
 */
package com.telnoria.common.master;

import com.telnoria.common.beans.BaseBean;

/**
 * A named value attached to a call (master.callattributes).
 */
public class CallAttribute extends BaseBean
{
  /**
   * call is a Long key, not a call object.
   */
  private Long call;
  private String name;
  private String value;

  public Long getCall()
  {
    return call;
  }

  public void setCall(Long call)
  {
    this.call = call;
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
