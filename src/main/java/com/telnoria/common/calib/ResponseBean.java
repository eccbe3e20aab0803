/*
 * Holds one response row as filled by ResponseDB.initBean. It records which call and group it
 * belongs to, the answer item, when it was recorded, and the answer's type, value and key, with
 * the row key inherited from BaseBean. The fields are plain values with no checks or derived
 * state. toString lists only the fields that are set, which keeps log lines short.
 */
package com.telnoria.common.calib;

import com.telnoria.common.beans.BaseBean;

import java.sql.Timestamp;

public final class ResponseBean extends BaseBean {

    /**
     * Key of the call this response belongs to. ResponseDB joins it to master.calls to reach the
     * PIN.
     */
    private Integer call;

    private Integer grp;

    private Integer ansItem;

    /**
     * Recording time. The nested cursors in ResponseDB order a call's responses by it.
     */
    private Timestamp recTime;

    private String ansType;

    private String value;

    private String key;

    /**
     * Appends only non-null fields, each followed by ", ", and puts the primary key last with no
     * separator. With only call 5 and key "A" set, the result is "ResponseBean [call=5, key=A, ]".
     */
    @Override
    public String toString() {
        StringBuilder buff = new StringBuilder();

        buff.append("ResponseBean [");
        if (call != null) {
            buff.append("call=");
            buff.append(call);
            buff.append(", ");
        }

        if (grp != null) {
            buff.append("grp=");
            buff.append(grp);
            buff.append(", ");
        }

        if (ansItem != null) {
            buff.append("ansItem=");
            buff.append(ansItem);
            buff.append(", ");
        }

        if (recTime != null) {
            buff.append("recTime=");
            buff.append(recTime);
            buff.append(", ");
        }

        if (ansType != null) {
            buff.append("ansType=");
            buff.append(ansType);
            buff.append(", ");
        }

        if (value != null) {
            buff.append("value=");
            buff.append(value);
            buff.append(", ");
        }

        if (key != null) {
            buff.append("key=");
            buff.append(key);
            buff.append(", ");
        }

        if (m_primaryKey != null) {
            buff.append("m_primaryKey=");
            buff.append(m_primaryKey);
        }

        buff.append("]");
        return buff.toString();
    }

    public Integer getAnsItem() {
        return ansItem;
    }

    public void setAnsItem(Integer ansItem) {
        this.ansItem = ansItem;
    }

    public String getAnsType() {
        return ansType;
    }

    public void setAnsType(String ansType) {
        this.ansType = ansType;
    }

    public Integer getCall() {
        return call;
    }

    public void setCall(Integer call) {
        this.call = call;
    }

    public Integer getGrp() {
        return grp;
    }

    public void setGrp(Integer grp) {
        this.grp = grp;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Timestamp getRecTime() {
        return recTime;
    }

    public void setRecTime(Timestamp recTime) {
        this.recTime = recTime;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
