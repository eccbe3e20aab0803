/*
 * Keeps tasks in a TreeSet ordered by ascending priority value. dequeue and peek take the highest
 * end, and enqueue, once a positive capacity is exceeded, evicts from the lowest end and hands
 * that task back.
 */
package com.evsara.mdt.utils;

import com.evsara.mdt.logger.Logger;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

public class TaskPriorityQueue {

	private TreeSet<QueueTask> priorityQueue;
	private int capacityLimit;
	
	public TaskPriorityQueue(int capLimit) {
		capacityLimit = capLimit;
		priorityQueue = new TreeSet<QueueTask>(new MDTQueueTaskComparator());
	}
	
	public TaskPriorityQueue() {
		// -1, like any value not above 0, turns off the eviction check in enqueue.
		capacityLimit = -1;
		priorityQueue = new TreeSet<QueueTask>(new MDTQueueTaskComparator());
	}
	
	public QueueTask dequeue() {
		// Returns null on an empty queue, whereas peek's last() throws NoSuchElementException.
		return priorityQueue.pollLast();
	}
	
	public QueueTask peek() {
		return priorityQueue.last();
	}
	
	public QueueTask enqueue(QueueTask qTask) {
		priorityQueue.add(qTask);
		if(capacityLimit > 0 && priorityQueue.size() > capacityLimit) {
			Logger.log(2, "queue size limit of {} exceeded ... removing lowest priority task", capacityLimit);
			// The evicted task can be the one just added; with limit 2 holding priorities 5 and 3,
			// adding 1 returns that new task.
			return priorityQueue.pollFirst(); 
		}
		return null;
	}
	
	public int getSize() {
		return priorityQueue.size();
	}
	
	@Override
	public String toString() {
		StringBuilder strB = new StringBuilder();
		
		Iterator<QueueTask> iter = priorityQueue.descendingIterator();
		while(iter.hasNext()) {
			QueueTask task = iter.next();
			strB.append("task:[").append(task).append("]");
			if(iter.hasNext()) {
				strB.append(", ");
			}
		}
		return strB.toString();
	}
	
	public List<QueueTask> drain() {
		List<QueueTask> queueTasks = new ArrayList<QueueTask>();
		while(this.getSize() > 0) {
			queueTasks.add(dequeue());
		}
		return queueTasks;
	}
	
	// Never returns 0, so tasks of equal priority are all kept in the set.
	public class MDTQueueTaskComparator implements Comparator<QueueTask> {

		@Override
	    public int compare(QueueTask arg0, QueueTask arg1) {
	    	// Ties return 1, so a newly added task ranks above older ones of equal priority and is
	    	// dequeued before them.
	    	if(arg0.getPriority().getValue() >= arg1.getPriority().getValue()) {
    			return 1;
	    	}
	    	else {
	    		return -1;
	    	}
	    }
		
	}
}
