/*
 * Queues test state notifications and sends them to the service from a single background thread.
 * The per-state send methods call sendStateNotificationHelper. It wraps a TestState in a QueueTask
 * and enqueues it when the test descriptor exists, or when the pin matches the current test and
 * that test is not a dry run. The daemon waits a back-off period, then repeatedly dequeues a task,
 * waits for transfer permission and executes an UpdateState request. Failed sends that may be
 * tried again go back on the queue with another back-off; others are dropped after TestMgr
 * receives the error. A static exit flag and a null-payload wake-up task stop the loop.
 */
package com.evsara.mdt.network;

import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.logger.LoggerContext;
import com.evsara.mdt.network.operations.UpdateState;
import com.evsara.mdt.network.reachability.Reachability;
import com.evsara.mdt.network.utils.NetworkStats;
import com.evsara.mdt.network.utils.ServiceResponse;
import com.evsara.mdt.test.TestDescriptor;
import com.evsara.mdt.test.TestMgr;
import com.evsara.mdt.test.TestState;
import com.evsara.mdt.utils.PriorityProducerConsumerQueue;
import com.evsara.mdt.utils.QueueTask;

import java.io.IOException;

/**
 * Manage Test State Update messages
 *
 */
public class NetworkTestStateUpdateMgr extends NetworkStats {

    /**
     * Static and volatile, so it is shared by every instance and read by the daemon thread without
     * locks; one shutdown stops the loop of every instance.
     */
    private static volatile boolean isTestStateUpdateDaemonExit = false;
    private PriorityProducerConsumerQueue testStateQueue;
    private Thread uploadStateDaemon;
    /**
     * In seconds; it is multiplied by 1000 for Thread.sleep, so 10 gives a 10000 ms pause.
     */
    static private int backOffTimeout = 10; // back off time for 10 seconds
    public NetworkTestStateUpdateMgr() {
        this.testStateQueue = new PriorityProducerConsumerQueue(0);
        Logger.log(2, "creating test state queue");
        // start uploadTestStateUpdateDaemon
        this.uploadStateDaemon = new Thread(new Runnable() {
            public void run() {
                // Re-enters uploadTestStateUpdateDaemon whenever it returns or throws, so an
                // exception leads to a fresh start after the initial back-off; the loop ends only
                // once the exit flag is set.
                while (true) {
                    try {
                        uploadTestStateUpdateDaemon();
                    } catch (Exception ex) {
                        Logger.log(5, "Error in Test State update Daemon", ex);
                    }
                    if (isTestStateUpdateDaemonExit) {
                        break;
                    }
                }
            }
        }, "UploadTestStateUpdateDaemon");
        this.uploadStateDaemon.start();
    }

    // Check the state of Network Daemons and if any thread died somehow, restart the thread
    public void checkDaemons() {
        if (!isTestStateUpdateDaemonExit) {
            if (this.uploadStateDaemon != null) {
                if (!this.uploadStateDaemon.isAlive()) {
                    // thread died somehow, just try to restart it
                    Logger.log(3, "Restarting a stopped thread");
                    // A replacement thread runs uploadTestStateUpdateDaemon once, without the
                    // outer loop that the constructor's thread uses.
                    this.uploadStateDaemon = new Thread(new Runnable() {
                        public void run() {
                            NetworkTestStateUpdateMgr.this.uploadTestStateUpdateDaemon();
                        }
                    }, "UploadTestStateUpdateDaemon");
                    this.uploadStateDaemon.start();
                } else {
                    Logger.log(3, "Upload Test State looks fine!");
                }
            } else {
                this.uploadStateDaemon = new Thread(new Runnable() {
                    public void run() {
                        NetworkTestStateUpdateMgr.this.uploadTestStateUpdateDaemon();
                    }
                }, "UploadTestStateUpdateDaemon");
                this.uploadStateDaemon.start();
                Logger.log(3, "Starting Upload State, found null!");
            }
        }
    }


