/*
 * Holds a portal's id, name, logo, support email, enabled value, billing key and locale, plus a
 * list of custom attribute names. The name list starts empty and is never replaced, so
 * getAttrNames never returns null and returns the live list. addAttrName appends in call order and
 * keeps duplicates.
 */
package com.telnoria.common.portal;

import com.telnoria.common.beans.BaseBean;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A subscription portal (portal.portals) with the names of its custom attributes.
 */
public class Portal extends BaseBean
{
  private String id;
  private String name;
  private String logo;
  private String supportEmail;
  private String enabled;
  /**
   * billing is a Long key, not a billing object.
   */
  private Long billing;
  /**
   * locale is a java.util.Locale object rather than a language tag string.
   */
  private Locale locale;
  private List<String> attrNames = new ArrayList<String>();

  public String getId()
  {
    return id;
  }

  public void setId(String id)
  {
    this.id = id;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getLogo()
  {
    return logo;
  }

  public void setLogo(String logo)
  {
    this.logo = logo;
  }

  public String getSupportEmail()
  {
    return supportEmail;
  }

  public void setSupportEmail(String supportEmail)
  {
    this.supportEmail = supportEmail;
  }

  public String getEnabled()
  {
    return enabled;
  }

  public void setEnabled(String enabled)
  {
    this.enabled = enabled;
  }

  public Long getBilling()
  {
    return billing;
  }

  public void setBilling(Long billing)
  {
    this.billing = billing;
  }

  public Locale getLocale()
  {
    return locale;
  }

  public void setLocale(Locale locale)
  {
    this.locale = locale;
  }

  public List<String> getAttrNames()
  {
    return attrNames;
  }

  public void addAttrName(String name)
  {
    attrNames.add(name);
  }
}
