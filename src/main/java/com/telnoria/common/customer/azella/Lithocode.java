/*
 * Holds a lithocode with its type and the exam, batch, variant, reading list and tin it is linked
 * to, each a nullable wrapper so that an unset value stays null. The key lives in the base class's
 * m_primaryKey and is read back through getLithocode.
 */
package com.telnoria.common.customer.azella;

import com.telnoria.common.beans.BaseBean;

public final class Lithocode extends BaseBean {
    /**
     * Lithocodes.initBean fills batch, exam, readingList and variant only when asked for a
     * complete bean; tin is never set there, so beans it builds keep tin null.
     */
    private Long    batch;
    private Long    exam;
    private Long    readingList;
    private Long    tin;
    private String  type;
    private Long    variant;


    /*    ==========================================================    */


    public Lithocode() {
        super();
    }


    /*    ==========================================================    */


    @Override
    public String toString() {
        // Prints the non-null fields in the order type, exam, batch, variant, readingList, tin,
        // then the key; type "X", exam 4 and key 9 yield "Lithocode [type=X, exam=4,
        // m_primaryKey=9]".
        final StringBuilder sb = new StringBuilder();
        sb.append("Lithocode [");
        if (type != null) {
            sb.append("type=");
            sb.append(type);
            sb.append(", ");
        }
        if (exam != null) {
            sb.append("exam=");
            sb.append(exam);
            sb.append(", ");
        }
        if (batch != null) {
            sb.append("batch=");
            sb.append(batch);
            sb.append(", ");
        }
        if (variant != null) {
            sb.append("variant=");
            sb.append(variant);
            sb.append(", ");
        }
        if (readingList != null) {
            sb.append("readingList=");
            sb.append(readingList);
            sb.append(", ");
        }
        if (tin != null) {
            sb.append("tin=");
            sb.append(tin);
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


    public Long getLithocode() {
        // Casting assumes the key was stored as a Long, as Lithocodes does through getLong; any
        // other type throws ClassCastException.
        return ((Long) m_primaryKey);
    }


    /*    ==========================================================    */


    public String getType() {
        return type;
    }


    /**
     * Apart from the key, type is the only field Lithocodes.initBean sets for a bean that is not
     * complete.
     */
    public void setType(String type) {
        this.type = type;
    }


    /*    ==========================================================    */


    public Long getExam() {
        return exam;
    }


    public void setExam(Long exam) {
        this.exam = exam;
    }


    /*    ==========================================================    */


    public Long getBatch() {
        return batch;
    }


    public void setBatch(Long batch) {
        this.batch = batch;
    }


    /*    ==========================================================    */


    public Long getVariant() {
        return variant;
    }


    public void setVariant(Long variant) {
        this.variant = variant;
    }


    /*    ==========================================================    */


    public Long getReadingList() {
        return readingList;
    }


    public void setReadingList(Long readingList) {
        this.readingList = readingList;
    }

    /*    ==========================================================    */


    public Long getTin() {
        return tin;
    }


    public void setTin(Long tin) {
        this.tin = tin;
    }
}
