/*
 * Runs a fixed pool of worker threads that take resources from a shared producer-consumer queue
 * and download each one to its download file path. Callers add work through downloadResource. Each
 * worker blocks on dequeue, waits for transfer permission from Reachability, and executes a
 * DownloadAsset. It then reports completion, re-queues the resource, or deletes it once its retry
 * count passes the limit. All workers share the exit flag, the queue and the busy-worker counter.
 * shutdown sets the flag and enqueues one wake-up item per worker, and until then checkDaemons can
 * replace workers that have stopped.
 */
package com.evsara.mdt.network;

import com.evsara.mdt.filesystem.OutOfDiskSpaceException;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.logger.LoggerContext;
import com.evsara.mdt.network.operations.DownloadAsset;
import com.evsara.mdt.network.reachability.Reachability;
import com.evsara.mdt.network.utils.NetworkStats;
import com.evsara.mdt.network.utils.ServiceResponse;
import com.evsara.mdt.resources.SystemResource;
import com.evsara.mdt.utils.ProducerConsumerQueue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Manage resource downloads
 *
 */
public class NetworkResourceDownloadMgr extends NetworkStats
{
    /**
     * Fixed at construction; it sets both how many workers are started and how many wake-up items
     * shutdown enqueues.
     */
    private int numberOfDownloadThreads;
    /**
     * Number of workers between receiving transfer permission and finishing a task; changed only
     * through the synchronized methods at the end of the class.
     */
    private int numOfDownloadThreadsAtWork;
    private List<Thread> downloadThreads;
    private ProducerConsumerQueue downloadTaskQueue;
    /**
     * Set only by shutdown; each worker reads it at the top of its loop and again right after
     * dequeue returns.
     */
    Boolean isDownloadThreadsExit = false;

    public NetworkResourceDownloadMgr(int numberOfDownloadThreads) {
        //set up download thread(s)
        this.numberOfDownloadThreads = numberOfDownloadThreads;
        this.numOfDownloadThreadsAtWork = 0;
        downloadTaskQueue = new ProducerConsumerQueue();
        this.downloadThreads = new ArrayList<Thread>(this.numberOfDownloadThreads);

        // With a count of zero or less, no thread is started and the list stays empty.
        if (this.numberOfDownloadThreads > 0) {
            for (int i = 0; i < this.numberOfDownloadThreads; i++) {
                final int finalI = i;
                // finalI is copied because the anonymous Runnable can capture only an effectively
                // final local; the index becomes the worker number used in its log name.
                this.downloadThreads.add(i, new Thread(new Runnable() {
                    public void run() {
                        NetworkResourceDownloadMgr.this.downloadThread(finalI);
                    }
                }, "DownloadThread"+i));
                // Each thread starts as soon as it is added, so workers may already be blocked on
                // the queue before the constructor returns.
                this.downloadThreads.get(i).start();
            }
        }
        Logger.log(3, "started {} download threads", this.numberOfDownloadThreads);
    }

    // Check the state of Network Daemons and if any thread died somehow, restart the thread
    public void checkDaemons() {
        // After shutdown, or with no configured workers, nothing is started here.
        if (!isDownloadThreadsExit && numberOfDownloadThreads > 0) {
            // An empty list means the pool is rebuilt from scratch, one new thread per configured
            // slot.
            if (this.downloadThreads == null || this.downloadThreads.size() <= 0) {
                this.downloadThreads = new ArrayList<Thread>(this.numberOfDownloadThreads);

                for (int i = 0; i < this.numberOfDownloadThreads; i++) {
                    final int finalI = i;
                    this.downloadThreads.add(i, new Thread(new Runnable() {
                        public void run() {
                            NetworkResourceDownloadMgr.this.downloadThread(finalI);
                        }
                    }, "DownloadThread" + i));
                    this.downloadThreads.get(i).start();
                    Logger.log(3, "Starting Download Thread {} found null!", i);
                }
            }
            else {
                for (int i = 0; i < this.numberOfDownloadThreads; i++) {
                    // A worker that has returned from downloadThread, through the exit path or an
                    // escaped exception, is replaced in its own slot with the same index.
                    if (!this.downloadThreads.get(i).isAlive()) {
                        // thread died somehow, just try to restart it
                        Logger.log(3, "Restarting a stopped thread");
                        final int finalI = i;
                        this.downloadThreads.set(i, new Thread(new Runnable() {
                            public void run() {
                                NetworkResourceDownloadMgr.this.downloadThread(finalI);
                            }
                        }, "DownloadThread" + i));
                        this.downloadThreads.get(i).start();
                    } else {
                        Logger.log(3, "Download thread {} looks fine!", i);
                    }
                }
            }
        }
    }

