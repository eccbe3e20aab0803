/*
 * Holds one host's name, software revision and enabled value as mutable properties.
 */
package com.telnoria.common.master;

import com.telnoria.common.beans.BaseBean;

/**
 * A machine-grading host (master.mghosts).
 */
public class MgHostBean extends BaseBean
{
  private String hostName;
  private Integer swRevision;
  /**
   * enabled is a String here, unlike the Boolean enabled in the ecommerce beans, so it holds
   * whatever text the loader stores.
   */
  private String enabled;

  public String getHostName()
  {
    return hostName;
  }

  public void setHostName(String hostName)
  {
    this.hostName = hostName;
  }

  public Integer getSwRevision()
  {
    return swRevision;
  }

  public void setSwRevision(Integer swRevision)
  {
    this.swRevision = swRevision;
  }

  public String getEnabled()
  {
    return enabled;
  }

  public void setEnabled(String enabled)
  {
    this.enabled = enabled;
  }
}
