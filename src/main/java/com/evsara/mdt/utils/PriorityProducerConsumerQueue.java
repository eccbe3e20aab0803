package com.evsara.mdt.utils;

import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

// priority queue that can be added to from multiple threads and consumed by a single thread
public class PriorityProducerConsumerQueue extends TaskPriorityQueue
{
    /**
     * Every override takes this one lock, so producers and the consumer never touch the underlying
     * queue at the same time.
     */
    Lock lock = new ReentrantLock();
    Condition nonEmptyQueue = null;

    public PriorityProducerConsumerQueue(int capacity) {
        super(capacity);
        nonEmptyQueue = lock.newCondition();
    }

    // blocking call which waits until the queue is not empty before removing the item
    @Override
    public QueueTask dequeue() {
        lock.lock();
        try {
            // A while loop re-checks the size after each wakeup, because await can return without
            // the queue having items.
            while (super.getSize() <= 0) { nonEmptyQueue.await(); }
            return super.dequeue();
        } catch (InterruptedException ex) {
            // An interrupt surfaces as an unchecked exception carrying only the message.
            throw new RuntimeException( ex.getMessage() );
        } finally {
            lock.unlock();
        }
    }

    // blocking call, peek of the value without removing from the queue
    @Override
    public QueueTask peek() {
        // Waits only for the lock, never for an item to arrive.
        lock.lock();
        try {
            return super.peek();
        } finally {
            lock.unlock();
        }
    }

    // try to dequeue, will return if not able to do it immediately
    public QueueTask tryDequeue() {
        // Returns null at once if another thread holds the lock, without waiting for it.
        boolean acquired = lock.tryLock();
        QueueTask dequeuedItem = null;
        if (acquired)
        {
            try {
                dequeuedItem = super.dequeue();
            }
            finally
            {
                lock.unlock();
            }
        }

        return dequeuedItem;
    }

    @Override
    public QueueTask enqueue(QueueTask newItem) {
        lock.lock();
        try {
            QueueTask enqueuedItem = super.enqueue(newItem);
            // Wakes one waiting consumer, which matches the single-consumer use.
            nonEmptyQueue.signal();
            return enqueuedItem;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int getSize() {
        lock.lock();
        try {
            return super.getSize();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public List<QueueTask> drain() {
        lock.lock();
        try {
            return super.drain();
        } finally
        {
            lock.unlock();
        }
    }

    @Override
    public String toString() {
        // Prints the lock and condition state, not the queued tasks.
        return "PriorityProducerConsumerQueue{" +
                "lock=" + lock +
                ", nonEmptyQueue=" + nonEmptyQueue +
                '}';
    }
}
