/*
 * Runs one step of a test on a background thread. It takes the next execution unit from the shared
 * queue and, when asked, starts the test and its session on the first step. It then stores the
 * previous unit's responses and either prepares the new unit and records its section index, or
 * finalizes the test when the queue is exhausted. Progress and outcome go to a weakly held
 * listener; with no listener, the outcome is posted as a sticky EventBus event instead. A flag
 * records that the queue was advanced, so a cancel after the fetch steps the queue index back once
 * through resetQueueIndex.
 */
package com.melvivik.tell.components.asynctasks;

import android.os.AsyncTask;

import com.dd.plist.NSNumber;
import com.melvivik.tell.exception.TELLLogicalException;
import com.melvivik.tell.exception.TELLResponseException;
import com.melvivik.tell.test.TELLTestMgr;
import com.melvivik.tell.test.items.TELLItem;
import com.melvivik.tell.test.items.TestItemRepresentation;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.network.NetworkMgr;
import com.evsara.mdt.test.ExecutionQueue;
import com.evsara.mdt.test.ExecutionUnit;
import com.evsara.mdt.test.Test;
import com.evsara.mdt.test.TestDescriptor;
import com.evsara.mdt.test.representation.TestRepresentation;
import com.evsara.mdt.test.responses.Response;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

/**
 * The result carries either a filled TestValue or an exception; a null result means the background
 * work stopped on cancellation.
 */
public class AsyncPrepareTest extends AsyncTask<Void, Void, ReturnValue<AsyncPrepareTest.TestValue>> {

    private static final String TAG = AsyncPrepareTest.class.getSimpleName();

    /**
     * Responses gathered for the previous unit. storeResponse writes them only for a non-dry-run
     * test and skips null entries.
     */
    private ArrayList<Response> responses;
    /**
     * When true, the first background step starts the test and session. It is cleared after that
     * and set again when the prepared item is MIC_CALIBRATION, so the value reported to listeners
     * reflects the item just prepared.
     */
    private boolean startFlag;

    private TestItemRepresentation representation;

    /**
     * Held weakly so the task does not keep a UI listener alive; setPrepareTestListener swaps in a
     * new one.
     */
    private WeakReference<AsyncPrepareTestListener> weakRefListener;

    /**
     * Set once getNextExecutionUnit has run and read by cancel(), which can run on a different
     * thread than doInBackground, hence atomic. resetDone makes the step back happen at most once.
     */
    private AtomicBoolean nextUnitFetched;
    private boolean resetDone;

	public AsyncPrepareTest(ArrayList<Response> responses, TestItemRepresentation representation, boolean startFlag, 
							AsyncPrepareTestListener listener) {
        this.responses = responses;
        this.representation = representation;
		this.startFlag = startFlag;
		this.weakRefListener = new WeakReference<AsyncPrepareTestListener>(listener);
        nextUnitFetched = new AtomicBoolean(false);
        resetDone = false;
	}
    
	@Override
	protected void onPreExecute() {
        nextUnitFetched.set(false);
        resetDone = false;

		super.onPreExecute();

		final AsyncPrepareTestListener listener = weakRefListener.get();
		if (listener != null) {
			listener.onPrepareTestStarted();
		}
	}
	