    public void downloadResource(SystemResource sr) throws InterruptedException {
        // An InterruptedException from the queue passes to the caller; the resource is taken by
        // whichever worker dequeues next.
        downloadTaskQueue.enqueue(sr);
    }

    public int getNumberOfDownloadThreads() {
        return numberOfDownloadThreads;
    }

    public int getDownloadQueueSize() {
        return downloadTaskQueue.getSize();
    }

    public void drainDownloadQueue() {
        Logger.log(3, "draining download task queue of size:{}",getDownloadQueueSize());
        // Removes every pending task at once, and each resource is then deleted with its content
        // so none of them is downloaded later.
        List<Object> drainedList = downloadTaskQueue.drain();
        for (int i=0; i < drainedList.size(); i++) {
            SystemResource sr = (SystemResource) drainedList.get(i);
            com.evsara.mdt.system.System.getInstance().getSystemTestResourceMgr().deleteResourceAndItsContent(sr);
        }
    }

    public void shutdown() throws InterruptedException {
        isDownloadThreadsExit = true;
        // One wake-up item per worker, because each dequeue consumes one. With 3 workers, three
        // strings are queued and each blocked worker returns once. The string itself is never
        // read, because the worker breaks on the flag before casting.
        for (int i = 0; i < this.numberOfDownloadThreads; i++) {
            downloadTaskQueue.enqueue("exit now ...");
        }
    }

