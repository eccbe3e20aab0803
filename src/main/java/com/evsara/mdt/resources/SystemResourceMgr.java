package com.evsara.mdt.resources;

import com.evsara.mdt.config.AppConfig;
import com.evsara.mdt.config.SystemConfig;
import com.evsara.mdt.cryptor.CryptorMgr;
import com.evsara.mdt.filesystem.FileMgr;
import com.evsara.mdt.filesystem.FileStructure;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.network.NetworkMgr;
import com.evsara.mdt.resources.gradebands.GradeBandsLevels;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/*
This class serves as a mgr of resources at the system level. It has a private hashmap that it uses to store all the SystemResource objects instantiated

*/

public class SystemResourceMgr {

    private String writableFolder;
    private String downloadFolder;
    private String clearResourceFolder;

    private CryptorMgr cryptorMgr;
    private boolean isPersistAllOnFS;
    private boolean isEncryptedOnFS;
    private boolean isReplaceResourceOfSameKey;

    private HashMap<String,SystemResource> resourceMap;
    private HashMap<String,SystemResource> provisionalCacheMap;
    private ArrayList<String> contentFolders;
    private CacheRegistry resourceCache;

    private Map<String, String> translatorDict;

    // constants
    private static long balastTrimThreshold = 10*1000*1000;

    private static String downloadsFolderName = "downloads";

    public SystemResourceMgr(String writableFolder, String clearResourceFolder, boolean isEncryptedOnFS, boolean isPersistAllOnFS, boolean isReplaceResourceOfSameKey) {

        this.writableFolder = writableFolder;

        // a utility directory, downloads, that is always issued from the Writable folder
        this.downloadFolder = FileMgr.appendPathComponentToPath(downloadsFolderName, writableFolder);

        if (!FileMgr.isDirectory(this.downloadFolder)){
            Logger.log(3,"download folder {} does not exist ... creating ", this.downloadFolder);
            if (FileMgr.mkdirWithPath(this.downloadFolder,false)){
                Logger.log(3,"created downloads folder in {}",this.downloadFolder);
            } else { // signal that it could not be created
                // downloadFolder becomes null when the directory cannot be created, and
                // getDownloadFolder then returns null.
                this.downloadFolder = null;
            }
        }else {
            Logger.log(1,"download folder {} already exists",this.downloadFolder);
        }

        this.clearResourceFolder = clearResourceFolder;
        this.cryptorMgr = new CryptorMgr(writableFolder); // instantiate Cryptor Mgr
        this.isPersistAllOnFS = isPersistAllOnFS;
        this.isEncryptedOnFS = isEncryptedOnFS;
        this.isReplaceResourceOfSameKey = isReplaceResourceOfSameKey;

        this.resourceMap = new HashMap<>();
        this.provisionalCacheMap = new HashMap<>();
        this.contentFolders = new ArrayList<>();

        Logger.log(3,"RM initialized with writable folder {}",this.writableFolder);
    }

    // Changes CARSL and addon folder directory to new one
    public boolean moveCARSL(String carslFolder,String addonsFolder) throws IOException {
        
        // A null CARSL folder leaves every field unchanged. addonsFolder is taken as given, null
        // included.
        if (carslFolder == null) return false;

        // The fields are updated before the cache is invalidated, because the reload checks
        // folders against the new writable folder.
        this.writableFolder = carslFolder;
        this.clearResourceFolder = addonsFolder;

        this.downloadFolder = FileMgr.appendPathComponentToPath( downloadsFolderName, this.writableFolder);
        if (!FileMgr.isDirectory(this.downloadFolder)){
            Logger.log(3,"download folder {} does not exist ... creating ", this.downloadFolder);
            if (FileMgr.mkdirWithPath(this.downloadFolder,false)){
                Logger.log(3,"created downloads folder in {}",this.downloadFolder);
            } else { // signal that it could not be created
                // downloadFolder becomes null when the directory cannot be created, and
                // getDownloadFolder then returns null.
                this.downloadFolder = null;
            }
        }else {
            Logger.log(1,"download folder {} already exists",this.downloadFolder);
        }

        // A new CryptorMgr is bound to the new writable folder before any resource is reloaded.
        this.cryptorMgr = new CryptorMgr(writableFolder); // instantiate Cryptor Mgr
        invalidateResourceCache();
        return true;
    }

