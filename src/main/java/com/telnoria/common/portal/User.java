/*
 * Holds a portal user's account fields, locale, time zone, portal key and custom attributes, and
 * works out which form of the password to save. getEncryptedPassword compares password with
 * dbPassword: while the password still equals the loaded stored form it comes back unchanged, and
 * otherwise it goes through Functions.encrypt. The custom attribute list starts empty and has no
 * setter; it grows through addAttribute or through the live list that getCustomAttrs returns.
 */
package com.telnoria.common.portal;

import com.telnoria.common.beans.BaseBean;
import com.telnoria.common.util.Functions;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A portal user (portal.users). password is what is to be stored, dbPassword the stored form as loaded.
 */
public class User extends BaseBean
{
  private String username;
  private String password;
  /**
   * Set when a user is loaded, so that getEncryptedPassword can tell an unchanged password from a
   * new one; if it is left null, any non-null password is encrypted.
   */
  private String dbPassword;
  private String email;
  private String firstName;
  private String lastName;
  private String enabled;
  private String verify;
  /**
   * portalId is a String id kept next to the Long portal key, and nothing here keeps the two in
   * step.
   */
  private String portalId;
  private Timestamp verifiedTime;
  private Locale locale;
  private TimeZone timeZone;
  private Long portal;
  private List<CustomAttribute> customAttrs = new ArrayList<CustomAttribute>();

  public String getUsername()
  {
    return username;
  }

  public void setUsername(String username)
  {
    this.username = username;
  }

  public String getPassword()
  {
    return password;
  }

  public void setPassword(String password)
  {
    this.password = password;
  }

  public String getDbPassword()
  {
    return dbPassword;
  }

  public void setDbPassword(String dbPassword)
  {
    this.dbPassword = dbPassword;
  }

  public String getEmail()
  {
    return email;
  }

  public void setEmail(String email)
  {
    this.email = email;
  }

  public String getFirstName()
  {
    return firstName;
  }

  public void setFirstName(String firstName)
  {
    this.firstName = firstName;
  }

  public String getLastName()
  {
    return lastName;
  }

  public void setLastName(String lastName)
  {
    this.lastName = lastName;
  }

  public String getEnabled()
  {
    return enabled;
  }

  public void setEnabled(String enabled)
  {
    this.enabled = enabled;
  }

  public String getVerify()
  {
    return verify;
  }

  public void setVerify(String verify)
  {
    this.verify = verify;
  }

  public String getPortalId()
  {
    return portalId;
  }

  public void setPortalId(String portalId)
  {
    this.portalId = portalId;
  }

  public Timestamp getVerifiedTime()
  {
    return verifiedTime;
  }

  public void setVerifiedTime(Timestamp verifiedTime)
  {
    this.verifiedTime = verifiedTime;
  }

  public Locale getLocale()
  {
    return locale;
  }

  public void setLocale(Locale locale)
  {
    this.locale = locale;
  }

  public TimeZone getTimeZone()
  {
    return timeZone;
  }

  public void setTimeZone(TimeZone timeZone)
  {
    this.timeZone = timeZone;
  }

  public Long getPortal()
  {
    return portal;
  }

  public void setPortal(Long portal)
  {
    this.portal = portal;
  }

  public List<CustomAttribute> getCustomAttrs()
  {
    return customAttrs;
  }

  /**
   * The password in stored form: the loaded value as is while unchanged, else encoded; null
   * when there is none.
   */
  public String getEncryptedPassword()
  {
    // Example: with dbPassword "abc" and password "abc", "abc" is returned as is; after
    // setPassword("new") the two differ, so encrypt("new") is returned. A null password returns
    // null before any comparison.
    if (password == null || password.equals(dbPassword)) return password;
    return Functions.encrypt(password);
  }

  public void addAttribute(CustomAttribute attribute)
  {
    // Appends without checking for a duplicate attribute.
    customAttrs.add(attribute);
  }
}
