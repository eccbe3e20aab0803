/*
 * Tracks whether the app is in the background and checks a test's interruption limits: how many
 * times the test was left, how many seconds it was away in total, and how long after its start a
 * crashed test may be resumed. Each check takes a TestDescriptor or, when given null, opens one
 * for the current access code and PIN under an exclusive transaction. After reading or updating
 * it, any transactional descriptor is committed and closed. A caller that passes in its own open
 * transaction therefore finds it ended on return.
 */
package com.evsara.mdt.system;

import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.test.TestDescriptor;
import com.evsara.mdt.test.TestMgr;

import java.util.Date;

public class BackgroundMgr {

    /**
     * Boxed flag that is read and written under the class lock; it stays false until
     * setIsInBackground is called.
     */
    private static volatile Boolean isInBackground = false;

    public static Boolean isInBackground() {

        // The value is logged before the lock is taken, so if another thread sets it in between,
        // the logged value can differ from the one returned.
        Logger.log(1, "App Background Mode: {}", isInBackground);

        synchronized (BackgroundMgr.class) {
            return isInBackground;
        }
    }
    public static void setIsInBackground(Boolean value) {
        synchronized (BackgroundMgr.class) {
            isInBackground = value;
            Logger.log(2, "Set background state to {}", isInBackground);
        }
    }

    public static boolean backgroundCountRuleViolated(TestDescriptor testDescripor){

        boolean ruleViolated = false;

        if (testDescripor == null) {
            testDescripor = TestDescriptor.openForExclusiveTransaction(
                    TestMgr.getTestPath(
                            TestMgr.getInstance().getCurrentAccessCode(),
                            TestMgr.getInstance().getCurrentPin()));
        }

        // A descriptor that is still null, whether passed in or failed to open, skips the check,
        // and the method returns false.
        if (testDescripor != null) {

            int value = testDescripor.getInterruptionCount();
            int allowedValue = testDescripor.getMaxInterruptionCount();

            // The comparison is strictly greater, so reaching exactly the allowed count, for
            // example 3 of 3, is not a violation.
            if (value > allowedValue) {

                Logger.log(
                        3,
                        "You were in the background for {} times, max allowed {} times, TIN={}",
                        value,
                        allowedValue,
                        testDescripor.getPin());

                ruleViolated=true;
            }

            if (testDescripor.isTransactional()) {
                testDescripor.commit();
                testDescripor.closeTransaction();
            }
        }

        return ruleViolated;
    }

    public static boolean backgroundTimeRuleViolated(TestDescriptor testDescripor){

        boolean ruleViolated = false;

        if (testDescripor == null) {
            testDescripor = TestDescriptor.openForExclusiveTransaction(
                    TestMgr.getTestPath(
                            TestMgr.getInstance().getCurrentAccessCode(),
                            TestMgr.getInstance().getCurrentPin()));
        }

        if (testDescripor != null) {

            int value = testDescripor.getInterruptionTimeInSec();
            int allowedValue = testDescripor.getMaxInterruptionTimeInSec();

            // Strictly greater, as in the count check; for example 120 s away with 120 s allowed
            // passes, while 121 s is a violation.
            if (value > allowedValue) {

                Logger.log(3,
                        "You were in the background for {} seconds total, max allowed {} seconds, TIN={}",
                        value,
                        allowedValue,
                        testDescripor.getPin());

                ruleViolated=true;
            }

            if (testDescripor.isTransactional()) {
                testDescripor.commit();
                testDescripor.closeTransaction();
            }
        }

        return ruleViolated;
    }

    public static void incrementBackgroundInterruptionTime(TestDescriptor testDescripor){

        if (testDescripor == null) {
            testDescripor = TestDescriptor.openForExclusiveTransaction(
                    TestMgr.getTestPath(
                            TestMgr.getInstance().getCurrentAccessCode(),
                            TestMgr.getInstance().getCurrentPin()));
        }

        if (testDescripor != null) {
            // Updates the stored interruption time; the commit below persists the change for
            // transactional descriptors.
            testDescripor.incrementInterruptionTime();

            if (testDescripor.isTransactional()) {
                testDescripor.commit();
                testDescripor.closeTransaction();
            }
        }
    }

    public static boolean crashedTestResumeRuleViolated(TestDescriptor testDescripor){

        boolean ruleViolated = false;

        if (testDescripor == null) {
            testDescripor = TestDescriptor.openForExclusiveTransaction(
                    TestMgr.getTestPath(
                            TestMgr.getInstance().getCurrentAccessCode(),
                            TestMgr.getInstance().getCurrentPin()));
        }

        if (testDescripor != null) {

            int startTime = 0;

            if (testDescripor.getStartDate() != null) {
                // Converts the start date from epoch milliseconds to whole seconds, cast to int.
                // Without a start date, startTime stays 0, so the elapsed value below equals the
                // current epoch second count.
                startTime = (int) (testDescripor.getStartDate().getDate().getTime() / 1000);
            }

            int allowedValue = testDescripor.getMaxTestCrashResumeTimeInSec();
            int currentTime = (int) (new Date().getTime() / 1000);

            // An allowed value of -1 turns the check off, so the method then never reports a
            // violation.
            if (allowedValue != -1) {

                // Elapsed seconds since the start; for example, a start 900 s ago with 600 s
                // allowed gives 900 > 600, which is a violation.
                int value = currentTime - startTime;

                if (value > allowedValue) {

                    Logger.log(2,
                            "Test is resumed late after {} sec, max allowed {} sec, TIN={}",
                            value,
                            allowedValue,
                            testDescripor.getPin());

                    ruleViolated = true;
                }
            }

            if (testDescripor.isTransactional()) {
                testDescripor.commit();
                testDescripor.closeTransaction();
            }
        }

        return ruleViolated;
    }
}
