/*
 * Holds one calib.readings row: its key, its notes and, once loaded, the list of items it
 * contains. It also carries a flag telling whether the items' sequence numbers restart within each
 * group, which ReadingDB sets when it loads the items.
 */
package com.telnoria.common.calib;

import com.telnoria.common.beans.BaseBean;

import java.util.ArrayList;
import java.util.List;

public final class ReadingBean extends BaseBean {
    
    private String notes;
    /**
     * This field stays null until addReadingItemBean or setReadingItemBeans is called, so its
     * getter can return null.
     */
    private List<ReadingItemBean> readingItemBeans;
    /**
     * ReadingDB.initBean sets this to true when sequence 1 occurs more than once among the items.
     */
    private boolean sequenceByGroup = false;

    public String toString() {
        return new StringBuffer()
            .append(getClass().getName() + "[ ")
            .append("primaryKey=").append(m_primaryKey).append(", ")
            .append("notes=").append(notes).append(", ")
            .append("readingItemBean=").append((readingItemBeans == null) ? 0 :  readingItemBeans.size()).append(" ]")
            .toString();
    }
    
    /**
     * Creates the list on the first add, so items can be appended without the caller creating the
     * list first.
     */
    public void addReadingItemBean(ReadingItemBean rib) {
        if (readingItemBeans == null)
            readingItemBeans = new ArrayList<>();
        
        readingItemBeans.add(rib);
    }
    
    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public List<ReadingItemBean> getReadingItemBeans() {
        return readingItemBeans;
    }

    public void setReadingItemBeans(List<ReadingItemBean> readingItemBeans) {
        this.readingItemBeans = readingItemBeans;
    }

    public boolean isSequenceByGroup() {
        return sequenceByGroup;
    }

    public void setSequenceByGroup(boolean sequenceByGroup) {
        this.sequenceByGroup = sequenceByGroup;
    }

    
}
