/*
 * Abstract base for test items: ids, a type name and three optional timing values, which
 * subclasses fill either from explicit arguments or from a section item. Each subclass reports its
 * kind through getItemRepresentation. Because the class is Serializable, subclass fields must also
 * be serializable for an item to be written out.
 */
package com.melvivik.tell.test.items;

import com.melvivik.tell.test.representation.TELLSectionItem;

import java.io.Serializable;

public abstract class TELLItem implements Serializable {

    private static final long serialVersionUID = 442434947808292878L;

    /**
     * Of the two constructors, only the section-item one sets it; it stays null for items built
     * from explicit arguments.
     */
    private Number groupId;
    private Number itemId;

    private String typeName;

    // timing for mobile item interaction
    private Number initialTimeout;
    private Number endTimeout;
    private Number maxDuration;

    /**
     * Any of the three timing values may be null, as the breather, calibration and video items
     * pass them.
     */
    public TELLItem(final Number itemId, final String typeName, final Number initialTimeout, final Number endTimeout, final Number maxDuration) {
        setItemId(itemId);
        setTypeName(typeName);
        setInitialTimeout(initialTimeout);
        setEndTimeout(endTimeout);
        setMaxDuration(maxDuration);
    }

    /**
     * Leaves typeName null. The initial and end timeouts are copied as given, and the max duration
     * stays null when the section item has no max time.
     */
    public TELLItem(final TELLSectionItem sectionItem) {
        setItemId(sectionItem.getAnsitem());
        setGroupId(sectionItem.getGroup());
        setInitialTimeout(sectionItem.getInitialTime());

        if (sectionItem.getMaxTime() != null)
            setMaxDuration(sectionItem.getMaxTime().intValue() / 10); // a tenth of the section item's max time
        setEndTimeout(sectionItem.getEndTime());
    }

    public abstract TestItemRepresentation getItemRepresentation();

    public Number getGroupId() {
        return groupId;
    }

    public void setGroupId(final Number groupId) {
        this.groupId = groupId;
    }

    public Number getItemId() {
        return itemId;
    }

    public void setItemId(final Number itemId) {
        this.itemId = itemId;
    }

    public Number getInitialTimeout() {
        return initialTimeout;
    }

    public void setInitialTimeout(final Number initialTimeout) {
        this.initialTimeout = initialTimeout;
    }

    public Number getEndTimeout() {
        return endTimeout;
    }

    public void setEndTimeout(final Number endTimeout) {
        this.endTimeout = endTimeout;
    }

    public Number getMaxDuration() {
        return maxDuration;
    }

    public void setMaxDuration(final Number maxDuration) {
        this.maxDuration = maxDuration;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(final String typeName) {
        this.typeName = typeName;
    }
}
