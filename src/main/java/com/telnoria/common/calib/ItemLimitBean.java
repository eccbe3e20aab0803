/*
 * Holds a cap on how many items of a type and variant block may be used, given either as a fixed
 * number or as a percentage of an item count, and a counter measured against it. calculateLimit
 * derives limit, incrementUsed and resetUsedCounter move the counter, and isLimitReached compares
 * them. limit has to be computed first, through the six-argument constructor or calculateLimit,
 * because a null limit fails when unboxed in isLimitReached.
 */
package com.telnoria.common.calib;

import com.telnoria.common.beans.BaseBean;

public final class ItemLimitBean extends BaseBean {

    private String itemType;

    private Integer variantBlock;

    private String limitType; //number / percent

    private Integer value;

    private Integer limit;

    /**
     * Starts at 0 and changes only through incrementUsed and resetUsedCounter.
     */
    private Integer usedCounter = 0;

    public ItemLimitBean(Integer primaryKey, String itemType, Integer variantBlock, String limitType, Integer value) {
        this.setPrimaryKey(primaryKey);
        this.itemType = itemType;
        this.variantBlock = variantBlock;
        this.limitType = limitType;
        this.value = value;
    }

    public ItemLimitBean(Integer primaryKey, String itemType, Integer variantBlock, String limitType, Integer value, Integer itemCount) {
        this(primaryKey, itemType, variantBlock, limitType, value);
        calculateLimit(itemCount);
    }

    public void resetUsedCounter() {
        usedCounter = 0;
    }

    public void incrementUsed(int incAmount) {
        usedCounter += incAmount;
    }

    /**
     * For example, with limit 2, two incrementUsed(1) calls make this true.
     */
    public boolean isLimitReached() {
        return usedCounter >= limit;
    }

    public Integer getLimit() {
        return limit;
    }

    /**
     * limitType is matched ignoring case; for percent 25 of 10 items, 25/100*10 = 2.5 is truncated
     * to 2, and an itemCount of 0 gives 0.
     */
    public void calculateLimit(Integer itemCount) {
        if (limitType.equalsIgnoreCase(LimitType.NUMBER.getName())) {
            limit = value;
        } else if (limitType.equalsIgnoreCase(LimitType.PERCENT.getName())) {
            limit = (itemCount > 0) ? (int) ((float) value / (float)100 * itemCount) : 0;
        }
        // The cap never exceeds itemCount, so number 15 with 10 items gives 10; an unmatched
        // limitType with no earlier limit falls back to value.
        limit = Math.min(limit != null ? limit : value, itemCount);
    }

    /**
     * The names are the strings that limitType is compared against.
     */
    public enum LimitType {
        PERCENT("percent"),
        NUMBER("number");

        String name;

        LimitType(String name) {
            this.name = name;
        }

        String getName() {
            return name;
        }
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public Integer getVariantBlock() {
        return variantBlock;
    }

    public void setVariantBlock(Integer variantBlock) {
        this.variantBlock = variantBlock;
    }

    public String getLimitType() {
        return limitType;
    }

    public void setLimitType(String limitType) {
        this.limitType = limitType;
    }

    public Integer getValue() {
        return value;
    }

    public void setValue(Integer value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "ItemLimitBean{" +
                "primaryKey=" + getPrimaryKey() +
                ", itemType='" + itemType + '\'' +
                ", variantBlock=" + variantBlock +
                ", limitType='" + limitType + '\'' +
                ", value=" + value +
                ", limit=" + limit +
                ", usedCounter=" + usedCounter +
                '}';
    }
}
