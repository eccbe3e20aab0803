package com.evsara.mdt.resources;

import com.evsara.mdt.config.SystemConfig;
import com.evsara.mdt.cryptor.CryptorMgr;
import com.evsara.mdt.filesystem.FileMgr;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.resources.gradebands.GradeBandVariants;
import com.evsara.mdt.resources.gradebands.GradeBandsLevels;
import com.evsara.mdt.test.ExecutionUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * Class representing system resources.
 *
 */
public class SystemResource {

    /**
     * Max number of download retries used in normal operations
     */
    private static int MAX_NUMBER_OF_DOWNLOAD_RETRIES = 1000000;

    /**
     * Special character used for encoding FAT-Safe filenames (e.g. for ASCII chars)
     */
    private static final char SPECIAL_CHAR = '$';

    /**
     * The execution unit into whose context the resource is run
     */
    private ExecutionUnit executionUnit;

    /**
     * The key of the resource
     */
    private String key;

    /**
     * The name of the resource
     */
    private String name;

    /**
     * The URN of the resource
     */
    private String URN;

    /**
     * The resource folder of the resource
     */
    private String resourceFolder;

    /**
     * The service URI of the resource (could be empty)
     */
    private String serviceURI;

    /**
     * The local existence of the resource
     */
    private boolean isLocal;

    /**
     * The static cache pinned status (used in caching)
     */
    private boolean isCachePinned;

    /**
     * The static cached status (used in caching)
     */
    private boolean isCached;

    /**
     * The fetch count to include when sorting entries in provisional cache
     */
    private int fetchCount;

    /**
     * The provisioned status of the resource
     */
    private boolean isProvisioned;

    /**
     * The provisional cache status
     */
    private boolean isInProvisionalCache;

    /**
     * The empty status of the resource (used in caching)
     */
    private boolean isEmpty;

    /**
     * The execution status
     */
    private boolean isInExecution;

    /**
     * The number of active usages of the resource
     */
    private volatile int inUseCnt = 0;

    /**
     * The grade band download status
     */
    private boolean isGradeBandDownload;

    /**
     * The grading band corresponding to the resource
     */
    private String gradeBand;

    /**
     * Number of download retries
     */
    public int numberOfDownloadRetries;

    /**
     * Get the maximum number of possible download retries
     *
     * @return int    The maximum number
     */
    public static int getMaxNumberOfDownloadRetries() {
        // Static value shared by all resources and not final.
        return(MAX_NUMBER_OF_DOWNLOAD_RETRIES);
    }

    /**
     * Get the number of in use instances
     *
     * @return int      The number of in use instances
     */
    public int getInUseCnt() {
        // Read under the same lock as the decrement in finalizeAfterExecution, so a half-finished
        // update is never observed.
        synchronized (this) {
            return(inUseCnt);
        }
    }

    /**
     * Increment the number of in use instances
     *
     */
    public void incInUseCnt() {
        // Each increment is meant to be matched by finalizeAfterExecution, which decrements only
        // for encrypted resources.
        synchronized (this) {
            inUseCnt+=1;
        }
    }


    /**
     * Container object for resource key/URN-related paths etc
     */
    SystemResourceFile resourceFile;

    /**
     * Container object for resource policy encoding,i.e. the metadata
     * of the resource related to its polices
     */
    SystemResourcePolicyEncoding policyEncoding;

    /**
     * Get the reference count associated to the resource.
     *
     * @return int   The resource reference count, or -1 if not available
     */
    public int getReferenceCnt() {
        // Returns -1 when reference counting is off or there is no policy encoding. The empty
        // constructor never creates one.
        if(SystemResourcePolicyEncoding.isReferenceCountingPolicyActivated()) {
            if(policyEncoding!=null)
                return(policyEncoding.getReferenceCount());
            else
                return(-1);
        }
        else return(-1);
    }

