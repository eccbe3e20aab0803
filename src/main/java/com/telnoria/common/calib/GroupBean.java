/*
 * Describes one group: how an answer is taken (answer type, beeps, time limits and DTMF digit
 * bounds), its question type and descriptive text, and its links to a dictionary, two HMM sets, a
 * cue and a duration-statistics set, each held as a nested bean. GroupDB fills this bean from a
 * calib.groups row and reads it back for insert and update, using the nested beans only for their
 * primary keys and descriptions. Visibility is kept as a string flag and read through
 * isViewableGroup.
 */
package com.telnoria.common.calib;

import com.telnoria.common.beans.BaseBean;

public final class GroupBean extends BaseBean {

    /**
     * The constants are lower-case because GroupDB maps the stored qtype text with valueOf and
     * writes it back with name(), so each constant must match the stored text exactly, case
     * included. Renaming a constant makes rows that hold the old text fail to load.
     */
    public enum QuestionType {
        read, fix, prmt, gprmt, other, radio, text, type, grouped, mradio;
    };

    /**
     * Matched against the anstype column the same way QuestionType is matched against qtype, so
     * the constant names are the stored values.
     */
    public enum AnswerType {
        speech, dtmf, none, text;
    };

    private AnswerType ansType;
    private String beeps;
    private Integer maxTime;
    private Integer initTo;
    private Integer endTo;
    private Integer minDtmf;
    private Integer maxDtmf;
    private QuestionType qtype;
    /**
     * The linked beans start as empty instances rather than null, so GroupDB.initBean can set
     * their keys without creating them, and insert and update can read their keys. Passing null to
     * one of their setters makes those calls throw NullPointerException.
     */
    private DictBean dictBean = new DictBean();
    private HMMSetBean hmmSetBean = new HMMSetBean();
    private String descr;
    private String lcode;
    private CueBean prCueBean = new CueBean();
    private HMMSetBean natHmmSetBean = new HMMSetBean();
    private DurStatSetBean durStatSetBean = new DurStatSetBean();
    private String gradeFirstItem;
    /**
     * Holds the flag text loaded from the viewable query column, which GroupDB's queries produce
     * as 'Y' or 'N'; any other text is stored as given.
     */
    private String viewable;

    /**
     * Constructor.
     *
     */
    public GroupBean() {}

    /**
     * True only for y or Y; null, N or any other text counts as not viewable. A bean from the
     * no-argument constructor returns false until setViewable is called. GroupDB uses the result
     * to add or remove the calib.viewablegroups row.
     */
    public boolean isViewableGroup() {
        return viewable != null && viewable.equalsIgnoreCase("y");
    }

    @Override
    public String toString() {
        // Lists only the non-null fields, each followed by a comma, and ends with the inherited
        // m_primaryKey without one. The linked beans default to empty instances, so they still
        // print through their own toString. For a group with key 4, lcode en and everything else
        // at its default, the output is GroupBean [dictBean=..., hmmSetBean=..., lcode=en,
        // prCueBean=..., natHmmSetBean=..., durStatSetBean=..., m_primaryKey=4].
        StringBuilder builder = new StringBuilder();
        builder.append("GroupBean [");
        if (ansType != null) {
            builder.append("ansType=");
            builder.append(ansType);
            builder.append(", ");
        }
        if (beeps != null) {
            builder.append("beeps=");
            builder.append(beeps);
            builder.append(", ");
        }
        if (maxTime != null) {
            builder.append("maxTime=");
            builder.append(maxTime);
            builder.append(", ");
        }
        if (initTo != null) {
            builder.append("initTo=");
            builder.append(initTo);
            builder.append(", ");
        }
        if (endTo != null) {
            builder.append("endTo=");
            builder.append(endTo);
            builder.append(", ");
        }
        if (minDtmf != null) {
            builder.append("minDtmf=");
            builder.append(minDtmf);
            builder.append(", ");
        }
        if (maxDtmf != null) {
            builder.append("maxDtmf=");
            builder.append(maxDtmf);
            builder.append(", ");
        }
        if (qtype != null) {
            builder.append("qtype=");
            builder.append(qtype);
            builder.append(", ");
        }
        if (dictBean != null) {
            builder.append("dictBean=");
            builder.append(dictBean);
            builder.append(", ");
        }
        if (hmmSetBean != null) {
            builder.append("hmmSetBean=");
            builder.append(hmmSetBean);
            builder.append(", ");
        }
        if (descr != null) {
            builder.append("descr=");
            builder.append(descr);
            builder.append(", ");
        }
        if (lcode != null) {
            builder.append("lcode=");
            builder.append(lcode);
            builder.append(", ");
        }
        if (prCueBean != null) {
            builder.append("prCueBean=");
            builder.append(prCueBean);
            builder.append(", ");
        }
        if (natHmmSetBean != null) {
            builder.append("natHmmSetBean=");
            builder.append(natHmmSetBean);
            builder.append(", ");
        }
        if (durStatSetBean != null) {
            builder.append("durStatSetBean=");
            builder.append(durStatSetBean);
            builder.append(", ");
        }
        if (gradeFirstItem != null) {
            builder.append("gradeFirstItem=");
            builder.append(gradeFirstItem);
            builder.append(", ");
        }
        if (viewable != null) {
            builder.append("viewable=");
            builder.append(viewable);
            builder.append(", ");
        }
        if (m_primaryKey != null) {
            builder.append("m_primaryKey=");
            builder.append(m_primaryKey);
        }
        builder.append("]");
        return builder.toString();
    }

