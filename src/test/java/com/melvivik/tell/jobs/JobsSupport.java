/*
 * Static helpers for the jobs tests. open builds an activity after marking the app initialized and
 * then idles the main looper; start returns that activity. next asserts and returns the next
 * started intent. dialog and ok find a dialog fragment by tag and press its positive button, each
 * idling the looper so posted work has run. waitUntil polls a condition.
 */
package com.melvivik.tell.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.melvivik.tell.TellApplication;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Opens the app's screens as they are opened once Splash has run, and follows their background work. */
final class JobsSupport {

    private JobsSupport() {
    }

    static <T extends Activity> ActivityController<T> open(Class<T> type) {
        // Marking the app initialized before the build gives screens the state they have once the
        // splash screen has run.
        TellApplication.getInstance().setAppInitialized(true);
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        // Idling after setup lets work posted during the lifecycle run before the caller inspects
        // the activity.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    static <T extends Activity> T start(Class<T> type) {
        return open(type).get();
    }

    /**
     * Throws if nothing was started or the class differs. The intent is taken off the list, so a
     * second call returns the one after it.
     */
    static Intent next(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Returns null if no fragment has the tag; the cast fails if a fragment has the tag but is not
     * a DialogFragment.
     */
    static DialogFragment dialog(FragmentActivity activity, String tag) {
        ShadowLooper.idleMainLooper();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static void ok(DialogFragment dialog) {
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the click lets the button's listener and anything it posts run before the
        // caller checks.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Polls every 20 ms, running the main looper each time, and fails after 30 s. Unlike
     * AppTestSupport.waitUntil, it does not idle once more after the condition holds.
     */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("not reached in 30 s");
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