    /**
     * Increment the reference count associated to the resource
     * and persist the adjusted policy encoding.
     *
     * @return int   The resource reference count, or -1 if not available
     */
    public int incrementReferenceCnt() {
        if(SystemResourcePolicyEncoding.isReferenceCountingPolicyActivated()) {
            if(policyEncoding!=null) {
                int retRefCount = policyEncoding.increaseReferenceCount();
                // The new count is written back at once, so the stored properties match the
                // in-memory encoding after every change.
                resourceFile.persistPropertiesWithAdjustedPolicyEncoding(policyEncoding.getEncoding());
                return(retRefCount);
            } else {
                return(-1);
            }
        }
        else return(-1);
    }

    /**
     * Decrement the reference count associated to the resource
     * and persist the adjusted policy encoding.
     *
     * @return int   The resource reference count, or -1 if not available
     */
    public int decrementReferenceCnt() {
        if(SystemResourcePolicyEncoding.isReferenceCountingPolicyActivated()) {
            if(policyEncoding!=null) {
                int retRefCount =  policyEncoding.decreaseReferenceCount();
                // Persisted right away, as in incrementReferenceCnt.
                resourceFile.persistPropertiesWithAdjustedPolicyEncoding(policyEncoding.getEncoding());
                return(retRefCount);
            } else {
                return(-1);
            }
        }
        else return(-1);
    }

    /**
     * Create an empty instance of a resource
     *
     */
    public SystemResource() {
        // No resourceFile is created here, so the file accessors below return null, -1 or false
        // for this instance.
        this.key = "empty";
        this.name = "empty";
        this.URN = null;
        this.gradeBand = null;
        setIsLocal(false);
        setIsProvisioned(false);
        setIsInExecution(false);
        setIsGradeBandDownload(false);
        setIsCached(false);
        setIsCachePinned(false);
    }

    /**
     * Create an non-empty instance of a resource
     * describing the local information
     *
     * @param resourceKey       The resource key (FAT-safe encoded)
     * @param resourceFile      The full path of the resource file
     * @param resourceDir       The path whose folder is used as the resource directory
     * @param gradeBand         The resource grade band
     */
    public SystemResource(String resourceKey, String resourceFile, String resourceDir, String gradeBand) {

        // resourceDir is also passed through getFolderFromPath, so a file path here uses its
        // containing folder.
        this.resourceFile = new SystemResourceFile(FileMgr.getFilenameFromPath(resourceFile), FileMgr.getFolderFromPath(resourceFile), FileMgr.getFolderFromPath(resourceDir));

        Logger.log(1,"resource file:{}",this.resourceFile.toString());

        if(SystemResourcePolicyEncoding.isReferenceCountingPolicyActivated()) {
            // The encoding read from the file name is normalized and written back at once, so
            // construction alone can rewrite the stored properties.
            this.policyEncoding = new SystemResourcePolicyEncoding(this.resourceFile.extractEncodingString());
            Logger.log(1, "resource policy encoding:{}", policyEncoding.toString());
            Logger.log(1, "normalizing resource policy encoding ...");
            this.resourceFile.persistPropertiesWithAdjustedPolicyEncoding(policyEncoding.getEncoding());
            Logger.log(1,"after normalization:{}",this.resourceFile);
        }

        this.key = decodeFilenameFATSafe(resourceKey); // the key comes FAT-safe encoded, so decode it
        // For a resource found locally, the name is empty and the URN stays null.
        this.name = "";
        this.gradeBand = gradeBand;
        setIsLocal(true);
        // Found on disk, so it counts as both local and provisioned from the start.
        setIsProvisioned(true);
        setIsInExecution(false);
        setIsCached(false);
        setIsCachePinned(false);
    }

