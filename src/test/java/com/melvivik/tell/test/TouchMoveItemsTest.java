/*
 * Runs a loaded touch-and-move test from section 1 to its end and answers each touch-move fragment
 * with the same scripted drag on its second draggable image. When the run is done, it checks the
 * touch and path responses written for two response groups. The default locale is changed before
 * loading, so the check on the written coordinates catches any number that is formatted with the
 * locale's comma.
 */
package com.melvivik.tell.test;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.melvivik.tell.components.DraggableImageView;
import com.melvivik.tell.fragments.tests.ReadTouchMoveTestFragment;
import com.melvivik.tell.fragments.tests.TouchMoveObjectTestFragment;

import org.junit.Test;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Touch-and-move items (touchmove.json): a tap on the first question, a drag on the second, on a
 * device whose locale writes decimals with a comma.
 */
public class TouchMoveItemsTest extends EngineTestBase {

    @Test
    public void touchMoveItemsWriteTheirTouchAndPath() throws Exception {
        // Set before load so that everything the run writes is formatted under this locale. The
        // regex below requires x and y to be written with a dot and exactly six decimal digits, so
        // a comma-formatted coordinate fails the test.
        Locale.setDefault(Locale.GERMANY);
        load("touchmove", 1);
        TELLTestMgr.getInstance().getCurrentExecutionQueue().jumpToSection(1);
        startRun();
        Answer answer = (f, q) -> {
            awaitNextEnabled();
            // Index 1 selects the second DraggableImageView found in the fragment's view tree.
            View image = views(f.getView(), DraggableImageView.class).get(1);
            long t = SystemClock.uptimeMillis();
            // All three events share the down time t. The move comes at t+50 ms and the up at
            // t+100 ms, both at (30, 20), so the image is dragged 25 px in x and 15 px in y from
            // the press at (5, 5).
            image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
            image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 30, 20, 0));
            image.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 30, 20, 0));
            idle();
        };
        Map<Class<?>, Answer> answers = new HashMap<>();
        answers.put(ReadTouchMoveTestFragment.class, answer);
        answers.put(TouchMoveObjectTestFragment.class, answer);

        runToEnd(answers);

        assertTrue(testDoneStarted());
        // Each group is expected to produce two files: the one ending in 1 holds the touch
        // response and the one ending in 2 holds the path with its start and end points.
        for (String group : new String[] {"20610.61", "20560.56"}) {
            String touch = response(group + "1.xml");
            assertTrue(touch, touch.contains("itemType='TouchResponse'") && touch.contains("objectName='10002-green'"));
            String path = response(group + "2.xml");
            assertTrue(path, path.contains("10002-green") && path.contains("<startPoint") && path.contains("<endPoint")
                    && path.matches("(?s).*<startPoint time='[^']*' x='-?\\d+\\.\\d{6}' y='-?\\d+\\.\\d{6}'.*"));
        }
    }
}
