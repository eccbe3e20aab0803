/*
 * Carries one question-pool item: the pool key, the group and answer-item numbers, a weight and
 * the pool's description. Each field has a plain getter and setter with no checks, and toString
 * lists the key and all five fields.
 */
package com.telnoria.common.calib;

import com.telnoria.common.beans.BaseBean;

public final class QpoolItemBean extends BaseBean {

    private Integer qpool;
    private Integer grp;
    private Integer ansitem;
    /**
     * The weight is a boxed Double, so it stays null until a value is set.
     */
    private Double weight;
    private String qpoolDescr;

    public String toString() {

        return new StringBuffer().append(this.getClass().getName() + "[ ")
                .append("primaryKey=").append(m_primaryKey).append(", ")
                .append("qpool=").append(qpool).append(", ").append("grp=")
                .append(grp).append(", ").append("ansitem=").append(ansitem)
                .append(", ").append("weight=").append(weight).append(", ")
                .append("qpoolDescr=").append(qpoolDescr).append(" ]")
                .toString();

    }

    public Integer getAnsitem() {
        return this.ansitem;
    }

    public void setAnsitem(Integer ansitem) {
        this.ansitem = ansitem;
    }

    public Integer getGrp() {
        return this.grp;
    }

    public void setGrp(Integer grp) {
        this.grp = grp;
    }

    public Integer getQpool() {
        return this.qpool;
    }

    public void setQpool(Integer qpool) {
        this.qpool = qpool;
    }

    public String getQpoolDescr() {
        return this.qpoolDescr;
    }

    public void setQpoolDescr(String qpoolDescr) {
        this.qpoolDescr = qpoolDescr;
    }

    public Double getWeight() {
        return this.weight;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }
}
