/*
 * Holds one grader-set item as plain values: the set number and description, the grader's PIN,
 * person number and name, and an enabled flag kept as a string.
 */
package com.telnoria.common.calib;

import com.telnoria.common.beans.BaseBean;

/**
 * JavaBean corresponding to a row in the CALIB.GRADERSETITEMS table.
 */
public class GraderSetItemBean extends BaseBean {

    //
    // instance fields
    //

    private Integer graderset;
    private String gradersetDescr;
    private Integer pin;
    private Integer person;
    private String graderName;
    private String enabled;

    //
    // Public methods
    //

    @Override
    public String toString() {
        // Prints m_primaryKey, which is inherited from BaseBean. The six-argument constructor
        // never sets it, so it shows whatever BaseBean holds.
        return new StringBuffer().append(getClass().getName() + "[ ")
                .append("primaryKey=").append(m_primaryKey).append(", ")
                .append("graderset=").append(graderset).append(", ")
                .append("gradersetDescr=").append(gradersetDescr).append(", ")
                .append("pin=").append(pin).append(", ").append("person=")
                .append(person).append(", ").append("graderName=")
                .append(graderName).append(", ").append("enabled=").append(
                        enabled).append(" ]").toString();
    }

    /**
     * Declaring this constructor removes the default no-argument one, so every instance is built
     * with all six values. Any of them may be null, since no check is made.
     */
    public GraderSetItemBean(Integer graderset, String gradersetDescr, Integer pin, Integer person, String graderName, String enabled) {
        this.graderset = graderset;
        this.gradersetDescr = gradersetDescr;
        this.pin = pin;
        this.person = person;
        this.graderName = graderName;
        this.enabled = enabled;
    }

    //
    // Getter/setters
    //

    public String getEnabled() {
        // The flag is returned exactly as stored, with no conversion to a boolean.
        return enabled;
    }

    public void setEnabled(String enabled) {
        this.enabled = enabled;
    }

    public String getGraderName() {
        return graderName;
    }

    public void setGraderName(String graderName) {
        this.graderName = graderName;
    }

    public Integer getGraderset() {
        return graderset;
    }

    public void setGraderset(Integer graderset) {
        this.graderset = graderset;
    }

    public String getGradersetDescr() {
        return gradersetDescr;
    }

    public void setGradersetDescr(String gradersetDescr) {
        this.gradersetDescr = gradersetDescr;
    }

    public Integer getPerson() {
        return person;
    }

    public void setPerson(Integer person) {
        this.person = person;
    }

    public Integer getPin() {
        return pin;
    }

    public void setPin(Integer pin) {
        this.pin = pin;
    }
}