	@Override
	protected ReturnValue<TestValue> doInBackground(Void... unused) {
		ReturnValue<TestValue> result = new ReturnValue<AsyncPrepareTest.TestValue>();
		TestValue testValue = new TestValue();
		result.setResult(testValue);

        // A dry run skips starting the test, writing responses and finalizing, but still advances
        // the queue and finalizes units.
        TestRepresentation testRepresentation = TELLTestMgr.getInstance().getCurrentTest().getTestRepresentation();
		boolean dryRunTest = testRepresentation.getIsDryRun();
        testValue.dryRunTest = dryRunTest;

        Logger.log(4, "next execution unit");
        final ExecutionUnit prevExecUnit;
        final ExecutionUnit execUnit;
        ExecutionQueue executionQueue = TELLTestMgr.getInstance().getCurrentExecutionQueue();

        // Locking the queue keeps the look at the current unit and the advance to the next one
        // together against other code that locks the same queue object.
        synchronized (executionQueue) {
            prevExecUnit = executionQueue.checkCurrentExecutionUnit();

            // Cancelled before the fetch: the queue has not moved, so no index repair is needed.
            if (isCancelled()) {
                return null;
            }

            execUnit = executionQueue.getNextExecutionUnit();
            nextUnitFetched.set(true);

            if (isCancelled()) {
                // if next unit fetched, but after that the task
                // has been cancelled, must decrement the counter
                resetQueueIndex();
                return null;
            }
        }

        try {
			// startTest fills startResult; a false return becomes a TELLResponseException carrying
			// the user error, which reaches the listener as a failure.
			if (startFlag) {
				if (!dryRunTest) {
                    final com.evsara.mdt.system.Result startResult = com.evsara.mdt.system.Result.getInstance();
                    if (!TELLTestMgr.getInstance().startTest(startResult)) {
                        throw new TELLResponseException(startResult.getUserError());
                    }
					// Spins until the manager reports the test started, checking cancellation on
					// each pass. A cancel here returns null without touching the index itself;
					// cancel() does that because the unit was already fetched.
					while (!TELLTestMgr.getInstance().hasTestStarted()) {
						if (isCancelled()) {
							return null;
						}
					}

					TELLTestMgr.getInstance().getCurrentSession().startSession(testRepresentation.getMasterCall());
				}

				startFlag = false;
			}

			// A null next unit means the queue is exhausted. The last unit's responses are still
			// stored before finalizing, and testValue stays empty apart from dryRunTest.
			if (execUnit == null) {
                storeResponse(dryRunTest, prevExecUnit);

                // no more units: finalize the test
				if (!dryRunTest) {
                    Logger.log(3, "finalizing test");
					TELLTestMgr.getInstance().getCurrentSession().finalizeTest();
				}
			} else {
                // prepare the unit for execution
                if (execUnit.prepareForExecution() == false) {
                    throw new TELLLogicalException("Test preparation error!");
                }

                // The cast expects a TELLItem; a null item is reported as the same preparation
                // error as a failed prepareForExecution.
                final TELLItem item = (TELLItem)execUnit.getTestItem();
                if (item == null) {
                    throw new TELLLogicalException("Test preparation error!");
                }

                // This local, taken from the item, shadows the constructor's representation field
                // and drives the switch below.
                final TestItemRepresentation representation = item.getItemRepresentation();

				// Only three item kinds get extra work; any other representation passes through
				// with nothing done.
				switch (representation) {
                    case BREATHER_SCREEN:
                        final int sectionNum = execUnit.getSectionNum();

                        // The section is prepared on its own thread, and this task returns without
                        // waiting for it.
                        decryptSectionResourcesAsynchronously(sectionNum);
                        break;
					case MIC_CALIBRATION:
                        // Raises startFlag again; onPostExecute passes it to the listener or event
                        // as isStartFlag.
                        startFlag = true;
						break;
                    case VOLUME_CALIBRATION:
                        String testId = testRepresentation.getIdentifier();
                        String accessCode = TELLTestMgr.getInstance().getCurrentTest().getAccessCode();
                        NetworkMgr.getInstance().getTestStateUpdateMgr().sendCalibratingStateNotification(
                                accessCode, testId, "");
                        Logger.log(3, "sending CALIBRATING state update notification");
                }

                // These values are filled before responses are stored. If storeResponse or
                // storeSectionIndex throws afterwards, the result holds both these values and the
                // caught exception.
                testValue.sectionNumber = execUnit.getSectionNum();
                testValue.item = item;
                testValue.numOfItems = execUnit.getNumOfItems();
                testValue.numOfQuestions = execUnit.getNumOfQuestions();
                testValue.testItemRepresentation = representation;
                // prevItem is null when the queue had no current unit before the fetch.
                testValue.prevItem = (prevExecUnit != null)? (TELLItem)prevExecUnit.getTestItem() : null;

                // The previous unit's responses are written and that unit finalized before the
                // descriptor's section index is moved on to the new unit.
                storeResponse(dryRunTest, prevExecUnit);

                storeSectionIndex(prevExecUnit, execUnit, representation);
			}
		} catch (TELLResponseException e) {
            Logger.log(5, e.getLocalizedMessage());
            result.setException(e);
		} catch (TELLLogicalException e) {
            Logger.log(5, e.getLocalizedMessage());
            result.setException(e);
		} catch (Exception e) {
            Logger.log(5, e.getLocalizedMessage());
            result.setException(e);
		}

		return result;
	}

	/**
	 * Overload of AsyncTask.cancel(boolean) that always asks for interruption. If the next unit
	 * was already taken from the queue, it also steps the queue index back through
	 * resetQueueIndex.
	 */
	public void cancel() {
		super.cancel(true);

        if (nextUnitFetched.get()) {
            // handle the situation with nextUnit fetched incremented the queue counter
            Logger.log(4, "test preparing cancelled, decrement queue index");
            resetQueueIndex();
        }
	}

