/*
 * Holds one calib.durstatsets row: the inherited primary key plus a description, as filled by
 * DurStatSetDB and printed by toString.
 */
package com.telnoria.common.calib;

import com.telnoria.common.beans.BaseBean;

@SuppressWarnings("serial")
public final class DurStatSetBean
        extends BaseBean {

    /**
     * @return String representation of field values.
     */
    @Override
    public String toString() {

        return new StringBuffer().
                append(getClass().getName() + "[ ").
                append("primaryKey=").append(m_primaryKey).
                append(", ").
                append("descr=").append(descr).
                append(" ]").toString();
    }

    /**
     * Free text read from the descr column; it stays null until set, and toString then prints it
     * as null.
     */
    private String descr;

    /**
     * Getter for descr.
     * @return String
     */
    public String getDescr() {

        return descr;
    }

    /**
     * Setter for descr.
     */
    public void setDescr(String _descr) {

        descr = _descr;
    }
}
