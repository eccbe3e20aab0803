package com.telnoria.common.calib;

import com.telnoria.common.beans.BaseBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Bean representing an item; items may have a parent item and child items.
 */
public final class ItemBean extends BaseBean {
    /** Foreign Keys */
    private ItemBean parentItem;

    /**
     * Holds the list passed to setChildren as is, so the caller and this bean share it.
     */
    private List<ItemBean> children;

    private String type;

    /**
     * The numeric fields are wrapper types, so null means "not set". toString skips null fields.
     */
    private Integer ansitem;

    private Double difficulty;

    private Long exclusivity;

    // TODO: check whether FK to item or not
    private Collection<AnswerChoiceBean> answerChoices;

    private Integer itemset;

    private Integer itemseq;

    private String description;

    private String gradeable;

    private String notes;

    private Integer maxTime;

    private Integer initTo;

    private Integer endTo;

    private String importItemset;

    private String importExclusivity;

    /** Group of the item. */
    private GroupBean groupBean = new GroupBean();

    /** Cue associated with the item. */
    private CueBean cueBean = new CueBean();

    /**
     * All fields except groupBean and cueBean start as null.
     */
    public ItemBean() {

    }

    /**
     * Returns the parent's key rather than the parent bean, or null when no parent is linked.
     */
    public Integer getParent() {
        return parentItem != null ? parentItem.getPrimaryKeyInteger() : null;
    }

    /**
     * With createIfNeeded true, an empty parent is built on first call and stored, so later calls
     * return that same instance. This item is not added to the new parent's children; the two
     * links are kept separately.
     */
    public ItemBean getParentItem(boolean createIfNeeded) {
        if (parentItem == null && createIfNeeded) {
            parentItem = new ItemBean();
        }
        return parentItem;
    }

    public void addAnswerChoice(final AnswerChoiceBean answerChoiceBean) {
        // answerChoices stays null until the first add or a setter call, so getAnswerChoices can
        // return null. A collection passed to setAnswerChoices is stored as given, so later adds
        // append to the caller's collection.
        if (answerChoices == null) {
            answerChoices = new ArrayList<AnswerChoiceBean>();
        }
        answerChoices.add(answerChoiceBean);
    }

    public void addChild(final ItemBean itemBean) {
        // The same lazy rule holds for children. Adding a child does not set that child's
        // parentItem, so callers must link both sides themselves.
        if (children == null) {
            children = new ArrayList<ItemBean>();
        }
        children.add(itemBean);
    }

    /**
     * @param ansitem
     *            the ansitem to set
     */
    public void setAnsitem(final Integer ansitem) {
        this.ansitem = ansitem;
    }

    /**
     * @return the ansitem
     */
    public Integer getAnsitem() {
        return ansitem;
    }

    /**
     * @param difficulty
     *            the difficulty to set
     */
    public void setDifficulty(final Double difficulty) {
        this.difficulty = difficulty;
    }

    /**
     * @return the difficulty
     */
    public Double getDifficulty() {
        return difficulty;
    }

    /**
     * @param itemset
     *            the itemset to set
     */
    public void setItemset(final Integer itemset) {
        this.itemset = itemset;
    }

    /**
     * @return the itemset
     */
    public Integer getItemset() {
        return itemset;
    }

    /**
     * @param itemseq
     *            the itemseq to set
     */
    public void setItemseq(final Integer itemseq) {
        this.itemseq = itemseq;
    }

    /**
     * @return the itemseq
     */
    public Integer getItemseq() {
        return itemseq;
    }

