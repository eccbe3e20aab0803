package com.telnoria.common.calib;

import com.telnoria.common.beans.BaseBean;

/**
 * Bean for the CALIB.GRPTLINS table
 */
public final class GreportLinBean
        extends BaseBean
{

    /**
     * All fields are nullable wrappers, so an unset value stays null rather than 0, and callers
     * must check before unboxing.
     */
    private Integer grptlin;
    private Integer vmparam;
    private Integer nmparam;
    private String grptparam;
    private Integer swrevision;
    private Integer maxrevision;
    private Double scale;
    private Double offset;
    private Double variance;
    private Double covariance;
    private Integer smparam;

    //
    // Public methods
    //

    @Override
    public String toString()
    {
        // This lists primaryKey and then every field in declaration order. A new field needs
        // adding here to show in logs.
        return new StringBuffer().append(getClass().getName() + "[ ").append("primaryKey=").append(m_primaryKey).append(", ").
                append("grptlin=").append(grptlin).
                append(", ").
                append("vmparam=").
                append(vmparam).
                append(", ").
                append("nmparam=").
                append(nmparam).
                append(", ").
                append("grptparam=").
                append(grptparam).
                append(", ").
                append("swrevision=").
                append(swrevision).
                append(", ").
                append("maxrevision=").
                append(maxrevision).
                append(", ").
                append("scale=").
                append(scale).
                append(", ").
                append("offset=").
                append(offset).
                append(", ").
                append("variance=").
                append(variance).
                append(", ").
                append("covariance=").
                append(covariance).
                append(", ").
                append("smparam=").
                append(smparam).
                append(" ]").toString();
    }

    //
    // Getter/setters
    //

    /**
     * Get the Covariance.
     *
     * @return the Covariance as Double.
     */
    public Double getCovariance()
    {
        return covariance;
    }

    /**
     * Set the Covariance.
     *
     * @param val The Covariance as Double.
     */
    public void setCovariance(Double val)
    {
        this.covariance = val;
    }

    /**
     * Get the Grptlin.
     *
     * @return the Grptlin as Integer.
     */
    public Integer getGrptlin()
    {
        return grptlin;
    }

    /**
     * Set the Grptlin.
     *
     * @param val The Grptlin as Integer.
     */
    public void setGrptlin(Integer val)
    {
        this.grptlin = val;
    }

    /**
     * Get the Grptparam.
     *
     * @return the Grptparam as String.
     */
    public String getGrptparam()
    {
        return grptparam;
    }

    /**
     * Set the Grptparam.
     *
     * @param val The Grptparam as String.
     */
    public void setGrptparam(String val)
    {
        this.grptparam = val;
    }

    /**
     * Get the Maxrevision.
     *
     * @return the Maxrevision as Integer.
     */
    public Integer getMaxrevision()
    {
        return maxrevision;
    }

    /**
     * Set the Maxrevision.
     *
     * @param val The Maxrevision as Integer.
     */
    public void setMaxrevision(Integer val)
    {
        this.maxrevision = val;
    }

    /**
     * Get the Nmparam.
     *
     * @return the Nmparam as Integer.
     */
    public Integer getNmparam()
    {
        return nmparam;
    }

    /**
     * Set the Nmparam.
     *
     * @param val The Nmparam as Integer.
     */
    public void setNmparam(Integer val)
    {
        this.nmparam = val;
    }

    /**
     * Get the Offset.
     *
     * @return the Offset as Double.
     */
    public Double getOffset()
    {
        return offset;
    }

    /**
     * Set the Offset.
     *
     * @param val The Offset as Double.
     */
    public void setOffset(Double val)
    {
        this.offset = val;
    }

    /**
     * Get the Scale.
     *
     * @return the Scale as Double.
     */
    public Double getScale()
    {
        return scale;
    }

    /**
     * Set the Scale.
     *
     * @param val The Scale as Double.
     */
    public void setScale(Double val)
    {
        this.scale = val;
    }

    /**
     * Get the Smparam.
     *
     * @return the Smparam as Integer.
     */
    public Integer getSmparam()
    {
        return smparam;
    }

    /**
     * Set the Smparam.
     *
     * @param val The Smparam as Integer.
     */
    public void setSmparam(Integer val)
    {
        this.smparam = val;
    }

    /**
     * Get the Swrevision.
     *
     * @return the Swrevision as Integer.
     */
    public Integer getSwrevision()
    {
        return swrevision;
    }

    /**
     * Set the Swrevision.
     *
     * @param val The Swrevision as Integer.
     */
    public void setSwrevision(Integer val)
    {
        this.swrevision = val;
    }

    /**
     * Get the Variance.
     *
     * @return the Variance as Double.
     */
    public Double getVariance()
    {
        return variance;
    }

    /**
     * Set the Variance.
     *
     * @param val The Variance as Double.
     */
    public void setVariance(Double val)
    {
        this.variance = val;
    }

    /**
     * Get the Vmparam.
     *
     * @return the Vmparam as Integer.
     */
    public Integer getVmparam()
    {
        return vmparam;
    }

    /**
     * Set the Vmparam.
     *
     * @param val The Vmparam as Integer.
     */
    public void setVmparam(Integer val)
    {
        this.vmparam = val;
    }

}
