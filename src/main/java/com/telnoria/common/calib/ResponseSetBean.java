/*
 * Holds a response set's key and description. toString prints the class name, the key and descr,
 * and shows null as "null".
 */
package com.telnoria.common.calib;

import com.telnoria.common.beans.BaseBean;

public final class ResponseSetBean extends BaseBean {
    private String descr;

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getClass().getName() + "[ ");

        buffer.append("primaryKey=" + m_primaryKey + ", ");
        buffer.append("descr=" + descr + " ");

        buffer.append("]");
        return buffer.toString();
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String string) {
        descr = string;
    }
}
