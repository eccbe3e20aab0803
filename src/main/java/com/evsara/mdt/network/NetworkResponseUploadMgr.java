/*
 * Runs a background daemon that walks the on-device session folders, uploads their response files
 * to the upload service, and settles each test's state with the server and a delegate. Work
 * arrives as tasks on a priority queue. For each task the daemon builds a list of session folders,
 * reads the test descriptor for the pin parsed from each folder name, and then either aborts an
 * expired, interrupted or crashed test, cleans up a cancelled one, or uploads files and finalizes
 * a completed one. Branch decisions read one read-only descriptor copy taken per folder, while
 * every stored change goes through a short exclusive transaction that is committed and closed at
 * once. After each full pass a seeder thread waits and queues another scan-all task, so passes
 * repeat until shutdown sets the shared volatile exit flag.
 */
package com.evsara.mdt.network;

import com.dd.plist.NSArray;
import com.dd.plist.NSDate;
import com.dd.plist.NSNumber;
import com.evsara.mdt.config.AppConfig;
import com.evsara.mdt.cryptor.CRC;
import com.evsara.mdt.filesystem.FileMgr;
import com.evsara.mdt.filesystem.FileStructure;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.logger.LoggerContext;
import com.evsara.mdt.network.operations.FinalizeSession;
import com.evsara.mdt.network.operations.StartExam;
import com.evsara.mdt.network.operations.UploadResponse;
import com.evsara.mdt.network.reachability.Reachability;
import com.evsara.mdt.network.utils.NetworkStats;
import com.evsara.mdt.network.utils.ServiceResponse;
import com.evsara.mdt.system.BackgroundMgr;
import com.evsara.mdt.system.Session;
import com.evsara.mdt.system.System;
import com.evsara.mdt.test.ExecutionDetour;
import com.evsara.mdt.test.TestDescriptor;
import com.evsara.mdt.test.TestMgr;
import com.evsara.mdt.utils.PriorityProducerConsumerQueue;
import com.evsara.mdt.utils.QueueTask;
import com.evsara.mdt.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Each instance owns the task queue, the daemon thread that drains it, and the delegate that
 * receives progress, reachability and exit callbacks. The constructor itself starts the daemon, so
 * there is no separate start call.
 */
public class NetworkResponseUploadMgr extends NetworkStats {

    /**
     * Shared by the daemon, the short-lived seeder threads and any outside producer that reaches
     * it through getUploadTaskQueue. The daemon both takes tasks from it and puts back a task it
     * yields to.
     */
    private PriorityProducerConsumerQueue uploadTaskQueue;
    /**
     * Holds the current daemon thread; checkDaemons replaces it when it is null or no longer
     * alive.
     */
    private Thread uploadDaemon;

    /**
     * Seconds the seeder thread waits after a finished pass before it queues the next scan-all
     * task. The field is static, so one value applies to every instance, and Java's default of 0
     * means no wait at all.
     */
    public static int uploadDaemonWakeupInterval;


    /**
     * Lower-case extensions recognised on the clear response filename. getOssFiletypeFromFile maps
     * them to the upper-case service types below, and xml shares the text type.
     */
    private static final String MDT_FILETYPE_au = "au";
    private static final String MDT_FILETYPE_wav = "wav";
    private static final String MDT_FILETYPE_txt = "txt";
    private static final String MDT_FILETYPE_xml = "xml";

    /**
     * Type names passed to UploadResponse.setUrl. TEXT is also the fallback for any extension not
     * listed above.
     */
    private static final String OSS_FILETYPE_au = "AU";
    private static final String OSS_FILETYPE_wav = "WAV";
    private static final String OSS_FILETYPE_txt = "TEXT";

    /**
     * Volatile so that a write from shutdown on another thread is seen by the daemon loop, the
     * constructor's restart loop and checkDaemons. Nothing in this class ever sets it back to
     * false.
     */
    private volatile boolean isUploadDeamonExit = false;


    private int protocolCachePolicy;
    private int timeoutInterval;
    /**
     * Receives progress, reachability and daemon-exit callbacks. uploadDaemon assigns it each time
     * it starts, and every notify method skips the callback while it is null.
     */
    private NetworkUploadManagerDelegate delegate;

    /**
     * Builds the queue, sets the timeout to 10 and starts the daemon thread immediately, so the
     * object begins working as soon as it exists.
     */
    public NetworkResponseUploadMgr() {
        uploadTaskQueue = new PriorityProducerConsumerQueue(1);

        setTimeoutInterval(10);
        Logger.log(3, "STARTING RESPONSE UPLOAD MGR!!");

        uploadDaemon = new Thread(new Runnable() {
            @Override
            public void run() {
                // Any exception that escapes uploadDaemon is logged and the method is entered
                // again. Each re-entry queues a fresh scan-all task and waits 5 seconds before
                // taking tasks. The loop ends only after the exit flag is set and uploadDaemon has
                // returned.
                do {
                    try {
                        uploadDaemon();
                    } catch (Exception ex) {
                        Logger.log(5, "Error in Response Upload Daemon", ex);
                    }
                } while (!isUploadDeamonExit);
            }
        }, "UploadDaemon");
        uploadDaemon.start();
    }