    /**
     * Create a non-empty instance of a resource describing its remote information
     *
     * @param resourceKey           The resource key
     * @param resourceName          The resource name
     * @param isEncrypted           Whether the resource is encrypted or not
     * @param checksumClear         The resource plain checksum
     * @param checksumEncrypted     The resource encrypted checksum
     * @param sizeClear             The resource plain size
     * @param sizeEncrypted         The resource encrypted size
     * @param resourceFileExt       The resource file name extension
     * @param resourceExecutionDir  The resource execution directory
     * @param resourceDownloadDir   The resource download directory
     * @param resourceStorageDir    The resource storage directory
     * @param resourceGradeBand     The resource grade band
     */
    public SystemResource(String resourceKey, String resourceName, boolean isEncrypted, String checksumClear, String checksumEncrypted, int sizeClear,
                          int sizeEncrypted, String resourceFileExt, String resourceExecutionDir, String resourceDownloadDir, String resourceStorageDir, String resourceGradeBand) {

        // The key might contain characters invalid in file names (e.g. at URN for an unnamed file). Here we initialize the resource file name with the URN, so we need to clean the URN from invalid characters.
        // We use encodeFilenameFATSafe encoding for it
        this.resourceFile = new SystemResourceFile(String.format("%s.%s.%s",encodeFilenameFATSafe(resourceKey), resourceGradeBand, resourceFileExt), resourceExecutionDir, resourceDownloadDir, resourceStorageDir, checksumClear, checksumEncrypted, sizeClear, sizeEncrypted, isEncrypted);
        // The file name built above joins the encoded key, grade band and extension with dots. Key
        // "a:b", band "G1" and extension "zip" give "$61$3a$62.G1.zip".
        Logger.log(1, "resource file:{}",resourceFile.toString());

        if(SystemResourcePolicyEncoding.isReferenceCountingPolicyActivated()) {
            this.policyEncoding = new SystemResourcePolicyEncoding(resourceFile.extractEncodingString());
            Logger.log(1, "resource policy encoding:{}", policyEncoding.toString());
            Logger.log(1, "normalizing resource policy encoding ...");
            this.resourceFile.persistPropertiesWithAdjustedPolicyEncoding(policyEncoding.getEncoding());
            Logger.log(1,"after normalization:{}",this.resourceFile);
        }

        // The key here also serves as the URN of the resource
        this.key = resourceKey;
        this.name = resourceName;
        this.gradeBand = resourceGradeBand;
        // The URN keeps the raw key; only the file name uses the encoded form.
        this.URN = key;
        // A remote description starts as neither local nor provisioned, and completeDownload sets
        // the local flag.
        setIsLocal(false);
        setIsProvisioned(false);
        setIsInExecution(false);
        setIsCached(false);
        setIsCachePinned(false);

        Logger.log(2,"resource initialize:[{}]",this.toString());
    }

    /**
     * Get the resource key
     *
     * @return String     The resource key
     */
    public String getKey() {
        return(this.key);
    }

    /**
     * Get the resource name
     *
     * @return String     The resource name
     */
    public String getName() {
        return(this.name);
    }

    /**
     * Get the resource grade band.
     * If no grade band is set, doing this intuition: just pick one randomly
     *
     * @return String     The resource grade band
     */
    public String getGradeBand() {
        if(this.gradeBand!=null)
            return(this.gradeBand);
        else {
            Logger.log(5, "grade band did not set ... will assign a random value for resource: {}", this.getKey());
            List<GradeBandVariants.Level> gradeBandList = new ArrayList<>(GradeBandsLevels.getInstance(SystemConfig.context).getGradeBands());
            // Math.random() lies in [0,1), so the index runs from 0 to size-1. The chosen band is
            // stored, so later calls return the same one.
            this.gradeBand = gradeBandList.get((int)(Math.random()*gradeBandList.size())).getId();
            return(this.gradeBand);
        }
    }

    /**
     * Get whether the resource is encrypted
     *
     * @return boolean     True or false
     */
    public boolean isEncrypted() {
        // Guards against the empty instance, which has no resourceFile. The accessors below follow
        // the same rule.
        if(resourceFile!=null)
          return(this.resourceFile.isEncrypted());
        else
          return(false);
    }

    /**
     * Get the resource (plain) checksum
     *
     * @return String     The resource checksum (plain)
     */
    public String getChecksumClear() {
        if(resourceFile!=null)
            return(this.resourceFile.getChecksumClear());
        else
            return(null);
    }

