/*
 * Places one completed test descriptor in the pins directory. It then checks that the upload
 * status list shows it as a single row, with the pin and test code formatted and the pending
 * upload text.
 */
package com.melvivik.tell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dd.plist.NSDate;
import com.dd.plist.NSNumber;
import com.evsara.mdt.filesystem.FileStructure;
import com.evsara.mdt.test.TestDescriptor;
import com.melvivik.tell.activities.UploadStatusActivity;
import com.melvivik.tell.test.TELLTestMgr;

import org.junit.Test;

import java.io.File;
import java.util.Date;

public class UploadStatusTest extends AppTestSupport {

    @Test
    public void listShowsATestDescriptorOnDisk() {
        TELLTestMgr.getInstance();
        // Written aside and moved in whole, so that the upload daemon never reads it half-written.
        File pins = new File(FileStructure.getInstance().getMDTVarExamsPinsDirectory());
        // The folder name joins test code and pin with an underscore. The folder is built beside
        // the pins directory, not inside it.
        File folder = new File(pins.getParentFile(), "83547007_12345678");
        folder.mkdirs();
        TestDescriptor descriptor = new TestDescriptor(folder.getPath());
        descriptor.setPin("12345678");
        descriptor.setTestCode("83547007");
        descriptor.setMasterCallId("42");
        descriptor.setCallState("COMPLETED");
        descriptor.setStartDate(new NSDate(new Date()));
        descriptor.setEndDate(new NSDate(new Date()));
        descriptor.setNumberOfQuestions(new NSNumber(3));
        descriptor.setResponseCnt(new NSNumber(3));
        // The move's result is asserted because a failed rename would leave the list empty.
        assertTrue(folder.renameTo(new File(pins, folder.getName())));

        UploadStatusActivity activity = start(UploadStatusActivity.class);
        ListView list = activity.findViewById(R.id.lvUploads);
        // Exactly one row, coming from the descriptor folder moved in above.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // Pin and test code are shown in groups of 3, 2 and 3 digits; for example, 12345678
        // becomes 123-45-678.
        assertEquals("123-45-678", ((TextView) row.findViewById(R.id.tvTellId)).getText().toString());
        assertEquals("835-47-007", ((TextView) row.findViewById(R.id.tvTestCode)).getText().toString());
        // A descriptor in the COMPLETED call state appears with the pending upload text.
        assertEquals(activity.getString(R.string.upload_status_pending),
                ((TextView) row.findViewById(R.id.tvUploadStatus)).getText().toString());
    }
}
