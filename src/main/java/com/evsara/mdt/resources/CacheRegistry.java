/*
 * Keeps one process-wide cache of SystemResource objects with a byte limit, split into one
 * CacheShelf per grade band from GradeBandsLevels, each with its own list of victim grade bands.
 * Each resource goes to the shelf of its grade band, or to the fallback level's shelf when that
 * band has no shelf. Adding a resource first works out how far the total would go past maxSize,
 * then evicts from the victim shelves pass by pass before storing it.
 * createNewWithResources_cacheDirectory, also reached through populateWithResources, builds the
 * shared CacheBalastFile and hands it to every shelf. debugCheck, which many methods call, reads
 * that file, so population comes first.
 */
package com.evsara.mdt.resources;

import com.evsara.mdt.config.AppConfig;
import com.evsara.mdt.config.SystemConfig;
import com.evsara.mdt.filesystem.FileStructure;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.resources.gradebands.GradeBandVariants;
import com.evsara.mdt.resources.gradebands.GradeBandsLevels;
import com.evsara.mdt.utils.Stopwatch;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class CacheRegistry {

    /**
     * Byte budget for the whole cache: starts from the configured default, can be raised during
     * population and is then replaced by the balast file's own max size.
     */
    private long maxSize;
    /**
     * Created lazily, under the class lock in getInstance.
     */
    private static CacheRegistry mdtCacheReg;
    /**
     * Keyed by grade band id and only filled in the constructor.
     */
    private final Map<String, CacheShelf> shelves;
    /**
     * Grade band whose shelf takes resources whose own band has no shelf.
     */
    private final String fallbackLevel;
    private CacheBalastFile balastFile;

    private CacheRegistry() {
        // The configured default size is a string, so a non-numeric value makes parseLong throw
        // and construction fails.
        maxSize = Long.parseLong(AppConfig.getInstance().getCacheDefaultSize());
        Logger.log(2,"Initializing the CacheReg with size {}",maxSize);
        shelves = new HashMap<>();
        // We initialize the shelves that we need with their victims
        GradeBandsLevels gl = GradeBandsLevels.getInstance(SystemConfig.context);
        fallbackLevel = gl.getFallbackLevel();
        // One shelf per grade band, each given that band's victim bands, which later decide which
        // shelves eviction takes bytes from.
        for (GradeBandVariants.Level lvl : gl.getGradeBands()) {
            List<String> victims = gl.getGradeBandVictims(lvl.getId());
            this.shelves.put(lvl.getId(), new CacheShelf(lvl.getId(), victims));
        }
    }

    public static CacheRegistry getInstance() {
        // The null check and creation run under the class lock, so concurrent first calls build
        // only one registry.
        synchronized (CacheRegistry.class) {
            if (mdtCacheReg == null) {
                mdtCacheReg = new CacheRegistry();
            }
        }
        return mdtCacheReg;
    }

    // This function checks if the resource fits in the cache. If it does not, return the number of bytes needed.
    public long getBytesNeededToFit(SystemResource r){
        long content_size = r.getSize();
        long cur_size = getBytesUsed();
        // Example: maxSize 1000 with 900 bytes used and a 150-byte resource gives 50 bytes needed;
        // a 50-byte resource gives -50, which is clamped to 0.
        long delta = cur_size + content_size - maxSize;
        delta = delta <= 0 ? 0 : delta;
        return delta;
    }

    // This function returns the total number of bytes that are being used by all of the buckets combined.
    public long getBytesUsed() {
        long size = 0;
        // Sums every shelf including its pinned bucket, so pinned and unpinned bytes both count
        // toward the limit.
        for (CacheShelf s : shelves.values()) {
            size += s.getBytesUsed();
        }
        Logger.log(2,"Cache bytes used: {}", size);
        return size;
    }

    /**
     * A shelf marked pinned reports all of its bytes here, not just its pinned bucket.
     */
    public long getPinnedBytesUsed() {
        long size = 0;
        for (CacheShelf s : shelves.values()) {
            size += s.getPinnedBytesUsed();
        }
        Logger.log(2,"Cache bytes used: {}", size);
        return size;
    }

    /**
     * Only the budget changes: nothing is evicted when the new size is below the bytes in use, and
     * debugCheck then logs the mismatch.
     */
    public long resizeWithNewSize(long new_size){
        maxSize = new_size;
        debugCheck();
        return maxSize;
    }

    /**
     * Empties every bucket of every shelf; maxSize and the balast file are left as they are.
     */
    public void clear() {
        Logger.log(2,"Clearing cache");
        for (CacheShelf s : shelves.values()) {
            s.clear();
        }
    }

    /**
     * Returns false without storing r when eviction cannot free enough bytes; otherwise stores r
     * in its shelf, pinned or not, and returns that shelf's result, with evicted resources
     * appended to the caller's list.
     */
    public boolean putResource_andIsPinned_andEvictedArray(SystemResource r, boolean pinned, ArrayList<SystemResource> evictedResources) throws IOException {

        Logger.log(2,"EVICT: Putting resource {} {}", r, pinned);
        // Check if we can take out enough space for the resource
        long bytes = getBytesNeededToFit(r);
        if (bytes > 0) {
            Logger.log(2,"EVICT: Cache will resize");
            // Eviction draws from the victim bands of r's own grade band, and getting back fewer
            // bytes than needed stops the put.
            if (freeUpWithBytesNeeded_andGradeBand_andEvictedArray(bytes, r.getGradeBand(), evictedResources) < bytes) {
                Logger.log(2,"EVICT: Couldn't free up required space, not adding resource: {}", r);
                return false;
            }
        }
        debugCheck();
        CacheShelf shelf = this.getShelfWithResource(r);
        return shelf.putResource(r, pinned);
    }

    private CacheShelf getShelfWithGradeBand(String gradeBand) {
        CacheShelf shelf = this.shelves.get(gradeBand);
        // A band with no shelf, null included, resolves to the fallback level's shelf.
        return shelf == null? this.shelves.get(fallbackLevel): shelf;
    }

    private CacheShelf getShelfWithResource(SystemResource r) {
        return this.getShelfWithGradeBand(r.getGradeBand());
    }

    public long populateWithResources(List<SystemResource> resources, long sizeOfCache) throws IOException {
        Logger.log(2,"Populating the cache with {} resources and size: {}", resources.size(), sizeOfCache);
        // Clear out all of the buckets
        this.clear();
        return createNewWithResources_cacheDirectory(resources, sizeOfCache);
    }

    public long createNewWithResources_cacheDirectory(List<SystemResource> resources, long maxSize) throws IOException {
        this.maxSize = maxSize;

        long cacheSize = 0;
        long resourcesSize = 0;
        for (SystemResource r: resources) {
            resourcesSize += r.getSize();
        }
        // The requested size is a lower bound: 300 + 500 bytes of resources with a 600-byte
        // request raise maxSize to 800.
        if (resourcesSize > this.maxSize) {
            this.maxSize = resourcesSize;
        }

        // Add resources to cache without allocating space
        for (SystemResource r : resources) {
            // Backdoor puts add resources straight to the buckets, and cacheSize sums the byte
            // counts they report.
            cacheSize += this.getShelfWithResource(r).putResourceBackdoor(r);
            Logger.log(2,"Added to resource cache {}", r.getKey());
        }
        // Create balast file containing resources
        boolean onSd = StorageMgr.isCARSLSDCard();
        String filename = "resource-cache";
        // Chooses the SD directory when StorageMgr reports the SD card and the internal caches
        // directory otherwise.
        String dir = onSd ? getCacheSdDirectory() : getCacheInternalDirectory();
        this.balastFile = new CacheBalastFile(filename, dir, cacheSize, this.maxSize, onSd);
        // From here on the balast file's max size is the budget that fit checks compare against.
        this.maxSize = this.balastFile.getMaxSize();

        // Pass the balast file to the buckets
        for (CacheShelf shelf : shelves.values()) {
            // Every shelf shares this one balast file and passes it on to all of its buckets.
            shelf.setBalastFile(this.balastFile);
        }

        debugCheck();
        Logger.log(3,"Cache populated with size {} ", cacheSize);

        return cacheSize;
    }

    // Will check if a resource is in the cache; if it is, it will pin it.
    public boolean pinResource(SystemResource r) {
        // Succeeds only for a resource already on its shelf, pinned or not; a resource that is not
        // there returns false.
        return this.getShelfWithResource(r).pinResource(r);
    }

    public int pinResources(List<SystemResource> resources) {
        int count = 0;
        for (SystemResource r : resources) {
            // Counts resources that end up pinned; failures are logged at level 5 and skipped.
            if (this.pinResource(r)) {
                count++;
            } else {
                Logger.log(5,"Resource could not be pinned: {}, with current grade band: {}", r.getKey(), r.getGradeBand());
            }
        }
        debugCheck();
        return count;
    }

    // This will take a resource and unpin it
    public boolean unpinResource(SystemResource r) {
        boolean res = this.getShelfWithResource(r).unpinResource(r);
        debugCheck();
        return res;
    }

    public int unpinResources(List<SystemResource> resources) {
        int count = 0;
        for (SystemResource r : resources) {
            // Counts resources that end up unpinned; unlike pinResources, failures are not logged.
            if (this.unpinResource(r)) {
                count++;
            }
        }
        debugCheck();
        return count;
    }

    // Marks shelf as pinned.
    public void pinShelf(String shelf_name) {
        // A pinned shelf is skipped by eviction and reports all its bytes as pinned; an unknown
        // name marks the fallback shelf instead.
        this.getShelfWithGradeBand(shelf_name).setPinned(true);
    }

    // Marks shelf as unpinned.
    public void unpinShelf(String shelf_name) {
        // Clears only the shelf flag; resources in the shelf's pinned bucket stay pinned.
        this.getShelfWithGradeBand(shelf_name).setPinned(false);
    }

    // This function will take the victim gradebands, and free up bytesNeeded bytes in order.
    public long freeUpWithBytesNeeded_andGradeBand_andEvictedArray(long bytesNeeded, String gradeBand, ArrayList<SystemResource> evictedResources) throws IOException {
        // Create reference for easy access
        List<String> victims = this.getShelfWithGradeBand(gradeBand).getVictimGradebands();
        Logger.log(3,"EVICT: Free up {} bytes for {} gradeband {}", bytesNeeded, gradeBand, victims);
        boolean didItFree = false;
        long unlocked = 0;
        // Two passes over the victims in list order: pass 0 is the medium-then-small policy and
        // pass 1 is large only, so large resources go only after every victim's medium and small
        // buckets fall short.
        for (int i = 0; i <= 1; i++) {
            Logger.log(3,"Got in the loop {}", i);
            if (didItFree) {
                break;
            }
            for (String v : victims) {
                // Each shelf is asked only for what is still missing: with 1000 bytes needed and
                // 600 freed by the first victim, the next is asked for 400.
                unlocked += this.getShelfWithGradeBand(v).evictWithBytesNeeded_andEvictionPolicy_andEvictedResources(bytesNeeded - unlocked, i, evictedResources);
                if (unlocked >= bytesNeeded) {
                    didItFree = true;
                    break;
                }
            }
        }
        if (!didItFree) {
            Logger.log(5,"EVICT: Could not free up the required space");
        }
        debugCheck();
        // Can be below bytesNeeded when the victims run out or are pinned.
        return unlocked;
    }

    // This function will find the resources that need to be deleted. It will not delete anything.
    public long getResourcesToDelete_andGradeBand_andEvicted(long bytesNeeded, String gradeBand, HashSet dictionary) {
        // Same two-pass walk as the eviction method, but shelves only add their chosen resources
        // to dictionary and report their bytes, so nothing leaves the cache.
        Logger.log(3,"EVICT: Free up {} bytes for {} gradeband", bytesNeeded, gradeBand);
        // Create reference for easy access
        List<String> victims = this.getShelfWithGradeBand(gradeBand).getVictimGradebands();
        long freed = 0;
        boolean didItFree = false;
        // Go through all of the victims of this gradeband. Don't free up anything special. just get.
        for (int i = 0; i <= 1; i++) {
            if (didItFree) {
                break;
            }
            for (String v : victims) {
                freed += this.getShelfWithGradeBand(v).getResourcesToEvict_andEvictionPolicy_andEvictedResources(bytesNeeded - freed, i, dictionary);
                if (freed >= bytesNeeded) {
                    didItFree = true;
                    break;
                }
            }
        }
        Logger.log(2,"EVICT: Here is my dictionary: {}", dictionary);
        return freed;
    }

    public boolean removeResource(SystemResource r) {
        // Uses the shelf's backdoor removal, which checks the pinned bucket before the size
        // bucket; true means r is no longer held there.
        return this.getShelfWithResource(r).removeResourceBackdoor(r);
    }

    // Iterates through each shelf and unpins it.
    public int unpinAll() {
        // Moves every pinned resource back to its size bucket and clears each shelf's flag,
        // returning how many resources moved.
        int count = 0;
        Stopwatch stopwatch = new Stopwatch();
        stopwatch.start();
        for (CacheShelf shelf : this.shelves.values()) {
            count += shelf.unpinAll();
            shelf.setPinned(false);
        }
        debugCheck();
        stopwatch.stop();
        Logger.log(2,"Unpinning took: {} for {} resources", stopwatch.getRuntimeInString(), count);
        return count;
    }

    public long getCacheMaxSize() {
        return this.maxSize;
    }

    @Override
    public String toString() {
        String result = "";
        return result;
    }

    // The max size should always equal the balast file size plus the bytes used by the buckets.
    public void debugCheck() {
        // Example: maxSize 1000 balances with 700 bytes in buckets and a 300-byte balast file; any
        // other sum is logged at level 4 but not corrected.
        long bS = getBytesUsed();
        long cS = this.balastFile.getSize();
        if (Math.abs(this.maxSize - cS - bS) > 0)
            Logger.log(4,"MISMATCH IN CACHE SIZE maxSize:{} bytesUsed:{} cacheSize:{}", this.maxSize, bS, cS);
    }

    public CacheBalastFile getBalastFile() {
        return balastFile;
    }

    public static String getCacheInternalDirectory() {
        return FileStructure.getInstance().getMDTVarCachesDirectory();
    }

    public static String getCacheSdDirectory() {
        return FileStructure.getInstance().getSDDirectory();
    }

}