    /**
     * dequeue test state tasks from testStateQueue and send them to the service,
     * re-queueing the ones that can be tried again
     */
    public void uploadTestStateUpdateDaemon() {
        try {
            // Every entry to the daemon, including each restart by the outer loop, first pauses
            // for the back-off period.
            Thread.sleep(backOffTimeout*1000);  // back off for deferred transfers
        } catch (InterruptedException e) {
            Logger.log(5, "Error in Thread sleep in NetworkTestStateUpdateMgr", e);
        }

        Reachability reach = Reachability.getInstance();
        QueueTask tsTask = null;
        TestState ts;
        UpdateState uploadTestStateAsset = new UpdateState();
        // The flag is checked before and after each dequeue, so shutdown takes effect between tasks.
        while (!isTestStateUpdateDaemonExit) {
            LoggerContext.setCurrentLogContext(); // thread context is mantained
            Logger.log(2, "ready to pick next state task, queue size:{} from queue address:{}", testStateQueue.getSize(), testStateQueue);
            // Blocks until a task arrives; every task queued by this class uses DEFAULT priority.
            tsTask = testStateQueue.dequeue();
            // After shutdown the dequeued item may be the null-payload wake-up task, so the flag
            // is checked before the payload is cast.
            if (isTestStateUpdateDaemonExit) {
                break;
            }
                Logger.log(2, "got next update state task");
                // get permission to for transfer
                reach.getTransferPermission(UpdateState.getActiveServiceUrl(), "1028");
                ts = (TestState)tsTask.getPayload();
                uploadTestStateAsset.setRequest(ts);

                // Read after setRequest so it reflects the current state; here it is used only in
                // log lines.
                String transferUrl = uploadTestStateAsset.getUrl();
                Logger.log(1, "transferring notification body: {}", transferUrl);
                ServiceResponse response = null;
                try {
                    // If execute throws, the task is queued again and retried after a back-off
                    // period.
                    response = uploadTestStateAsset.execute();
                } catch (IOException ie) {
                    Logger.log(5, "Error executing Test State Update request", ie);
                    requeueAndBackOff(tsTask);
                    continue;
                }
                // A null response without an exception is neither retried nor logged, and the loop
                // moves on to the next task.
                if ((response != null) && (response.isSuccess())) {
                    Logger.log(3, "successfully transferred notification: {}", transferUrl);
                }
                else if (response != null) {
                    Logger.log(5, "encountered error while sending notification: {}, error:{}, notification:{}", transferUrl, response, ts.toString());
                    // Every non-success response goes to TestMgr with the test's tin before the
                    // retry decision.
                    TestMgr.getInstance().handleNetworkServiceError(response, ts.getTin() );
                    if ((response.getIsTryAgain())) {
                        Logger.log(3, "inserting incomplete notification task at the beginning of the task queue");
                        requeueAndBackOff(tsTask);
                        continue;
                    }
                    else {
                        // drop the failed state upload
                        Logger.log(3, "dropping resending state notification:{}", ts.toString());
                    }
                }
        }
        Logger.log(3, "uploadTestStateNotificationsDaemon exiting");
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            Logger.log(5, "Error in Thread sleep in NetworkTestStateUpdateMgr", e);
        }
    }

    private void requeueAndBackOff(QueueTask tsTask) {
        // The task goes back on the same queue, and this thread then sleeps the full back-off, so
        // during an outage each attempt comes 10 seconds after the last.
        testStateQueue.enqueue(tsTask);
        Logger.log(2, "state task queue:{}", testStateQueue);
        // back off for deferred transfers
        try {
            Thread.sleep(backOffTimeout*1000);
        } catch (InterruptedException e) {
            Logger.log(5, "Error in Thread sleep in NetworkTestStateUpdateMgr", e);
        }
    }

    public void sendStateNotificationHelper(String state, String tin, String pin, String testUuid) {
        QueueTask task;
        Logger.log(2, "task queue address:{}", testStateQueue);
        TestState ts;
        // tin is used only to locate the descriptor; the TestState itself carries the state, pin
        // and testUuid.
        if (TestDescriptor.exists(TestMgr.getTestPath(tin, pin))) {
            ts = new TestState(state, pin, testUuid);
            // DEFAULT priority, with the TestState as the payload that the daemon casts back.
            task = new QueueTask("upload-test-status-update-task", QueueTask.MDTQueueTask_Type.TestStatusUpdate, QueueTask.MDTQueueTask_Command.UploadTestStatusUpdate, QueueTask.MDTQueueTask_Priority.DEFAULT, ts);
            testStateQueue.enqueue(task);
            Logger.log(2, "queuing test state task");
        } else if ((TestMgr.getInstance().getCurrentTest().getPin().equals(pin)) &&
                   (!TestMgr.getInstance().getCurrentTest().getTestRepresentation().getIsDryRun()))
        {
            // send state notification for a test not active (or not in progress) yet
            ts = new TestState(state, pin, testUuid);
            task = new QueueTask("upload-test-status-update-task", QueueTask.MDTQueueTask_Type.TestStatusUpdate, QueueTask.MDTQueueTask_Command.UploadTestStatusUpdate, QueueTask.MDTQueueTask_Priority.DEFAULT, ts);
            testStateQueue.enqueue(task);
            Logger.log(2, "sending notification for a not-active-yet test");
        } else  {
            Logger.log(2, "not queue-ing test state task -- no test descriptor found, probably dry-run test");
        }
    }

    public void sendDownloadingStateNotification(String tin, String pin, String testUuid){
        Logger.log(2,"sending notification");
        // The send methods differ only in the state string passed to the helper, such as
        // DOWNLOADING here.
        sendStateNotificationHelper("DOWNLOADING", tin, pin, testUuid);
    }

    public void sendCalibratingStateNotification(String tin, String pin, String  testUuid) {
        Logger.log(2, "sending notification");
        sendStateNotificationHelper("CALIBRATING", tin, pin, testUuid);
    }

    public void sendInProgressStateNotification(String tin, String pin, String  testUuid) {
        Logger.log(2, "sending notification");
        sendStateNotificationHelper("IN_PROGRESS", tin, pin, testUuid);
    }

    public void sendFinishedStateNotification(String tin, String pin, String  testUuid) {
        Logger.log(2, "sending notification");
        sendStateNotificationHelper("FINISHED", tin, pin, testUuid);
    }

    public void sendResponsesUploadedStateNotification(String tin, String pin, String  testUuid) {
        Logger.log(2, "sending notification");
        sendStateNotificationHelper("RESPONSES_UPLOADED", tin, pin, testUuid);
    }

    public void sendResumedStateNotification(String tin, String pin, String  testUuid) {
        Logger.log(2, "sending notification");
        sendStateNotificationHelper("RESUMED", tin, pin, testUuid);
    }

    public void sendCancelledStateNotification(String tin, String pin, String  testUuid) {
        Logger.log(2, "sending notification");
        sendStateNotificationHelper("CANCELLED", tin, pin, testUuid);
    }

    public void sendExpiredStateNotification(String tin, String pin, String  testUuid) {
        Logger.log(2, "sending notification");
        sendStateNotificationHelper("EXPIRED", tin, pin, testUuid);
    }

    /**
     * Returns the live queue, so tasks that callers add or remove are seen by the daemon.
     */
    public PriorityProducerConsumerQueue getTestStateQueue() {
        return testStateQueue;
    }

    public void shutdown() {
        // Sets the shared static flag and queues a wake-up item. The thread is not joined.
        isTestStateUpdateDaemonExit = true;
        // The wake-up task has a null payload, and the daemon breaks on the flag before reading
        // it. A daemon sleeping in a back-off sees the flag when the sleep ends and the loop
        // condition is checked again.
        testStateQueue.enqueue(new QueueTask("upload-test-status-update-task", QueueTask.MDTQueueTask_Type.TestStatusUpdate, QueueTask.MDTQueueTask_Command.UploadTestStatusUpdate, QueueTask.MDTQueueTask_Priority.DEFAULT, null));
    }
}
