/*
 * Holds a cue type's key and description, with a toString that prints both, nulls included.
 */
package com.telnoria.common.calib;

import com.telnoria.common.beans.BaseBean;

/**
 * CueTypeBean
 */
public final class CueTypeBean extends BaseBean {

    private String descr;

    public String toString() {
        return new StringBuffer()
                .append(this.getClass().getName() + "[ ")
                .append("primaryKey=").append(m_primaryKey).append(", ")
                .append("descr=").append(descr).append(" ]")
                .toString();
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }
}
