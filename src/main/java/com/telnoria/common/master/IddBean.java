/*
 * Holds one dialling location's international code, country code and name, city code and location
 * text as strings, with no validation.
 */
package com.telnoria.common.master;

import com.telnoria.common.beans.BaseBean;

/**
 * An international dialling location (master.idds).
 */
public class IddBean extends BaseBean
{
  /**
   * Codes are kept as Strings, so leading zeros survive that a number type would drop.
   */
  private String intlCode;
  private String country;
  /**
   * country and countryName are separate fields, so neither the code nor the display name is
   * derived from the other here.
   */
  private String countryName;
  private String cityCode;
  private String location;

  public String getIntlCode()
  {
    return intlCode;
  }

  public void setIntlCode(String intlCode)
  {
    this.intlCode = intlCode;
  }

  public String getCountry()
  {
    return country;
  }

  public void setCountry(String country)
  {
    this.country = country;
  }

  public String getCountryName()
  {
    return countryName;
  }

  public void setCountryName(String countryName)
  {
    this.countryName = countryName;
  }

  public String getCityCode()
  {
    return cityCode;
  }

  public void setCityCode(String cityCode)
  {
    this.cityCode = cityCode;
  }

  public String getLocation()
  {
    return location;
  }

  public void setLocation(String location)
  {
    this.location = location;
  }
}
