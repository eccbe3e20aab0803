/*
 * Holds an execution queue together with a reentrant lock and a condition created from that lock,
 * and builds a thread named QueuePreFetcherDaemon whose task runs the fetch loop over and over.
 * notifyFetcher takes and releases the same lock on a new short-lived thread for each call, so the
 * caller itself never waits for the lock.
 */
package com.melvivik.tell.test;

import com.evsara.mdt.test.ExecutionQueue;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class QueuePreFetcher {

    private ExecutionQueue queue;
    private ReentrantLock mutex;
    private Condition indexesEqual;

    private Thread daemon;


    public QueuePreFetcher(ExecutionQueue queue) {
        this.queue = queue;
        mutex = new ReentrantLock();
        indexesEqual = mutex.newCondition();
        // The fetch loop is called repeatedly; an InterruptedException escaping it ends the loop
        // and is swallowed, letting the thread finish quietly.
        Runnable preFetcherTask = new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        queuePreFetcherDaemon();
                    }
                } catch (InterruptedException ex) {}
            }
        };
        daemon = new Thread(preFetcherTask, "QueuePreFetcherDaemon");
    }


    private void queuePreFetcherDaemon() throws InterruptedException {
        while (true) {
            mutex.lock();

            mutex.unlock();
        }
    }

    public void notifyFetcher() {
        Thread miniThread = new Thread(new Runnable() {
            @Override
            public void run() {
                mutex.lock();

                mutex.unlock();
            }
        }, "NotifyMiniThread");
        miniThread.start();
    }

}
