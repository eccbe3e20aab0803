/*
 * Sets up and supervises the app's network layer through a lazily created singleton. The
 * constructor copies endpoint URLs and timeouts from the static NetworkConfig into the static
 * settings of each request operation class. It then creates the resource download manager and,
 * unless network upload is disabled, the response upload, test-state update and log upload
 * managers plus an upload status tracker, and finally starts a watchdog thread. The watchdog
 * rechecks reachability and logs download, proxy and memory figures each pass until shutdown or
 * network disablement. checkDaemons revives dead threads, reInit rebuilds the managers, and
 * shutdown flags the loops to stop.
 */
package com.evsara.mdt.network;

import android.content.Context;
import android.provider.Settings;

import com.evsara.mdt.config.AppConfig;
import com.evsara.mdt.config.NetworkConfig;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.logger.LoggerContext;
import com.evsara.mdt.network.operations.AssetDownloadUrl;
import com.evsara.mdt.network.operations.CyclicalDownload;
import com.evsara.mdt.network.operations.DownloadAsset;
import com.evsara.mdt.network.operations.DownloadExam;
import com.evsara.mdt.network.operations.DownloadResources;
import com.evsara.mdt.network.operations.FinalizeSession;
import com.evsara.mdt.network.operations.StartExam;
import com.evsara.mdt.network.operations.UpdateState;
import com.evsara.mdt.network.operations.UploadLog;
import com.evsara.mdt.network.operations.UploadResponse;
import com.evsara.mdt.network.reachability.Reachability;
import com.evsara.mdt.resources.SystemResource;
import com.evsara.mdt.test.ExecutionDetour;
import com.evsara.mdt.test.TestMgr;
import com.evsara.mdt.utils.ImpulseCounter;
import com.evsara.mdt.utils.SystemMemoryUtils;
import com.evsara.mdt.utils.UploadStatusMgr;

import java.io.IOException;

public class NetworkMgr {

    /**
     * Timeouts handed to the operation classes in the constructor: Long (120.0) for exam download,
     * GetAssets (30.0) for asset download, and this one (90.0) for the rest.
     */
    public static final double DefaultConnectionTimeout = 90.0;
    public static final double DefaultLongConnectionTimeout = 120.0;
    public static final double DefaultNominalConnectionTimeout = 60.0;
    public static final double DefaultPingConnectionTimeout = 3.0;
    public static final double DefaultGetAssetsConnectionTimeout = 30.0;
    /**
     * Written into NetworkResponseUploadMgr's static interval just before it is constructed.
     */
    public static final int UploadDaemonWakeupIntervalInSeconds = 33;
    /**
     * Worker count for NetworkResourceDownloadMgr, used by both the constructor and reInit.
     */
    public static final int NumberOfDownloadWorkerThreads = 5;
    /**
     * Watchdog sleep per pass: 22 * 1000 = 22000 ms.
     */
    public static final int NetworkWatchdogWakeupIntervalInSeconds = 22;
    public static final int LogUploadDaemonWakeupIntervalSeconds = 33;
    public static final int ONE_SEC_IN_MILLISECONDS = 1000;

    private DownloadedResourceDelegate delegate;
    private Reachability mdtReachability;
    private NetworkResourceDownloadMgr downloadMgr;
    private NetworkResponseUploadMgr uploadMgr;
    private NetworkTestStateUpdateMgr testStateUpdateMgr;
    private NetworkLogUploadMgr logUploadMgr;
    /**
     * Static, so every caller of getServiceAuthorizationToken sees this value until
     * setServiceAuthorizationToken replaces it.
     */
    private static String BasicAuthValue = "Basic BASIC_AUTH_TOKEN_PLACEHOLDER";
    /**
     * Must be set through setNetworkConfig before the first getInstance, because the constructor
     * dereferences it straight away.
     */
    private static NetworkConfig networkConfig;

    private int networkWatchdogWakeupInterval;

    private UploadStatusMgr uploadStatusMgr;

    private static NetworkMgr mdtNMgr;
    /**
     * Volatile because it is written by shutdown and reInit on one thread and read by the watchdog
     * loop on another.
     */
    private volatile Boolean isShuttingDown = false;
    private Thread watchdogDaemon;
    private boolean isBackgroundSessionMgrActive;

