/*
 * Holds one item entry of a reading: the reading number, the item's position in the sequence, and
 * the item itself with its group. The two inner comparators sort these entries either by group and
 * then sequence, or by sequence alone. Being inner classes, they can only be created through an
 * enclosing ReadingItemBean instance.
 */
package com.telnoria.common.calib;

import com.telnoria.common.beans.BaseBean;

import java.util.Comparator;

public final class ReadingItemBean extends BaseBean {

    private Integer reading;
    private Integer sequence;
    /**
     * Starts as an empty ItemBean, so getItemBean does not return null unless null is set
     * explicitly.
     */
    private ItemBean itemBean = new ItemBean();

    public String toString() {
        return new StringBuffer()
            .append(getClass().getName() + "[ ")
            .append("primaryKey=").append(m_primaryKey).append(", ")
            .append("reading=").append(reading).append(", ")
            .append("sequence=").append(sequence).append(", ")
            .append("itemBean=").append(itemBean).append(" ]")
            .toString();
    }

    public Integer getReading() {
        return reading;
    }

    public void setReading(Integer reading) {
        this.reading = reading;
    }

    public Integer getSequence() {
        return sequence;
    }

    public void setSequence(Integer sequence) {
        this.sequence = sequence;
    }

    public ItemBean getItemBean() {
        return itemBean;
    }

    public void setItemBean(ItemBean itemBean) {
        this.itemBean = itemBean;
    }

    /**
     * Orders entries by group key, and by sequence within the same group. For example, (group 2,
     * seq 1) comes before (group 3, seq 1), and (group 3, seq 1) comes before (group 3, seq 2).
     */
    public class ReadingItemGroupSorter implements Comparator<ReadingItemBean> {
        
        @Override
        public int compare(ReadingItemBean o1, ReadingItemBean o2) {
            
            int grp = o1.getItemBean().getGroupBean().getPrimaryKeyInteger()
                     .compareTo(o2.getItemBean().getGroupBean().getPrimaryKeyInteger());
            if (grp == 0) {
                return o1.getSequence().compareTo(o2.getSequence());
            } else {
                return grp;
            }
            
            
        }
        
    }
    
    /**
     * Orders entries by sequence number alone and ignores the group. This suits readings whose
     * sequence runs across the whole reading.
     */
    public class ReadingItemSorter implements Comparator<ReadingItemBean> {
        
        @Override
        public int compare(ReadingItemBean o1, ReadingItemBean o2) {
            
            return o1.getSequence().compareTo(o2.getSequence());
            
        }
        
    }

}
