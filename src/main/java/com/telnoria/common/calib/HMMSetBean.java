/*
 * Pairs the inherited primary key with a description. GroupDB fills both for a group's hmmset and
 * nathmmset links, and toString prints the class name, key and descr in one bracketed line.
 */
package com.telnoria.common.calib;

import com.telnoria.common.beans.BaseBean;

public final class HMMSetBean extends BaseBean {

    private String descr;

    /**
     * Constructor.
     *
     */
    public HMMSetBean() {}

    @Override
    public String toString() {
        // A null key or descr prints as the word null, so both labels always appear.
        return new StringBuffer().append(getClass().getName())
                                 .append("[ ")
                                 .append("primaryKey=")
                                 .append(m_primaryKey)
                                 .append(", ")
                                 .append("descr=")
                                 .append(descr)
                                 .append(" ]")
                                 .toString();
    }

    public String getDescr() {
        return this.descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

}