    /**
     * Synchronized on the task, so doInBackground and cancel() together step back only once. With
     * index 5, the index becomes 3 and getNextExecutionUnit is called once to re-read from there;
     * an index of 0 or 1 resets the counter instead.
     */
    private void resetQueueIndex() {
        synchronized (this) {
            if (nextUnitFetched.get() && resetDone == false) {
                resetDone = true; // to avoid double decrement, if cancel() called twice, for example

                ExecutionQueue executionQueue = TELLTestMgr.getInstance().getCurrentExecutionQueue();
                int queueIndex = executionQueue.getQueueIndex();
                // step back two and let the subsequent getNextExecutionUnit() increment the counter
                if (queueIndex >= 2) {
                    executionQueue.setQueueIndex(queueIndex-2);
                    // re-read index
                    executionQueue.getNextExecutionUnit();
                } else {
                    // at the very beginning of the test, reset the queue counter
                    executionQueue.resetQueueCounter();
                }
            }
        }
    }

    /**
     * Records the current section in the test descriptor inside an exclusive transaction that is
     * committed and then closed. With no current test or no descriptor, nothing is written.
     */
    private void storeSectionIndex(ExecutionUnit prevUnit, ExecutionUnit currentUnit, TestItemRepresentation representation) {
        // remember section index in test descriptor
        Test currentTest = TELLTestMgr.getInstance().getCurrentTest();
        Logger.log(1, "store section index, currentTest: {}", currentTest);

        if (currentTest == null)
            return;

        TestDescriptor testDescriptor = TestDescriptor.openForExclusiveTransaction(currentTest.getTestPath());
        Logger.log(1, "testDescriptor:{}", testDescriptor);

        if (testDescriptor == null)
            return;

        if (prevUnit != null && TestItemRepresentation.INSTRUCTION_VIDEO == representation) {
            // for instruction videos use the same section index as
            // in the previous execution unit
            Logger.log(1, "remembering previous section number:{} from prev unit:{}",
                    prevUnit.getSectionNum(), prevUnit);
            testDescriptor.setCurrentSectionIndex(new NSNumber(prevUnit.getSectionNum()));
        } else if (currentUnit != null){
            // save current section number
            Logger.log(1, "remembering current section num:{}, from current unit:{}",
                    currentUnit.getSectionNum(), currentUnit);
            testDescriptor.setCurrentSectionIndex(new NSNumber(currentUnit.getSectionNum()));
        }

        testDescriptor.commit();
        testDescriptor.closeTransaction();
    }

    // throws IOException if response is not stored to disk
    protected void storeResponse(boolean dryRunTest, ExecutionUnit prevExecUnit) throws IOException {
        if (prevExecUnit == null)
            return;

        // no need to write responses if dryRun
        if (!dryRunTest && responses != null) {
            Logger.log(3, "storing responses");

            for (int i = 0; i < responses.size(); i++) {
                Response response = responses.get(i);
                if (response != null) {
                    Logger.log(3, "Storing response: " + response + " For: " + prevExecUnit);
                    Logger.log(3, "Stored response:\n" + response.toXML());
                    TELLTestMgr.getInstance().getCurrentSession().writeResponse(response);
                }
            }
        } else {
            Logger.log(2, "dry-run test, not storing responses");
        }

        prevExecUnit.finalizeAfterExecution();
    }

