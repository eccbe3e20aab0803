/*
 * Holds one variant: the primary key inherited from BaseBean, a description and its linked
 * FsmBean, with plain accessors and a toString that lists all three.
 */
package com.telnoria.common.master;

import com.telnoria.common.beans.BaseBean;
import com.telnoria.common.calib.FsmBean;

public final class VariantBean extends BaseBean {

  private String descr;
  /**
   * Starts as a fresh FsmBean, so getFsmBean returns a usable object until setFsmBean replaces it.
   */
  private FsmBean fsmBean = new FsmBean();
  
  public VariantBean() {
    super();
    m_primaryKey = 0;
  }

  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append(getClass().getName() + "[ ");
    sb.append("primaryKey" + "=").append(m_primaryKey).append(", ");
    sb.append("descr=").append(this.descr).append(", ");
    sb.append("fsmBean=").append(this.fsmBean);
    sb.append(" ]");
    return sb.toString();
  }

  public String getDescr() {
    return this.descr;
  }

  public void setDescr(String descr) {
    this.descr = descr;
  }

  public FsmBean getFsmBean() {
    return this.fsmBean;
  }

  public void setFsmBean(FsmBean fsmBean) {
    this.fsmBean = fsmBean;
  }
}
