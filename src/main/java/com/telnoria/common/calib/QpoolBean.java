/*
 * Holds a question pool's key and description; toString prints the class name, key and description
 * in brackets.
 */
package com.telnoria.common.calib;

import com.telnoria.common.beans.BaseBean;

public final class QpoolBean extends BaseBean {

    private String m_descr;

    public String toString() {

        return new StringBuffer().append(this.getClass().getName() + "[ ")
                .append("primaryKey=").append(m_primaryKey).append(", ")
                .append("descr=").append(m_descr).append(" ]").toString();

    }

    public String getDescr() {
        return this.m_descr;
    }

    public void setDescr(String descr) {
        this.m_descr = descr;
    }

}
