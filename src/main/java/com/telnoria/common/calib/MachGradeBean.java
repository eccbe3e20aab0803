/*
 * Carries one machine grade: a Double value tied to a response, an mparam and a software revision,
 * plus the inherited primary key. Getters and setters pass values through unchanged, and toString
 * lists each field with the primary key.
 */
package com.telnoria.common.calib;

import com.telnoria.common.beans.BaseBean;

public final class MachGradeBean extends BaseBean {

    private Integer mparam;
    private Integer response;
    /**
     * Written in lowercase as swrevision here, unlike the swRevision accessors in MGRunBean and
     * NeuralNetBean.
     */
    private Integer swrevision;
    /**
     * A boxed Double, so a missing grade stays null rather than becoming 0.0; the Integer fields
     * behave the same way.
     */
    private Double value;

    public MachGradeBean() {
    }

    public String toString()
    {
        StringBuffer result = new StringBuffer();
        result.append(this.getClass().getName() + "[ ");
        result.append("primaryKey=").append(m_primaryKey).append(", ");
        result.append("value=").append(this.value).append(", ");
        result.append("response=").append(this.response).append(", ");
        result.append("swrevision=").append(this.swrevision).append(", ");
        result.append("mparam=").append(this.mparam).append(" ]");
        return result.toString();
    }


    public Integer getMparam()
    {
        return mparam;
    }


    public void setMparam(Integer mparam)
    {
        this.mparam = mparam;
    }


    public Integer getResponse()
    {
        return response;
    }


    public void setResponse(Integer response)
    {
        this.response = response;
    }


    public Integer getSwrevision()
    {
        return swrevision;
    }


    public void setSwrevision(Integer swrevision)
    {
        this.swrevision = swrevision;
    }


    public Double getValue()
    {
        return value;
    }


    public void setValue(Double value)
    {
        this.value = value;
    }

}
