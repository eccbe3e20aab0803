/*
 * Holds one variant's data: text fields, a numeric pgrp, linked FsmBean, QpoolBean,
 * StylesheetBean, VrptStructBean and VariantSetBean objects, optional variants before and after
 * it, and a collection of VariantBlockBean. Every accessor reads or replaces a field directly,
 * with no checks and no copies, so the objects are shared by reference wherever the bean is
 * passed.
 */
package com.telnoria.common.calib;

import com.telnoria.common.beans.BaseBean;

import java.util.Collection;

public final class VariantBean extends BaseBean {

    private String name;
    private String descr;
    private String type;
    /**
     * Starts at 0 rather than null, so a new bean reports pgrp 0 until it is set.
     */
    private Integer pgrp = new Integer(0);
    private String xsl;
    private String active;
    private String cdtEnabled;
    /**
     * The five linked beans start as fresh empty instances, so their getters return non-null
     * objects unless a setter has been given null.
     */
    private FsmBean fsmBean = new FsmBean();
    private QpoolBean qpoolBean = new QpoolBean();
    private StylesheetBean stylesheetBean = new StylesheetBean();
    private VrptStructBean vrptStructBean = new VrptStructBean();
    /**
     * The before and after variants and the block collection have no default and stay null until
     * they are set.
     */
    private VariantBean preVariantBean;
    private VariantBean postVariantBean;
    private Collection<VariantBlockBean> variantBlockBeans;
    private VariantSetBean variantSet = new VariantSetBean();

    @Override
    public String toString() {
        // Prints every field plus the inherited m_primaryKey. The linked beans and the pre and
        // post variants are printed through their own toString, so each linked variant nests its
        // full description inside this one.
        return "VariantBean [active=" + active + ", cdtEnabled=" + cdtEnabled + ", descr=" + descr + ", fsmBean=" + fsmBean + ", name=" + name + ", pgrp="
                + pgrp + ", postVariantBean=" + postVariantBean + ", preVariantBean=" + preVariantBean + ", qpoolBean=" + qpoolBean + ", stylesheetBean="
                + stylesheetBean + ", type=" + type + ", variantBlockBeans=" + variantBlockBeans + ", variantSet=" + variantSet + ", vrptStructBean="
                + vrptStructBean + ", xsl=" + xsl + ", m_primaryKey=" + m_primaryKey + "]";
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the descr
     */
    public String getDescr() {
        return descr;
    }

    /**
     * @param descr the descr to set
     */
    public void setDescr(String descr) {
        this.descr = descr;
    }

    /**
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return the pgrp
     */
    public Integer getPgrp() {
        return pgrp;
    }

    /**
     * @param pgrp the pgrp to set
     */
    public void setPgrp(Integer pgrp) {
        // Accepts null, which replaces the 0 default.
        this.pgrp = pgrp;
    }

    /**
     * @return the xsl
     */
    public String getXsl() {
        return xsl;
    }

    /**
     * @param xsl the xsl to set
     */
    public void setXsl(String xsl) {
        this.xsl = xsl;
    }

    /**
     * @return the active
     */
    public String getActive() {
        return active;
    }

    /**
     * @param active the active to set
     */
    public void setActive(String active) {
        this.active = active;
    }

    public FsmBean getFsmBean() {
        return fsmBean;
    }

    public void setFsmBean(FsmBean fsmBean) {
        this.fsmBean = fsmBean;
    }

    public QpoolBean getQpoolBean() {
        return qpoolBean;
    }

    public void setQpoolBean(QpoolBean qpoolBean) {
        this.qpoolBean = qpoolBean;
    }

    public StylesheetBean getStylesheetBean() {
        return stylesheetBean;
    }

    public void setStylesheetBean(StylesheetBean stylesheetBean) {
        this.stylesheetBean = stylesheetBean;
    }

    public VrptStructBean getVrptStructBean() {
        return vrptStructBean;
    }

    public void setVrptStructBean(VrptStructBean vrptStructBean) {
        this.vrptStructBean = vrptStructBean;
    }

    public VariantBean getPreVariantBean() {
        return preVariantBean;
    }

    public void setPreVariantBean(VariantBean preVariantBean) {
        this.preVariantBean = preVariantBean;
    }

    public VariantBean getPostVariantBean() {
        return postVariantBean;
    }

    public void setPostVariantBean(VariantBean postVariantBean) {
        this.postVariantBean = postVariantBean;
    }

    public Collection<VariantBlockBean> getVariantBlockBeans() {
        return variantBlockBeans;
    }

    public void setVariantBlockBeans(Collection<VariantBlockBean> variantBlockBeans) {
        // Keeps the caller's collection itself, so later changes to it show through
        // getVariantBlockBeans.
        this.variantBlockBeans = variantBlockBeans;
    }

    public VariantSetBean getVariantSet() {
        return variantSet;
    }

    public void setVariantSet(VariantSetBean variantSet) {
        this.variantSet = variantSet;
    }

    public String getCdtEnabled() {
        return cdtEnabled;
    }

    public void setCdtEnabled(String cdtEnabled) {
        this.cdtEnabled = cdtEnabled;
    }
}