    /**
     * dequeue a resource each from downloadTaskQueue then download its content
     * to the resource's download file path
     */
    public void downloadThread(int threadno) {

        // Used only in log lines; worker 2 logs as downloadThread2.
        String threadName = String.format("downloadThread%d", threadno);
        // One DownloadAsset per worker, reused for every task that worker takes.
        DownloadAsset downloadFileAsset = new DownloadAsset();
        LoggerContext.setCurrentLogContext();
        Logger.log(3, "{} started ...", threadName);
        SystemResource resource;
        ServiceResponse response;
        while (!isDownloadThreadsExit) {
            LoggerContext.setCurrentLogContext();  // thread context is mantained
            try {
                Object task = downloadTaskQueue.dequeue();
                // The flag is checked again after dequeue because shutdown may have happened while
                // this worker was waiting; its wake-up task is not a resource.
                if (isDownloadThreadsExit) {
                    break;
                }
                resource = (SystemResource)task;
                Logger.log(3, "got new task to download:{}, remaining tasks in the queue:{}", resource.getName(), downloadTaskQueue.getSize());
                // get permission to for transfer
                Reachability.getInstance().getTransferPermission(DownloadAsset.getActiveServiceUrl(), threadName);
                addToNumOfDownloadThreadsAtWork(1);

                downloadFileAsset.setUrl(resource.getURN());
                String downloadUrl = downloadFileAsset.getUrl();
                // A null URL means the service base URL is not available yet. The resource goes to
                // the back of the queue and the busy count is undone before the next task.
                if (downloadUrl == null) {
                    Logger.log(4, "downloadServiceAssetsBaseUrl not available yet ... putting back the resource to the queue");
                    downloadTaskQueue.enqueue(resource);
                    addToNumOfDownloadThreadsAtWork(-1);
                    continue;
                }
                resource.setServiceURI(downloadUrl);
                // Inherited counter of attempts; it rises before the transfer, so failed attempts
                // are counted too.
                ++numberOfRequests;
                Logger.log(3, "{} downloading resource {} with url {} to {}", threadName, resource.getKey(), resource.getServiceURI(), resource.getDownloadFilePath());

                try {
                    response = downloadFileAsset.execute(resource.getDownloadFilePath());
                    Logger.log(1, "downloading resource - result");
                } catch (OutOfDiskSpaceException oodsException) {
                    Logger.log(5, "OODS exception while downloading:", oodsException);
                    addToNumOfDownloadThreadsAtWork(-1);
                    // The failed resource is not re-queued, and every other pending resource is
                    // drained and deleted along with its content.
                    drainDownloadQueue();  // clean up the downloadTaskQueue
                    continue;
                } catch (IOException ioException) {
                    Logger.log(5, "exception while downloading:", ioException);
                    Logger.log(4, "re-queueing the resource task and continuing");
                    // Other I/O failures re-queue the resource at the tail without touching its
                    // retry count, so they do not count toward the retry limit.
                    downloadTaskQueue.enqueue(resource);
                    addToNumOfDownloadThreadsAtWork(-1);
                    continue;
                }
                if (response.isSuccess()) {
                    // Stats are updated only on success; the logged throughput is total bytes over
                    // total seconds accumulated so far.
                    updateStats(response.getHttpResponse());
                    String statsVal = getThroughputInString(getTotalBytes(), getTotalSeconds());
                    Logger.log(2, "{} download completed from {}, saved it to {}, avg throughput: {}", threadName, resource.getServiceURI(), resource.getDownloadFilePath(), statsVal);
                    com.evsara.mdt.system.System.getInstance().getNetworkMgr().resourceDownloadCompleted(resource);
                } else {
                    // Retries are counted per resource. With a maximum of 3, the fourth failure
                    // gives 4 > 3 and the resource and its content are deleted, while failures 1
                    // to 3 re-queue it at the tail.
                    resource.numberOfDownloadRetries++;  // with max number of retries per resource task
                    Logger.log(5, "{} encountered error downloading from {} and saving to {}, error:{}", threadName, resource.getServiceURI(), resource.getDownloadFilePath(), null);
                    if (resource.getNumberOfDownloadRetries() > SystemResource.getMaxNumberOfDownloadRetries()) {
                        Logger.log(5, "{} of filepath {} encountered error for the {} time, maximum number of attempts exceeded, giving up on downloading ", threadName, resource.getDownloadFilePath(), resource.getNumberOfDownloadRetries());
                        com.evsara.mdt.system.System.getInstance().getSystemTestResourceMgr().deleteResourceAndItsContent(resource);
                    } else {
                        Logger.log(3, "{} inserting incomplete download task at for resourceKey {} at the end of the task queue", threadName, resource.getKey());
                        downloadTaskQueue.enqueue(resource);
                    }
                }
                Logger.log(2, "{} task queue has {} tasks remaining", threadName, downloadTaskQueue.getSize());
                // The busy count drops once here for both the success and error paths, and the
                // response is finalized after it.
                addToNumOfDownloadThreadsAtWork(-1);
                // release the http response
                response.getHttpResponse().finalizeObject();
            } catch (InterruptedException | IOException ioException){
                Logger.log(5, "exception recorded:", ioException);
                // being a daemon thread continue despite catching an error.
                Logger.log(4, "it is a daemon thread so continuing despite exception");
                continue; // don't throw the error
            }
        }
        Logger.log(3, "{} exiting ...", threadName);
        try {
            // Short pause before the thread returns; checkDaemons still sees it as alive during
            // this second.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            Logger.log(5,"exception recorded:{}", e.getMessage());
        }
    }

    /**
     * Synchronized because several workers adjust the count concurrently, and += is not atomic.
     */
    private synchronized void addToNumOfDownloadThreadsAtWork(int delta) {
        numOfDownloadThreadsAtWork += delta;
    }

    public synchronized int getNumOfDownloadThreadsAtWork() {
        return numOfDownloadThreadsAtWork;
    }

    /**
     * Overwrites the count directly, replacing whatever the per-task increments and decrements had
     * reached.
     */
    public synchronized void setNumOfDownloadThreadsAtWork(int numOfDownloadThreadsAtWork) {
        this.numOfDownloadThreadsAtWork = numOfDownloadThreadsAtWork;
    }
}