    /**
     * Set the resource (plain) checksum
     *
     * @param checksum    The resource checksum (plain)
     */
    public void setChecksumClear(String checksum) {
        if(resourceFile!=null)
            this.resourceFile.setChecksumClear(checksum);
    }

    /**
     * Get the resource (encrypted) checksum
     *
     * @return String     The resource checksum (encrypted)
     */
    public String getChecksumEncrypted() {
        if(resourceFile!=null)
            return(this.resourceFile.getChecksumEncrypted());
        else
            return(null);
    }

    /**
     * Set the resource (encrypted) checksum
     *
     * @param checksum    The resource checksum (encrypted)
     */
    public void setChecksumEncrypted(String checksum) {
        if(resourceFile!=null)
            this.resourceFile.setChecksumEncrypted(checksum);
    }

    /**
     * Get the resource (plain) size
     *
     * @return int     The resource size (plain)
     */
    public int getSizeClear() {
        if(resourceFile!=null)
            return(this.resourceFile.getSizeClear());
        else
            return(-1);
    }

    /**
     * Set the resource (plain) size
     *
     * @param size    The resource size (plain)
     */
    public void setSizeClear(int size) {
        if(resourceFile!=null)
            this.resourceFile.setSizeClear(size);
    }

    /**
     * Get the resource (encrypted) size
     *
     * @return int     The resource size (encrypted)
     */
    public int getSizeEncrypted() {
        if(resourceFile!=null)
            return(this.resourceFile.getSizeEncrypted());
        else
            return(-1);
    }

    /**
     * Set the resource (encrypted) size
     *
     * @param size    The resource size (encrypted)
     */
    public void setSizeEncrypted(int size) {
        if(resourceFile!=null)
            this.resourceFile.setSizeEncrypted(size);
    }

    /**
     * Get the resource execution file path
     *
     * @return String     The resource execution  file path
     */
    public String getExecutionFilePath() {
        if(resourceFile!=null)
            return(this.resourceFile.getExecutionFilePath());
        else
            return(null);
    }

    /**
     * Get the resource download file path
     *
     * @return String     The resource download file path
     */
    public String getDownloadFilePath() {
        if(resourceFile!=null)
            return(this.resourceFile.getDownloadFilePath());
        else
            return(null);
    }

    /**
     * Get the resource storage file path
     *
     * @return String     The resource storage file path
     */
    public String getStorageFilePath() {
        if(resourceFile!=null)
            return(this.resourceFile.getStorageFilePath());
        else
            return(null);
    }

    /**
     * Get the resource file name
     *
     * @return String     The resource file name (plain)
     */
    public String getFileName() {
        if(resourceFile!=null)
            return(this.resourceFile.getFileName());
        else
            return(null);
    }

    /**
     * Get the resource file extension
     *
     * @return String     The resource file extension (plain)
     */
    public String getFileExtension() {
        if(resourceFile!=null)
            return(this.resourceFile.getFileExtension());
        else
            return(null);
    }

    /**
     * Get the resource file size.
     *
     * @return int     The resource file size
     */
    public int getSize() {
        if(resourceFile!=null)
            return(this.resourceFile.getSize());
        else
            return(-1);
    }

    /**
     * Get the file size that should be used for download
     *
     * @return int     The resource file size
     */
    public int getFileSizeForDownload() {
        if(resourceFile!=null)
            return(this.resourceFile.getFileSizeForDownload());
        else
            return(-1);
    }

    /**
     * Get the resource download/upload service URI
     *
     * @return String     The service URI
     */
    public String getServiceURI() {
         return(this.serviceURI);
    }

    /**
     * Set the resource download/upload service URI
     *
     * @param   serviceURI The service URI (full/partial)
     */
    public void setServiceURI(String serviceURI) {
        this.serviceURI = serviceURI;
    }

