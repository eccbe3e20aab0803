/*
 * Holds one recording row: its language code, transcript, recorded time, audio format, key and the
 * person who made it. personBean starts out as an empty PersonBean, so code such as RecordingDB's
 * loader can set the person's key on it without first creating one. toString prints only the
 * fields that are set.
 */
package com.telnoria.common.calib;

import com.telnoria.common.beans.BaseBean;
import com.telnoria.common.master.PersonBean;

/**
 *  This Class is the JavaBean equivalent of each row in the Recording Table
 */
public final class RecordingBean extends BaseBean {

    private String lcode;
    private String transcript;
    /**
     * Null in db until the recording has been made.
     */
    private java.sql.Timestamp recorded;
    private Integer audioFormat;

    /** Recording key */
    private String key;

    /** Reference to the Person who made this recording */
    private PersonBean personBean = new PersonBean();

    /**
     * Each non-null field is followed by ", " and the primary key comes last without one. With
     * lcode "en", the default personBean and key 5, the output is "RecordingBean [lcode=en,
     * personBean=..., m_primaryKey=5]". When the key is null, the text ends with ", ]".
     */
    @Override
    public String toString() {
    	 StringBuilder builder = new StringBuilder();
         builder.append("RecordingBean [");
         if (lcode != null) {
                 builder.append("lcode=");
                 builder.append(lcode);
                 builder.append(", ");
         }
         if (transcript != null) {
                 builder.append("transcript=");
                 builder.append(transcript);
                 builder.append(", ");
         }
         if (recorded != null) {
                 builder.append("recorded=");
                 builder.append(recorded);
                 builder.append(", ");
         }
         if (audioFormat != null) {
                 builder.append("audioFormat=");
                 builder.append(audioFormat);
                 builder.append(", ");
         }
         if (key != null) {
                 builder.append("key=");
                 builder.append(key);
                 builder.append(", ");
         }

         if (personBean != null) {
                 builder.append("personBean=");
                 builder.append(personBean);
                 builder.append(", ");
         }
         if (m_primaryKey != null) {
                 builder.append("m_primaryKey=");
                 builder.append(m_primaryKey);
         }
         builder.append("]");
         return builder.toString();
}

    public Integer getAudioFormat() {
		return audioFormat;
	}

	public void setAudioFormat(Integer audioFormat) {
		this.audioFormat = audioFormat;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getLcode() {
        return lcode;
    }

    public void setLcode(String lcode) {
        this.lcode = lcode;
    }

    public PersonBean getPersonBean() {
        return personBean;
    }

    /**
     * Passing null here makes toString skip the person, and later getPersonBean calls return null.
     */
    public void setPersonBean(PersonBean personBean) {
        this.personBean = personBean;
    }

    public java.sql.Timestamp getRecorded() {
        return recorded;
    }

    public void setRecorded(java.sql.Timestamp recorded) {
        this.recorded = recorded;
    }

    public String getTranscript() {
        return transcript;
    }

    public void setTranscript(String transcript) {
        this.transcript = transcript;
    }

}
