/*
 * Three worker threads drain an UnboundedQueue, each looping on getWork until it returns null. The
 * main thread adds 0 to 99, calls stopWhenEmpty, joins the workers, and then checks that all 100
 * items were taken and none are left.
 */
package com.telnoria.common.util;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class UnboundedQueueTest {

	@Test
	public void workersTakeEveryItemAndStopWhenEmpty() throws Exception {
		final UnboundedQueue<Integer> queue = new UnboundedQueue<Integer>();
		final Set<Integer> done = Collections.synchronizedSet(new HashSet<Integer>());
		Thread[] workers = new Thread[3];
		for (int w = 0; w < workers.length; w++) {
			workers[w] = new Thread() {
				@Override
				public void run() {
					try {
						for (Integer item; (item = queue.getWork()) != null;) {
							done.add(item);
						}
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
			};
			workers[w].start();
		}
		for (int i = 0; i < 100; i++) {
			queue.addWork(i);
		}
		// After this call, getWork yields null once the queue is drained, ending the workers'
		// loops. join waits at most 5 s per worker, so a stuck worker fails the count instead of
		// hanging the test.
		queue.stopWhenEmpty();
		for (Thread t : workers) {
			t.join(5000);
		}
		assertEquals(100, done.size());
		assertEquals(0, queue.size());
	}
}
