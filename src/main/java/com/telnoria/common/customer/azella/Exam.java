/*
 * Holds one exam row, its stage, form and platform, with the key kept in the base class's
 * m_primaryKey and exposed as a Long.
 */
package com.telnoria.common.customer.azella;

import com.telnoria.common.beans.BaseBean;

public final class Exam extends BaseBean {
    private String    form;
    private String    platform;
    private Integer   stage;


    /*    ==========================================================    */


    public Exam() {
        super();
    }


    /*    ==========================================================    */


    @Override
    public String toString() {
        // Lists only the non-null fields, in the order stage, form, platform, then the key; stage
        // 2, form "A", no platform and key 7 give "Exam [stage=2, form=A, m_primaryKey=7]".
        final StringBuilder sb = new StringBuilder();
        sb.append("Exam [");
        if (stage != null) {
            sb.append("stage=");
            sb.append(stage);
            sb.append(", ");
        }
        if (form != null) {
            sb.append("form=");
            sb.append(form);
            sb.append(", ");
        }
        if (platform != null) {
            sb.append("platform=");
            sb.append(platform);
            sb.append(", ");
        }
        if (m_primaryKey != null) {
            sb.append("m_primaryKey=");
            sb.append(m_primaryKey);
        }
        sb.append("]");
        return sb.toString();
    }


    /*    ==========================================================    */


    public Long getExam() {
        // The cast throws ClassCastException if the key was set as anything but a Long; Exams sets
        // it from getLong.
        return ((Long) m_primaryKey);
    }


    /*    ==========================================================    */


    public Integer getStage() {
        return stage;
    }


    public void setStage(Integer stage) {
        this.stage = stage;
    }


    /*    ==========================================================    */


    public String getForm() {
        return form;
    }


    public void setForm(String form) {
        this.form = form;
    }


    /*    ==========================================================    */


    public String getPlatform() {
        return platform;
    }


    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