    // Takes current resources in the memory and reloads caching layer to acknowledge storage transfer, removes resources not present in newer directory, and updates hash table
    private void invalidateResourceCache() throws IOException {
        ArrayList<SystemResource> oldResources = new ArrayList<>(resourceMap.values());

        ArrayList<String> oldFolders = new ArrayList<>(contentFolders);

        resourceMap.clear();
        contentFolders.clear();

        for (String folder: oldFolders) {
            // Only folders under the new writable folder or the data directory are reloaded.
            // Others leave contentFolders for good, since the list was cleared above.
            if (folder != null && (folder.startsWith(writableFolder) || folder.startsWith(FileStructure.getInstance().getDataDirectory()))) { // check if all of the folders are in valid place
                if (folder.equals(writableFolder)){
                    // we will add this folder later on as it references current storage directory
                    Logger.log(3, "content folder {} will be added later, skipping for now",folder);
                }
                else if (!addContentFolder(folder)) {
                    Logger.log(5, "error in reloading content folder {}, not accessible at this time",folder);
                }
            } else { // folder lies outside the expected writable paths, it is not reloaded
                Logger.log(3, "reloading content folder {} outside expected writable paths {} and {}",folder,writableFolder, FileStructure.getInstance().getDataDirectory());
            }
        }
        // add the writable folder last
        if (!addContentFolder(writableFolder)) {
            Logger.log(5, "error in adding new content folder {}, not accessible at this time",writableFolder);
        }

        Logger.log(1, "before CARSL change was {} resources, now we have {}",oldResources.size(),resourceMap.size());

        ArrayList<String> newFolders = new ArrayList<>(contentFolders);

        // re-add old resources whose folder is still loaded, drop the rest from the cache
        for (SystemResource resource: oldResources) {
            // getResource applies the key translation and increments the fetch count of any
            // resource it finds.
            if (getResource(resource.getKey()) == null) { // if we don't have the resource in RM

                boolean folderStayed = false;
                for (String folder : newFolders) {
                    // Folders are matched by exact string comparison, so a trailing separator or
                    // another spelling of the same path counts as a different folder.
                    String folderForResource = FileMgr.getFolderFromPath(resource.getStorageFilePath());
                    if (folder.equals(folderForResource)) {
                        folderStayed = true;
                        break;
                    }
                }

                if (folderStayed) {
                    Logger.log(2, "resource {} not found, but valid, re-adding", resource);
                    putResource(resource,resource.getKey());
                } else {
                    Logger.log(2, "resource {} is out of context", resource);
                    // Resources whose folder was not reloaded are dropped from the cache as well
                    // as from the table.
                    if (resourceCache != null) resourceCache.removeResource(resource);
                }
            }
        }


        // If the balast lives in the other storage location, every entry is removed and the cache
        // is rebuilt. Otherwise the cache is only repopulated when the resource count changed.
        if (resourceCache == null) return; // caching is not in use
        if (!isCacheFileValid()) { // case that our cache signature and CARSL folder are mismatched
            for (SystemResource resource : new ArrayList<>(resourceMap.values())) {
                resourceCache.removeResource(resource);
            }
            setResourceCache(true); // reset cache
        }
        else if (oldResources.size() != resourceMap.size()) { // case that at least one resource is missing from CARSL, so cache is invalid
            setResourceCache(false); // move cache directory, but keep key-value pairs
        }
        // if the cache is valid and the sizes match, the cache is left as it is
    }

    // determines if current cache signature folder corresponds with location of storage of CARSL (internal or sd card)
    public boolean isCacheFileValid(){
        String cacheBalaskPath = resourceCache.getBalastFile().getFilepath();
        // This strips the last path component and its separator, so "/a/cache/balast" gives
        // "/a/cache".
        String parentFolder = cacheBalaskPath.substring(0,cacheBalaskPath.lastIndexOf(FileMgr.getLastPathComponent(cacheBalaskPath))-1);

        if (StorageMgr.isCARSLInternalStorage() && !parentFolder.equals(CacheRegistry.getCacheInternalDirectory())) return false;
        if (StorageMgr.isCARSLSDCard() && !parentFolder.equals(CacheRegistry.getCacheSdDirectory())) return false;

        // The result is also true when neither storage check applies.
        return true;
    }

    // holds the resource from purging by placing a holding marking for it in the given folder and incrementing its reference count
    public boolean holdResource(SystemResource resource, String holdingsFolderPath) throws IOException {

        if (!SystemResourcePolicyEncoding.isReferenceCountingPolicyActivated()) return false;

        // The marking file's existence is the only record of a hold, so each holdings folder adds
        // at most one reference to a resource.
        String holdingMarkingPath = FileMgr.appendPathComponentToPath(resource.getKey()+".lnk",holdingsFolderPath);

        if (!FileMgr.fileExists(holdingMarkingPath)){
            resource.incrementReferenceCnt();
            FileMgr.writeStringToFile("-magic-number-", new File(holdingMarkingPath));
            Logger.log(3,"holding marking for resource key:{} established in:{} resource:{}",resource.getKey(),holdingMarkingPath,resource);
            return true;
        }
        else {
            Logger.log(3,"operation voided - holding marking for resource key:{} already exists",resource.getKey());
            return false;
        }
    }

