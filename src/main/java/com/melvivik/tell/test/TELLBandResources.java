/*
 * Downloads one grade band's test content in two stages. First it fetches a band definition file
 * from the active service, then it handles every resource that file lists: resources already in
 * the cache are pinned, and missing ones are queued for download if they fit in the free cache
 * space. loadBand runs the two stages in order and stops after the first failure. Both loaders
 * hold this object's monitor for their whole run. sendCancelSignal is not synchronized: it raises
 * a volatile flag that the loaders poll, then blocks until their done flags are set again.
 */
package com.melvivik.tell.test;

import com.melvivik.tell.test.representation.TELLResource;
import com.melvivik.tell.test.representation.TELLTestRepresentationBandResources;
import com.evsara.mdt.filesystem.FileMgr;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.network.operations.DownloadResources;
import com.evsara.mdt.network.reachability.Reachability;
import com.evsara.mdt.resources.SystemResource;
import com.evsara.mdt.resources.SystemResourceMgr;
import com.evsara.mdt.system.Result;
import com.evsara.mdt.test.ExecutionQueue;
import com.evsara.mdt.test.ExecutionUnit;
import com.evsara.mdt.utils.Stopwatch;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class TELLBandResources {

    /**
     * Copied from the band representation file on each resource load; the setters let callers
     * overwrite them between loads.
     */
    private long totalClearBytes;
    private long totalEncryptedBytes;
    private int totalNumberOfResources;
    /**
     * Index passed to TELLBandResourceMgr to derive the band name and the definition file path.
     */
    private int band;
    /**
     * Non-null only while a resource load builds its queue or waits on it, so sendCancelSignal can
     * reach that queue from another thread.
     */
    ExecutionQueue executionQueue;

    /**
     * Sum of sizes over each distinct resource key in the band, local or not, recomputed by every
     * resource load.
     */
    private long sizeOfBandResources;
    /**
     * Volatile because the cancelling thread sets it while the loaders, holding the monitor, poll
     * it.
     */
    private volatile boolean isOperationsCancelled;
    /**
     * Both done flags start true, so a cancel sent while no load is running returns without
     * waiting; each load clears its flag while it works.
     */
    private volatile boolean isLoadBandDefinitionOperationDone;
    private volatile boolean isLoadBandResourcesOperationDone;

    public TELLBandResources(int band) {
        super();
        this.band = band;
        this.sizeOfBandResources = 0L;

        isOperationsCancelled = false;
        executionQueue = null;
        isLoadBandDefinitionOperationDone = true;
        isLoadBandResourcesOperationDone = true;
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

    public int getTotalNumberOfResources() {
        return totalNumberOfResources;
    }

    public void setTotalNumberOfResources(int totalNumberOfResources) {
        this.totalNumberOfResources = totalNumberOfResources;
    }

    public long getSizeOfBandResources() {
        return sizeOfBandResources;
    }

    public int getBand() {
        return band;
    }

    public void setBand(int band) {
        this.band = band;
    }

    /**
     * The order matters. It first polls every second until the definition download, which cannot
     * be interrupted, finishes. Only then does it tell the queue to cancel and release its
     * blocking wait, after which it polls every half second until the resource load returns. The
     * loader may still hold the monitor during all of this, so this method must not synchronize on
     * it.
     */
    public void sendCancelSignal() throws InterruptedException {

        Logger.log(3, "cancelling band download for band:{}", band);
        isOperationsCancelled = true;

        //wait for load band definition operation to be done
        while (!isLoadBandDefinitionOperationDone) {
            Logger.log(2, "will sleep waiting for band:{} to finish downloading band definition", band);
            Thread.sleep(1000);
        }

        //now cancel the execution queue operations
        if (executionQueue != null) {
            executionQueue.setCancelOperations(true);
            Logger.log(3, "cancelling waitForQueueResources operation on queue");
            executionQueue.cancelWaitForQueueResourcesOperation();
        }

        //wait for the Resources operation to complete
        while (!isLoadBandResourcesOperationDone) {
            Logger.log(2, "will sleep waiting for band:{} to finish downloading resources", band);
            Thread.sleep(500);
        }

        Logger.log(3, "band download successfully cancelled for band:{}", band);
    }

    /**
     * Must be called after a cancel and before the next load; otherwise both loaders return false
     * at once. It also clears the queue's cancel state if a queue is still held.
     */
    public void resetCancelSignal() {
        isOperationsCancelled = false;
        if (executionQueue != null) {
            Logger.log(2, "resetting cancelling state for waitForQueueResources operation on queue");
            executionQueue.setCancelOperations(false);
        }
    }

    //top level band load function
    public boolean loadBand(Result error) throws IOException {
        //first load band resource definition
        return (loadBandDefinition(error) && loadBandResources(error));
    }

    /**
     * Keeps a copy of the current definition beside it with a .bak suffix, for example
     * bands/b2.json becomes bands/b2.json.bak. An older backup is removed first, and nothing
     * happens when no definition exists yet.
     */
    public void backupBandDefinitionFile(String bandDefinitionFilePath) {
        String backupBandDefinitionFilePath = bandDefinitionFilePath.concat(".bak");

        //band is present locally
        if (FileMgr.fileExists(bandDefinitionFilePath)) {
            //remove a previous backup if there is one
            if (FileMgr.fileExists(backupBandDefinitionFilePath)) {
                Logger.log(1, "removing old band definition backup atL {}", backupBandDefinitionFilePath);
                FileMgr.rmFile(backupBandDefinitionFilePath);
            }
            Logger.log(2, "backing up band definition file to {}", backupBandDefinitionFilePath);
            FileMgr.cpFile(bandDefinitionFilePath, backupBandDefinitionFilePath);
        }
    }

    /**
     * Moves the backup over the definition, so the backup is consumed; called when a new
     * definition download fails.
     */
    public void restoreBackupBandDefinitionFile(String bandDefinitionFilePath) {
        String backupBandDefinitionFilePath = bandDefinitionFilePath.concat(".bak");
        Logger.log(2, "restoring band definition file to {}", backupBandDefinitionFilePath);
        FileMgr.mvFile(backupBandDefinitionFilePath, bandDefinitionFilePath);
    }

    /**
     * Backs up the current definition and downloads the replacement from the band URL into the
     * same path. On an unsuccessful response or an I/O error it restores the backup, rethrowing
     * the I/O error. An unsuccessful response still returns true with the previous definition back
     * in place. Without a reachable service it fills error with the no-network error and returns
     * that call's result.
     */
    public boolean loadBandDefinition(Result error) throws IOException {
        synchronized (this) {
            // A pending cancel stops the load before any file is touched.
            if (isOperationsCancelled) {
                isLoadBandDefinitionOperationDone = true;
                return false;
            }

            // Cleared inside the monitor, so sendCancelSignal waits from here until the flag is
            // set again.
            isLoadBandDefinitionOperationDone = false;
            if (Reachability.getInstance().isServiceReachable(DownloadResources.getActiveServiceUrl())) {
                backupBandDefinitionFile(TELLBandResourceMgr.getBandDefinitionPath(band));

                DownloadResources operation = new DownloadResources();
                operation.setUrl(TELLBandResourceMgr.getBandName(band));
                String url = operation.getUrl();
                Logger.log(3, " network present, downloading band definition for band:{} at url:{}", band, url);
                com.evsara.mdt.network.utils.ServiceResponse downloadError;
                try {
                    downloadError = operation.execute(TELLBandResourceMgr.getBandDefinitionPath(band));
                } catch (IOException e) {
                    Logger.log(5, "error in getting band definition for band {} ... restoring backed up test definition", TELLBandResourceMgr.getBandName(band));
                    restoreBackupBandDefinitionFile(TELLBandResourceMgr.getBandDefinitionPath(band));
                    // Set before rethrowing so that a waiting cancel can stop polling.
                    isLoadBandDefinitionOperationDone = true;
                    throw e;
                }
                if (downloadError.isSuccess()) {
                    Logger.log(3, "received band definition file from {}, saved it to {}", url, TELLBandResourceMgr.getBandDefinitionPath(band));
                } else {
                    Logger.log(5, "error in getting band definition for band {} ... restoring backed up test definition", TELLBandResourceMgr.getBandName(band));
                    restoreBackupBandDefinitionFile(TELLBandResourceMgr.getBandDefinitionPath(band));
                }
            } else {
                Logger.log(5, "No network connectivity but must download band definition file for band name:{}", TELLBandResourceMgr.getBandName(band));
                isLoadBandDefinitionOperationDone = true;
                return com.evsara.mdt.system.Error.fillMDTError(com.evsara.mdt.system.Error.NoNetworkConnection_ID(), error);
            }
            isLoadBandDefinitionOperationDone = true;
            return true;
        }
    }

    /**
     * Keeps the done flag false exactly while sendCancelSignal must wait on this load. The flag is
     * cleared before the monitor is taken, so a cancel also waits while this call is blocked
     * behind another load.
     */
    public boolean loadBandResources(Result error) {
        isLoadBandResourcesOperationDone = false;
        boolean result = _loadBandResources(error);
        isLoadBandResourcesOperationDone = true;
        return result;
    }

    /**
     * Reads the band's resource list from the saved definition and maps rids to keys. It pins
     * resources already in the cache, marks the missing ones that fit in free cache space, queues
     * them as one batch and blocks until the queue finishes. Returns false on cancel or on any
     * exception, including an unreadable definition.
     */
    public boolean _loadBandResources(Result error) {

        Logger.log(3, "starting download for band:{}", band);

        synchronized (this) {
            if (isOperationsCancelled) {
                Logger.log(3, "download for band:{} cancelled", band);
                return false;
            }
            // 1. load the indexed (per grade band) resource list from file
            Stopwatch stopwatch = new Stopwatch();
            stopwatch.start();
            String bandName = TELLBandResourceMgr.getBandName(band);
            try {
                //load the resource table per grade band from file
                TELLTestRepresentationBandResources testRepresentationBandResources = TELLBandResourceMgr.getTestRepresentationBandResourcesFromFile(band);

                totalClearBytes = testRepresentationBandResources.getTotalClearBytes();
                totalEncryptedBytes = testRepresentationBandResources.getTotalEncryptedBytes();
                totalNumberOfResources = testRepresentationBandResources.getResources().size();
                Logger.log(3, "band representation created - totalNumberOfResources:%d totalEncryptedBytes:%ld totalClearBytes:%ld", totalNumberOfResources, totalEncryptedBytes, totalClearBytes);

                //2. pin the resources that are already local
                SystemResourceMgr systemTestResourceMgr = com.evsara.mdt.system.System.getInstance().getSystemTestResourceMgr();
                int resourceCounter = 0;

                //we build the dictionary mapping rid to system resource keys
                Map<String, String> translatorDictionary = new HashMap<String, String>();
                for (Iterator<TELLResource> iter1 = testRepresentationBandResources.getResources().iterator();
                        iter1.hasNext();) {
                    TELLResource resource = iter1.next();
                    ++resourceCounter;
                    translatorDictionary.put(resource.getRid(), resource.getKey());
                    Logger.log(1, "%d. rid2key lookup:r.key: %@ r.id: %@", resourceCounter, resource.getRid(), resource.getKey());
                    if (isOperationsCancelled) return false;
                }

                systemTestResourceMgr.setTranslatorDictionary(translatorDictionary);

                // Only resources the manager reports as local and can also return are pinned;
                // their byte sum is used only for logging.
                ArrayList<SystemResource> localResources = new ArrayList<SystemResource>();
                long sizeOfLocalResources = 0;
                for (Iterator<TELLResource> downloadIterator = testRepresentationBandResources.getResources().iterator();
                        downloadIterator.hasNext();) {
                    TELLResource destResource = downloadIterator.next();
                    if (systemTestResourceMgr.isResourceLocal(destResource.getKey())) {
                        SystemResource systemResource = systemTestResourceMgr.getResource(destResource.getKey());
                        if (systemResource != null) {
                            localResources.add(systemResource);
                            sizeOfLocalResources += systemResource.getSize();
                        }
                    }
                }

                systemTestResourceMgr.pinResourcesToCache(localResources);
                Logger.log(3, "individualy pinning of %d local resources completed in:%d", sizeOfLocalResources, stopwatch.getRuntime());

                // Measured after pinning, so it excludes this band's own local resources; for
                // example a 500 MB cache with 350 MB pinned leaves 150 MB for new downloads.
                long freeSpaceInCache = systemTestResourceMgr.getResourceCacheSize() - systemTestResourceMgr.getResourceCachePinnedResourcesSize();
                long totalTempFilesSizeRequired = 0;
                // Each key is analysed once, so a resource listed twice is counted once in the
                // sizes and never reserved twice.
                Set<String> processedResources = new HashSet<String>();
                int resourcesToDownload = 0;
                long sizeOfResourcesWouldNotFitInCache = 0;
                sizeOfBandResources = 0L;

                for (Iterator<TELLResource> preFetchIterator = testRepresentationBandResources.getResources().iterator();
                        preFetchIterator.hasNext();) {
                    TELLResource destResource = preFetchIterator.next();
                    //skip resources that were already processed
                    if (processedResources.contains(destResource.getKey())) {
                        continue;
                    }
                    processedResources.add(destResource.getKey());

                    // A non-null grade band marks the resource for the download loop. It is set
                    // here and cleared below if the resource will not fit. Local or already
                    // provisioned resources keep it and are passed to provisioning as well.
                    destResource.setGradeBand(bandName);

                    if (!(systemTestResourceMgr.isResourceLocal(destResource.getKey()) ||
                            systemTestResourceMgr.isResourceProvisioned(destResource.getKey()))) {
                        Logger.log(1, "{} resource is NOT local for band {}", destResource.getKey(), band);
                        SystemResource systemResource = newSystemResource(destResource, systemTestResourceMgr);

                        systemTestResourceMgr.addToProvisionalCache(systemResource);
                        totalTempFilesSizeRequired += destResource.getSize();
                        // Greedy first fit in list order. With 100 free and sizes 60, 50 and 30:
                        // the 60 is kept, the 50 would make 110 so it is rolled back and skipped,
                        // and the 30 brings the total to 90.
                        if (totalTempFilesSizeRequired > freeSpaceInCache) {
                            //not enough space to pin this resource as per this scan
                            totalTempFilesSizeRequired -= systemResource.getSize();
                            sizeOfResourcesWouldNotFitInCache += systemResource.getSize();
                            destResource.setGradeBand(null);
                        } else {
                            resourcesToDownload += 1;
                        }
                    }
                    sizeOfBandResources += destResource.getSize();
                    if (isOperationsCancelled) return false;
                }

                long cacheSize = systemTestResourceMgr.getResourceCacheSize();
                long pinnedResourcesSize = systemTestResourceMgr.getResourceCachePinnedResourcesSize();

                Logger.log(3, "band:{}, after the band resources analysis - cache size:{} free space in the cache:{} resources size:{} local resources size:{} resources to download size:{} skipped resources size:{} delta:{}",
                    band, FileMgr.getSpaceInString(cacheSize),
                    FileMgr.getSpaceInString(cacheSize - pinnedResourcesSize),
                    FileMgr.getSpaceInString(getSizeOfBandResources()),
                    FileMgr.getSpaceInString(sizeOfLocalResources),
                    FileMgr.getSpaceInString(totalTempFilesSizeRequired), FileMgr.getSpaceInString(sizeOfResourcesWouldNotFitInCache),
                    FileMgr.getSpaceInString(cacheSize - (pinnedResourcesSize + totalTempFilesSizeRequired)));

                //queue the resources of this band that are not local for download
                executionQueue = new ExecutionQueue(systemTestResourceMgr, false);
                executionQueue.setDownloadDelegate(TELLBandResourceMgr.getInstance().getCurrentDownloadSettingsController());

                // Every queued resource goes into this single batch, which is handed to the queue
                // only after the loop.
                ExecutionUnit batchOperation = new ExecutionUnit(0,0,0);

                Iterator<TELLResource> downloadIterator = testRepresentationBandResources.getResources().iterator();

                while (downloadIterator.hasNext()) {
                    TELLResource destResource = downloadIterator.next();
                    if (isOperationsCancelled) {
                        return false;
                    }
                    // Resources rolled back for lack of cache space are skipped here.
                    if (destResource.getGradeBand() == null) {
                        Logger.log(4, "grade band is null for resource {} of key {}", destResource, destResource.getKey());
                        continue;
                    }

                    //get it into the prefetch cache
                    SystemResource systemResource;

                    // provisionResource can return null; each failure re-adds a fresh provisional
                    // entry and tries again. The check runs with retry from 10 down to 0, so there
                    // are at most eleven provisioning attempts and ten re-additions before this
                    // one resource is given up.
                    int retry = 10;

                    while ((systemResource = systemTestResourceMgr.provisionResource(destResource.getRid())) == null) {
                        if (retry-- <= 0) {
                            Logger.log(5, "could not cache-provision in {} tries, giving up", retry);
                            break;
                        }
                        systemTestResourceMgr.addToProvisionalCache(newSystemResource(destResource, systemTestResourceMgr));
                    }
                    if (systemResource == null) {
                        continue;
                    }
                    // Flagged as a grade band download before being batched under its key.
                    destResource.setSystemResource(systemResource);
                    destResource.getSystemResource().setIsGradeBandDownload(true);
                    batchOperation.addResource_withKey(destResource.getSystemResource(),destResource.getKey());
                }

                executionQueue.addToInputQueue(batchOperation);
                Logger.log(3, "will wait until all ({}) requested band resources are local, band:{}", resourcesToDownload, bandName);
                // Blocks until the batch completes or cancelWaitForQueueResourcesOperation
                // releases it; the loader keeps the monitor meanwhile.
                executionQueue._waitForQueueResources(true);
                executionQueue.finalizeAfterExecution();

                Logger.log(3, "all ({}) requested resources are local, band:{}", resourcesToDownload, band);
                stopwatch.stop();
                Logger.log(3, "completed download for band:{} in {}, {} resources downloaded out of {} of combined size:{}, cache size:{}, cache free space:{}", band, stopwatch.getRuntimeInString(), resourcesToDownload, resourceCounter, FileMgr.getSpaceInString(totalTempFilesSizeRequired), FileMgr.getSpaceInString(systemTestResourceMgr.getResourceCacheSize()), FileMgr.getSpaceInString(systemTestResourceMgr.getResourceCacheFreeSpace()));
                // Cleared so that a later cancel does not touch a finished queue.
                executionQueue = null;

            } catch (Exception e) {
                // Any failure, including an unreadable definition file, drops the queue and
                // reports false; error is not filled on this path.
                executionQueue = null;
                Logger.log(5, "Json representation could not be loaded from file {} {}", TELLBandResourceMgr.getBandDefinitionPath(band), e.getLocalizedMessage());
                return false;
            }
        }
        return true;
    }

    /**
     * A resource of this band as the given manager stores it: its download, writable and clear
     * folders, and the band the resource was marked with.
     */
    private static SystemResource newSystemResource(TELLResource r, SystemResourceMgr mgr) {
        // Called only once the resource's grade band is set, so the built resource carries this
        // band's name.
        return new SystemResource(r.getKey(), r.getRid(), r.getIsEncrypted(), r.getClearChecksum(), r.getEncChecksum(), r.getClearBytes(), r.getEncBytes(), r.getExtension(),
            mgr.getDownloadFolder(), mgr.getWritableFolder(), mgr.getClearResourceFolder(), r.getGradeBand());
    }
}
