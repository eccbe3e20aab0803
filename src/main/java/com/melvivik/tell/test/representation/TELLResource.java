/*
 * Common record for one downloadable resource: identity (RID, key, extension), the resolved
 * SystemResource, and size and checksum data for both its encrypted and clear form. getSize picks
 * one of the two byte counts by the encryption flag, and subclasses add media-specific fields.
 * TELLTestDefinitionValidator reads the checksum, key, extension and byte fields and requires them
 * all to be filled.
 */
package com.melvivik.tell.test.representation;

import com.evsara.mdt.resources.SystemResource;

public class TELLResource {
    private String rid;

    private String key;
    /**
     * Int byte counts, so a single resource above Integer.MAX_VALUE bytes cannot be represented.
     */
    private int encBytes;
    private SystemResource systemResource;
    private String extension;
    private String encChecksum;
    private boolean isEncrypted;

    private String clearChecksum;
    private String gradeBand;
    private int clearBytes;

    @Override
    public String toString() {
        return String.format("resource RID: %s, OFS Key: %s",getRid(),getKey());
    }

    /**
     * Returns encBytes for an encrypted resource and clearBytes for a clear one.
     */
    public int getSize(){
        // Example: an encrypted resource with encBytes 1040 and clearBytes 1024 gives 1040; the
        // same resource with isEncrypted false gives 1024.
        if (this.getIsEncrypted()){
            return this.getEncBytes();
        } else {
            return this.getClearBytes();
        }
    }

    /**
     * Inline text; only text resources have one.
     */
    public String getContent() {
        // The base returns null, so callers holding a generic resource must handle a missing text.
        return null;
    }

    public SystemResource getSystemResource() {
        return systemResource;
    }

    public void setSystemResource(SystemResource systemResource) {
        this.systemResource = systemResource;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getEncChecksum() {
        return encChecksum;
    }

    public void setEncChecksum(String encChecksum) {
        this.encChecksum = encChecksum;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getClearChecksum() {
        return clearChecksum;
    }

    public void setClearChecksum(String clearChecksum) {
        this.clearChecksum = clearChecksum;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public int getEncBytes() {
        return encBytes;
    }

    public void setEncBytes(int encBytes) {
        this.encBytes = encBytes;
    }

    public String getGradeBand() {
        return gradeBand;
    }

    public void setGradeBand(String gradeBand) {
        this.gradeBand = gradeBand;
    }

    public int getClearBytes() {
        return clearBytes;
    }

    public void setClearBytes(int clearBytes) {
        this.clearBytes = clearBytes;
    }

    /**
     * The flag defaults to false, so a resource never flagged reports its clear size from getSize.
     */
    public boolean getIsEncrypted() {
        return isEncrypted;
    }

    public void setIsEncrypted(boolean isEncrypted) {
        this.isEncrypted = isEncrypted;
    }
}