    /**
     * Get the resource URN.
     *
     * @return String  The resource URN
     */
    public String getURN() {
        return(this.URN);
    }

    /**
     * Complete a resource download
     *
     * @param   cryptorMgr      The cryptor manager to be used
     * @return                  True or False depending on the success of the operation
     */
    public boolean completeDownload(CryptorMgr cryptorMgr) {
        boolean ret = this.resourceFile.completeDownload(cryptorMgr);

        // The local flag follows the result, so a failed download marks the resource as not local.
        setIsLocal(ret);

        return(ret);
    }

    /**
     * Prepare resource for execution
     *
     */
    public boolean prepareForExecution() {
        return(this.resourceFile.prepareForExecution());
    }

    /**
     * Finalize resource after use
     *
     */
    public boolean finalizeAfterExecution() {
        boolean ret = true;

        // Only encrypted resources use the counter. For all others the call changes nothing and
        // returns true.
        if(this.resourceFile.isEncrypted()) {
            synchronized (this) {
                inUseCnt-=1;

                if(inUseCnt <= 0) {
                    // The file step runs only once the last user has finished. The counter is then
                    // reset to 0, so an extra call never leaves it negative.
                    ret = this.resourceFile.finalizeAfterExecution();
                    inUseCnt = 0;
                }
                else {
                    Logger.log(2,"clear file {} not removed yet, as inUseCnt has value of:{}",this.resourceFile.getExecutionFilePath(),inUseCnt);
                }
            }
        }

        return(ret);
    }

    /**
     * Release the resource content. Resource will remain in the system
     * configuration and could be re-downloaded
     *
     */
    public boolean releaseResourceContent() {
        boolean ret = this.resourceFile.delete();

        if(ret) {
            setIsLocal(false); // we only reset the local status if we successfully deleted the resource
        }

        return(ret);
    }

    @Override
    public String toString() {
        // Ends with a newline; grade band, cache flags and retry count are not included.
        return "SystemResource{" +
                "key='" + key + '\'' +
                ", name='" + name + '\'' +
                ", URN='" + URN + '\''  +
                ", resourceFolder='" + resourceFolder + '\'' +
                ", serviceURI='" + serviceURI + '\'' +
                ", isLocal=" + isLocal +
                ", fetchCount=" + fetchCount +
                ", isProvisioned=" + isProvisioned +
                ", isInProvisionalCache=" + isInProvisionalCache +
                ", resourceFile=" + resourceFile +
                ", policyEncoding" + policyEncoding +
                '}' + '\n';
    }

    public boolean getIsInExecution() {
        return(this.isInExecution);
    }

    public void setIsInExecution(boolean isInExecution) {
        this.isInExecution = isInExecution;
    }

    public boolean getIsGradeBandDownload() {
        return(this.isGradeBandDownload);
    }

    public void setIsGradeBandDownload(boolean isGradeBandDownload) {
        this.isGradeBandDownload = isGradeBandDownload;
    }

    public boolean getIsLocal() {
        return(this.isLocal);
    }

