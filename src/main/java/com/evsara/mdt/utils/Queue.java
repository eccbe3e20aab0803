/*
 * Deque-backed FIFO queue in which items can also jump to the front, and removal returns null
 * instead of throwing when empty.
 */
package com.evsara.mdt.utils;

import java.util.concurrent.LinkedBlockingDeque;

public class Queue
{
    private LinkedBlockingDeque queue;
    public Queue()
    {
        queue = new LinkedBlockingDeque();
    }

    /**
     * Synchronizing keeps the empty check and the removal together against other dequeue calls.
     */
    public synchronized Object dequeue()
    {
        if (queue.peek() == null)
        {
            return null;
        }

        return queue.remove();
    }

    public void enqueue(Object newItem) throws InterruptedException
    {
        queue.addLast(newItem);
    }

    public void enqueueAtHead(Object newItem)
    {
        // The item becomes the next one returned by dequeue.
        queue.addFirst(newItem);
    }

    public int getSize()
    {
        return queue.size();
    }

}
