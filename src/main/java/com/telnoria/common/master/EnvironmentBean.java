/*
 * Carries one environment record: version, latency, latencyStd, creation time and notes, plus the
 * telserver, audio format and main language it refers to, held as nested beans. EnvironmentDB
 * fills an instance column by column and writes the foreign keys and joined columns straight into
 * the nested beans, so those beans must exist before it reads a row. toString prints every field,
 * including each nested bean through its own toString.
 */
package com.telnoria.common.master;

import com.telnoria.common.beans.BaseBean;
import com.telnoria.common.calib.AudioFormatBean;

import java.sql.Timestamp;

public class EnvironmentBean extends BaseBean {
    private Integer telifVer;
    private Double latency;
    private Double latencyStd;
    private Timestamp created;
    private String notes;
    /**
     * The three nested beans are created with the instance so callers can set their keys through
     * the getters without a null check; passing null to one of the setters removes that guarantee,
     * and a later get-then-set on it would throw NullPointerException.
     */
    private LanguageBean mainLanguageBean = new LanguageBean();
    private AudioFormatBean audioFormatBean = new AudioFormatBean();
    private TelserverBean telserverBean = new TelserverBean();

    @Override
    public String toString() {
        // m_primaryKey is inherited from BaseBean rather than declared in this class.
        return (getClass().getName() + "[ ")
            + "primaryKey=" + m_primaryKey + ", "
            + "telifVer=" + this.telifVer + ", "
            + "latency=" + this.latency + ", "
            + "latencyStd=" + this.latencyStd + ", "
            + "created=" + this.created + ", "
            + "notes=" + this.notes + ", "
            + "audioFormatBean=" + this.audioFormatBean + ", "
            + "mainLanguageBean=" + this.mainLanguageBean + ", "
            + "telserverBean=" + this.telserverBean + " ]";
    }

    public AudioFormatBean getAudioFormatBean()
    {
        return audioFormatBean;
    }

    public void setAudioFormatBean(AudioFormatBean audioFormatBean)
    {
        this.audioFormatBean = audioFormatBean;
    }

    public Timestamp getCreated()
    {
        return created;
    }

    public void setCreated(Timestamp created)
    {
        this.created = created;
    }

    public Double getLatency()
    {
        return latency;
    }

    public void setLatency(Double latency)
    {
        this.latency = latency;
    }

    public Double getLatencyStd()
    {
        return latencyStd;
    }

    public void setLatencyStd(Double latencyStd)
    {
        this.latencyStd = latencyStd;
    }

    public LanguageBean getMainLanguageBean()
    {
        return mainLanguageBean;
    }

    public void setMainLanguageBean(LanguageBean mainLanguageBean)
    {
        this.mainLanguageBean = mainLanguageBean;
    }

    public String getNotes()
    {
        return notes;
    }

    public void setNotes(String notes)
    {
        this.notes = notes;
    }

    public Integer getTelifVer()
    {
        return telifVer;
    }

    public void setTelifVer(Integer telifVer)
    {
        this.telifVer = telifVer;
    }

    public TelserverBean getTelserverBean()
    {
        return telserverBean;
    }

    public void setTelserverBean(TelserverBean telserverBean)
    {
        this.telserverBean = telserverBean;
    }
}