    // removes the holding marking; the resource is deleted once no holding remains

    public boolean releaseResource(SystemResource resource, String holdingFolderPath) throws IOException {

        if (!SystemResourcePolicyEncoding.isReferenceCountingPolicyActivated()) return false;

        String holdingMarkingPath = FileMgr.appendPathComponentToPath(resource.getKey()+".lnk",holdingFolderPath);

        if (FileMgr.fileExists(holdingMarkingPath) && FileMgr.isFile(holdingMarkingPath)){
            FileMgr.rmFile(holdingMarkingPath);
            Logger.log(2,"holding marking for resource key:{} removed from:{}",resource.getKey(), holdingMarkingPath);
            resource.decrementReferenceCnt();

            Logger.log(2,"Looking here: {} {}",resource.getFileName(), resource.getReferenceCnt());
            // Reaching zero removes the resource from the table and releases its content. A count
            // already below zero also triggers this.
            if (resource.getReferenceCnt() <= 0)
            {
                deleteResourceAndItsContent(resource);
            }
            return true;
        }
        else {
            // The message logs the full marking path in either case.
            Logger.log(3,"operation voided - holding marking for resource key:{} does not exist in:{} ",resource.getKey(),holdingFolderPath.isEmpty() ? holdingMarkingPath : holdingMarkingPath);
            return false;
        }
    }

    // releases all resources that have a holding marking in the specified folder
    public boolean releaseAllResources(String holdingFolderPath) throws IOException {

        if (!SystemResourcePolicyEncoding.isReferenceCountingPolicyActivated()) return false;

        boolean success = true;

        for (String keyWithHoldingSubstring: FileMgr.getDirContent(holdingFolderPath)) {
            // All extensions are removed, so a marking "key.lnk" maps back to "key".
            String key = FileMgr.removeAllFileExtensions(keyWithHoldingSubstring);

            SystemResource resource = getResource(key);

            // Non-local resources, and markings with no matching resource, count as failures and
            // keep their marking file. The loop carries on with the next entry.
            if (resource != null && resource.getIsLocal()){
                try{
                    // An exception from one release is logged so the remaining markings are still
                    // processed.
                    if (!releaseResource(resource,holdingFolderPath)){
                        success = false;
                        Logger.log(5,"resource of key:{} could not be successfully released, marking folder:{} ... continuing",resource.getKey(),holdingFolderPath);
                    }
                } catch (IOException e) {
                    success = false;
                    Logger.log(5,"resource of key:{} could not be successfully released, marking folder:{} ... exception:",resource.getKey(),holdingFolderPath,e);
                }
            }else{
                success = false;
                Logger.log(4,"resource of key:{} does not exist despite having marking in:{} ... continuing",key,holdingFolderPath);
            }
        }

        return success;
    }


    public void setResourceCache() throws IOException {
        setResourceCache(false);
    }

    private void setResourceCache(boolean createNew) throws IOException {
        if (AppConfig.getInstance().getUseCache()){
            ArrayList<SystemResource> resources = new ArrayList<>(resourceMap.values());
            resourceCache = CacheRegistry.getInstance();
            // The configured default size must be a decimal number of bytes; otherwise parseLong
            // throws NumberFormatException.
            long cacheSize = Long.parseLong(AppConfig.getInstance().getCacheDefaultSize());
            Logger.log(3,"initializing cache of default size:{}", FileMgr.getSpaceInString(cacheSize));
            // With createNew, a fresh cache directory is built. Otherwise the existing cache is
            // repopulated from the current table.
            if (createNew) resourceCache.createNewWithResources_cacheDirectory(resources, cacheSize);
            else resourceCache.populateWithResources(resources,cacheSize);
        }
    }

    // returns 0 if cache is not used
    public long getResourceCacheSize(){
        if (AppConfig.getInstance().getUseCache()){
            return resourceCache.getCacheMaxSize();
        }
        else{
            return 0;
        }
    }

    // returns 0 if cache is not used
    public long getResourceCacheFreeSpace(){
        if (AppConfig.getInstance().getUseCache()){
            // Free space is the maximum size minus the bytes used. Like the other cache getters,
            // it returns 0 when the cache is turned off.
            return resourceCache.getCacheMaxSize() - resourceCache.getBytesUsed();
        }
        else{
            return 0;
        }
    }

