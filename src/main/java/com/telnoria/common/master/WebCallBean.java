/*
 * Records one web test session: a pin, start and end times, the agent and uname id strings, the
 * client IP and a status, all as mutable properties with no checks.
 */
package com.telnoria.common.master;

import com.telnoria.common.beans.BaseBean;
import java.sql.Timestamp;

/**
 * A test taken on the web (master.webcalls).
 */
public class WebCallBean extends BaseBean
{
  private Integer pin;
  private Timestamp startTime;
  /**
   * endTime can be null while startTime is set, and nothing here checks that the end comes after
   * the start.
   */
  private Timestamp endTime;
  private String agent;
  private String unameId;
  /**
   * ip is a plain String, so IPv4 and IPv6 text both fit without parsing.
   */
  private String ip;
  private String status;

  public Integer getPin()
  {
    return pin;
  }

  public void setPin(Integer pin)
  {
    this.pin = pin;
  }

  public Timestamp getStartTime()
  {
    return startTime;
  }

  public void setStartTime(Timestamp startTime)
  {
    this.startTime = startTime;
  }

  public Timestamp getEndTime()
  {
    return endTime;
  }

  public void setEndTime(Timestamp endTime)
  {
    this.endTime = endTime;
  }

  public String getAgent()
  {
    return agent;
  }

  public void setAgent(String agent)
  {
    this.agent = agent;
  }

  public String getUnameId()
  {
    return unameId;
  }

  public void setUnameId(String unameId)
  {
    this.unameId = unameId;
  }

  public String getIp()
  {
    return ip;
  }

  public void setIp(String ip)
  {
    this.ip = ip;
  }

  public String getStatus()
  {
    return status;
  }

  public void setStatus(String status)
  {
    this.status = status;
  }
}
