/*
 * Holds a list of resources together with total encrypted and clear byte counts. The totals are
 * plain fields set by callers, not computed from the list, so the code that fills this object
 * keeps them consistent.
 */
package com.melvivik.tell.test.representation;

import com.evsara.mdt.logger.Logger;

import java.util.List;

public class TELLTestRepresentationBandResources {

    private List<TELLResource> resources;
    /**
     * long, so totals over many int-sized resources can exceed Integer.MAX_VALUE.
     */
    private long totalEncryptedBytes;
    private long totalClearBytes;

    public TELLTestRepresentationBandResources() {
        Logger.log(2, "Initializing band resources");
    }

    public List<TELLResource> getResources() {
        return resources;
    }

    public void setResources(List<TELLResource> resources) {
        this.resources = resources;
    }

    public long getTotalEncryptedBytes() {
        return totalEncryptedBytes;
    }

    public void setTotalEncryptedBytes(long totalEncryptedBytes) {
        this.totalEncryptedBytes = totalEncryptedBytes;
    }

    public long getTotalClearBytes() {
        return totalClearBytes;
    }

    public void setTotalClearBytes(long totalClearBytes) {
        this.totalClearBytes = totalClearBytes;
    }
}
