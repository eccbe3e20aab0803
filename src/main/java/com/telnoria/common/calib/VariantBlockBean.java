/*
 * Holds one calibration variant block's settings as a mutable bean that VariantBlockDB fills from
 * a joined query and writes back column by column. Scalar settings sit in plain fields, with
 * defaults set by the constructor. The related group, cue lists, counter cue and two compulsory
 * items are nested beans created up front, so loaders can set their keys in place. A map of
 * ItemLimitBean objects keyed by item type sits beside them; VariantBlockDB reads it through
 * getItemLimitBeans on insert and fills it through addItemLimiter when loading with descriptions.
 */
package com.telnoria.common.calib;

import com.telnoria.common.beans.BaseBean;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class VariantBlockBean extends BaseBean {

    /**
     * Position of the block within its variant; VariantBlockDB.findByVariant returns blocks sorted
     * by this value.
     */
    protected Integer seq;
    protected Integer displayCount;
    protected String instrDisplay;
    /**
     * Key of the owning variant, written to and matched against the variant column by
     * VariantBlockDB.
     */
    protected Integer variant;
    /**
     * These nested beans are created eagerly so VariantBlockDB.initBean can set their keys and
     * descriptions without null checks. Insert and update in VariantBlockDB also call methods on
     * them directly, so any null passed to their setters must be replaced before saving.
     */
    protected GroupBean groupBean = new GroupBean();
    protected CueListBean itemCueListBean = new CueListBean();
    protected CueBean counterCueBean = new CueBean();
    protected CueListBean instructCueListBean = new CueListBean();
    protected String ordering;
    protected Integer minGradeable;
    protected Integer maxGradeable;
    protected Integer numPrinted;
    protected Integer numPresent;
    /**
     * Only the ansitem value of each compulsory item is stored in the block row; the item key and
     * group key are filled from joined columns when loading.
     */
    protected ItemBean compulsory1Bean = new ItemBean();
    protected ItemBean compulsory2Bean = new ItemBean();
    protected Integer bins;
    protected String gradeable;
    protected String bell;
    protected String itemCueMode;
    protected String printOrdering;
    protected String xslStyle;

    /**
     * Holds at most one limiter per item type; it starts empty rather than null, and
     * getItemLimitBeans relies on that.
     */
    protected Map<String, ItemLimitBean> itemLimiters = new HashMap<String, ItemLimitBean>();

    /**
     * These defaults only hold for beans built here; VariantBlockDB.initBean overwrites each of
     * them from the row it reads.
     */
    public VariantBlockBean() {
        ordering = "rand";
        minGradeable = 0;
        maxGradeable = 999;
        bins = 1;
        gradeable = "y";
        bell = "y";
        itemCueMode = "item";
        printOrdering = "rand";
    }

    @Override
    public String toString() {
        // Lists the scalar fields and nested beans in alphabetical order, then the key inherited
        // from BaseBean; nested beans appear through their own toString, and the limiter map is
        // not printed.
        StringBuffer sb = new StringBuffer("VariantBlockBean [");
        sb.append("bell=" + this.bell);
        sb.append(", bins=" + this.bins);
        sb.append(", compulsory1Bean=" + this.compulsory1Bean);
        sb.append(", compulsory2Bean=" + this.compulsory2Bean);
        sb.append(", counterCueBean=" + this.counterCueBean);
        sb.append(", displayCount=" + this.displayCount);
        sb.append(", gradeable=" + this.gradeable);
        sb.append(", groupBean=" + this.groupBean);
        sb.append(", instrDisplay=" + this.instrDisplay);
        sb.append(", instructCueListBean=" + this.instructCueListBean);
        sb.append(", itemCueListBean=" + this.itemCueListBean);
        sb.append(", itemCueMode=" + this.itemCueMode);
        sb.append(", maxGradeable=" + this.maxGradeable);
        sb.append(", minGradeable=" + this.minGradeable);
        sb.append(", numPresent=" + this.numPresent);
        sb.append(", numPrinted=" + this.numPrinted);
        sb.append(", ordering=" + this.ordering);
        sb.append(", printOrdering=" + this.printOrdering);
        sb.append(", seq=" + this.seq);
        sb.append(", variant=" + this.variant);
        sb.append(", xslStyle=" + this.xslStyle);
        sb.append(", m_primaryKey=" + this.m_primaryKey);
        sb.append("]");

        return sb.toString();
    }


    //--------------------- Getters & Setters

    public String getBell() {
        return bell;
    }

    public void setBell(String bell) {
        this.bell = bell;
    }

    public Integer getBins() {
        return bins;
    }

    public void setBins(Integer bins) {
        this.bins = bins;
    }

    public ItemBean getCompulsory1Bean() {
        return compulsory1Bean;
    }

    public void setCompulsory1Bean(ItemBean compulsory1Bean) {
        this.compulsory1Bean = compulsory1Bean;
    }

    public ItemBean getCompulsory2Bean() {
        return compulsory2Bean;
    }

    public void setCompulsory2Bean(ItemBean compulsory2Bean) {
        this.compulsory2Bean = compulsory2Bean;
    }

    public CueBean getCounterCueBean() {
        return counterCueBean;
    }

    public void setCounterCueBean(CueBean counterCueBean) {
        this.counterCueBean = counterCueBean;
    }

    public Integer getDisplayCount() {
        return displayCount;
    }

    public void setDisplayCount(Integer displayCount) {
        this.displayCount = displayCount;
    }

    public String getGradeable() {
        return gradeable;
    }

    public void setGradeable(String gradeable) {
        this.gradeable = gradeable;
    }

    public GroupBean getGroupBean() {
        return groupBean;
    }

    public void setGroupBean(GroupBean groupBean) {
        this.groupBean = groupBean;
    }

    public String getInstrDisplay() {
        return instrDisplay;
    }

    public void setInstrDisplay(String instrDisplay) {
        this.instrDisplay = instrDisplay;
    }

    public CueListBean getInstructCueListBean() {
        return instructCueListBean;
    }

    public void setInstructCueListBean(CueListBean instructCueListBean) {
        this.instructCueListBean = instructCueListBean;
    }

    public CueListBean getItemCueListBean() {
        return itemCueListBean;
    }

    public void setItemCueListBean(CueListBean itemCueListBean) {
        this.itemCueListBean = itemCueListBean;
    }

    public String getItemCueMode() {
        return itemCueMode;
    }

    public void setItemCueMode(String itemCueMode) {
        this.itemCueMode = itemCueMode;
    }

    public Integer getMaxGradeable() {
        return maxGradeable;
    }

    public void setMaxGradeable(Integer maxGradeable) {
        this.maxGradeable = maxGradeable;
    }

    public Integer getMinGradeable() {
        return minGradeable;
    }

    public void setMinGradeable(Integer minGradeable) {
        this.minGradeable = minGradeable;
    }

    public Integer getNumPresent() {
        return numPresent;
    }

    public void setNumPresent(Integer numPresent) {
        this.numPresent = numPresent;
    }

    public Integer getNumPrinted() {
        return numPrinted;
    }

    public void setNumPrinted(Integer numPrinted) {
        this.numPrinted = numPrinted;
    }

    public String getOrdering() {
        return ordering;
    }

    public void setOrdering(String ordering) {
        this.ordering = ordering;
    }

    public String getPrintOrdering() {
        return printOrdering;
    }

    public void setPrintOrdering(String printOrdering) {
        this.printOrdering = printOrdering;
    }

    public Integer getSeq() {
        return seq;
    }

    public void setSeq(Integer seq) {
        this.seq = seq;
    }

    public Integer getVariant() {
        return variant;
    }

    public void setVariant(Integer variant) {
        this.variant = variant;
    }

    public String getXslStyle() {
        return xslStyle;
    }

    public void setXslStyle(String xslStyle) {
        this.xslStyle = xslStyle;
    }

    /**
     * Keys the limiter by its own item type, so adding a second limiter of the same type replaces
     * the first; when VariantBlockDB.initBean loads two rows of one type, the one read last wins.
     */
    public void addItemLimiter(ItemLimitBean b) {
        this.itemLimiters.put(b.getItemType(), b);
    }

    /**
     * Values stored by addItemLimiter are non-null, so this is true exactly when a limiter was
     * added for the type.
     */
    public boolean hasItemLimiter(String itemType) {
        return this.itemLimiters.get(itemType) != null;
    }

    public ItemLimitBean getItemLimiter(String itemType) {
        return this.itemLimiters.get(itemType);
    }

    /**
     * Visits the limiters in HashMap order, which is unspecified; each reset is independent, so
     * order has no effect, and an empty map does nothing.
     */
    public void resetItemLimiterUsedCounters() {
        Iterator it = itemLimiters.values().iterator();
        ItemLimitBean b;
        while (it.hasNext()) {
            b = (ItemLimitBean) it.next();
            b.resetUsedCounter();
        }
    }

    /**
     * Returns the map's live values view rather than a copy, so removing from it removes limiters
     * here. An empty map yields null, which VariantBlockDB.insert checks before writing limit
     * rows.
     */
    public Collection<ItemLimitBean> getItemLimitBeans() {
        if (!itemLimiters.isEmpty()) {
            return itemLimiters.values();
        }
        else {
            return null;
        }
    }
}