    // returns 0 if cache is not used
    public long getResourceCachePinnedResourcesSize(){
        if (AppConfig.getInstance().getUseCache()){
            return resourceCache.getPinnedBytesUsed();
        }
        else{
            return 0;
        }
    }

    // param newSize gives the new size of the cache
    public boolean resizeResourceCache(long newSize) {
        // The same monitor is taken by pinning, unpinning and download completion, so none of them
        // run during the resize.
        synchronized (this) {
            if (!AppConfig.getInstance().getUseCache()) return false;

            this.resourceCache.unpinAll();

            HashSet<SystemResource> oldResources = new HashSet<SystemResource>();

            long bytesToFree = this.resourceCache.getBytesUsed() - newSize;

            long intermediateSize = this.resourceCache.getBytesUsed(); // set to current used bytes at start

            // Eviction only happens when the cache holds more than newSize. Growing, or shrinking
            // to a size still above the bytes used, goes straight to the final resize.
            if (bytesToFree > 0) {
                // get resources that will be purged during minification
                this.resourceCache.getResourcesToDelete_andGradeBand_andEvicted(bytesToFree, GradeBandsLevels.getInstance(SystemConfig.context).getFallbackLevel(), oldResources);

                long freedSinceLastTrim = 0;
                for (Iterator<SystemResource> it = oldResources.iterator(); it.hasNext(); ) {
                    SystemResource r = it.next();

                    // releaseResourceContent removes the resource from the resource table, then it is removed from the cache
                    releaseResourceContent(r);
                    this.resourceCache.removeResource(r);

                    // the balast is shrunk only once enough bytes have been freed since the last trim
                    int sizeForEviction = r.getSize();
                    long balastNewIntermediateSize = sizeForEviction + freedSinceLastTrim;

                    // The balast is trimmed in steps rather than once per evicted resource. Sizes
                    // build up in freedSinceLastTrim until the total reaches balastTrimThreshold
                    // (10,000,000 bytes). For example, 7,000,000 carried plus a 4,000,000-byte
                    // resource gives 11,000,000, which divides to 1, so the cache shrinks by
                    // 11,000,000 and the carry resets to 0. By contrast, 7,000,000 plus 2,000,000
                    // divides to 0 and carries 9,000,000 forward.
                    if (balastNewIntermediateSize / balastTrimThreshold > 0) {
                        // intermediateSize starts at the bytes used when the resize began. It only
                        // goes down, by the whole accumulated amount at each trim.
                        intermediateSize = intermediateSize - balastNewIntermediateSize; // set this to current cache size minus amount we want to free
                        Logger.log(2, "intermediate setting of new cache size to:{}, existing:{}", FileMgr.getSpaceInString(intermediateSize), FileMgr.getSpaceInString(this.resourceCache.getCacheMaxSize()));
                        this.resourceCache.getBalastFile().reInit_withSuggestedMaxSize(intermediateSize,intermediateSize);
                        this.resourceCache.debugCheck();
                        this.resourceCache.resizeWithNewSize(this.resourceCache.getBalastFile().getMaxSize());
                        balastNewIntermediateSize = 0;
                    }

                    // This holds either 0 after a trim or the running total, so bytes freed below
                    // the threshold are carried into the next iteration.
                    freedSinceLastTrim = balastNewIntermediateSize;
                }
            }

            Logger.log(3, "final setting of new cache size to:{}, existing:{}", FileMgr.getSpaceInString(newSize), FileMgr.getSpaceInString(this.resourceCache.getCacheMaxSize()));
            // The final step always runs. Any amount left below the threshold is applied here,
            // with the balast reinitialised from the bytes now used and the requested size.
            this.resourceCache.getBalastFile().reInit_withSuggestedMaxSize(this.resourceCache.getBytesUsed(),newSize);
            this.resourceCache.resizeWithNewSize(newSize);

            // False means the cache did not end up at newSize.
            return newSize == getResourceCacheSize();
        }
    }

    // pin resources - returns the number of newly pinned resources
    public int pinResourcesToCache(List<SystemResource> resources) {

        int pinnedCount = 0;

        if (AppConfig.getInstance().getUseCache()) {
            synchronized (this) {
                pinnedCount = this.resourceCache.pinResources(resources);

                Logger.log(2, "{} resources pinned to cache out of requested:{}", pinnedCount, resources.size());
                if (pinnedCount != resources.size()) {
                    Logger.log(5, "{} resources pinned to cache does NOT match requested number:{}", pinnedCount, resources.size());
                }
            }
        }

        return pinnedCount;
    }


