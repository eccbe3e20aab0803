/*
 * Holds one row of calib.nnets as loaded by NeuralNetDB.findByPrimaryKey: the net key as primary
 * key, plus the answer choice, pron, mparam, software and maximum revisions, facet, grp and
 * ansitem. Each field is a boxed Integer, so a null column stays null instead of becoming zero.
 * toString prints the fields in the same order the query selects them.
 */
package com.telnoria.common.calib;

import com.telnoria.common.beans.BaseBean;

public final class NeuralNetBean extends BaseBean {
    /**
     * Fields are declared alphabetically, while initBean and toString follow the column order of
     * the nnets query.
     */
    private Integer ansitem;
    private Integer answerChoice;
    private Integer facet;
    private Integer grp;
    /**
     * Read from the maxrevision column alongside swrevision; the two are independent fields, and
     * nothing checks that one bounds the other.
     */
    private Integer maxRevision;
    private Integer mparam;
    private Integer pron;
    private Integer swRevision;


    public NeuralNetBean() {

    }

    public String toString()
    {
        StringBuffer result = new StringBuffer();
        result.append(this.getClass().getName() + "[ ");
        result.append("primaryKey=").append(m_primaryKey).append(", ");
        result.append("answerChoice=").append(this.answerChoice).append(", ");
        result.append("pron=").append(this.pron).append(", ");
        result.append("mparam=").append(this.mparam).append(", ");
        result.append("swRevision=").append(this.swRevision).append(", ");
        result.append("maxRevision=").append(this.maxRevision).append(", ");
        result.append("facet=").append(this.facet).append(", ");
        result.append("grp=").append(this.grp).append(", ");
        result.append("ansitem=").append(this.ansitem).append(" ]");
        return result.toString();
    }




	public Integer getAnsitem() {
        return ansitem;
    }
    public void setAnsitem(Integer ansitem) {
        this.ansitem = ansitem;
    }
	public Integer getAnswerChoice() {
        return answerChoice;
    }
    public void setAnswerChoice(Integer answerChoice) {
        this.answerChoice = answerChoice;
    }
	public Integer getFacet() {
        return facet;
    }
    public void setFacet(Integer facet) {
        this.facet = facet;
    }
	public Integer getGrp() {
        return grp;
    }
    public void setGrp(Integer grp) {
        this.grp = grp;
    }
	public Integer getMaxRevision() {
        return maxRevision;
    }
    public void setMaxRevision(Integer maxRevision) {
        this.maxRevision = maxRevision;
    }
	public Integer getMparam() {
        return mparam;
    }
    public void setMparam(Integer mparam) {
        this.mparam = mparam;
    }
	public Integer getPron() {
        return pron;
    }
    public void setPron(Integer pron) {
        this.pron = pron;
    }
    public Integer getSwRevision() {
        return swRevision;
    }
    public void setSwRevision(Integer swRevision) {
        this.swRevision = swRevision;
    }

}
