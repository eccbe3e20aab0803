/*
 * Holds five nullable values (a separate grptParamPk, descr, displayRev, commonName and notes)
 * besides the primary key inherited from BaseBean, with plain getters and setters and no
 * validation.
 */
package com.telnoria.common.calib;

import com.telnoria.common.beans.BaseBean;

public class GrptParamBean extends BaseBean {

    /**
     * Kept apart from the inherited primary key; nothing here keeps the two in step.
     */
    private Integer grptParamPk;
    private String descr;
    private Integer displayRev;
    private String commonName;
    private String notes;

    /**
     * Constructor.
     *
     */
    public GrptParamBean() {
        super();
    }

    public String getDescr() {
        return descr;
    }

    /**
     * The parameter is called name, but it sets descr.
     */
    public void setDescr(String name) {
        this.descr = name;
    }

    public Integer getDisplayRev() {
        return displayRev;
    }

    public void setDisplayRev(Integer displayRev) {
        this.displayRev = displayRev;
    }

    public String getCommonName() {
        return commonName;
    }

    public void setCommonName(String commonName) {
        this.commonName = commonName;
    }

    public Integer getGrptParamPk() {
        return grptParamPk;
    }

    public void setGrptParamPk(Integer grptParamPk) {
        this.grptParamPk = grptParamPk;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

}