    /**
     * Restarts the daemon when it is missing or dead, unless shutdown has already been called.
     * Unlike the constructor's thread, the replacement runs uploadDaemon once with no
     * catch-and-retry loop. An exception escaping it therefore ends that thread until checkDaemons
     * is called again.
     */
    public void checkDaemons()
    {
        if (!isUploadDeamonExit)
        {
            if (uploadDaemon != null)
            {
                if (!uploadDaemon.isAlive())
                {
                    //upload daemon died ... restart it
                    Logger.log(3, "Restarting a stopped thread");
                    uploadDaemon = new Thread(new Runnable() {
                        @Override
                        public void run() {

                            // A single run; when uploadDaemon returns or throws, this thread is
                            // finished.
                            uploadDaemon();
                        }
                    }, "UploadDaemon");
                    uploadDaemon.start();
                }
                else
                {
                    Logger.log(3, "Upload Daemon looks fine!");
                }

            }
            else
            {
                // No thread reference is held yet, so one is started the same way as a restart.
                uploadDaemon = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        uploadDaemon();
                    }
                }, "UploadDaemon");
                uploadDaemon.start();
                Logger.log(3, "Upload Daemon started, found null!");
            }
        }
    }

    /**
     * Lets other components queue work, for example an UploadSessionResponses task whose payload
     * is a session folder name (see getSessionFoldersForUpload).
     */
    public PriorityProducerConsumerQueue getUploadTaskQueue() {
        return uploadTaskQueue;
    }

    /**
     * Main loop of the daemon thread. It seeds one scan-all task, waits 5 seconds and binds the
     * delegate. Each iteration then handles one task: a reachability report, the folder list,
     * state handling and upload per folder, and finally a reseed through a separate thread. It
     * returns only after seeing the exit flag, and then reports the exit to the delegate.
     */
    public void uploadDaemon() {
        //in initial call, start all pending uploads ...
        uploadTaskQueue.enqueue(new QueueTask("upload-all-responses-task",
                QueueTask.MDTQueueTask_Type.ResponseUpload,
                QueueTask.MDTQueueTask_Command.UploadAllResponses,
                QueueTask.MDTQueueTask_Priority.DEFAULT,
                null));

        // Waits 5000 ms before the first task is taken. An interrupt only cuts the wait short and
        // is logged.
        try {
                    Thread.sleep(5000);
                } catch (InterruptedException Ex) {
                    Logger.log(5, "Error in Thread Sleep", Ex);
                }

        // The delegate is read again from the network manager on every start, so a restarted
        // daemon picks up the current upload status manager.
        setDelegate(((System.getInstance()).getNetworkMgr()).getUploadStatusMgr());

        Reachability r = Reachability.getInstance();
        // Sent as the string "1024" with every transfer-permission request below. It does not
        // change during the loop.
        int permissionToTransferInKB = 1024;


        // The exit flag is checked once per task, so shutdown takes effect only after the current
        // task's folders are done.
        while (!isUploadDeamonExit) {

            LoggerContext.setCurrentLogContext();
            // Takes the next task; its command and payload decide which session folders this pass
            // visits.
            QueueTask nextTask = uploadTaskQueue.dequeue();

            boolean isServiceReachable = false;
            //test if the service is reachable
            try {

                // Reachability is reported to the delegate for every task but does not gate the
                // pass. The folder loop runs either way, and each network call below handles its
                // own failure.
                isServiceReachable = r.isServiceReachable(UploadResponse.getActiveServiceUrl());
                notifyOfUploadServiceReachibility(isServiceReachable);
            } catch (IOException ex) {

                Logger.log(5, "Error notifying Upload service Reachablity", ex);
            }

            r.getTransferPermission(UploadResponse.getActiveServiceUrl(), "" + permissionToTransferInKB);

            // Set when a task with a higher priority value arrives mid-upload. It stops the folder
            // loop after the current folder and suppresses the reseed, because the task that was
            // put back starts its own pass.
            boolean isTaskAbandonedDueToHigherPriorityTask = false;

            // For UploadAllResponses this holds every folder under the sessions directory. For
            // UploadSessionResponses it holds zero or one folder.
            List<String> localCallFolders = getSessionFoldersForUpload(nextTask);
            Iterator<String> itLocalCallFolder = localCallFolders.iterator();
            while ((itLocalCallFolder.hasNext()) && (!isTaskAbandonedDueToHigherPriorityTask)) {

                String currentLocalCallFolder = itLocalCallFolder.next();

                Logger.log(2, "running in {} dir", currentLocalCallFolder);

                // Both values are parsed from the folder name. A folder whose name yields no pin
                // is logged and left untouched.
                String pin = Session.extractPinFromSessionFolderName(currentLocalCallFolder);
                String testCode = Session.extractTestCodeFromSessionFolderName(currentLocalCallFolder);
                if (pin == null) {
                    Logger.log(5, "the local call folder:{} does not include pin information ... skipping this session upload", currentLocalCallFolder);
                } else {
                    // All reads and transactions for this folder use this one path, so they all
                    // target the same descriptor.
                    String tDpath = TestMgr.getTestPath(testCode, pin);
                    Logger.log(1, "testDescriptorPath:{}", tDpath);

                    // td is a read-only snapshot taken once per folder. The branch tests below
                    // read this snapshot, while every stored change goes through a separate
                    // exclusive transaction on the same path. A null snapshot skips the folder for
                    // this pass.
                    TestDescriptor td = TestDescriptor.getReadOnlyCopy(tDpath);
                    if (td != null) {
                        Logger.log(2, "Pin={}, state:{}", pin, td.getCallState());
                        //if this pin has expired, abort it if not currently running, and delete all of its response files
                        if ((!pin.equals(TestMgr.getInstance().getCurrentPin())) && (("ACTIVE".equals(td.getCallState())))) {
                            // Expiry check for an ACTIVE test that is not the current pin. The
                            // configured limit is parsed as an int and multiplied by 1000 to get
                            // milliseconds, so it counts seconds, and a non-numeric value throws
                            // NumberFormatException. Without a start date the reference is set two
                            // limits in the past, so a positive limit always makes the test
                            // expired. Example: with a limit of 3600, the reference is now minus
                            // 7200 s and the expiry is now minus 3600 s.
                            Date referenceDate;
                            if (td.getStartDate() != null) {
                                referenceDate = td.getStartDate().getDate();
                            } else {
                                referenceDate = new Date((new Date()).getTime() - Integer.parseInt(AppConfig.getInstance().getExpiredTestDayLimit()) * 2 * 1000L);
                            }
                            Date currentDate = new Date();
                            Date expiryDate = new Date(referenceDate.getTime() + (Integer.parseInt(AppConfig.getInstance().getExpiredTestDayLimit())) * 1000L);

                            if (currentDate.after(expiryDate)) {
                                //call is old and expired
                                Logger.log(2, "found session folder:{} for expired test of pin:{} ", currentLocalCallFolder, pin);

                                String masterCallId = td.getMasterCallId();

                                FinalizeSession fs = new FinalizeSession();
                                // The abort is reported with the master call id, the current time
                                // in epoch seconds, the aborted state name and the pin.
                                fs.setUrl(masterCallId, (new Date().getTime()) / 1000, TestMgr.getCallStateAbortedName(), pin);

                                ServiceResponse serviceResponse = null;
                                try {
                                    serviceResponse = fs.execute();
                                } catch (IOException ex) {
                                    Logger.log(5, "Error in calling /finalize call for pin {}", pin, ex);
                                }

                                // Only a successful finalize leads to the descriptor update, the
                                // EXPIRED notification and removal of the folder. continue then
                                // moves straight to the next folder, so no later branch sees the
                                // deleted folder.
                                if ((serviceResponse != null) && (serviceResponse.isSuccess())) {
                                    Logger.log(3, "successfully finalized ABORTED (expired) call with server ... ");

                                    // put this new state into the test descriptor
                                    TestDescriptor testDescriptorTransaction = TestDescriptor.openForExclusiveTransaction(tDpath);
                                    // If the transaction cannot be opened, the stored state is not
                                    // updated, but the notification and folder removal below still
                                    // happen.
                                    if (testDescriptorTransaction != null) {

                                        testDescriptorTransaction.setCallState(TestMgr.getCallStateAbortedName());
                                        testDescriptorTransaction.setUploadCompletedDate(new NSDate(new Date()));
                                        testDescriptorTransaction.commit();

                                        testDescriptorTransaction.closeTransaction();
                                    }

                                    //send notification to the bus that this test is now expired
                                    NetworkMgr.getInstance().getTestStateUpdateMgr().sendExpiredStateNotification(testCode, pin, "");
                                    Logger.log(3, "sending EXPIRED state update notification");

                                    // remove the local session files
                                    if (FileMgr.rmFolderContent(currentLocalCallFolder) && FileMgr.rmFolder(currentLocalCallFolder)) {
                                        Logger.log(1, "session folder:{} and its content removed for expired test of pin:{} ", currentLocalCallFolder, pin);
                                    } else {
                                        Logger.log(4, "cannot remove session folder:{} for expired pin:{}", currentLocalCallFolder, pin);
                                    }
                                    continue;
                                } else {
                                    // Without a response, execute threw IOException. Nothing is
                                    // changed here, and the folder stays for the next pass.
                                    if (serviceResponse != null) {
                                        Logger.log(5, "error in finalizing call:url:{}, serviceResponse:{}, error:{} ", fs.getUrl(), serviceResponse.getHttpResponse().getResponseData(), serviceResponse.getError());
                                        // The error handler is given the response and the pin
                                        // before the retry decision below.
                                        TestMgr.getInstance().handleNetworkServiceError(serviceResponse, pin);

                                        // When the server marks the failure as not worth retrying,
                                        // the folder is deleted so the abort is not sent again.
                                        // The stored call state is left as it was.
                                        if (serviceResponse.getIsTryAgain() == false) {
                                            Logger.log(4, "operation should not be retried - the finalization will NOT be re-send");
                                            // remove the local session files
                                            if (FileMgr.rmFolderContent(currentLocalCallFolder) && FileMgr.rmFolder(currentLocalCallFolder)) {
                                                Logger.log(3, "session folder:{} and its content removed for expired test of pin:{} ", currentLocalCallFolder, pin);
                                            } else {
                                                Logger.log(4, "cannot remove session folder:{} for expired pin:{}", currentLocalCallFolder, pin);
                                            }

                                        }
                                    }
                                }
                            }
                        }


                        // The COMPLETED state and end date are set on td and committed to the
                        // stored descriptor. The checks below read the same td, so the interrupted-abort branch
                        // no longer matches and the folder goes on to the upload branch in this
                        // pass.
                        if ( ((!pin.equals(TestMgr.getInstance().getCurrentPin())) && (TestMgr.getCallStateInterruptedName().equals(td.getCallState()) && (td.getIsPostSectionReached())))){
                            td.setCallState("COMPLETED");
                            td.setEndDate(new NSDate(new Date()));
                            // The transaction receives the snapshot's end date, so the stored
                            // value matches it. The completed-test finalize at the end of this
                            // folder's handling sends this end date in epoch seconds.
                            TestDescriptor testDescriptorTransaction = TestDescriptor.openForExclusiveTransaction(tDpath);
                            if (testDescriptorTransaction != null) {
                                testDescriptorTransaction.setCallState("COMPLETED");
                                testDescriptorTransaction.setEndDate(td.getEndDate());
                                testDescriptorTransaction.commit();
                                testDescriptorTransaction.closeTransaction();
                            }
                            // Asks the system resource manager to release everything under this
                            // pin's path; see releaseTestResourceForPin.
                            releaseTestResourceForPin(pin);
                        }

                        // abort the interrupted test if it's not currently running and a background rule is violated
                        if ((!pin.equals(TestMgr.getInstance().getCurrentPin())) && (TestMgr.getCallStateInterruptedName().equals(td.getCallState()))) {
                            // Called on the read-only snapshot before the background rules run,
                            // and the rules receive that same snapshot.
                            td.updateIncrementInterruptionTime();

                            // The count rule is evaluated first and kept so the abort reason can
                            // name it. Because || short-circuits, the time rule is evaluated only
                            // when the count rule is not violated.
                            boolean isBackgroundFrequencyRuleViolated = BackgroundMgr.backgroundCountRuleViolated(td);

                            if ((isBackgroundFrequencyRuleViolated) || (BackgroundMgr.backgroundTimeRuleViolated(td))) {
                                Logger.log(2, "found session folder:{} for interrupted test of pin:{} ", currentLocalCallFolder, pin);

                                String masterCallId = td.getMasterCallId();

                                FinalizeSession fs = new FinalizeSession();

                                String reason = isBackgroundFrequencyRuleViolated ? "Versant_App_background_count_rule_violation" : "Versant_App_background_time_rule_violation";
                                fs.setUrl(masterCallId, (new Date().getTime()) / 1000, TestMgr.getCallStateAbortedName(), pin, reason);

                                ServiceResponse serviceResponse = null;
                                try {
                                    serviceResponse = fs.execute();
                                } catch (IOException ex) {
                                    Logger.log(5, "Error in calling /finalize call for pin {}", pin, ex);
                                }

                                // On success the stored state becomes the aborted state with an
                                // upload completed date. On failure it stays interrupted, so the
                                // rules are tested again on a later pass.
                                if ((serviceResponse != null) && (serviceResponse.isSuccess())) {
                                    Logger.log(3, "successfully finalized ABORTED (expired) call with server ... ");

                                    // put this new state into the test descriptor
                                    TestDescriptor testDescriptorTransaction = TestDescriptor.openForExclusiveTransaction(tDpath);
                                    if (testDescriptorTransaction != null) {

                                        testDescriptorTransaction.setCallState(TestMgr.getCallStateAbortedName());
                                        testDescriptorTransaction.setUploadCompletedDate(new NSDate(new Date()));
                                        testDescriptorTransaction.commit();

                                        testDescriptorTransaction.closeTransaction();
                                    }
                                }
                               // Resources are released and the folder is skipped for this pass
                               // whatever the finalize result. The folder itself is not removed
                               // here.
                               releaseTestResourceForPin(pin);
                               continue;
                            }
                        }





                        // Crashed Test Should be Force Abort Rules : If test is crashed (no heart beat)
                        // and the crash resume time is exceeded
                        if ((!pin.equals(TestMgr.getInstance().getCurrentPin()))
                                && (td.getMaxTestCrashResumeTimeInSec() != -1)
                                && (TestMgr.getCallStateActiveName().equals(td.getCallState()))
                                && (BackgroundMgr.crashedTestResumeRuleViolated(td))) {
                            // This rule applies only when the descriptor's crash resume limit is
                            // not -1, so -1 switches the check off. The test must also be in the
                            // active state and must not be the current pin.
                            Logger.log(2, "found session folder:{} for Crashed test of pin:{} ", currentLocalCallFolder, pin);

                            String masterCallId = td.getMasterCallId();

                            FinalizeSession fs = new FinalizeSession();


                            String reason = "Versant_App_Test_crashed_resume_rule_violation";
                            // Same abort call as the interrupted case, but with a fixed crash
                            // reason.
                            fs.setUrl(masterCallId, (new Date().getTime()) / 1000, TestMgr.getCallStateAbortedName(), pin, reason);

                            ServiceResponse serviceResponse = null;
                            try {
                                serviceResponse = fs.execute();
                            } catch (IOException ex) {
                                Logger.log(5, "Error in calling /finalize call for pin {}", pin, ex);
                            }

                            if ((serviceResponse != null) && (serviceResponse.isSuccess())) {
                                Logger.log(3, "successfully finalized ABORTED (expired) call with server ... ");

                                // put this new state into the test descriptor
                                TestDescriptor testDescriptorTransaction = TestDescriptor.openForExclusiveTransaction(tDpath);
                                if (testDescriptorTransaction != null) {

                                    testDescriptorTransaction.setCallState(TestMgr.getCallStateAbortedName());
                                    testDescriptorTransaction.setUploadCompletedDate(new NSDate(new Date()));
                                    testDescriptorTransaction.commit();

                                    testDescriptorTransaction.closeTransaction();
                                }
                            }

                            // Released after every attempt, successful or not. Because this branch
                            // heads an if/else-if/else chain, it skips both the cancelled handling
                            // and the upload for this folder in this pass.
                            releaseTestResourceForPin(pin);
                        } //If Test Crashed
                        else if ("CANCELLED".equals(td.getCallState())) {
                            //if still in testing, do not remove files until the test is finished and uploaded to server
                            // put the completed date on the test descriptor and notify of this event

                            TestDescriptor testDescriptorTransaction = TestDescriptor.openForExclusiveTransaction(tDpath);
                            // The upload completed date doubles as a once-only marker. The
                            // CANCELLED notification and the commit happen only while it is unset,
                            // so later passes do not notify again.
                            if (testDescriptorTransaction != null) {
                                if (testDescriptorTransaction.getUploadCompletedDate() == null) //don't update the completed date if it's already set
                                {
                                    testDescriptorTransaction.setUploadCompletedDate(new NSDate(new Date()));

                                    // send notification to the bus that we've just completed this test
                                    Logger.log(3, "cancelled state discovered in test descriptor, sending update notification");
                                    NetworkMgr.getInstance().getTestStateUpdateMgr().sendCancelledStateNotification(testCode, pin, "");

                                    testDescriptorTransaction.commit();
                                }
                            }

                            // Closed in its own check, so the transaction is released even when
                            // the date was already set and nothing was committed.
                            if (testDescriptorTransaction != null) {
                                //close the transaction
                                testDescriptorTransaction.closeTransaction();
                            }

                            // Files of a cancelled test that is still the running test are kept. A
                            // later pass removes them once that pin is no longer the current test.
                            if ((TestMgr.getInstance().getCurrentTest() != null) && (pin.equals(TestMgr.getInstance().getCurrentTest().getPin()))) {
                                Logger.log(2, "cancelled test is still running ... will remove session folder:{} and its content after test finishes ... pin:{} ", currentLocalCallFolder, pin);
                            } else {
                                if (FileMgr.rmFolderContent(currentLocalCallFolder) && FileMgr.rmFolder(currentLocalCallFolder)) {
                                    Logger.log(3, "session folder:{} and its content removed for cancelled test of pin:{} ", currentLocalCallFolder, pin);
                                } else {
                                    Logger.log(4, "cannot remove session folder:{} for cancelled pin:{}", currentLocalCallFolder, pin);
                                }
                            }
                        } else {



                            //embed the local session variables into the url ...
                            if (!"DOWNLOADED".equals(td.getCallState())) {

                                // A master call id is requested only when none is stored and the
                                // state is not DOWNLOADED. The uploads below run either way and
                                // read the id afresh from the descriptor for each file.
                                if ((td.getMasterCallId() == null) || (td.getMasterCallId().equals(""))) {
                                    StartExam se = new StartExam();
                                    // getTelServer is parsed with Long.parseLong. A non-numeric
                                    // value throws NumberFormatException, which the IOException
                                    // handler below does not catch.
                                    se.setUrl(td.getTestCode(), td.getPin(), td.getLocalCallId(), Long.parseLong(td.getTelServer()), com.evsara.mdt.system.System.getDeviceName(), true);

                                    ServiceResponse serviceResponse = null;
                                    try {
                                        serviceResponse = se.execute();


                                        if (serviceResponse.isSuccess()) {
                                            String masterCall = ((serviceResponse.getMastercall().toString()));
                                            // An empty value is only logged; it is still written
                                            // to the descriptor below.
                                            if (masterCall.isEmpty()) {
                                                Logger.log(5, "Error in start test, wrong mastercall value:{}", masterCall);
                                            }

                                            TestDescriptor testDescriptorTransaction = TestDescriptor.openForExclusiveTransaction(tDpath);
                                            if (testDescriptorTransaction != null) {
                                                testDescriptorTransaction.setMasterCallId(masterCall);

                                                // This check only logs. The stored call state is not
                                                // changed by this transaction.
                                                if ("COMPLETED".equals(testDescriptorTransaction.getCallState())) {
                                                    Logger.log(3, "Test is completed, no need to change call state to ACTIVE");
                                                }
                                                testDescriptorTransaction.commit();
                                                //close the transaction
                                                testDescriptorTransaction.closeTransaction();

                                                Logger.log(3, "Got master call for test:{} with local call:{} and master call:{} and effective call state:{}", testDescriptorTransaction.getPin(), testDescriptorTransaction.getLocalCallId(), testDescriptorTransaction.getMasterCallId(), "ACTIVE");
                                            } else {
                                                Logger.log(5, "Error updating master call in the Test Descriptor");
                                            }


                                        } else {
                                            Logger.log(5, "error in start test with addNewCall, error:{}", serviceResponse.getError());

                                        }

                                    } catch (IOException ex) {
                                        Logger.log(5, "Error in Start exam with addNewCall", ex);
                                    }
                                }


                            }

                                //get the response file names
                                List<String> responses = FileMgr.getDirContent(currentLocalCallFolder);
                                // The listing is taken once, so files added during the loop wait
                                // for the next pass.
                                Iterator<String> itRespIterator = responses.iterator();

                                Logger.log(2, "scanning folder {} for responses to upload ... {} responses found", currentLocalCallFolder, responses.size());
                                while (itRespIterator.hasNext()) {
                                    //before transferring the next response, see if a new task has come that needs processing
                                    QueueTask newTask = uploadTaskQueue.tryDequeue();

                                    // Before each file, a queued task is taken without waiting. A
                                    // task whose priority value is larger than the current task's
                                    // is put back, and the current task is marked abandoned. The
                                    // remaining files of this folder are still processed; the flag
                                    // stops only the folder loop and the reseed.
                                    if (newTask != null) {

                                        if (newTask.getPriority().getValue() > nextTask.getPriority().getValue()) {
                                            Logger.log(3, "got a higher-priority task (priority {})... abandoning the current task (priority {})", newTask.getPriority(), nextTask.getPriority());
                                            isTaskAbandonedDueToHigherPriorityTask = true;
                                            uploadTaskQueue.enqueue(newTask);
                                        }
                                    }



                                    String responseFilename = itRespIterator.next();


                                    // Files whose names start with this prefix, in any letter
                                    // case, are deleted without upload and are not counted as
                                    // uploaded.
                                    if (StringUtils.startsWithIgnoreCase(responseFilename, "123.456")) {
                                        String responseFullPath = currentLocalCallFolder + "/" + responseFilename;
                                        Logger.log(3, " file: {}, removing the Mic calibration response now ... ", responseFilename);
                                        if (FileMgr.rmFileIfExists(responseFullPath)) {
                                            Logger.log(1, "file:{} successfully removed", responseFullPath);
                                        } else {
                                            Logger.log(5, "unable to remove file:{}", responseFullPath);
                                        }
                                    } else {
                                        String responseFullPath = currentLocalCallFolder + "/" + responseFilename;
                                        // With response encryption on, the stored name carries one
                                        // extra extension. Dropping it gives the name used for the
                                        // URL, the file type and the descriptor lookup, while the
                                        // file actually sent is still the stored one at
                                        // responseFullPath.
                                        String unencryptedResponseFilename = getClearFilename(responseFilename);

                                        // Computed from the file contents or read from the last
                                        // extension of its name, depending on the encryption
                                        // setting; see getFileCRC16Checksum.
                                        int crc = getFileCRC16Checksum(responseFullPath);


                                        String ossFileType = getOssFiletypeFromFile(unencryptedResponseFilename);

                                        //get the master call and recording time from test_descriptor
                                        TestDescriptor testDescriptorTransaction = TestDescriptor.openForExclusiveTransaction(tDpath);
                                        // The master call id and recording time are read in a
                                        // short transaction that is closed before the transfer, so
                                        // the descriptor is not held open while the file is sent.
                                        // If the transaction cannot be opened, the file waits for
                                        // a later pass.
                                        if (testDescriptorTransaction != null) {

                                            String mcid = testDescriptorTransaction.getMasterCallId();
                                            long recTime = getRecTime_filename(testDescriptorTransaction, unencryptedResponseFilename);

                                            //close the transaction
                                            testDescriptorTransaction.closeTransaction();

                                            UploadResponse ur = new UploadResponse();
                                            ur.setUrl(mcid, unencryptedResponseFilename, ossFileType, crc, recTime, pin);

                                            ServiceResponse serviceResponse = null;
                                            String uploadServiceUrl = ur.getUrl();
                                            Logger.log(2, "transferring response to {}", uploadServiceUrl);
                                            try {
                                                serviceResponse = ur.execute(responseFullPath);
                                            } catch (IOException ex) {
                                                Logger.log(5, "Error executing upload response for filename {} at path {}", unencryptedResponseFilename, currentLocalCallFolder, ex);
                                            }

                                            // On success the file is deleted first and the
                                            // uploaded count is raised afterwards, whether or not
                                            // the delete worked.
                                            if ((serviceResponse != null) && (serviceResponse.isSuccess())) {


                                                Logger.log(3, "successfully transferred file: {}, removing the response now ... ", responseFilename);

                                                //remove the response file
                                                if (FileMgr.rmFileIfExists(responseFullPath)) {
                                                    Logger.log(1, "file:{} successfully removed", responseFullPath);
                                                } else {
                                                    Logger.log(5, "unable to remove file:{}", responseFullPath);
                                                }

                                                // increment the total completed transfer count to this PIN and notify of updated progress
                                                testDescriptorTransaction = TestDescriptor.openForExclusiveTransaction(tDpath);
                                                if (testDescriptorTransaction != null) {
                                                    // The total reported to the delegate is the
                                                    // descriptor's question count, not the number of
                                                    // files in the folder. Example: with 20 questions
                                                    // and 7 already counted, this upload commits 8 and
                                                    // reports 8 of 20.
                                                    int questionCount = testDescriptorTransaction.getNumberOfQuestions();
                                                    int uploadedFileCnt = testDescriptorTransaction.getUploadedResponseCnt();
                                                    uploadedFileCnt++;

                                                    testDescriptorTransaction.setUploadedResponseCnt(new NSNumber(uploadedFileCnt));
                                                    testDescriptorTransaction.commit();
                                                    //close the transaction
                                                    testDescriptorTransaction.closeTransaction();

                                                    notifyOfUploadProgress_totalResponseCnt_uploadedResponseCnt_isFinalized(pin, questionCount, uploadedFileCnt, false);


                                                }


                                            } else {
                                                if (serviceResponse != null) {
                                                    Logger.log(5, "error in uploading file:{}, url:{}, serviceResponse:{}, error:{} ", responseFilename, uploadServiceUrl, serviceResponse.getHttpResponse().getResponseData(), serviceResponse.getError());

                                                    TestMgr.getInstance().handleNetworkServiceError(serviceResponse, pin);

                                                    // A non-retryable failure deletes the file so the
                                                    // folder can still empty and reach finalization. A
                                                    // retryable failure, or no response at all, leaves
                                                    // the file for the next pass.
                                                    if (serviceResponse.getIsTryAgain() == false) {
                                                        // remove this bad response so that we can move forward in the upload process
                                                        Logger.log(4, "operation should not be retried - removing bad response: {} ", responseFilename);
                                                        File file = new File(responseFullPath);
                                                        if (file.delete()) {
                                                            Logger.log(3, "file_removed={} successfully", responseFullPath);
                                                        }else {
                                                            Logger.log(5, "unable to remove file:{}", responseFullPath);
                                                        }
                                                    }
                                                } else {
                                                    Logger.log(3, "No service response while transferring response {} at path {}, it will be retried.", unencryptedResponseFilename, currentLocalCallFolder);
                                                }
                                            }
                                        }
                                    }
                                }

                                //check to see if the test is over
                                TestDescriptor testDescriptorCompleted = TestDescriptor.getReadOnlyCopy(tDpath);
                                // A fresh read-only copy is taken because transactions in this
                                // pass may have changed the stored state. One example is the
                                // COMPLETED state set earlier for an interrupted test that reached
                                // its post section.
                                if (testDescriptorCompleted == null) {
                                    Logger.log(5, "No test descriptor present in {} ... for session {} {}", tDpath, currentLocalCallFolder);
                                } else {
                                    // Finalization is tried only for the completed state, and only
                                    // when a second listing, which sees the deletions made above,
                                    // finds the folder empty.
                                    if (testDescriptorCompleted.getCallState().equals(TestMgr.getCallStateCompletedName())) {
                                        Logger.log(3, "test ended, ready to finalize ...");
                                        responses = FileMgr.getDirContent(currentLocalCallFolder);

                                        Logger.log(2, "loading folder {} again for finalization ... {} files found", currentLocalCallFolder, responses.size());
                                        if (responses.size() == 0) {
                                            // This notification is sent on every pass that finds
                                            // the completed folder empty, before finalization is
                                            // tried. It therefore repeats for as long as
                                            // finalization fails and the folder remains.
                                            NetworkMgr.getInstance().getTestStateUpdateMgr().sendResponsesUploadedStateNotification(testCode, pin, "");
                                            Logger.log(3, "all responses uploaded, sending RESPONSES_UPLOADED state update notification and finalizing ...");

                                            //get the mastercall id and the end date
                                            String masterCallId = testDescriptorCompleted.getMasterCallId();

                                            //get the endDate of the test
                                            Date endDate = testDescriptorCompleted.getEndDate() != null ? testDescriptorCompleted.getEndDate().getDate() : null;
                                            // A missing end date falls back to now. The URL
                                            // carries it in epoch seconds; for example, 1,000,000
                                            // ms becomes 1000.
                                            if (endDate == null) {
                                                endDate = new Date();
                                            }

                                            FinalizeSession fs = new FinalizeSession();
                                            fs.setUrl(masterCallId, (endDate.getTime()) / 1000, TestMgr.getCallStateCompletedName(), pin);

                                            ServiceResponse serviceResponse = null;
                                            try {
                                                serviceResponse = fs.execute();
                                            } catch (IOException ex) {
                                                Logger.log(5, "Error finalizing a completed test, pin {}", pin, ex);
                                            }

                                            if ((serviceResponse != null) && (serviceResponse.isSuccess())) {
                                                Logger.log(3, "successfully finalized call with server ... ");

                                                // put this new state into the test descriptor
                                                TestDescriptor testDescriptorTransaction = TestDescriptor.openForExclusiveTransaction(tDpath);
                                                if (testDescriptorTransaction != null) {
                                                    int questionCount = testDescriptorTransaction.getNumberOfQuestions();
                                                    int uploadedFileCnt = testDescriptorTransaction.getUploadedResponseCnt();

                                                    // Stamps the upload completed date and sets the
                                                    // finalized state. The progress callback below then
                                                    // reports the stored counts with isFinalized set to
                                                    // true.
                                                    testDescriptorTransaction.setUploadCompletedDate(new NSDate(new Date()));
                                                    testDescriptorTransaction.setCallState(TestMgr.getCallStateFinalizedName());


                                                    testDescriptorTransaction.commit();

                                                    testDescriptorTransaction.closeTransaction();

                                                    notifyOfUploadProgress_totalResponseCnt_uploadedResponseCnt_isFinalized(pin, questionCount, uploadedFileCnt, true);

                                                }

                                                //remove the local call folder
                                                Logger.log(2, "removing local call folder: {}", currentLocalCallFolder);
                                                // The second listing found the folder empty, so
                                                // removing the folder alone is enough here.
                                                FileMgr.rmFolder(currentLocalCallFolder);


                                            } else {

                                                if (serviceResponse != null) {
                                                    Logger.log(5, "error in finalizing call:url:{}, serviceResponse:{}, error:{} ", fs.getUrl(), serviceResponse.getHttpResponse().getResponseData(), serviceResponse.getError());

                                                    TestMgr.getInstance().handleNetworkServiceError(serviceResponse, pin);

                                                    // A non-retryable finalize failure also removes the
                                                    // folder so it is not tried again. The descriptor
                                                    // state is left unchanged.
                                                    if (serviceResponse.getIsTryAgain() == false) {
                                                        Logger.log(4, "operation should not be retried - the finalization will NOT be re-send");

                                                        //remove the local call folder
                                                        if (FileMgr.rmFolder(currentLocalCallFolder)) {
                                                            Logger.log(1, "removing local call folder: {}", currentLocalCallFolder);
                                                        } else {
                                                            Logger.log(5, "unable to remove call folder: {}", currentLocalCallFolder);
                                                        }

                                                    }
                                                }
                                            }

                                            // Rolled once for each completed folder found empty,
                                            // whatever the finalize result.
                                            Logger.rollLogFile();
                                        } else {
                                            Logger.log(4, "test ended but {} responses still left, cannot finalize yet ... leaving this session folder", responses.size());
                                        }
                                    }
                                }

                        } // end else test is not marked as CANCELLED
                    }
                }

                // end of processing for one local call folder ... loop around to the next one ...
            }

            // The reseed is skipped when exiting or when this task was abandoned. In the abandoned
            // case, the task that was put back drives the next pass and reseeds when its own pass
            // finishes.
            if ((!isUploadDeamonExit) && (!isTaskAbandonedDueToHigherPriorityTask)) {
                // seed the task -- but do not do this in the main thread or the upload will block
                Thread seederThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The seeder runs on a new thread, so it sets its own logging context.
                        LoggerContext.setCurrentLogContext();
                        //wait a little bit before starting the upload
                        Logger.log(2, "sleeping ... {} secs", uploadDaemonWakeupInterval);
                        try {
                            // The interval is in seconds; for example, 30 gives a 30000 ms wait,
                            // and 0 gives no wait.
                            Thread.sleep(uploadDaemonWakeupInterval * 1000);
                        } catch (InterruptedException ex) {
                            Logger.log(5, "Error in Thread sleep for Upload Daemon");
                        }
                        //in subsequent calls, start all pending uploads as soon as we've made a round over a session folder
                        uploadTaskQueue.enqueue(new QueueTask("upload-all-responses-task",
                                QueueTask.MDTQueueTask_Type.ResponseUpload,
                                QueueTask.MDTQueueTask_Command.UploadAllResponses,
                                QueueTask.MDTQueueTask_Priority.DEFAULT,
                                null));

                        Logger.log(1, "putting upload-all-responses-task into the uploadTaskQueue");
                    }
                }, "UploadResponseSeederThread");
                // One seeder per finished pass keeps the daemon cycling: the pass ends, the seeder
                // waits, a scan-all task arrives, and the next pass starts.
                seederThread.start();
            }

        }

        // Reached only once the loop sees the exit flag. The delegate, if one is set, is told that
        // the daemon has left its loop.
        notifyUploadDaemonDidExit(true);
        Logger.log(3, "upload daemon exiting");
    }

    /**
     * Builds the pin's path under the directory from getMDTVarExamsPinsDirectory and asks the
     * system test resource manager to release everything under it. An IOException is logged and
     * not passed on.
     */
    private void releaseTestResourceForPin(String pin) {
        String path = FileMgr.appendPathComponentToPath(pin, FileStructure.getInstance().getMDTVarExamsPinsDirectory());
        try{
            ((System.getInstance()).getSystemTestResourceMgr()).releaseAllResources(path);
        }catch(IOException ex){
            Logger.log(5, "Error while releasing resources for Pin={}", pin, ex);
        }
    }

    /**
     * Only sets the flag. A task already in progress runs through its remaining folders, and
     * afterwards no further reseed is started. The constructor's restart loop stops once
     * uploadDaemon returns.
     */
    public void shutdown() {
        //exit the thread daemon
        isUploadDeamonExit = true;
    }

    /**
     * Logs the values and, if a delegate is set, forwards the pin with its question count, its
     * uploaded count and whether the session is finalized.
     */
    public void notifyOfUploadProgress_totalResponseCnt_uploadedResponseCnt_isFinalized(String PIN,
                                                                                         int currentCountOfResponses,
                                                                                         int currentCountOfUploadedResponses,
                                                                                         boolean isFinalized) {

        Logger.log(2, "notifying of upload progress pin:{} total response cnt:{} uploaded response cnt:{} finalized:{}", PIN, currentCountOfResponses, currentCountOfUploadedResponses, isFinalized);

        if (getDelegate() != null) {
            (getDelegate()).updateProgressInforForPin_totalResponses_uploadedResponses_isFinalized(PIN, currentCountOfResponses, currentCountOfUploadedResponses, isFinalized);
        }

    }

    /**
     * The daemon calls this once per task, before any folder is handled. Without a delegate the
     * value is only logged.
     */
    public void notifyOfUploadServiceReachibility(boolean isUploadServiceReachable) {

        Logger.log(2, "notifying of upload service reachability, reachable:{}", isUploadServiceReachable);

        if (getDelegate() != null) {
            (getDelegate()).updateUploadServiceReachibilityState(isUploadServiceReachable);
        }

    }

    public void notifyUploadDaemonDidExit(boolean isUploadDaemonAlive) {

        Logger.log(2, "Notifying of upload daemon exit");

        if (getDelegate() != null) {
            (getDelegate()).updateWithUploadDaemonDidExit(isUploadDaemonAlive);
        }

    }

    /**
     * Returns the CRC16 of the file when response encryption is off. When encryption is on, or
     * when reading the file throws IOException, the checksum is instead taken from the last
     * extension of the path and parsed as a decimal int. A non-numeric extension makes
     * Integer.parseInt throw NumberFormatException, which is not caught here.
     */
    public int getFileCRC16Checksum(String responseFullPath) {
        if (!ExecutionDetour.isEncryptionForResponses()) {
            try {
                return CRC.CRC16WithFile(responseFullPath);
            } catch (IOException ex) {
                Logger.log(5, "Error calculating CRC16 on {}", responseFullPath, ex);
            }
        }

        // otherwise the checksum is carried as the last file extension
        Logger.log(2, "crc extension {}", responseFullPath);
        String extension = FileMgr.getLastFileExtension(responseFullPath);
        Logger.log(2, "crc extension {}", extension);

        return Integer.parseInt(extension);
    }

    /**
     * Maps the last extension of the clear filename to a service file type with a case-sensitive
     * match: au gives AU, wav gives WAV, and txt and xml give TEXT. Anything else, including an
     * upper-case WAV extension, is logged and sent as TEXT.
     */
    public String getOssFiletypeFromFile(String file) {
        if (FileMgr.getLastFileExtension(file).equals(MDT_FILETYPE_au)) {
            return OSS_FILETYPE_au;
        } else if (FileMgr.getLastFileExtension(file).equals(MDT_FILETYPE_wav)) {
            return OSS_FILETYPE_wav;
        } else if (FileMgr.getLastFileExtension(file).equals(MDT_FILETYPE_txt)) {
            return OSS_FILETYPE_txt;
        } else if (FileMgr.getLastFileExtension(file).equals(MDT_FILETYPE_xml)) {
            return OSS_FILETYPE_txt;
        } else {

            Logger.log(5, "unsupported file type:{}, reverting to:{}", FileMgr.getLastFileExtension(file), MDT_FILETYPE_txt);
            return OSS_FILETYPE_txt;
        }
    }

    /**
     * Joins the parts with slashes in this order: master call, filename, type, device id, CRC,
     * recording time and encryption flag. Locale.US keeps the numbers in ASCII digits. Example:
     * M1, q1.wav, WAV, dev7, 513 and 42 with encryption off gives M1/q1.wav/WAV/dev7/513/42/false.
     */
    public String constructUrlPost_withMasterCall_withFilename_withFileType_withCRC16_withRecTime(String masterCall,
                                                                                                  String filename,
                                                                                                  String oss_filetype,
                                                                                                  String deviceId,
                                                                                                  int crc16,
                                                                                                  long recTime) {

        String encryptionOnOrOff = ExecutionDetour.isEncryptionForResponses() ? "true" : "false";
        String url = String.format(Locale.US, "%s/%s/%s/%s/%d/%d/%s", masterCall, filename, oss_filetype, deviceId, crc16, recTime, encryptionOnOrOff);


        Logger.log(2, "upload response url:{}", url);
        return url;

    }

    /**
     * Joins master call, pin, end time and status with slashes; for example, M1, 1234, 42 and
     * COMPLETED gives M1/1234/42/COMPLETED.
     */
    public String constructFinalizeUrl_withMasterCall_withEndTime_withStatus(String masterCall, String pin, long endTime, String status) {

        String url = String.format(Locale.US, "%s/%s/%d/%s", masterCall, pin, endTime, status);

        Logger.log(2, "finalize call url:{}", url);
        return url;
    }

    /**
     * Looks up the clear filename in the descriptor's responses map, whose values are arrays
     * holding a date at index 0, and returns that date in epoch seconds. A file with no entry is
     * given the current time instead.
     */
    public long getRecTime_filename(TestDescriptor testDescriptor, String unencryptedResponseFilename) {

        Logger.log(1, "RecTime filename:{}", unencryptedResponseFilename);

        Map responses = testDescriptor.getResponses();

        NSArray array;

        array = (NSArray) responses.get(unencryptedResponseFilename);

        Date date = array == null ? new Date() : ((NSDate) array.objectAtIndex(0)).getDate();

        return date.getTime() / 1000;
    }

    /**
     * With encryption on, drops the last extension carried by the stored name; otherwise the name
     * is returned unchanged.
     */
    private String getClearFilename(String responseFilename) {

        return ExecutionDetour.isEncryptionForResponses() ? FileMgr.removeLastFileExtension(responseFilename) : responseFilename;
    }

    /**
     * Turns a task into the list of session folder paths the daemon will visit in this pass.
     */
    public List<String> getSessionFoldersForUpload(QueueTask nextTask) {
        //get the paths for the session folders ... upload the remaining responses, if any
        String localCallsRootPath = System.getInstance().getMDTSFS().getMDTVarSessionsDirectory();
        List<String> listOfFoldersForUpload = null;


        switch (nextTask.getCommand()) {

            case UploadAllResponses:

                Logger.log(2, "task to scan sessions folders ...");

                // Every directory under the sessions root is a candidate; folders are filtered
                // later by pin and descriptor.
                listOfFoldersForUpload = FileMgr.getDirPathsInDir(localCallsRootPath);

                Logger.log(2, "... found {} session dirs as potential upload candidates", listOfFoldersForUpload.size());

                break;
            case UploadSessionResponses:

                // The payload is cast to String and treated as a folder name relative to the
                // sessions root. Any other payload type fails with ClassCastException.
                String sessionFolderName = (String) nextTask.getPayload();
                Logger.log(2, "task to upload responses from session {} ... and sessions root {}", sessionFolderName, localCallsRootPath);

                //convert the session folder name to a full path
                listOfFoldersForUpload = new ArrayList<String>();

                String sessionFullFolderPath = localCallsRootPath + "/" + sessionFolderName;

                if (FileMgr.fileExists(sessionFullFolderPath)) {
                    //check if the folder exists before adding the path to the return set
                    listOfFoldersForUpload.add(sessionFullFolderPath);
                } else {

                    Logger.log(5, "the requested session folder:{} does not exist", sessionFullFolderPath);

                    // A missing folder yields an empty list, so the daemon's folder loop does
                    // nothing for this task.
                    return listOfFoldersForUpload;
                }
                Logger.log(1, "folders:{}", listOfFoldersForUpload);
                break;
            default:
                Logger.log(5, "unknown task command:{} ... proceeding with empty array of folders", nextTask.getCommand());
                listOfFoldersForUpload = null;
                break;
        }
        return listOfFoldersForUpload;
    }

    public NetworkUploadManagerDelegate getDelegate() {
        return delegate;
    }

    /**
     * uploadDaemon calls this each time it starts, so a delegate set earlier is overwritten with
     * the network manager's upload status manager.
     */
    public void setDelegate(NetworkUploadManagerDelegate delegate) {
        this.delegate = delegate;
    }

    public int getProtocolCachePolicy() {
        return protocolCachePolicy;
    }

    public void setProtocolCachePolicy(int protocolCachePolicy) {
        this.protocolCachePolicy = protocolCachePolicy;
    }

    public int getTimeoutInterval() {
        return timeoutInterval;
    }

    public void setTimeoutInterval(int timeoutInterval) {
        this.timeoutInterval = timeoutInterval;
    }
}