    // unpin resources - returns the number of newly unpinned resources
    public int unpinResourcesFromCache(List<SystemResource> resources) {

        int unpinnedCount = 0;

        if (AppConfig.getInstance().getUseCache()) {
            synchronized (this) {
                unpinnedCount = this.resourceCache.unpinResources(resources);

                Logger.log(2, "{} resources unpinned from cache out of requested:{}", unpinnedCount, resources.size());
                if (unpinnedCount != resources.size()) {
                    Logger.log(4, "{} resources unpinned from cache does NOT match requested number:{}", unpinnedCount, resources.size());
                }
            }
        }
        return unpinnedCount;
    }

    // Unpins all currently pinned resources
    // Returns: number of unpinned resources
    public int unpinAllCachedResources() {

        int unpinnedCount = 0;

        if (AppConfig.getInstance().getUseCache()) {
            synchronized (this) {
                unpinnedCount = this.resourceCache.unpinAll();

                Logger.log(3, "all {} cached resources unpinned from cache", unpinnedCount);
            }
        }
        return unpinnedCount;
    }

    // Pins the cache shelf of the given grade band
    public void pinGradeBand(String gradeBand) {
        if (AppConfig.getInstance().getUseCache()) {
            synchronized (this) {

                this.resourceCache.pinShelf(gradeBand);

                Logger.log(2, "Pinned grade band: {}", gradeBand);
            }
        }
    }

    // Unpins the cache shelf of the given grade band
    public void unpinGradeBand(String gradeBand) {
        if (AppConfig.getInstance().getUseCache()) {
            synchronized (this) {
                this.resourceCache.unpinShelf(gradeBand);

                Logger.log(2, "Unpinned grade band: {}", gradeBand);
            }
        }
    }

    public String getWritableFolder() {
        return writableFolder;
    }

    public String getDownloadFolder(){
        return downloadFolder;
    }

    public String getClearResourceFolder() {
        return clearResourceFolder;
    }

    public void setTranslatorDictionary(Map translatorDict){
        this.translatorDict = translatorDict;
    }


    // does not update the fetch count of the resource
    public String getRealResourceKey(String resourceKey){
        // Translation is one step only: a translated key is not looked up again. Keys with no
        // entry, and every key while no dictionary is set, are returned unchanged.
        if (translatorDict != null){
            if (translatorDict.get(resourceKey) != null) {
                String translatedResourceKey = translatorDict.get(resourceKey);
                Logger.log(1,"found translation for resourceKey:{}, value:{}",resourceKey, translatedResourceKey);
                resourceKey = translatedResourceKey;
            }
            else{
                Logger.log(1,"no translation for key:{} ... using this value as the resource key",resourceKey);
            }
        }

        return resourceKey;
    }

    // returns true if key exists as local resource
    public boolean isResourceLocal(String resourceKey){
        boolean toReturn = false;

        String realResourceKey = getRealResourceKey(resourceKey);
        SystemResource resource = resourceMap.get(realResourceKey);
        if (resource != null){
            if (resource.getIsLocal()){
                Logger.log(1,"found resource that is local, key: {}, requested key:{} ",realResourceKey,resourceKey);
                toReturn = true;
            }
            else {
                Logger.log(1,"found resource that is NOT local, key: {}, requested key:{} ",realResourceKey,resourceKey);
            }
        }
        else{
            Logger.log(1,"no resource of key:{} in RM yet",resourceKey);
        }

        return toReturn;
    }

    // returns true if key exists as provisioned resource
    public boolean isResourceProvisioned(String resourceKey){
        boolean toReturn = false;

        String realResourceKey = getRealResourceKey(resourceKey);
        SystemResource resource = resourceMap.get(realResourceKey);
        if (resource != null){
            if (resource.getIsProvisioned()){
                Logger.log(1,"found resource that is provisioned, key: {}, requested key:{} ",realResourceKey,resourceKey);
                toReturn = true;
            }
            else {
                Logger.log(1,"found resource that is NOT provisioned, key: {}, requested key:{} ",realResourceKey,resourceKey);
            }
        }
        else{
            Logger.log(1,"no resource of key:{} in RM yet",resourceKey);
        }

        return toReturn;
    }

    // also increments the fetch count of the resource
    public SystemResource getResource(String resourceKey){
        SystemResource toReturn = null;

        // translate the resource if translation exists
        String realResourceKey = getRealResourceKey(resourceKey);
        toReturn = resourceMap.get(realResourceKey);
        if (toReturn != null){
            toReturn.setFetchCount(toReturn.getFetchCount() + 1);
            Logger.log(1,"found resource key: {}, requested key:{} ",realResourceKey,resourceKey);
        }
        else{
            Logger.log(1,"did Not find resource with requested key:{} ",resourceKey);
        }
        return toReturn;
    }

