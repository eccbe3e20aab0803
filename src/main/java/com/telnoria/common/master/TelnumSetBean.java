/*
 * Holds a number set's description next to the primary key from BaseBean. TelnumSetDB fills it
 * from a master.telnumsets row, and toString prints both values.
 */
package com.telnoria.common.master;

import com.telnoria.common.beans.BaseBean;

public final class TelnumSetBean extends BaseBean {

    private String descr;

    public TelnumSetBean() {
    }

    @Override
    public String toString() {
        return new StringBuffer()
            .append(this.getClass().getName() + "[ ")
            .append("primaryKey=").append(this.m_primaryKey)
            .append(", ")
            .append("descr=").append(this.descr)
            .append(" ]").toString();
    }

    // Property Accessors

    public String getDescr() {
        return this.descr;
    }

    public void setDescr(String val) {
        this.descr = val;
    }
}
