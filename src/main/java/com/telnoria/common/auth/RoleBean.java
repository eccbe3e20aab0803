/*
 * Holds one role's name, display name, description and disabled flag, each read and written
 * through a matching getter and setter with no checks.
 */
package com.telnoria.common.auth;

import com.telnoria.common.beans.BaseBean;

/**
 * A role of the application users (table roles); the key is the role number.
 */
public class RoleBean extends BaseBean
{
  private String roleName;
  private String displayName;
  private String description;
  private boolean disabled;

  public String getRoleName()
  {
    return roleName;
  }

  public void setRoleName(String roleName)
  {
    this.roleName = roleName;
  }

  public String getDisplayName()
  {
    return displayName;
  }

  public void setDisplayName(String displayName)
  {
    this.displayName = displayName;
  }

  public String getDescription()
  {
    return description;
  }

  public void setDescription(String description)
  {
    this.description = description;
  }

  /**
   * This boolean getter is named with get rather than is; the flag is false until setDisabled is
   * called.
   */
  public boolean getDisabled()
  {
    return disabled;
  }

  public void setDisabled(boolean disabled)
  {
    this.disabled = disabled;
  }
}
