/*
 * Describes one test section: its sequence and group numbers, its list of items, an instruction
 * RID, description and response type, plus item and question counts. The counts are stored apart
 * from the items list and change only through their setters; nothing here recomputes them from the
 * list. setValue_forUndefinedKey lets a caller route a value by key onto the description.
 */
package com.melvivik.tell.test.representation;

import com.evsara.mdt.logger.Logger;

import java.util.List;

public class TELLSection {

    private Number seq;
    private Number group;
    private List<TELLSectionItem> items;

    private int itemCount;
    private int questionCount;

    private String instructionRid;
    private String sectionDescription;
    private String responseType;

    public void setValue_forUndefinedKey(Object value, String key)
    {
        // Only the "description" key is handled; any other key is ignored. A null key throws
        // NullPointerException and a non-String value throws ClassCastException.
        if (key.equals("description"))
        {
            this.setSectionDescription((String) value);
        }
    }

    @Override
    public String toString() {
        return String.format("\r\rSection \rItems: %s Description: %s TELLResponse Type: %s and nums: %s %s %d %d",
                items,sectionDescription,responseType, seq, group, itemCount, questionCount);
    }

    public int getNumQuestions() {
        // Logs on every call, at level 2.
        Logger.log(2, "I have this many questions: {}", questionCount);
        return questionCount;
    }

    public int getNumItems() {
        // Stored count, so it can differ from items.size() when the two were set separately.
        return itemCount;
    }

    public String getInstructionRid() {
        return instructionRid;
    }

    public void setInstructionRid(String instructionRid) {
        this.instructionRid = instructionRid;
    }

    public String getSectionDescription() {
        return sectionDescription;
    }

    public void setSectionDescription(String sectionDescription) {
        this.sectionDescription = sectionDescription;
    }

    public List getItems() {
        return items;
    }

    public void setItems(List items) {
        this.items = items;
    }

    public Number getSeq() {
        return seq;
    }

    public void setSeq(Number seq) {
        this.seq = seq;
    }

    public Number getGroup() {
        return group;
    }

    public void setGroup(Number group) {
        this.group = group;
    }

    public String getResponseType() {
        return responseType;
    }

    public void setResponseType(String responseType) {
        this.responseType = responseType;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public void setQuestionCount(int questionCount) {
        this.questionCount = questionCount;
    }
}
