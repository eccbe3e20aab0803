/*
 * Holds one user's profile and login fields, the user's roles keyed by string in insertion order,
 * and a list of URI patterns. loadUserACL replaces the list with patterns fetched through
 * UriDB.findUrisByUser for this user's primary key, and isAuthorized checks a path against that
 * list. Authorization therefore needs loadUserACL first: until then the list is empty and every
 * path is refused. getEncryptedPassword runs the held password through Functions.encrypt on each
 * call.
 */
package com.telnoria.common.auth;

import com.telnoria.common.beans.BaseBean;
import com.telnoria.common.database.BaseDB.Schema;
import com.telnoria.common.util.Functions;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An application user (table users) with roles and the URI patterns the user may open.
 */
public class UserBean extends BaseBean
{
  private String username;
  private String password;
  private String firstName;
  private String lastName;
  private String address;
  private String city;
  private String state;
  private String country;
  private String postalCode;
  private String telephone;
  private String fax;
  private String email;
  private Integer grader;
  /**
   * Boxed, so it can be null when never set, which is distinct from false.
   */
  private Boolean disabled;
  private Timestamp lastLogin;
  private Timestamp passwordLastset;
  /**
   * getRoleBeans returns this map itself, so roles are added through it.
   */
  private Map<String, RoleBean> roleBeans = new LinkedHashMap<String, RoleBean>();
  private Collection<String> acl = new ArrayList<String>();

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

  public String getAddress()
  {
    return address;
  }

  public void setAddress(String address)
  {
    this.address = address;
  }

  public String getCity()
  {
    return city;
  }

  public void setCity(String city)
  {
    this.city = city;
  }

  public String getState()
  {
    return state;
  }

  public void setState(String state)
  {
    this.state = state;
  }

  public String getCountry()
  {
    return country;
  }

  public void setCountry(String country)
  {
    this.country = country;
  }

  public String getPostalCode()
  {
    return postalCode;
  }

  public void setPostalCode(String postalCode)
  {
    this.postalCode = postalCode;
  }

  public String getTelephone()
  {
    return telephone;
  }

  public void setTelephone(String telephone)
  {
    this.telephone = telephone;
  }

  public String getFax()
  {
    return fax;
  }

  public void setFax(String fax)
  {
    this.fax = fax;
  }

  public String getEmail()
  {
    return email;
  }

  public void setEmail(String email)
  {
    this.email = email;
  }

  public Integer getGrader()
  {
    return grader;
  }

  public void setGrader(Integer grader)
  {
    this.grader = grader;
  }

  public Boolean getDisabled()
  {
    return disabled;
  }

  public void setDisabled(Boolean disabled)
  {
    this.disabled = disabled;
  }

  public Timestamp getLastLogin()
  {
    return lastLogin;
  }

  public void setLastLogin(Timestamp lastLogin)
  {
    this.lastLogin = lastLogin;
  }

  public Timestamp getPasswordLastset()
  {
    return passwordLastset;
  }

  public void setPasswordLastset(Timestamp passwordLastset)
  {
    this.passwordLastset = passwordLastset;
  }

  public Map<String, RoleBean> getRoleBeans()
  {
    return roleBeans;
  }

  /**
   * The password in the form the users table stores.
   */
  public String getEncryptedPassword()
  {
    // Computed from the current password on each call; this method never changes the password
    // field.
    return Functions.encrypt(password);
  }

  /**
   * Loads the URI patterns of the user's roles and the public ones.
   */
  public void loadUserACL(Connection conn, Schema schema) throws SQLException
  {
    // If the query throws SQLException, the assignment never runs and the previous list stays in
    // place.
    acl = UriDB.findUrisByUser(conn, schema, getPrimaryKeyInteger());
  }

  /**
   * True when a loaded pattern equals the path, or ends with "*" and the path starts with what
   * precedes it; "/a/*" also admits "/a".
   */
  public boolean isAuthorized(String path)
  {
    // A null path throws NullPointerException as soon as a wildcard pattern is checked.
    for (String pattern : acl)
    {
      // A trailing * marks a prefix pattern; any other pattern must equal the path exactly, case
      // included.
      if (pattern.endsWith("*"))
      {
        String prefix = pattern.substring(0, pattern.length() - 1);
        if (path.startsWith(prefix) || (prefix.endsWith("/") && path.equals(prefix.substring(0, prefix.length() - 1))))
          return true;
      }
      else if (pattern.equals(path))
      {
        return true;
      }
    }
    // No pattern matched; an empty list always ends here.
    return false;
  }
}
