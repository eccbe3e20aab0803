/*
 * Pairs an mparam number with a name, on top of the primary key inherited from BaseBean; toString
 * prints all three for logging.
 */
package com.telnoria.common.calib;

import com.telnoria.common.beans.BaseBean;

public final class MParamBean extends BaseBean {
    /**
     * Kept separate from the inherited primary key, which toString also prints.
     */
    private Integer mparam;
    private String name;


    public MParamBean() {
    }

    public String toString()
    {
        StringBuffer result = new StringBuffer();
        result.append(this.getClass().getName() + "[ ");
        result.append("primaryKey=").append(m_primaryKey).append(", ");
        result.append("name=").append(this.name).append(", ");
        result.append("mparam=").append(this.mparam).append(" ]");
        return result.toString();
    }




    public Integer getMparam() {
        return mparam;
    }

    public void setMparam(Integer mparam) {
        this.mparam = mparam;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
