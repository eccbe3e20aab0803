package com.telnoria.common.calib;

import com.telnoria.common.beans.BaseBean;

/**
 * Bean for GREPORT table
 */
public final class GreportBean
        extends BaseBean {

    /**
     * All fields are nullable wrappers, so an unset value stays null rather than 0, and callers
     * must check before unboxing.
     */
    private Integer greport;
    private String grptparam;
    private Integer swrevision;
    private Double value;
    private Integer call;
    private Double cimin;
    private Double cimax;
    //
    // Public methods
    //

    @Override
    public String toString() {
        // This prints primaryKey and every field except call.
        return new StringBuffer().append(getClass().getName() + "[ ").append("primaryKey=").append(m_primaryKey).append(", ").append("greport=").append(greport).append(", ").append("grptparam=").append(grptparam).append(", ").append("swrevision=").append(swrevision).append(", ").append("value=").append(value).append(", ").append("cimin=").append(cimin).append(", ").append("cimax=").append(cimax).append(" ]").toString();
    }

    //
    // Getter/setters
    //

    public Double getCimin() {
        return cimin;
    }

    public void setCimin(Double val) {
        this.cimin = val;
    }


    /**
     * Get the Grptparam.
     *
     * @return the Grptparam as String.
     */
    public String getGrptparam() {
        return grptparam;
    }

    /**
     * Set the Grptparam.
     *
     * @param val The Grptparam as String.
     */
    public void setGrptparam(String val) {
        this.grptparam = val;
    }

    /**
     * Get the Greport.
     *
     * @return the Greport as Integer.
     */
    public Integer getGreport() {
        return greport;
    }

    /**
     * Set the Greport.
     *
     * @param val The Greport as Integer.
     */
    public void setGreport(Integer val) {
        this.greport = val;
    }

    /**
     * Get the Swrevision.
     *
     * @return the Swrevision as Integer.
     */
    public Integer getSwrevision() {
        return swrevision;
    }

    /**
     * Set the Swrevision.
     *
     * @param val The Swrevision as Integer.
     */
    public void setSwrevision(Integer val) {
        this.swrevision = val;
    }

    /**
     * Get the Value.
     *
     * @return the Value as Double.
     */
    public Double getValue() {
        return value;
    }

    /**
     * Set the Value.
     *
     * @param val The Value as Double.
     */
    public void setValue(Double val) {
        this.value = val;
    }

    /**
     * Get the Call.
     *
     * @return the Call as Integer.
     */
    public Integer getCall() {
        return call;
    }

    /**
     * Set the Call.
     *
     * @param val The Call as Integer.
     */
    public void setCall(Integer val) {
        this.call = val;
    }

    /**
     * Get the Cimax.
     *
     * @return the Cimax as Double.
     */
    public Double getCimax() {
        return cimax;
    }

    /**
     * Set the Cimax.
     *
     * @param val The Cimax as Double.
     */
    public void setCimax(Double val) {
        this.cimax = val;
    }

}
