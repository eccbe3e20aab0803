/*
 * Carries one master.telservers row for TelserverDB, which fills it in initBean and writes it back
 * through insert and update. Offset and gains start at 0.0 and the hasDst, active and outbound
 * flags start at "y". A bean inserted without setting them stores those defaults. TelserverDB
 * reads and writes idd but never iddBean. The linked communication settings travel as a
 * CommProperty, whose key alone is written.
 */
package com.telnoria.common.master;

import com.telnoria.common.beans.BaseBean;

public final class TelserverBean extends BaseBean {

    private String hostname;
    private String nprefix, iprefix;
    private String execname;
    private String args;
    private String preDnis;
    private String ip;
    /**
     * TelserverDB binds this and both gains with setFloat and reads them back with getDouble.
     */
    private Double gmtOffset = new Double(0.0);
    private String hasDst = "y";
    /**
     * Has no default, so it stays null until set.
     */
    private Integer expTime;
    private Double rxGain = new Double(0.0);
    private Double txGain = new Double(0.0);
    private String active = "y";
    private String expExecName;
    private String outbound = "y";
    private Integer idd;
    private String ofsUrl;

    /**
     * Not filled by TelserverDB.initBean, and insert and update ignore it; only idd reaches the
     * database.
     */
    private IddBean iddBean;
    /**
     * initBean always sets a CommProperty, even when the telserver has no matching commproperties
     * row. insert and update store only its primary key.
     */
    private CommProperty commProperty;

    @Override
    public String toString() {
        // The nested iddBean and commProperty are printed through their own toString.
        return "TelserverBean [active=" + active + ", args=" + args
               + ", commProperty=" + commProperty + ", execname=" + execname
               + ", expExecName=" + expExecName + ", expTime=" + expTime
               + ", gmtOffset=" + gmtOffset + ", hasDst=" + hasDst
               + ", hostname=" + hostname + ", idd=" + idd + ", iddBean="
               + iddBean + ", ip=" + ip + ", iprefix=" + iprefix + ", nprefix="
               + nprefix + ", ofsUrl=" + ofsUrl + ", outbound=" + outbound
               + ", preDnis=" + preDnis + ", rxGain=" + rxGain + ", txGain="
               + txGain + ", m_primaryKey=" + m_primaryKey + "]";
    }

    // Property Accessors

    public String getHostname() {
        return this.hostname;
    }

    public void setHostname(String val) {
        this.hostname = val;
    }

    public String getNprefix() {
        return nprefix;
    }

    public void setNprefix(String nprefix) {
        this.nprefix = nprefix;
    }

    public String getIprefix() {
        return iprefix;
    }

    public void setIprefix(String iprefix) {
        this.iprefix = iprefix;
    }

    public String getExecname() {
        return execname;
    }

    public void setExecname(String execname) {
        this.execname = execname;
    }

    public String getArgs() {
        return args;
    }

    public void setArgs(String args) {
        this.args = args;
    }

    public String getPreDnis() {
        return preDnis;
    }

    public void setPreDnis(String preDnis) {
        this.preDnis = preDnis;
    }

    public String getIp() {
        return this.ip;
    }

    public void setIp(String val) {
        this.ip = val;
    }

    public Double getGmtOffset() {
        return this.gmtOffset;
    }

    public void setGmtOffset(Double val) {
        this.gmtOffset = val;
    }

    public String getHasDst() {
        return this.hasDst;
    }

    public void setHasDst(String val) {
        this.hasDst = val;
    }

    public Integer getExpTime() {
        return this.expTime;
    }

    public void setExpTime(Integer val) {
        this.expTime = val;
    }

    public Double getRxGain() {
        return this.rxGain;
    }

    public void setRxGain(Double val) {
        this.rxGain = val;
    }

    public Double getTxGain() {
        return this.txGain;
    }

    public void setTxGain(Double val) {
        this.txGain = val;
    }

    public String getActive() {
        return this.active;
    }

    public void setActive(String val) {
        this.active = val;
    }

    public String getExpExecName() {
        return this.expExecName;
    }

    public void setExpExecName(String val) {
        this.expExecName = val;
    }

    public String getOutbound() {
        return this.outbound;
    }

    public void setOutbound(String val) {
        this.outbound = val;
    }

    public Integer getIdd() {
        return this.idd;
    }

    public void setIdd(Integer val) {
        this.idd = val;
    }

    public String getOfsUrl() {
        return this.ofsUrl;
    }

    public void setOfsUrl(String val) {
        this.ofsUrl = val;
    }

    public IddBean getIddBean() {
        return this.iddBean;
    }

    public void setIddBean(IddBean val) {
        this.iddBean = val;
    }

    public CommProperty getCommProperty() {
        return commProperty;
    }

    /**
     * With null here, insert and update bind a null commproperty key.
     */
    public void setCommProperty(CommProperty commProperty) {
        this.commProperty = commProperty;
    }

}
