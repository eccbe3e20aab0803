/*
 * Plain holder for one cached item: a resource object, a pin flag, a size, a use count and a
 * last-use value, each read and set through its own getter and setter with no checks.
 */
package com.evsara.mdt.resources;

public class CacheEntry {
    private boolean isPinned;
    private Object resource;
    /**
     * Stored as an int, so a size above Integer.MAX_VALUE cannot be held here.
     */
    private int size;
    private long useCount;
    private long lastTimeUsed;

    public boolean getIsPinned() {
        return isPinned;
    }

    public void setIsPinned(boolean value) {
        isPinned = value;
    }

    public Object getResource() {
        return resource;
    }

    public void setResource(Object resource) {
        this.resource = resource;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public long getUseCount() {
        return useCount;
    }

    public void setUseCount(long useCount) {
        this.useCount = useCount;
    }

    public long getLastTimeUsed() {
        return lastTimeUsed;
    }

    public void setLastTimeUsed(long lastTimeUsed) {
        this.lastTimeUsed = lastTimeUsed;
    }
}
