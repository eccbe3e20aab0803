/*
 * Groups rates under one plan with its own enabled flag, priority and validity window. The plan
 * holds its Rate list by reference and does not check that each rate's own dates or priority match
 * the plan's.
 */
package com.telnoria.common.ecommerce;

import com.telnoria.common.beans.BaseBean;
import java.sql.Timestamp;
import java.util.List;

/**
 * The rates of a site product valid over one period.
 */
public class RatePlan extends BaseBean
{
  private Integer ratePlan;
  private Boolean enabled;
  private Integer priority;
  /**
   * validFrom and validThru are not checked against each other here.
   */
  private Timestamp validFrom;
  private Timestamp validThru;
  /**
   * Starts as null; the setter keeps the caller's list, so later changes to that list show through
   * getRates.
   */
  private List<Rate> rates;

  public Integer getRatePlan()
  {
    return ratePlan;
  }

  public void setRatePlan(Integer ratePlan)
  {
    this.ratePlan = ratePlan;
  }

  public Boolean getEnabled()
  {
    return enabled;
  }

  public void setEnabled(Boolean enabled)
  {
    this.enabled = enabled;
  }

  public Integer getPriority()
  {
    return priority;
  }

  public void setPriority(Integer priority)
  {
    this.priority = priority;
  }

  public Timestamp getValidFrom()
  {
    return validFrom;
  }

  public void setValidFrom(Timestamp validFrom)
  {
    this.validFrom = validFrom;
  }

  public Timestamp getValidThru()
  {
    return validThru;
  }

  public void setValidThru(Timestamp validThru)
  {
    this.validThru = validThru;
  }

  public List<Rate> getRates()
  {
    return rates;
  }

  public void setRates(List<Rate> rates)
  {
    this.rates = rates;
  }
}