    // provision resource
    public SystemResource provisionResource(String resourceKey) throws InterruptedException {
        SystemResource sr = getResource(resourceKey);

        if (sr != null) {
            // either presence in local dict, or provisioned
            if (sr.getIsLocal() || sr.getIsProvisioned()) {
                Logger.log(1,"resource of key:{} is local",sr.getKey());
                return sr;
            }
            resourceKey = getRealResourceKey(resourceKey);
        } else { // if it does not exist in local dict
            resourceKey = getRealResourceKey(resourceKey);

            sr = provisionalCacheMap.get(resourceKey);

            if (sr == null) {
                Logger.log(5,"resource not found in RM nor in prov cache, key:{}",resourceKey);
                // null is returned to the caller if neither the RM nor the provisional cache has the resource
                return null;
            } else {
                // The entry moves from the provisional cache into the resource table, so it sits
                // in only one of the two maps.
                sr = removeFromProvisionalCache(resourceKey); // change state of the object from provisional to being in the RM, purge the object from provisionalCache
                sr.setIsInProvisionalCache(false);
                Logger.log(2, "found resource in prov cache, key: {}, name:{}", resourceKey, sr.getName());
            }
        }

        // The resource stays non-local until its download completes and
        // resourceDownloadedSynchronousCall marks it local.
        sr.setIsLocal(false);
        sr.setIsProvisioned(true);

        // add resource object to RM
        this.putResource(sr,resourceKey);
        // schedule the download through the network manager

        NetworkMgr.getInstance().downloadResource(sr);

        Logger.log(2,"scheduling download of resource:{} of effective download size:{}",sr.getDownloadFilePath(),sr.getFileSizeForDownload());
        return sr;
    }


    // returns true if successfully added
    public boolean putResource(SystemResource resource,String key) {
        // With isReplaceResourceOfSameKey off, the first resource stored under a key wins and
        // later ones are rejected.
        SystemResource existing = resourceMap.get(key);
        if (existing != null) {
            if (!this.isReplaceResourceOfSameKey) {
                Logger.log(4, "Resource with key {} already exists and RM configured to not overwrite it, put operation failed!", key);
                return false;
            } else {
                Logger.log(2, "Overwriting resource with key {}, old path:{} => new path:{}", key, existing.getStorageFilePath(), resource.getStorageFilePath());
            }
        }

        // A null resource is never stored in the table.
        if (resource == null) {
            Logger.log(5, "nil resource for key:{}", key);
            return false;
        }

        // update the resource table ...
        resourceMap.put(key,resource);
        Logger.log(1,"resource added to ResourceMgr with key:{} file location {}, size:{}",key,resource.getStorageFilePath(), FileMgr.getSpaceInString(resource.getSize()));

        return true;
    }

    // returns true if successfully added
    public boolean addToProvisionalCache(SystemResource resource){

        SystemResource existing = provisionalCacheMap.get(resource.getKey());
        if (existing != null) {
            if (!this.isReplaceResourceOfSameKey) {
                Logger.log(4, "Resource with key {} already exists and RM configured to not overwrite it, put operation failed!", resource.getKey());
                return false;
            }
            else {
                Logger.log(2, "Overwriting resource with key {}, old path:{} => new path:{}", resource.getKey(), existing.getStorageFilePath(), resource.getStorageFilePath());
            }
        }

        resource.setIsInProvisionalCache(true);

        provisionalCacheMap.put(resource.getKey(),resource);
        Logger.log(1,"resource added to ProvisionalCache with key:{}, name:{} and file location:{}",resource.getKey(),resource.getName(),resource.getStorageFilePath());
        return true;
    }

    // returns resource removed from provisional cache
    public SystemResource removeFromProvisionalCache(String resourceKey){
        // A missing key returns null and leaves the map unchanged.
        SystemResource resource = provisionalCacheMap.get(resourceKey);
        if (resource != null) {
            provisionalCacheMap.remove(resourceKey);
        }

        return resource;
    }

    /**
     * The grade band marker is the next-to-last extension: "name.band.ext" gives "band", while
     * "name.ext" or "name" gives null.
     */
    public String extractGradeBandMarker(String fileName){
        String gradeBand = null;

        if(FileMgr.isFileNonEmptyExtension(fileName))
        {
            fileName = FileMgr.removeLastFileExtension(fileName);

            if(FileMgr.isFileNonEmptyExtension(fileName)) {
                gradeBand = FileMgr.getLastFileExtension(fileName);
            }
        }

        Logger.log(1,"extracted grade band marker:{} for resource: {}", gradeBand, fileName);

        return gradeBand;
    }