    /**
     * @param description
     *            the description to set
     */
    public void setDescription(final String description) {
        this.description = description;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param gradeable
     *            the gradeable to set
     */
    public void setGradeable(final String gradeable) {
        this.gradeable = gradeable;
    }

    /**
     * @return the gradeable
     */
    public String getGradeable() {
        return gradeable;
    }

    /**
     * @param notes
     *            the notes to set
     */
    public void setNotes(final String notes) {
        this.notes = notes;
    }

    /**
     * @return the notes
     */
    public String getNotes() {
        return notes;
    }

    /**
     * @param maxTime
     *            the maxTime to set
     */
    public void setMaxTime(final Integer maxTime) {
        this.maxTime = maxTime;
    }

    /**
     * @return the maxTime
     */
    public Integer getMaxTime() {
        return maxTime;
    }

    /**
     * @param initTo
     *            the initTo to set
     */
    public void setInitTo(final Integer initTo) {
        this.initTo = initTo;
    }

    /**
     * @return the initTo
     */
    public Integer getInitTo() {
        return initTo;
    }

    /**
     * @param endTo
     *            the endTo to set
     */
    public void setEndTo(final Integer endTo) {
        this.endTo = endTo;
    }

    /**
     * @return the endTo
     */
    public Integer getEndTo() {
        return endTo;
    }

    /**
     * @param type
     * the type to set
     */
    public void setType(final String type) {
    	this.type = type;
    }

    /**
     * @param exclusivity
     *            the exclusivity to set
     */
    public void setExclusivity(final Long exclusivity) {
        this.exclusivity = exclusivity;
    }

    /**
     * @return the exclusivity
     */
    public Long getExclusivity() {
        return exclusivity;
    }

    /**
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * @param group
     *            the group to set
     */
    public void setGroupBean(final GroupBean group) {
        // A null group is accepted here, and getGroupBean then returns null. Otherwise it returns
        // the default instance created with the bean.
        this.groupBean = group;
    }

    /**
     * @return the groupBean
     */
    public GroupBean getGroupBean() {
        return groupBean;
    }

    /**
     * @param cue
     *            the cue to set
     */
    public void setCueBean(final CueBean cue) {
        // The same holds for the cue: null is stored as given.
        this.cueBean = cue;
    }

    /**
     * @return the cueBean
     */
    public CueBean getCueBean() {
        return cueBean;
    }

    /**
     * @param answerChoices
     *            the answerChoices to set
     */
    public void setAnswerChoices(final Collection<AnswerChoiceBean> answerChoices) {
        this.answerChoices = answerChoices;
    }

    /**
     * @return the answerChoices
     */
    public Collection<AnswerChoiceBean> getAnswerChoices() {
        return answerChoices;
    }

    /**
     * @param importItemset
     * the importItemset to set
     */
    public void setImportItemset(String importItemset) {
    	this.importItemset = importItemset;
    }

    /**
     * @return the importItemset
     */
    public String getImportItemset() {
    	return importItemset;
    }

    /**
     * @param importExclusivity
     * the importExclusivity to set
     */
    public void setImportExclusivity(String importExclusivity) {
    	this.importExclusivity = importExclusivity;
    }

    /**
     * @return the importExclusivity
     */
    public String getImportExclusivity() {
    	return importExclusivity;
    }

    /**
     * @param children the children to set
     */
    public void setChildren(List<ItemBean> children) {
	this.children = children;
    }

    /**
     * @return the children
     */
    public List<ItemBean> getChildren() {
	return children;
    }

    /**
     * @param parentItem the parentItem to set
     */
    public void setParentItem(ItemBean parentItem) {
	this.parentItem = parentItem;
    }

    /**
     * @return the parentItem
     */
    public ItemBean getParentItem() {
	return parentItem;
    }

    /**
     * Each non-null field is written as "name=value, ", in the order below.
     */
    @Override
    public String toString() {
	StringBuilder builder = new StringBuilder();
	builder.append("ItemBean [");
	if (ansitem != null) {
		builder.append("ansitem=");
		builder.append(ansitem);
		builder.append(", ");
	}
	if (difficulty != null) {
		builder.append("difficulty=");
		builder.append(difficulty);
		builder.append(", ");
	}
	if (exclusivity != null) {
		builder.append("exclusivity=");
		builder.append(exclusivity);
		builder.append(", ");
	}
	if (itemset != null) {
		builder.append("itemset=");
		builder.append(itemset);
		builder.append(", ");
	}
	if (itemseq != null) {
		builder.append("itemseq=");
		builder.append(itemseq);
		builder.append(", ");
	}
	if (description != null) {
		builder.append("description=");
		builder.append(description);
		builder.append(", ");
	}
	if (gradeable != null) {
		builder.append("gradeable=");
		builder.append(gradeable);
		builder.append(", ");
	}
	if (notes != null) {
		builder.append("notes=");
		builder.append(notes);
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
	// The parent is written as its key. The group, cue, answer choices and children are written
	// through their own toString, so the output includes every bean reachable from them.
	if (parentItem != null) {
		builder.append("parentItem=");
		builder.append(getParent());
		builder.append(", ");
	}
	if (type != null) {
		builder.append("type=");
		builder.append(type);
		builder.append(", ");
	}
	if (groupBean != null) {
		builder.append("groupBean=");
		builder.append(groupBean);
		builder.append(", ");
	}
	if (cueBean != null) {
		builder.append("cueBean=");
		builder.append(cueBean);
		builder.append(", ");
	}
	if (answerChoices != null) {
		builder.append("answerChoices=");
		builder.append(answerChoices);
		builder.append(", ");
	}
	if (children != null) {
		builder.append("children=");
		builder.append(children);
		builder.append(", ");
	}
	if (importItemset != null) {
		builder.append("importItemset=");
		builder.append(importItemset);
		builder.append(", ");
	}
	if (importExclusivity != null) {
		builder.append("importExclusivity=");
		builder.append(importExclusivity);
		builder.append(", ");
	}
	// The key goes last and adds no separator after itself.
	if (m_primaryKey != null) {
		builder.append("m_primaryKey=");
		builder.append(m_primaryKey);
	}
	builder.append("]");
	return builder.toString();
    }


}
