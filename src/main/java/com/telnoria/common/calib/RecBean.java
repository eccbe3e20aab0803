package com.telnoria.common.calib;

import com.telnoria.common.beans.BaseBean;

/**
 *  This Class is the JavaBean equivalent of each row in the Rec Table
 */
public final class RecBean extends BaseBean {

    // table column fields
    /** The response of the recognition */
    private Integer response;
    /** The choice answered - references a value in the answerchoices table */
    private Integer answerChoice;
    /** The loglike of the recognition */
    private Double logLike;
    /** The software revision used to generate this recognition */
    private Integer swRevision;
    /** pron is a reference to the pron recognized, its phone string is in phoneString */
    private Integer pron;
    /** rank  is the rank of this recognition */
    private Integer rank;
    /** The lmloglike of the recognition */
    private Double lmLogLike;
    /** The phrase recognized */
    private Integer phrase;
    /** The max rec revision */
    private Integer maxRevision;
    /** dictionary used in recognition */
    private Integer dict;
    /** hmmset used in recognition */
    private Integer hmmSet;
    /** The type of the recognition */
    private Integer rectype;

    //computed/lookup fields
    private String answerChoiceValue;
    /**
     * phraseValue and phoneString, like answerChoiceValue, are filled by RecDB from joined tables
     * rather than from recs columns.
     */
    private String phraseValue;
    private String phoneString;


    @Override
    public String toString() {

        // Lists every field, nulls included, so the output has the same shape for any bean.
        return getClass().getName() + "[ " +
            "primaryKey=" + m_primaryKey + ", " +
            "response=" + response + ", " +
            "answerChoice=" + answerChoice + ", " +
            "logLike=" + logLike + ", " +
            "swRevision=" + swRevision + ", " +
            "pron=" + pron + ", " +
            "rank=" + rank + ", " +
            "lmLogLike=" + lmLogLike + ", " +
            "phrase=" + phrase + ", " +
            "maxRevision=" + maxRevision + ", " +
            "dict=" + dict + ", " +
            "hmmSet=" + hmmSet + ", " +
            "rectype=" + rectype + ", " +
            "phoneString=" + phoneString + ", " +
            "phraseValue=" + phraseValue + ", " +
            "answerChoiceValue=" + answerChoiceValue + " " +
            "]";
    }

    public Integer getAnswerChoice() {
        return answerChoice;
    }

    public void setAnswerChoice(Integer answerChoice) {
        this.answerChoice = answerChoice;
    }

    /**
     * Null when the rec has no answer choice, because RecDB outer-joins answerchoices.
     */
    public String getAnswerChoiceValue() {
        return answerChoiceValue;
    }

    public void setAnswerChoiceValue(String answerChoiceValue) {
        this.answerChoiceValue = answerChoiceValue;
    }

    public Integer getDict() {
        return dict;
    }

    public void setDict(Integer dict) {
        this.dict = dict;
    }

    public Integer getHmmSet() {
        return hmmSet;
    }

    public void setHmmSet(Integer hmmSet) {
        this.hmmSet = hmmSet;
    }

    public Double getLmLogLike() {
        return lmLogLike;
    }

    public void setLmLogLike(Double lmLogLike) {
        this.lmLogLike = lmLogLike;
    }

    public Double getLogLike() {
        return logLike;
    }

    public void setLogLike(Double logLike) {
        this.logLike = logLike;
    }

    public Integer getMaxRevision() {
        return maxRevision;
    }

    public void setMaxRevision(Integer maxRevision) {
        this.maxRevision = maxRevision;
    }

    /**
     * The phone string of the pron that pron refers to, read from calib.prons.
     */
    public String getPhoneString() {
        return phoneString;
    }

    public void setPhoneString(String phoneString) {
        this.phoneString = phoneString;
    }

    public Integer getPhrase() {
        return phrase;
    }

    public void setPhrase(Integer phrase) {
        this.phrase = phrase;
    }

    /**
     * Holds the phrase text. The phrase field holds only its key.
     */
    public String getPhraseValue() {
        return phraseValue;
    }

    public void setPhraseValue(String phraseValue) {
        this.phraseValue = phraseValue;
    }

    public Integer getPron() {
        return pron;
    }

    public void setPron(Integer pron) {
        this.pron = pron;
    }

    public Integer getRank() {
        return rank;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }

    public Integer getRectype() {
        return rectype;
    }

    public void setRectype(Integer rectype) {
        this.rectype = rectype;
    }

    public Integer getResponse() {
        return response;
    }

    public void setResponse(Integer response) {
        this.response = response;
    }

    public Integer getSwRevision() {
        return swRevision;
    }

    public void setSwRevision(Integer swRevision) {
        this.swRevision = swRevision;
    }

}