    // add folder with its resources to RM
    // returns true if successfully added
    public boolean addContentFolder(String folderPath){

        // check if such folder exists
        if (!FileMgr.isFolder(folderPath)){
            Logger.log(5,"Folder {} does not exist. operation failed!",folderPath);
            return false;
        }

        String gradeBand = null;

        long totalFolderSize = 0;

        int addedCount = 0;
        int totalCount = 0;
        int failedCount = 0;

        // add it to system resource table
        for (String filename: FileMgr.getDirContent(folderPath)){

            String fileStoragePath = FileMgr.appendPathComponentToPath(filename,folderPath);

            if (FileMgr.isDirectory(fileStoragePath)) {
                Logger.log(2,"file:{} is directory, skipping ...",filename);
                continue;
            }

            Logger.log(2, "loading resource file:{} into resource table", filename);

            String key;

            String path;

            // update resource table
            if (!FileMgr.isFileNonEmptyExtension(filename)){
                // no extension: the file name itself is the key

                key = filename;
                path = fileStoragePath;
                gradeBand = null;

                Logger.log(4,"resource:{} does not have extension",fileStoragePath);
            }
            else {
                // All extensions are stripped for the key, so "name.band.ext" and "name.ext" both
                // map to "name" and clash in putResource.
                key = FileMgr.removeAllNonEmptyFileExtensions(filename);

                Logger.log(2, "resource key:{},filename:{} ", key, filename);

                // encrypted files are mapped to their path in the clear resource folder
                if (FileStructure.isFileEncrypted(filename))
                    path = clearResourceFolder + "/" + FileMgr.removeLastFileExtension(filename);
                else
                    path = fileStoragePath;

                // scrape grade band marker (next-to-last extension)
                gradeBand = extractGradeBandMarker(path);
            }

            SystemResource resource = new SystemResource(key,fileStoragePath,path,gradeBand);

            // try to add to map
            if (putResource(resource,resource.getKey())){
                ++addedCount;
                totalFolderSize += resource.getSize();
            } else ++failedCount;

            ++totalCount;
        }

        // The folder is registered even when some or all inserts failed. Only a missing folder
        // returns false.
        this.contentFolders.add(folderPath);

        Logger.log(3,"{} resources out of requested {} from {} folder added to the RM, total size:{} , {} inserts failed",addedCount,totalCount,folderPath,FileMgr.getSpaceInString(totalFolderSize),failedCount);

        return true;
    }

    // clears the resource table and the writable folder, then reloads resources from all content folders
    public boolean clearWritableFolderReloadResources(){

        // remove the resource table
        this.resourceMap.clear();

        this.resourceMap = new HashMap<>();

        // clear writable folder
        if (!FileMgr.rmFolderContent(this.writableFolder))
        {
            Logger.log(5," failed to remove writable folder {}",this.writableFolder);
        }

        // reload all the previously loaded folders; addContentFolder re-registers each folder
        ArrayList<String> folders = new ArrayList<>(this.contentFolders);
        this.contentFolders.clear();
        boolean success = true;
        for (String folderPath: folders){
            if (!addContentFolder(folderPath)){
                Logger.log(5,"error in reloading content folder {}", folderPath);
                // The remaining folders are still reloaded; the failure is reported in the
                // result.
                success = false;
            }
        }

        return success;
    }

    @Override
    public String toString() {
        return "SystemResourceMgr{" +
                "isEncryptedOnFS=" + isEncryptedOnFS +
                ", resourceMap=" + resourceMap +
                ", isPersistAllOnFS=" + isPersistAllOnFS +
                '}';
    }

    // SystemResource delegate - this method is called when resource is downloaded by NW layer