	/**
	 * Runs preparation on a new thread named RunNextExecutionUnit with null for both extra
	 * arguments; nothing joins or tracks that thread.
	 */
	protected void decryptSectionResourcesAsynchronously(final int sectionNum) {
		Logger.log(2, "decrypting section resources asynchronously");

		// prepare the section resources on a separate thread
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
                ExecutionQueue executionQueue = TELLTestMgr.getInstance().getCurrentExecutionQueue();
				executionQueue.prepareSectionForExecution(sectionNum, null, null);
			}

		}, "RunNextExecutionUnit");
		thread.start();
	}

	@Override
	protected void onPostExecute(ReturnValue<TestValue> result) {
        // The listener may have been collected or never set. A sticky post lets a subscriber that
        // registers later still receive the outcome.
        AsyncPrepareTestListener listener = weakRefListener.get();

        if (listener == null) {
            // no listener attached: deliver the result as a sticky event
            if (result != null) {
                Logger.log(2, "Test prepared: sending sticky event");
                TestPreparedEvent event;

                if (!result.isSuccessful()) {
                    event = new TestPreparedEvent(result.getException());
                } else {
                    final TestValue testValue = result.getResult();
                    event = new TestPreparedEvent(
                            testValue.testItemRepresentation,
                            testValue.item,
                            testValue.numOfItems,
                            testValue.numOfQuestions,
                            testValue.sectionNumber,
                            testValue.dryRunTest,
                            startFlag,
                            testValue.prevItem);
                }
                EventBus.getDefault().postSticky(event);
            }

            return;
        }

        // Null arrives when doInBackground stopped on cancellation.
        if (result == null) {
            listener.onPrepareTestCancelled();
        } else if (result.isSuccessful()) {
            TestValue testValue = result.getResult();
            listener.onPrepareTestFinished(
                    testValue.testItemRepresentation,
                    testValue.item,
                    testValue.numOfItems,
                    testValue.numOfQuestions,
                    testValue.sectionNumber,
                    testValue.dryRunTest,
                    startFlag,
                    testValue.prevItem);
        } else {
            listener.onPrepareTestFailed(result.getException());
        }
	}

	@Override
	protected void onCancelled(ReturnValue<TestValue> result) {
        // AsyncTask calls this instead of onPostExecute once cancel has been requested, so the
        // listener learns of cancellation here.
        super.onCancelled(result);

        final AsyncPrepareTestListener listener = weakRefListener.get();
        if (listener != null) {
            listener.onPrepareTestCancelled();
        }
	}

	/**
	 * Lets a recreated UI component reattach. While the task is running, the new listener
	 * immediately gets onPrepareTestStarted; a finished task replays nothing here.
	 */
	public void setPrepareTestListener(AsyncPrepareTestListener listener) {
        weakRefListener = new WeakReference<AsyncPrepareTestListener>(listener);

        if (getStatus() == AsyncTask.Status.RUNNING && listener != null) {
            listener.onPrepareTestStarted();
        }
	}

	public interface AsyncPrepareTestListener {
		public abstract void onPrepareTestStarted();
		
		public abstract void onPrepareTestFinished(
                TestItemRepresentation testItemRepresentation, TELLItem item, int numOfItems, int numOfQuestions,
		        int sectionNumber, boolean dryRunTest, boolean isStartFlag, TELLItem prevItem);

        public abstract void onPrepareTestFailed(Exception exception);

        public abstract void onPrepareTestCancelled();
	}
	
	/**
	 * Snapshot posted to EventBus when no listener is attached. The exception constructor leaves
	 * every other field at its default, and isSuccessful checks only the exception.
	 */
	public static class TestPreparedEvent {
		private TestItemRepresentation representation;
		private TELLItem item;
        private int numOfItems;
        private int numOfQuestions;

		private int sectionNumber;

        private boolean dryRun;
		private boolean startFlag;

        private TELLItem prevItem;

        private Exception exception;

		public TestPreparedEvent(
				TestItemRepresentation representation, TELLItem item, int numOfItems, int numOfQuestions,
				int sectionNumber, boolean dryRunTest, boolean isStartFlag, TELLItem prevItem) {
			this.representation = representation;
			this.item = item;
            this.numOfItems = numOfItems;
            this.numOfQuestions = numOfQuestions;

			this.sectionNumber = sectionNumber;
            this.dryRun = dryRunTest;

            this.startFlag = isStartFlag;

            this.prevItem = prevItem;
		}

        public TestPreparedEvent(Exception exception){
            this.exception = exception;
        }

		public TestItemRepresentation getRepresentation() {
			return representation;
		}

		public TELLItem getItem() {
			return item;
		}

        public int getNumOfItems() { return numOfItems; }

        public int getNumOfQuestions() { return numOfQuestions; }

		public int getSectionNumber() {
			return sectionNumber;
		}

        public boolean isDryRun() {
            return dryRun;
        }

		public boolean isStartFlag() {
			return startFlag;
		}

        public Exception getException() {
            return  exception;
        }

        public TELLItem getPrevItem() {
            return prevItem;
        }

        public boolean isSuccessful() {
            return exception == null;
        }
	}
	
	/**
	 * Mutable holder filled by doInBackground and read in onPostExecute; its fields stay at their
	 * defaults when the queue was exhausted.
	 */
	public class TestValue {
		TestItemRepresentation testItemRepresentation;
		TELLItem item;
		int sectionNumber;
		int numOfItems;
		int numOfQuestions;
        boolean dryRunTest;
        TELLItem prevItem;
	}

}
