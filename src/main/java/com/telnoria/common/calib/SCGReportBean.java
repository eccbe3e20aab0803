package com.telnoria.common.calib;

import com.telnoria.common.beans.BaseBean;

/**
 * Holds one value for a greport, call, grptparam and swrevision, together with its cimin and
 * cimax. The numeric fields are boxed, so an absent number stays null rather than becoming 0.
 */
public final class SCGReportBean extends BaseBean {

    private Integer greport;

    private Integer call;

    private String grptparam;

    private Integer swrevision;

    private Double value;

    private Double cimin;

    private Double cimax;

    /**
     * Prints every field in a fixed order, writing null fields as "null", so the layout never
     * changes.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getClass().getName() + "[ ");
        buffer.append("primaryKey=" + m_primaryKey + ", ");
        buffer.append("greport=" + greport + ", ");
        buffer.append("call=" + call + ", ");
        buffer.append("grptparam=" + grptparam + ", ");

        buffer.append("swrevision=" + swrevision + ", ");
        buffer.append("value=" + value + ", ");
        buffer.append("cimin=" + cimin + ", ");
        buffer.append("cimax=" + cimax + " ");
        buffer.append("]");
        return buffer.toString();
    }

    /**
     * @return Returns the greport.
     */
    public Integer getGreport() {
        return greport;
    }

    /**
     * @param greport The greport to set.
     */
    public void setGreport(Integer greport) {
        this.greport = greport;
    }

    /**
     * @return Returns the call.
     */
    public Integer getCall() {
        return call;
    }

    /**
     * @param call The call to set.
     */
    public void setCall(Integer call) {
        this.call = call;
    }

    /**
     * @return Returns the value.
     */
    public Double getValue() {
        return value;
    }

    /**
     * @param value The value to set.
     */
    public void setValue(Double value) {
        this.value = value;
    }

    /**
     * @return Returns the cimax.
     */
    public Double getCimax() {
        return cimax;
    }

    /**
     * @param cimax The cimax to set.
     */
    public void setCimax(Double cimax) {
        this.cimax = cimax;
    }

    /**
     * @return Returns the cimin.
     */
    public Double getCimin() {
        return cimin;
    }

    /**
     * @param cimin The cimin to set.
     */
    public void setCimin(Double cimin) {
        this.cimin = cimin;
    }

    /**
     * @return Returns the grptparam.
     */
    public String getGrptparam() {
        return grptparam;
    }

    /**
     * @param grptparam The grptparam to set.
     */
    public void setGrptparam(String grptparam) {
        this.grptparam = grptparam;
    }

    /**
     * @return Returns the swrevision.
     */
    public Integer getSwrevision() {
        return swrevision;
    }

    /**
     * @param swrevision The swrevision to set.
     */
    public void setSwrevision(Integer swrevision) {
        this.swrevision = swrevision;
    }
}
