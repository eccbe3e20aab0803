/*
 * Holds a school's name, city, zip and its State and Country objects as mutable properties;
 * because Order refers to a School object directly, several orders can share one School.
 */
package com.telnoria.common.ecommerce;

import com.telnoria.common.beans.BaseBean;
import com.telnoria.common.user.Country;
import com.telnoria.common.user.State;

/**
 * A school an order is placed for (ecommerce.schools).
 */
public class School extends BaseBean
{
  private String name;
  private String city;
  private String zip;
  /**
   * State and Country are the same user-package types that Order uses for its buyer address.
   */
  private State state;
  private Country country;

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getCity()
  {
    return city;
  }

  public void setCity(String city)
  {
    this.city = city;
  }

  public String getZip()
  {
    return zip;
  }

  public void setZip(String zip)
  {
    this.zip = zip;
  }

  public State getState()
  {
    return state;
  }

  public void setState(State state)
  {
    this.state = state;
  }

  public Country getCountry()
  {
    return country;
  }

  public void setCountry(Country country)
  {
    this.country = country;
  }
}