    public void setIsLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }

    public boolean getIsInProvisionalCache() {
        return(this.isInProvisionalCache);
    }

    public void setIsInProvisionalCache(boolean isInProvisionalCache) {
        this.isInProvisionalCache = isInProvisionalCache;
    }

    public boolean getIsCachePinned() {
        return(this.isCachePinned);
    }

    public void setIsCachePinned(boolean isCachePinned) {
        this.isCachePinned = isCachePinned;
    }

    public int getFetchCount() {
        return(this.fetchCount);
    }

    public void setFetchCount(int fetchCount) {
        this.fetchCount = fetchCount;
    }

    public boolean getIsEmpty() {
        return(this.isEmpty);
    }

    public void setIsEmpty(boolean isEmpty) {
        this.isEmpty = isEmpty;
    }

    public boolean getIsCached() {
        return(this.isCached);
    }

    public void setIsCached(boolean isCached) {
        this.isCached = isCached;
    }

    public int getNumberOfDownloadRetries() {
        return(this.numberOfDownloadRetries);
    }

    public void setNumberOfDownloadRetries(int numberOfDownloadRetries) {
        this.numberOfDownloadRetries = numberOfDownloadRetries;
    }

    public ExecutionUnit getExecutionUnit() {
        return(this.executionUnit);
    }

    public void setExecutionUnit(ExecutionUnit executionUnit) {
        this.executionUnit = executionUnit;
    }

    public boolean getIsProvisioned() {
        return(this.isProvisioned);
    }

    public void setIsProvisioned(boolean isProvisioned) {
        this.isProvisioned = isProvisioned;
    }

    /**
     * Encodes filename in a FAT-safe format, which
     * may then also be URL-safe
     *
     * @param text          The resource filename
     *
     * @return String       Encoded filename
     */
    public static String encodeFilenameFATSafe(String text)
    {
        // Each char becomes '$' plus two lowercase hex digits of its low eight bits, so the output
        // is three times the input length. For example, "A/" gives "$41$2f", and empty input gives
        // empty output.
        StringBuilder sb = new StringBuilder();

        int textLength = text.length();
        for(int iBefore=0; iBefore<textLength; iBefore++)
        {
            char ch = text.charAt(iBefore);
            // Every char is escaped, including ones that need no escaping, so the output holds
            // only '$', 0-9 and a-f.
            sb.append(SPECIAL_CHAR);
            final int msb = (ch & 0xF0)>>4;
            final int lsb = ch & 0x0F;
            sb.append(Character.forDigit(msb,16));
            sb.append(Character.forDigit(lsb,16));
        }
        return sb.toString();
    }

    /**
     *  Decodes filename from FAT-safe
     *
     *  @param text         The encoded resource filename
     *
     *  @return String      Decoded filename
     */
    public static String decodeFilenameFATSafe(String text)
    {
        int textLength = text.length();

        // This only presizes the buffer, which grows as needed. Encoded text decodes to a third of
        // its length, so an input of 600 chars gets capacity 300 for a 200-char result.
        StringBuffer sb = new StringBuffer((textLength > 500)? textLength/2 : textLength); // simple heuristic to accomodate long strings
        for(int iBefore=0; iBefore<textLength; iBefore++)
        {
            char ch = text.charAt(iBefore);
            if(ch == SPECIAL_CHAR)
            {
                try
                {
                    // A '$' in one of the last two positions has no full pair after it and is
                    // copied as is.
                    if(textLength <= iBefore + 2) // not enough characters left for a hex pair
                    {
                        // treat the special character normally
                        sb.append(ch);
                        continue;
                    }

                    char msc = text.charAt(iBefore+1);
                    char lsc = text.charAt(iBefore+2);
                    int imsc = hexCharToValue(msc);
                    int ilsc = hexCharToValue(lsc);
                    // Both digits are converted before ch or iBefore change, so a failed
                    // conversion leaves ch as '$' and the index where it was.
                    ch = (char)((imsc<<4) + ilsc);
                    // Together with the loop increment this moves past the '$' and both digits;
                    // "$41$2f" decodes to "A/".
                    iBefore+=2;
                }
                catch(IllegalArgumentException ex)
                {
                    // not a hex pair, keep the special character as is
                }
            }

            // Anything that is not a valid escape is copied unchanged. For example, "$zz" stays
            // "$zz", and its 'z' chars are read on the next passes.
            sb.append(ch);
        }

        return sb.toString();
    }

    private static int hexCharToValue(char ch)
            throws IllegalArgumentException
    {
        // Accepts upper and lower case digits, although encodeFilenameFATSafe writes lower case
        // only.
        if(('0' <= ch) && (ch <= '9')) // from 0-9
            return (ch - '0');
        if(('a' <= ch) && (ch <= 'f')) // from a-f
            return (ch - 'a' + 10);
        if(('A' <= ch) && (ch <= 'F')) // from A-F
            return (ch - 'A' + 10);

        // not a hex char
        throw new IllegalArgumentException();
    }
}
