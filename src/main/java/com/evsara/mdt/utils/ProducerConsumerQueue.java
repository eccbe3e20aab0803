/*
 * Unbounded thread-safe FIFO queue built on LinkedBlockingQueue, for handing objects from producer
 * threads to consumers with either blocking or immediate removal.
 */
package com.evsara.mdt.utils;

import com.evsara.mdt.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ProducerConsumerQueue
{
    private BlockingQueue<Object> queue;

    public ProducerConsumerQueue()
    {
        queue = new LinkedBlockingQueue<Object>();
    }

    // blocking call which waits until the queue is not empty before removing the item
    public Object dequeue() throws InterruptedException
    {
        return queue.take();
    }

    public Object tryDequeue() throws InterruptedException
    {
        // A zero timeout makes this return at once, giving null when the queue is empty.
        return queue.poll(0, TimeUnit.MILLISECONDS);
    }

    public void enqueue(Object newItem) throws InterruptedException
    {
        // The queue has no capacity limit, so put does not wait for space.
        queue.put(newItem);
        Logger.log(1, "added queue element, queue size:{}", getSize());
    }

    public int getSize()
    {
        return queue.size();
    }

    public List<Object> drain()
    {
        List<Object> drainedList = new ArrayList<Object>();

        int sizeBefore = getSize();
        // drainTo moves everything present into the list in FIFO order and leaves the queue empty
        // unless producers add concurrently.
        queue.drainTo(drainedList);
        Logger.log(2, "queue drained, current size:{}, original size:{}", getSize(), sizeBefore);

        return drainedList;
    }
}
