/*
 * Carries twelve nullable values alongside the primary key inherited from BaseBean, read and
 * written only through plain getters and setters. Nothing here validates or derives a value, so
 * callers fill and read each field directly. toString renders the key and every field in one
 * bracketed line for logging.
 */
package com.telnoria.common.calib;

import com.telnoria.common.beans.BaseBean;

public final class GreportScalingBean extends BaseBean {

    /**
     * All fields use wrapper types, so null means not set and stays distinct from 0 or 0.0. No
     * setter checks ranges or relations between fields, so any combination is stored exactly as
     * given.
     */
    private Double cimax;
    private Double cimin;
    private Double cliphigh;
    private Double cliplow;
    private Integer facet;
    private String grptparam;
    private Integer grptscaling;
    private Integer hfacet;
    private Integer maxrevision;
    private Double offset;
    private Double scale;
    private Integer swrevision;

    public Double getCimax() {
        return this.cimax;
    }

    public void setCimax(Double cimax) {
        this.cimax = cimax;
    }

    public Double getCimin() {
        return this.cimin;
    }

    public void setCimin(Double cimin) {
        this.cimin = cimin;
    }

    public Double getCliphigh() {
        return this.cliphigh;
    }

    public void setCliphigh(Double cliphigh) {
        this.cliphigh = cliphigh;
    }

    public Double getCliplow() {
        return this.cliplow;
    }

    public void setCliplow(Double cliplow) {
        this.cliplow = cliplow;
    }

    public Integer getFacet() {
        return this.facet;
    }

    public void setFacet(Integer facet) {
        this.facet = facet;
    }

    public String getGrptparam() {
        return this.grptparam;
    }

    public void setGrptparam(String grptparam) {
        this.grptparam = grptparam;
    }

    public Integer getGrptscaling() {
        return this.grptscaling;
    }

    public void setGrptscaling(Integer grptscaling) {
        this.grptscaling = grptscaling;
    }

    public Integer getHfacet() {
        return this.hfacet;
    }

    public void setHfacet(Integer hfacet) {
        this.hfacet = hfacet;
    }

    public Integer getMaxrevision() {
        return this.maxrevision;
    }

    public void setMaxrevision(Integer maxrevision) {
        this.maxrevision = maxrevision;
    }

    public Double getOffset() {
        return this.offset;
    }

    public void setOffset(Double offset) {
        this.offset = offset;
    }

    public Double getScale() {
        return this.scale;
    }

    public void setScale(Double scale) {
        this.scale = scale;
    }

    public Integer getSwrevision() {
        return this.swrevision;
    }

    public void setSwrevision(Integer swrevision) {
        this.swrevision = swrevision;
    }

    @Override
    public String toString() {
        // Builds the text in a fixed order that differs from the declaration order, starting with
        // the inherited m_primaryKey. StringBuffer.append(Object) writes a null field as the word
        // null, so every label appears every time. For key 7 with only scale set to 1.5, the
        // output is the class name followed by [ primaryKey=7, grptparam=null, swrevision=null,
        // maxrevision=null, scale=1.5, offset=null, ..., cliphigh=null ].
        return new StringBuffer().append(getClass().getName())
                                 .append("[ ")
                                 .append("primaryKey=")
                                 .append(m_primaryKey)
                                 .append(", ")
                                 .append("grptparam=")
                                 .append(grptparam)
                                 .append(", ")
                                 .append("swrevision=")
                                 .append(swrevision)
                                 .append(", ")
                                 .append("maxrevision=")
                                 .append(maxrevision)
                                 .append(", ")
                                 .append("scale=")
                                 .append(scale)
                                 .append(", ")
                                 .append("offset=")
                                 .append(offset)
                                 .append(", ")
                                 .append("facet=")
                                 .append(facet)
                                 .append(", ")
                                 .append("cimin=")
                                 .append(cimin)
                                 .append(", ")
                                 .append("cimax=")
                                 .append(cimax)
                                 .append(", ")
                                 .append("hfacet=")
                                 .append(hfacet)
                                 .append(", ")
                                 .append("grptscaling=")
                                 .append(grptscaling)
                                 .append(", ")
                                 .append("cliplow=")
                                 .append(cliplow)
                                 .append(", ")
                                 .append("cliphigh=")
                                 .append(cliphigh)
                                 .append(" ]")
                                 .toString();
    }

}