    public AnswerType getAnsType() {
        return this.ansType;
    }

    /**
     * GroupDB.insert and update call name() on this value, so it must be non-null before a write.
     */
    public void setAnsType(AnswerType ansType) {
        this.ansType = ansType;
    }

    public String getBeeps() {
        return this.beeps;
    }

    public void setBeeps(String beeps) {
        this.beeps = beeps;
    }

    public String getDescr() {
        return this.descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public DictBean getDictBean() {
        return this.dictBean;
    }

    public void setDictBean(DictBean dictBean) {
        this.dictBean = dictBean;
    }

    public DurStatSetBean getDurStatSetBean() {
        return this.durStatSetBean;
    }

    public void setDurStatSetBean(DurStatSetBean durStatSetBean) {
        this.durStatSetBean = durStatSetBean;
    }

    public Integer getEndTo() {
        return this.endTo;
    }

    public void setEndTo(Integer endTo) {
        this.endTo = endTo;
    }

    public String getGradeFirstItem() {
        return this.gradeFirstItem;
    }

    public void setGradeFirstItem(String gradeFirstItem) {
        this.gradeFirstItem = gradeFirstItem;
    }

    public HMMSetBean getHmmSetBean() {
        return this.hmmSetBean;
    }

    public void setHmmSetBean(HMMSetBean hmmSetBean) {
        this.hmmSetBean = hmmSetBean;
    }

    public Integer getInitTo() {
        return this.initTo;
    }

    public void setInitTo(Integer initTo) {
        this.initTo = initTo;
    }

    public String getLcode() {
        return this.lcode;
    }

    public void setLcode(String lcode) {
        this.lcode = lcode;
    }

    public Integer getMaxDtmf() {
        return this.maxDtmf;
    }

    public void setMaxDtmf(Integer maxDtmf) {
        this.maxDtmf = maxDtmf;
    }

    public Integer getMaxTime() {
        return this.maxTime;
    }

    public void setMaxTime(Integer maxTime) {
        this.maxTime = maxTime;
    }

    public Integer getMinDtmf() {
        return this.minDtmf;
    }

    public void setMinDtmf(Integer minDtmf) {
        this.minDtmf = minDtmf;
    }

    public HMMSetBean getNatHmmSetBean() {
        return this.natHmmSetBean;
    }

    public void setNatHmmSetBean(HMMSetBean natHmmSetBean) {
        this.natHmmSetBean = natHmmSetBean;
    }

    public CueBean getPrCueBean() {
        return this.prCueBean;
    }

    public void setPrCueBean(CueBean prCueBean) {
        this.prCueBean = prCueBean;
    }

    public QuestionType getQtype() {
        return this.qtype;
    }

    /**
     * Like ansType, this value must be non-null before insert or update, because both call name()
     * on it.
     */
    public void setQtype(QuestionType qtype) {
        this.qtype = qtype;
    }

    public String getViewable() {
        return this.viewable;
    }

    /**
     * GroupDB.initBean sets this from the 'Y' or 'N' column, and insert and update read it back
     * through isViewableGroup.
     */
    public void setViewable(String viewable) {
        this.viewable = viewable;
    }

}