    public void resourceDownloadedSynchronousCall(SystemResource resource) throws IOException, InterruptedException {

        synchronized (this) {
            Logger.log(2,"SystemResource.resourceDownloaded: delegate called from MDTNetworkMgr, resource [{}:{}] downloaded and will be provisioned, is gradeband: {}", resource.getName(),resource.getKey(),resource.getIsGradeBandDownload());

            // complete the operation
            if (resource.completeDownload(this.cryptorMgr)) {

                resource.setIsLocal(true);

                if (AppConfig.getInstance().getUseCache()) {

                    ArrayList<SystemResource> deletedResources = new ArrayList<>();

                    // grade band downloads are not pinned
                    if (!resourceCache.putResource_andIsPinned_andEvictedArray(resource, !resource.getIsGradeBandDownload(), deletedResources)) { // update resource in cache
                        Logger.log(5, "resource:{} not put after resizing", resource.getKey());
                    }

                    // clear and release all evicted resources from storage
                    for (SystemResource res : deletedResources) {
                        this.releaseResourceContent(res);
                    }
                }

                Logger.log(3, "resource:{} downloaded and pinned to the cache", resource.getKey());

                // call the delegate
                if (getDelegate()!=null){

                    Logger.log(2,"SystemResource.resourceDownloaded: resourceProvisioned delegate is called for resource {}",resource.getKey());
                    try {
                        getDelegate().resourceProvisioned(resource);
                    } catch (NullPointerException e) {
                        Logger.log(5,"Delegate must be null, ignoring");
                    }
                } else {
                    Logger.log(2,"SystemResource.resourceDownloaded: resourceProvisioned no delegate will be called for resource {} as no delegate have been registered",resource.getKey());
                }
            } else {
                Logger.log(4,"resource {} could not successfully instantiated, trying to re-download ", resource.toString());
                // The retry count only grows here. A re-download is requested whatever its value.
                ++resource.numberOfDownloadRetries;
                NetworkMgr.getInstance().downloadResource(resource);
            }
        }
    }

    // Key should be set before passing to this function, it will remove entry from resource
    public boolean releaseResourceContent(SystemResource resource)
    {
        boolean successRemove = resource.releaseResourceContent();


        // the resource is removed from the resource table only if its content was released
        if (successRemove)
        {
            this.resourceMap.remove(resource.getKey());
            Logger.log(2, "removed resource of key {} from resource table", resource.getKey());
        }
        return successRemove;
    }

    public boolean deleteResourceAndItsContent(SystemResource resource){
        // Unlike releaseResourceContent, this removes the entry unconditionally. It returns true
        // even when no content is released.
        this.resourceMap.remove(resource.getKey());
        Logger.log(2, "removed resource of key {} from resource table", resource.getKey());

        if (resource.getStorageFilePath() != null) {
            resource.releaseResourceContent();
        }

        return true;
    }


    public StringBuilder getDictionaryKeyFilepathPairs(){
         return getMapKeyFilepathPairs(resourceMap);
    }

    public StringBuilder getProvisionalCacheKeyFilepathPairs(){
         return getMapKeyFilepathPairs(provisionalCacheMap);
    }

    public StringBuilder getMapKeyFilepathPairs(HashMap<String,SystemResource> resources){
        SystemResource resource;
        long fileSize;

        StringBuilder toReturn = new StringBuilder();
        int mapCnt = 0;
        long totalSize = 0;
        ArrayList<String> keySet = new ArrayList<>(resources.keySet());
        for (String key : keySet) {
            ++mapCnt;
            toReturn.append(String.format("%d.[key:",mapCnt));
            toReturn.append(key);
            toReturn.append(" filepath:[");
            resource = resources.get(key);
            // Null values are reported as not valid and counted with size 0. Entries are numbered
            // from 1.
            if (resource == null){
                Logger.log(4,"WARNING: object for key:{} not of type SystemResource",key);
                toReturn.append("not valid]");
                fileSize = 0;
            } else {
                toReturn.append(resource.getExecutionFilePath());

                // Sizes are read from the execution file path, so encrypted resources are measured
                // by their copy in the clear resource folder.
                fileSize = FileMgr.getFileSize(resource.getExecutionFilePath());
            }
            toReturn.append("]");

            toReturn.append(String.format(" fileSize:[ %d ]",fileSize));

            toReturn.append("\n");

            totalSize = totalSize + fileSize;
        }

        toReturn.append(String.format("Summery: number of resources:%d total size on disk:[in bytes: %d ] [in KB: %f] [in MB: %f] [in GB: %f]",
                mapCnt,totalSize,FileMgr.getSpaceInKBytes(totalSize),FileMgr.getSpaceInMBytes(totalSize),FileMgr.getSpaceInGBytes(totalSize)));

        return toReturn;
    }

    public SystemResource getEmptyResource(){
        SystemResource sr = new SystemResource();
        sr.setIsEmpty(true);
        return sr;
    }

    public HashMap getResourceMap() {
        // This returns the live table, so changes made by the caller affect this manager.
        return resourceMap;
    }

    // Delegate methods

    private ProvisionedResourceDelegate delegate;

    public ProvisionedResourceDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(ProvisionedResourceDelegate delegate) {
        this.delegate = delegate;
    }

}
