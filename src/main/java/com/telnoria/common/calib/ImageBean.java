/*
 * Holds an image's name, description and key as plain strings, each with a getter and setter and
 * no checks or conversion.
 */
package com.telnoria.common.calib;

import com.telnoria.common.beans.BaseBean;

/**
 * An image of the calibration content (calib.images).
 */
public class ImageBean extends BaseBean
{
  private String name;
  private String descr;
  private String key;

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getDescr()
  {
    return descr;
  }

  public void setDescr(String descr)
  {
    this.descr = descr;
  }

  public String getKey()
  {
    return key;
  }

  public void setKey(String key)
  {
    this.key = key;
  }
}