    public static String getServiceAuthorizationToken() {
        return BasicAuthValue;
    }

    public static void setServiceAuthorizationToken(String value) {
        BasicAuthValue = value;
    }

    public static boolean isHttpConnection(String url) {
        return url.toLowerCase().startsWith("http") && !isHttpsConnection(url);
    }

    public static boolean isHttpsConnection(String url) {
        if (url.toLowerCase().startsWith("https")) {
            return true;
        }
        return false;
    }

    public static void setNetworkConfig(NetworkConfig NetworkConfig) {
        networkConfig = NetworkConfig;
    }

    /**
     * Reads the global AIRPLANE_MODE_ON setting, treating a missing setting as 0; any non-zero
     * value counts as on.
     */
    public static boolean isAirplaneModeOn(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * Builds the instance under the class lock, so concurrent first calls create only one.
     * Creating it starts threads and needs networkConfig set.
     */
    public static NetworkMgr getInstance() {
        synchronized (NetworkMgr.class) {
            if (mdtNMgr == null) mdtNMgr = new NetworkMgr();
            return mdtNMgr;
        }
    }

    public UploadStatusMgr getUploadStatusMgr() {
        return uploadStatusMgr;
    }

    /**
     * Skips the upload, log-upload and state-update managers while they are null. Those exist only
     * when network upload was not disabled at construction or at the last reInit().
     */
    public void checkDaemons() {
        Logger.log(3, "CHECKING DAEMONS");
        // Not null-checked because both the constructor and reInit always create the download
        // manager.
        downloadMgr.checkDaemons();
        if (uploadMgr != null) uploadMgr.checkDaemons();
        if (logUploadMgr != null) logUploadMgr.checkDaemons();
        if (testStateUpdateMgr != null) testStateUpdateMgr.checkDaemons();

        // The watchdog is only revived while not shutting down. A finished thread cannot be
        // restarted, so a new one is created.
        if (!isShuttingDown) {
            if (watchdogDaemon != null) {
                if (!watchdogDaemon.isAlive()) {
                    Logger.log(3, "Restarting a stopped thread");
                    // a terminated thread cannot be started again, so a fresh one is created
                    watchdogDaemon = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            networkWatchdog();
                        }
                    }, "NetworkMgr.Watchdog");
                    watchdogDaemon.start();
                } else {
                    Logger.log(3, "Watchdog looks fine!");
                }
            } else {
                watchdogDaemon = new Thread(new Runnable() {
                    @Override
                            public void run() {
                    networkWatchdog();
                }
                }, "NetworkMgr.Watchdog");
                watchdogDaemon.start();
                Logger.log(3, "Started Watchdog, found null reference!");
            }
        }
    }

    public NetworkResponseUploadMgr getUploadMgr() {
        return uploadMgr;
    }

    public Reachability getMDTReachability() {
        return mdtReachability;
    }

    public NetworkResourceDownloadMgr getDownloadMgr() {
        return downloadMgr;
    }

    public NetworkMgr() {
        // Every operation class is configured through static setters, so these values apply to all
        // requests of that class made afterwards.
        this.mdtReachability = Reachability.getInstance();

        Logger.log(2, "Reachability {} networkConfig {}", mdtReachability, networkConfig);
        // Throws NullPointerException here if setNetworkConfig was not called first.
        mdtReachability.setPrimaryServerHostname(networkConfig.getPrimaryServicePingUrl());
        mdtReachability.setSecondaryServerHostname(networkConfig.getSecondaryServicePingUrl());

        DownloadExam.setDefaultConnectionTimeout(NetworkMgr.DefaultLongConnectionTimeout);
        DownloadExam.setServiceRelativeUrl(networkConfig.getExamRelativeUrl());
        DownloadExam.setPrimaryServiceRootUrl(networkConfig.getPrimaryServiceRootUrl());
        // Each class is pinned to its configured root with URL switching turned off; the resulting
        // active URL is logged at the most verbose level.
        DownloadExam.isServiceUrlSwitchable(false);
        Logger.log(1, "exam download primary server:{}", DownloadExam.getActiveServiceUrl());

        StartExam.setDefaultConnectionTimeout(NetworkMgr.DefaultConnectionTimeout);
        StartExam.setServiceRelativeUrl(networkConfig.getStartRelativeUrl());
        StartExam.setPrimaryServiceRootUrl(networkConfig.getPrimaryServiceRootUrl());
        StartExam.isServiceUrlSwitchable(false);

        AssetDownloadUrl.setDefaultConnectionTimeout(NetworkMgr.DefaultConnectionTimeout);
        AssetDownloadUrl.setServiceRelativeUrl(networkConfig.getResourceFetchRelativeUrl());
        AssetDownloadUrl.isProctorCachingServiceEnabled(AppConfig.getInstance().getIsProctorCachingServiceEnabled());
        AssetDownloadUrl.setPrimaryServiceRootUrl(networkConfig.getPrimaryServiceRootUrl());
        AssetDownloadUrl.isServiceUrlSwitchable(false);
        Logger.log(1, "asset primary server:{}", AssetDownloadUrl.getActiveServiceUrl());

        // Only a timeout and the switching flag are set for DownloadAsset; this class configures
        // no root or relative URL for it.
        DownloadAsset.setDefaultConnectionTimeout(NetworkMgr.DefaultGetAssetsConnectionTimeout);
        DownloadAsset.isServiceUrlSwitchable(false);

        UploadResponse.setDefaultConnectionTimeout(NetworkMgr.DefaultConnectionTimeout);
        UploadResponse.setServiceRelativeUrl(networkConfig.getUploadRelativeUrl());
        UploadResponse.setPrimaryServiceRootUrl(networkConfig.getPrimaryServiceRootUrl());
        UploadResponse.isServiceUrlSwitchable(false);

        FinalizeSession.setDefaultConnectionTimeout(NetworkMgr.DefaultConnectionTimeout);
        FinalizeSession.setServiceRelativeUrl(networkConfig.getFinalizeRelativeUrl());
        FinalizeSession.setPrimaryServiceRootUrl(networkConfig.getPrimaryServiceRootUrl());
        FinalizeSession.isServiceUrlSwitchable(false);

        DownloadResources.setDefaultConnectionTimeout(NetworkMgr.DefaultConnectionTimeout);
        DownloadResources.setServiceRelativeUrl(networkConfig.getResourcesRelativeUrl());
        DownloadResources.setPrimaryServiceRootUrl(networkConfig.getPrimaryServiceRootUrl());
        DownloadResources.setDownloadResourceRelativeUrl(networkConfig.getDownloadResourceRelativeUrl());
        DownloadResources.isServiceUrlSwitchable(false);

        UpdateState.setDefaultConnectionTimeout(NetworkMgr.DefaultConnectionTimeout);
        UpdateState.setServiceRelativeUrl(networkConfig.getUpdateStateRelativeUrl());
        UpdateState.setPrimaryServiceRootUrl(networkConfig.getPrimaryServiceRootUrl());
        UpdateState.isServiceUrlSwitchable(false);

        UploadLog.setDefaultConnectionTimeout(NetworkMgr.DefaultConnectionTimeout);
        UploadLog.setServiceRelativeUrl(networkConfig.getUploadLogRelativeUrl());
        // Log uploads use their own root URL from the config instead of the primary service root.
        UploadLog.setPrimaryServiceRootUrl(networkConfig.getLogUploadServiceRootUrl());
        UploadLog.isServiceUrlSwitchable(false);

        CyclicalDownload.setDefaultConnectionTimeout(NetworkMgr.DefaultConnectionTimeout);
        CyclicalDownload.setServiceRelativeUrl(networkConfig.getScoreReportETARelativeUrl());
        CyclicalDownload.setPrimaryServiceRootUrl(networkConfig.getPrimaryServiceRootUrl());
        CyclicalDownload.isServiceUrlSwitchable(false);

        isBackgroundSessionMgrActive = false;
        this.downloadMgr = new NetworkResourceDownloadMgr(NumberOfDownloadWorkerThreads);

        // When network upload is disabled, uploadMgr, testStateUpdateMgr, logUploadMgr and
        // uploadStatusMgr stay null and their getters return null. checkDaemons and shutdown guard
        // against this, except for testStateUpdateMgr in shutdown, which is never called.
        if (!ExecutionDetour.isNetworkUploadDisabled()) {
            // Set before construction because the manager's daemon reads this static interval once
            // it is running.
            NetworkResponseUploadMgr.uploadDaemonWakeupInterval = UploadDaemonWakeupIntervalInSeconds;
            this.uploadMgr = new NetworkResponseUploadMgr();
            Logger.log(3, "Starting upload delegate!");

            this.testStateUpdateMgr = new NetworkTestStateUpdateMgr();

            NetworkLogUploadMgr.logUploadDaemonWakeupInterval = LogUploadDaemonWakeupIntervalSeconds;
            this.logUploadMgr = new NetworkLogUploadMgr();

            this.uploadStatusMgr = new UploadStatusMgr();
        }

        // Set before the thread starts so that its first sleep already uses 22 s.
        setNetworkWatchdogWakeupInterval(NetworkWatchdogWakeupIntervalInSeconds);
        watchdogDaemon = new Thread(new Runnable() {
            @Override
            public void run() {
                networkWatchdog();
            }
        }, "NetworkMgr.Watchdog");
        watchdogDaemon.start();

        Logger.log(3, "Initialization of NetworkMgr done");
    }

    /**
     * Replaces the manager references with new instances and does not shut the previous ones down
     * here. The static wakeup intervals are not written again and keep the values set by the
     * constructor. A live watchdog is kept; only a missing or dead one is replaced.
     */
    public void reInit() {
        mdtReachability.checkNetworkStatus();
        setIsBackgroundSessionMgrActive(false); // default the value to false.
        this.downloadMgr = new NetworkResourceDownloadMgr(NumberOfDownloadWorkerThreads);

        if (!ExecutionDetour.isNetworkUploadDisabled()) {
            this.uploadMgr = new NetworkResponseUploadMgr();
            this.testStateUpdateMgr = new NetworkTestStateUpdateMgr();
            this.logUploadMgr = new NetworkLogUploadMgr();
            this.uploadStatusMgr = new UploadStatusMgr();
        }
        // Cleared before the watchdog check; otherwise a newly started watchdog loop would exit on
        // its first test.
        isShuttingDown = false;
        setNetworkWatchdogWakeupInterval(NetworkWatchdogWakeupIntervalInSeconds);
        if (watchdogDaemon == null || !watchdogDaemon.isAlive()) {
            watchdogDaemon = new Thread(new Runnable() {
                @Override
                public void run() {
                    networkWatchdog();
                }
            }, "NetworkMgr.Watchdog");
            watchdogDaemon.start();
        }
        Logger.log(3, "Re-initialization done ");
    }

    /**
     * Only sets flags and calls the managers' shutdown methods; it does not wait for threads to
     * end. The watchdog sees the flag at its next loop check, up to one 22 s sleep later.
     */
    public void shutdown() throws InterruptedException {
        isShuttingDown = true;
        mdtReachability.shutdown();
        downloadMgr.shutdown();
        if (uploadMgr != null) uploadMgr.shutdown();
        if (logUploadMgr != null) logUploadMgr.shutdown();

        Logger.log(4, "shutting down the network ");
    }

    public void networkWatchdog() {
        // One-time status check and asset URL refresh before the loop; a refresh IOException is
        // logged and the watchdog continues.
        mdtReachability.checkNetworkStatus();

        try {
            AssetDownloadUrl.refreshAssetDownloadBaseUrl();
        } catch (IOException e) {
            Logger.log(5, "IOException:{} ... ignoring for the time being", e.getMessage());
        }

        // to monitor the bytes transferred use this:
        long oldValue = downloadMgr.getTotalBytes();
        ImpulseCounter er = new ImpulseCounter(15, 1);  // throttles reachability logging
        ImpulseCounter em = new ImpulseCounter(30, 1);  // throttles memory logging

        Logger.log(3, "watchdog starting watch ... will sleep for {}s after work", this.getNetworkWatchdogWakeupInterval());

        // loop until shutdown or network disabled
        while (!ExecutionDetour.isNetworkDisabled() && isShuttingDown == false) {
            LoggerContext.setCurrentLogContext();
            Logger.expireCurrentLogLevelIfApplicable();
            try {
                // Servers are rechecked only while the internet is reachable. Each unreachable
                // server triggers its own checkNetworkStatus, so with both down the status is
                // checked twice in one pass.
                if (mdtReachability.isInternetEffectivelyReachable()) {
                    if (mdtReachability.isPrimaryServerReachable() == false) {
                        Logger.log(3, "internet reachable but primary service not ... checking status again");
                        mdtReachability.checkNetworkStatus();
                    }

                    if (mdtReachability.isSecondaryServerReachable() == false) {
                        Logger.log(3, "internet reachable but secondary service not ... checking status again");
                        mdtReachability.checkNetworkStatus();
                    }
                }

                int threadsRunning = downloadMgr.getNumOfDownloadThreadsAtWork();
                int numberOfResourcesStillAwaited = 0;

                // With no current execution queue the awaited-resource count stays 0.
                if (TestMgr.getInstance().getCurrentExecutionQueue() != null) {
                    numberOfResourcesStillAwaited = TestMgr.getInstance().getCurrentExecutionQueue().getNumOfResourcesWaitedFor();
                }
                Logger.log(2, "watching ... download threads at work:{}, missing resources in current exec queue:{}, download tasks remaining:{}",
                        threadsRunning, numberOfResourcesStillAwaited, downloadMgr.getDownloadQueueSize());

                if (er.isSignalledAddNominalImpuls()) {
                    mdtReachability.logReachability();
                }

                // Download stats are logged only when the byte total has changed since the last
                // logged pass.
                if (downloadMgr.getTotalBytes() != oldValue) {
                    oldValue = downloadMgr.getTotalBytes();
                    Logger.log(3, "download stats:[request throughput:{}] [avg request throughput:{}]", downloadMgr.getRequestStatsSummary(), downloadMgr.getTotalStatsSummary());
                    if (AssetDownloadUrl.getProxy().isProxyInUse()) { Logger.log(3, "proxy:ON # of hits:{} # of misses:{}", AssetDownloadUrl.getProxy().getNumberOfCacheHits(), AssetDownloadUrl.getProxy().getNumberOfCacheMisses()); }
                }
                if (AssetDownloadUrl.getProxy().isProxyInUse()) { Logger.log(3, "proxy:ON # of hits:{} # of misses:{}", AssetDownloadUrl.getProxy().getNumberOfCacheHits(), AssetDownloadUrl.getProxy().getNumberOfCacheMisses()); }

                if (em.isSignalledAddNominalImpuls()) {
                    Logger.log(3, "checking memory:{}", SystemMemoryUtils.getMemoryStatsInString());
                }
                Logger.log(2, "waking up in {} seconds", this.getNetworkWatchdogWakeupInterval());
                // The interval is read on each pass, so a value changed by
                // setNetworkWatchdogWakeupInterval applies from the next sleep.
                Thread.sleep(this.getNetworkWatchdogWakeupInterval() * ONE_SEC_IN_MILLISECONDS);
            }
            catch (Exception e) {
                Logger.log(5, "exception:{}", e.getMessage());
            }
        } // end watchdog loop

    }

    public void downloadResource(SystemResource resource) throws InterruptedException {
        downloadMgr.downloadResource(resource);
    }

    /**
     * Runs on the caller's thread; exceptions from the resource manager reach the caller
     * unchanged.
     */
    public void resourceDownloadCompleted(SystemResource resource) throws IOException,
            InterruptedException {
        Logger.log(2, "MDTSystemNetworkMgr.resourceDownloadCompleted:resource {} downloaded ", resource.getKey());

        // hand the resource to the SystemTestResourceMgr synchronously
        com.evsara.mdt.system.System.getInstance().getSystemTestResourceMgr().resourceDownloadedSynchronousCall(resource);
    }

    public int getNetworkWatchdogWakeupInterval() {
        return networkWatchdogWakeupInterval;
    }

    public void setNetworkWatchdogWakeupInterval(int networkWatchdogWakeupInterval) {
        this.networkWatchdogWakeupInterval = networkWatchdogWakeupInterval;
    }

    public boolean getIsBackgroundSessionMgrActive() {
        return isBackgroundSessionMgrActive;
    }

    public void setIsBackgroundSessionMgrActive(boolean isBackgroundSessionMgrActive) {
        this.isBackgroundSessionMgrActive = isBackgroundSessionMgrActive;
    }

    public NetworkTestStateUpdateMgr getTestStateUpdateMgr() {
        return testStateUpdateMgr;
    }
}
