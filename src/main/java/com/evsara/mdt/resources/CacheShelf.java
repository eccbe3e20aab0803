/*
 * Holds one grade band's cached resources in four CacheBuckets: three chosen by resource size and
 * one for pinned resources. A resource sits in either its size bucket or the pinned bucket, and
 * pinning or unpinning moves it between them with the buckets' backdoor put and remove. Eviction
 * gives nothing when the shelf is pinned; otherwise it draws from the medium and small buckets, or
 * from the large bucket, by the policy the registry passes each pass. The victim grade band list
 * is kept here for the registry, which picks eviction shelves from it.
 */
package com.evsara.mdt.resources;

import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.utils.Stopwatch;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class CacheShelf {

	/**
	 * The registry passes its pass index as the policy: 0 frees medium then small, 1 frees large.
	 */
	public static final int MDTCacheShelfEvictionPolicy_MEDIUM_SMALL = 0;
	public static final int MDTCacheShelfEvictionPolicy_LARGE = 1;
	
	/**
	 * Inclusive limits: 130000 bytes goes to small, 130001 to medium and 520001 to large.
	 */
	public static final int BYTE_LIMIT_SMALL = 130000;
	public static final int BYTE_LIMIT_MEDIUM = 520000;
	
	private String name;
	private boolean pinned;
	private CacheBucket smallBucket;
	private CacheBucket mediumBucket;
	private CacheBucket largeBucket;
	private CacheBucket pinnedBucket;
	private List<CacheBucket> allBuckets;
	private List<String> victimGradebands;

	public CacheShelf(String name, List<String> victimGradebands){
		this.name = name;
		pinned = false;
		this.victimGradebands = victimGradebands;
		
		smallBucket = new CacheBucket(String.format("[shelf:%s | bucket:%s]", this.name, "small"));
		mediumBucket = new CacheBucket(String.format("[shelf:%s | bucket:%s]", this.name, "medium"));
		largeBucket = new CacheBucket(String.format("[shelf:%s | bucket:%s]", this.name, "large"));
		pinnedBucket = new CacheBucket(String.format("[shelf:%s | bucket:%s]", this.name, "pinned"));

		// Order matters: getBucket picks by index 0 to 2, and the pinned bucket at index 3 is only
		// reached through its field.
		allBuckets = new ArrayList<>(Arrays.asList(new CacheBucket[]{smallBucket, mediumBucket, largeBucket, pinnedBucket}));

	}

	public CacheBucket getBucket(SystemResource r){
		return allBuckets.get(r.getSize() <= BYTE_LIMIT_SMALL? 0:
				r.getSize() <= BYTE_LIMIT_MEDIUM? 1: 2);
	}
	
	/* ********* PUBLIC METHODS ****************************************************************************************/
	
	public boolean putResource(SystemResource r, boolean pin) throws IOException {
		// With pin set, a resource already in its size bucket is moved to the pinned bucket;
		// otherwise it is added straight to the pinned bucket with put.
		if (!pin) {
			return this.putResource(r);
		}
		// Logic for putting a resource in pinned bucket.
		if (this.getBucket(r).contains(r)) {
			return pinResource(r);
		} else {
			return pinnedBucket.put(r);
		}
	}

	public boolean putResource(SystemResource r) throws IOException {
		// Putting an already pinned resource without pinning just moves it back to its size
		// bucket.
		if (pinnedBucket.contains(r)) {
			return unpinResource(r);
		}
		return this.getBucket(r)
				.put(r);
	}

	// Will put a resource into the appropriate bucket without allocating space in the balastfile
	public long putResourceBackdoor(SystemResource r){
		return this.getBucket(r).putBackdoor(r);
	}
	
	public boolean pinResource(SystemResource r){
		if (this.getBucket(r).contains(r)) {
			this.getBucket(r).removeBackdoor(r);
			// True only when the backdoor put into the pinned bucket reports more than 0.
			return pinnedBucket.putBackdoor(r) > 0;
		} else {
			// Not in its size bucket: succeeds only if it is already pinned.
			return this.pinnedBucket.contains(r);
		}
	}

	public boolean unpinResource(SystemResource r){
		if (this.pinnedBucket.contains(r)) {
			this.pinnedBucket.removeBackdoor(r);
			return this.getBucket(r).putBackdoor(r) > 0;
		} else {
			// Not pinned: succeeds only if it already sits in its size bucket.
			return this.getBucket(r).contains(r);
		}
	}

	public long evictWithBytesNeeded_andEvictionPolicy_andEvictedResources(long bytesNeeded, int shelfEvictionPolicy, ArrayList<SystemResource> evictedResources) throws IOException{
		Logger.log(2, "EVICT: Attempting eviction of {} bytes from {} shelf under policy: {}", bytesNeeded, name, shelfEvictionPolicy);
		// A pinned shelf gives up nothing, and the registry moves on to the next victim.
		if(this.isPinned()){ 
			Logger.log(2, "EVICT:This shelf: {} is pinned, cannot evict, bailing", name);
			return 0; 
		} 
		long evicted = 0;
		if (shelfEvictionPolicy == MDTCacheShelfEvictionPolicy_MEDIUM_SMALL) {
			// Medium is tried before small, and small is asked only for the remainder.
			evicted += this.mediumBucket.evict(bytesNeeded, evictedResources);
			if (evicted < bytesNeeded) {
				evicted += this.smallBucket.evict(bytesNeeded - evicted, evictedResources);
			}
		} else if (shelfEvictionPolicy == MDTCacheShelfEvictionPolicy_LARGE) {
			evicted += this.largeBucket.evict(bytesNeeded, evictedResources);
		}
		// Any other policy value evicts nothing and returns 0.
		return evicted;
	}

	/**
	 * Dry-run twin of the eviction method with the same bucket order and pinned check, but buckets
	 * only add candidates to the set.
	 */
	public long getResourcesToEvict_andEvictionPolicy_andEvictedResources(long bytesNeeded, int shelfEvictionPolicy, HashSet<SystemResource> evictedResources) {
		Logger.log(2, "EVICT: Attempting eviction of {} bytes from {} shelf under policy: {}", bytesNeeded, name, shelfEvictionPolicy);
		if(this.isPinned()){
			Logger.log(2, "EVICT: This shelf: {} is pinned, cannot evict, bailing", name);
			return 0;
		}
		long evicted = 0;
		if (shelfEvictionPolicy == MDTCacheShelfEvictionPolicy_MEDIUM_SMALL) {
			evicted += this.mediumBucket.getResourcesToDelete(bytesNeeded, evictedResources);
			if (evicted < bytesNeeded) {
				evicted += this.smallBucket.getResourcesToDelete(bytesNeeded - evicted, evictedResources);
			}
		} else if (shelfEvictionPolicy == MDTCacheShelfEvictionPolicy_LARGE) {
			evicted += this.largeBucket.getResourcesToDelete(bytesNeeded, evictedResources);
		}
		return evicted;
	}

	/* ********* GETTERS & SETTERS ************************************************************************************/

	public boolean isPinned() {
		return pinned;
	}

	public void setPinned(boolean pinned) {
		this.pinned = pinned;
	}

	public long getBytesUsed(){
		long totalSize = 0;
		for(CacheBucket bucket: allBuckets){
			totalSize += bucket.getBytesUsed();
		}
		return totalSize;
	}

	public long getPinnedBytesUsed(){
		// A shelf marked pinned counts all of its bytes as pinned.
		return this.isPinned() ? this.getBytesUsed(): this.pinnedBucket.getBytesUsed();
	}

	public void clear(){
		for(CacheBucket bucket: allBuckets){
			bucket.clear();

		}
	}
	
	public List<String> getVictimGradebands(){
		return this.victimGradebands;
	}

	/**
	 * Returns how many pinned-bucket resources moved back to their size buckets; the shelf's own
	 * pinned flag is left to the caller.
	 */
	public int unpinAll() {
		int count = 0;
		Stopwatch stopwatch = new Stopwatch();
		List<SystemResource> resources = this.pinnedBucket.getResources();
		stopwatch.start();
		for (SystemResource r : resources) {
			if (this.unpinResource(r)) {
				count++;
			}
		}
		stopwatch.stop();
		Logger.log(2,"{} shelf took: {}", this.name, stopwatch.getRuntimeInSeconds());
		return count;
	}

	public boolean removeResourceBackdoor(SystemResource r) {
		// The pinned bucket is checked first, since a resource sits either there or in its size
		// bucket.
		CacheBucket bucket = pinnedBucket.contains(r) ? pinnedBucket : getBucket(r);
		if (bucket != null) {
			bucket.removeBackdoor(r);
			// True when the bucket no longer holds r after removal.
			return !bucket.contains(r);
		} else {
			return false;
		}
	}

	/**
	 * All four buckets share the same balast file.
	 */
	public void setBalastFile(CacheBalastFile balastFile) {
		this.smallBucket.setBalastFile(balastFile);
		this.mediumBucket.setBalastFile(balastFile);
		this.largeBucket.setBalastFile(balastFile);
		this.pinnedBucket.setBalastFile(balastFile);
	}

}
