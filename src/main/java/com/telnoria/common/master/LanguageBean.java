/*
 * Holds a language's name, country, ISO code, character set name and population as mutable
 * properties.
 */
package com.telnoria.common.master;

import com.telnoria.common.beans.BaseBean;

/**
 * A language (master.languages); the key is the three-character lcode.
 */
public class LanguageBean extends BaseBean
{
  private String language;
  private String country;
  private String isocode;
  /**
   * charset is a plain String, and nothing here checks it against java.nio.charset.Charset.
   */
  private String charset;
  /**
   * population is an Integer, so it can be null and cannot go above Integer.MAX_VALUE.
   */
  private Integer population;

  public String getLanguage()
  {
    return language;
  }

  public void setLanguage(String language)
  {
    this.language = language;
  }

  public String getCountry()
  {
    return country;
  }

  public void setCountry(String country)
  {
    this.country = country;
  }

  public String getIsocode()
  {
    return isocode;
  }

  public void setIsocode(String isocode)
  {
    this.isocode = isocode;
  }

  public String getCharset()
  {
    return charset;
  }

  public void setCharset(String charset)
  {
    this.charset = charset;
  }

  public Integer getPopulation()
  {
    return population;
  }

  public void setPopulation(Integer population)
  {
    this.population = population;
  }
}
