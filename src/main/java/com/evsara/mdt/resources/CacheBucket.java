package com.evsara.mdt.resources;

import com.evsara.mdt.logger.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Named set of cached resources keyed by getKey, with a running byte total. put and remove move
 * the same bytes out of or into the balast file, so content plus balast keeps its sum.
 */
public class CacheBucket {

    private String name;
    private HashMap<String, SystemResource> resources;
    private long bytesUsed;

    private CacheBalastFile balastFile;


    public CacheBucket(String name){
        this.name = name;
        this.resources = new HashMap<>();
        this.bytesUsed = 0L;
        // setBalastFile must be called before put, remove or evict, which use the balast file
        // without a null check. Only clear checks for null.
        this.balastFile = null;
    }

    public long getBytesUsed() {
        return bytesUsed;
    }



    /**
     * Returns all used bytes to the balast before dropping the resources. A grow exception is only
     * logged, and the bucket is emptied anyway.
     */
    public void clear(){
        if(this.balastFile != null) {
            try {
                this.balastFile.grow(this.getBytesUsed());
            } catch (IOException e) {
                // nothing more can be done at this level, the failure is only logged
                Logger.log(5, "failed to grow balast file when clearing CacheBucket ... ignoring");
            }
        }
        this.resources.clear();
        this.bytesUsed = 0L;
    }

    /**
     *
     * @param resource resource to be added to the cache
     * @return true if the resource is present in this bucket
     * @throws IOException in case that the balast file could not be trimmed
     */
    public boolean put(SystemResource resource) throws IOException {
        // A key already present is not added again, so bytesUsed and the balast change only once
        // per key. A duplicate still returns true.
        if (this.resources.get(resource.getKey()) == null) {
            this.resources.put(resource.getKey(), resource);
            this.bytesUsed += resource.getSize();
            // bytesUsed is raised before the trim, so if trim throws, the resource stays recorded.
            this.balastFile.trim(resource.getSize());
        }
        Logger.log(2, "Successfully put resource: {} into {}", resource, this.name);
        return this.resources.get(resource.getKey()) != null;
    }

    /**
     * method is responsible only for changing internal state of the CacheBucket and not changing the size of the disk file.
     */
    public long putBackdoor(SystemResource resource) {
        // Returns the bytes added, or 0 for a key already present.
        if (this.resources.get(resource.getKey()) == null) {
            this.resources.put(resource.getKey(), resource);
            this.bytesUsed += resource.getSize();
            // bytesUsed has been incremented but the balast file on disk is left untouched
            return resource.getSize();
        }
        return 0L;
    }

    /**
     * method is responsible for removing resource from the cache - by this we mean:
     * (1) removing the value of the resource from the mapping
     * (2) removing the value (aka bytesUsed) from the internal state
     * (3) freeing the space on the disk
     * @param res resource to be removed
     */
    public void remove(SystemResource res) throws IOException {
        // Unknown keys are ignored.
        if(this.resources.get(res.getKey()) != null){
            this.resources.remove(res.getKey());
            this.decrementUsage(res.getSize());
            this.balastFile.grow(res.getSize());
        }
    }

    /**
     * method is responsible only for changing internal state of the CacheBucket and not changing the size of the disk file.
     */
    public void removeBackdoor(SystemResource res){
        if(this.resources.get(res.getKey()) != null){
            this.resources.remove(res.getKey());
            this.decrementUsage(res.getSize());
        }
    }




    /**
     * Removes resources until at least the requested number of bytes is freed.
     * @param bytesToEvict number of bytes to free
     * @param evicted list the removed resources are added to
     * @return number of bytes evicted
     */
    public long evict(long bytesToEvict, ArrayList<SystemResource> evicted) throws IOException {
        long bytesEvicted = 0L;
        // Keys come in HashMap iteration order; nothing is sorted here. The copy lets remove
        // change the map during the loop. At least one resource is evicted from a non-empty
        // bucket, even when bytesToEvict is 0 or less.
        ArrayList<String> keysSortedByLastUse = new ArrayList<String>(this.resources.keySet());

        for (String key: keysSortedByLastUse) {
            Logger.log(2, "Removing resource {}", key);
            SystemResource toRemove = this.resources.get(key);
            this.remove(toRemove);
            bytesEvicted += toRemove.getSize();
            evicted.add(toRemove);
            if(bytesEvicted >= bytesToEvict) break;
        }
        Logger.log(3, "{} bytes requested of {}, {}bytes evicted.", bytesToEvict, this.name, bytesEvicted);
        Logger.log(2, "Bucket: {} evicted resources: {}", this.name, evicted);
        return bytesEvicted;
    }

    /**
     * Collects resources not yet in the given set until at least the requested number of bytes is reached,
     * without removing them from the bucket.
     * @param bytesToEvict number of bytes to collect
     * @param evicted set the selected resources are added to
     * @return number of bytes selected
     */
    public long getResourcesToDelete(long bytesToEvict, HashSet<SystemResource> evicted) {
        long bytesEvicted = 0L;

        ArrayList<String> keysSortedByLastUse = new ArrayList<>(this.resources.keySet());

        for (String key : keysSortedByLastUse) {
            SystemResource toRemove = this.resources.get(key);

            // Resources already in the set, for example from earlier calls, are neither counted
            // nor added again.
            if (evicted.contains(toRemove)) continue;

            Logger.log(2, "Removing resource {}", key);
            bytesEvicted += toRemove.getSize();
            evicted.add(toRemove);
            if (bytesEvicted >= bytesToEvict) break;
        }
        Logger.log(3, "{} bytes requested of {}, {} bytes evicted.", bytesToEvict, this.name,
                bytesEvicted);
        Logger.log(2, "Bucket: {} evicted resources: {}", this.name, evicted.size());
        return bytesEvicted;
    }



    public long decrementUsage(long bytesFreed){
        this.bytesUsed -= bytesFreed;
        return bytesFreed;
    }

    public boolean contains(SystemResource res){
        return this.resources.get(res.getKey()) != null;
    }

    public List<SystemResource> getResources() {
        // Returns a copy; changing the list does not affect the bucket.
        return new ArrayList<SystemResource>(this.resources.values());
    }

    public void setBalastFile(CacheBalastFile balastFile) {
        this.balastFile = balastFile;
    }

}
