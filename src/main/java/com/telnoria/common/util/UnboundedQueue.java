/*
 * Blocking first-in-first-out work queue guarded by its own monitor. addWork wakes one waiting
 * thread, and stopWhenEmpty wakes all of them. getWork returns null only after stopWhenEmpty has
 * been called and the queue is empty.
 */
package com.telnoria.common.util;

import java.util.LinkedList;
import java.util.List;

/**
 * Class <code>UnboundedQueue</code> allows multiple worker threads to access
 * and execute queued work.
 * 
 */
public class UnboundedQueue<T> {
    protected List<T> m_queue = new LinkedList<T>();
    protected boolean m_shouldStop = false;

    public synchronized void addWork(T work) {
        m_queue.add(work);
        notify();
    }

    public synchronized T getWork() throws InterruptedException {
        while (m_queue.isEmpty()) {
            if (m_shouldStop) return null;
            wait();
        }
        return m_queue.remove(0);
    }

    public synchronized void stopWhenEmpty() {
        m_shouldStop = true;
        notifyAll();
    }

    public synchronized int size() {
        return m_queue.size();
    }
}
