/*
 * Resumes the touch definition at section 1, first walking its execution queue to check that no
 * word-level cloze item is scheduled, then rewinds to section 1 and runs. Picture items get a tap
 * on their second image and both drawing item types get a short stroke, each sent as raw
 * MotionEvents. The test then requires TestDoneActivity to have started and checks that the touch
 * response names the expected object and that each drawing response holds start, point and end
 * elements.
 */
package com.melvivik.tell.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.melvivik.tell.R;
import com.evsara.mdt.test.ExecutionQueue;
import com.evsara.mdt.test.ExecutionUnit;
import com.melvivik.tell.test.items.TELLItemWordLevelClozeItem;
import com.melvivik.tell.components.DrawTextView;
import com.melvivik.tell.fragments.tests.DrawTextCELDTTestFragment;
import com.melvivik.tell.fragments.tests.DrawTextLWTestFragment;
import com.melvivik.tell.fragments.tests.PickPictureTestFragment;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

/** Items answered by touching or drawing (touch.json), each writing an .xml response; item 2093 stays off. */
public class TouchItemsTest extends EngineTestBase {

    @Test
    public void touchAndDrawItemsWriteTheirTouchesAndPaths() throws Exception {
        load("touch", 1);
        // Every unit returned until the queue yields null is checked for the cloze item type.
        for (ExecutionUnit u = queue().getNextExecutionUnit(); u != null; u = queue().getNextExecutionUnit()) {
            assertFalse("2093 stays off", u.getTestItem() instanceof TELLItemWordLevelClozeItem);
        }
        // The walk above moved through the queue, so it is sent back to section 1 before the
        // activity starts.
        queue().jumpToSection(1);
        startRun();
        // Shared by both drawing types: a stroke from (10, 10) to (60, 30) on the first
        // DrawTextView found.
        Answer draw = (f, q) -> {
            awaitNextEnabled();
            gesture(views(f.getView(), DrawTextView.class).get(0), 10, 10, 60, 30);
        };
        Map<Class<?>, Answer> answers = new HashMap<>();
        answers.put(PickPictureTestFragment.class, (f, q) -> {
            awaitNextEnabled();
            // A tap: every event of the gesture lands at (5, 5) on the second image.
            gesture(view(f, R.id.ivImage2), 5, 5, 5, 5);
        });
        answers.put(DrawTextLWTestFragment.class, draw);
        answers.put(DrawTextCELDTTestFragment.class, draw);

        runToEnd(answers);

        // runToEnd also returns when an item has no answer, so this confirms the run really
        // reached its end.
        assertTrue(testDoneStarted());
        assertTouch(response("20890.891.xml"), "10002-green");
        // Each drawing response must contain a start point, at least one point and an end point.
        for (String name : new String[] {"20900.901.xml", "20910.911.xml", "20920.921.xml"}) {
            String xml = response(name);
            assertTrue(xml, xml.contains("<startPoint") && xml.contains("<point ") && xml.contains("<endPoint"));
        }
    }

    private static ExecutionQueue queue() {
        return TELLTestMgr.getInstance().getCurrentExecutionQueue();
    }

    private static void assertTouch(String xml, String objectName) {
        assertTrue(xml, xml.contains("itemType='TouchResponse'"));
        assertTrue(xml, xml.contains("objectName='" + objectName + "'"));
    }

    private static void gesture(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        // Four events at t, t + 50, t + 100 and t + 150 ms in view-local coordinates; e.g. (10,
        // 10) to (60, 30) passes through the midpoint (35, 20).
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x1, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x1, y1, 0));
        // Idling after the up event runs whatever the view posted in response to the touch.
        idle();
    }
}
