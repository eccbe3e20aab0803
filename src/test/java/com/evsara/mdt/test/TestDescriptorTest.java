/*
 * Checks that fields set on a TestDescriptor inside an exclusive transaction are read back by a
 * read-only copy. The descriptor is created first, then opened for the transaction, filled,
 * committed and released, and only after that read through getReadOnlyCopy.
 */
package com.evsara.mdt.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dd.plist.NSDate;
import com.dd.plist.NSNumber;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TestDescriptorTest {

    @Test
    public void aCommittedTransactionIsReadBack() {
        String testPath = RuntimeEnvironment.getApplication().getFilesDir() + "/83547007_12345678";
        // Before any descriptor exists at the path, getReadOnlyCopy returns null rather than an
        // empty descriptor.
        assertNull(TestDescriptor.getReadOnlyCopy(testPath));
        new TestDescriptor(testPath);
        Date start = new Date(1700000000000L);

        TestDescriptor descriptor = TestDescriptor.openForExclusiveTransaction(testPath);
        descriptor.setTestID("63994852");
        descriptor.setPin("12345678");
        descriptor.setTestCode("83547007");
        descriptor.setMasterCallId("42");
        descriptor.setLocalCallId("1001");
        // The start date goes in as an NSDate and is read back as epoch milliseconds, matching
        // Date.getTime.
        descriptor.setStartDate(new NSDate(start));
        descriptor.setCallState(TestMgr.getCallStateActiveName());
        descriptor.setNumberOfQuestions(new NSNumber(12));
        descriptor.commit();
        // Commit writes the values, and the release ends the exclusive hold before the read below.
        descriptor.closeTransactionReleaseDescriptor();

        TestDescriptor read = TestDescriptor.getReadOnlyCopy(testPath);
        assertEquals("63994852", read.getTestID());
        assertEquals("12345678", read.getPin());
        assertEquals("83547007", read.getTestCode());
        assertEquals("42", read.getMasterCallId());
        assertEquals("1001", read.getLocalCallId());
        assertEquals(start.getTime(), read.getStartDateEpochTime());
        assertEquals(TestMgr.getCallStateActiveName(), read.getCallState());
        assertEquals(12, read.getNumberOfQuestions());
        // Fields never set keep their defaults: a response count of 0 and a maximum interruption
        // count of 2.
        assertEquals(0, read.getResponseCnt());
        assertEquals(2, read.getMaxInterruptionCount());
    }
}
