/*
 * Runs a loaded test in EngineTestBase's container and checks behaviour that only exists once an
 * item is on screen: the in-app keyboard editing a field with undo and redo, admin supervision
 * after trips to the background with a local ExamServer recording state reports, and the admin
 * screen that an untouched volume slider opens. startAtFirstItem gets from the start of a run past
 * the instruction video to the first real item. tripToBackground and adminPasscode bring up the
 * admin screen and get past its passcode. Because the admin activity is built on its own, each
 * result is handed back to the container with receiveResult. removeTest clears the test space
 * after every test.
 */
package com.melvivik.tell.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.evsara.mdt.media.MediaManager;
import com.evsara.mdt.network.reachability.Reachability;
import com.evsara.mdt.test.TestMgr;
import com.melvivik.tell.R;
import com.melvivik.tell.TellApplication;
import com.melvivik.tell.activities.AdminActivity;
import com.melvivik.tell.fragments.tests.DescribePictureTestFragment;
import com.melvivik.tell.fragments.tests.InstructionFragment;
import com.melvivik.tell.fragments.tests.VolumeCalibrationTestFragment;
import com.melvivik.tell.test.EngineTestBase;

import examserver.ExamServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Jobs that live inside a running test: the in-app keyboard and admin supervision. */
public class TestRunJobsTest extends EngineTestBase {

    /**
     * Set in keysEditTheFocusedField before press() is first called.
     */
    private KeyboardView keyboard;

    /**
     * Finds the first key with the given label, counting a key with no label as "shift", and fires
     * it through the view's action listener; the getter is called by reflection because it is not
     * public. An unknown label fails the test.
     */
    private void press(String label) {
        for (Keyboard.Key key : keyboard.getKeyboard().getKeys()) {
            if (label.equals(key.label == null ? "shift" : key.label.toString())) {
                KeyboardView.OnKeyboardActionListener keys =
                        ReflectionHelpers.callInstanceMethod(keyboard, "getOnKeyboardActionListener");
                keys.onKey(key.codes[0], key.codes);
                return;
            }
        }
        throw new AssertionError("no key " + label);
    }

    /** Later tests in this JVM list the tests on disk. */
    @After
    public void removeTest() throws Exception {
        // A null pin means nothing was loaded, so there is nothing to delete.
        if (pin != null) TestMgr.deleteTestSpace(test.getAccessCode(), pin);
    }

    /** Starts the loaded test and plays its instruction video; returns the item fragment that follows. */
    private Fragment startAtFirstItem() throws Exception {
        TellApplication.getInstance().setAppInitialized(true);
        startRun();
        // The Next button is enabled only after the instruction video completes, so the test waits
        // for playback, ends it, then waits for Next before clicking.
        await(() -> itemFragment() instanceof InstructionFragment && itemFragment().isResumed());
        await(() -> MediaManager.getInstance().isMoviePlaying());
        completeMovie();
        View next = itemFragment().getView().findViewById(R.id.btnNext);
        await(next::isEnabled);
        next.performClick();
        // Waits for a resumed fragment other than the instruction, which is the first item.
        await(() -> itemFragment() != null && !(itemFragment() instanceof InstructionFragment) && itemFragment().isResumed());
        return itemFragment();
    }

    @Test
    public void keysEditTheFocusedField() throws Exception {
        load("text", 8);
        Fragment item = startAtFirstItem();
        assertEquals(DescribePictureTestFragment.class, item.getClass());
        EditText field = item.getView().findViewById(R.id.etDescription);
        await(field::isEnabled);
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        // The keyboard is taken as the last child of the content view.
        keyboard = (KeyboardView) content.getChildAt(content.getChildCount() - 1);
        // Focusing and clicking the field, then idling, is what makes the keyboard visible.
        field.requestFocus();
        field.performClick();
        idle();
        assertEquals(View.VISIBLE, keyboard.getVisibility());

        // Shift capitalises only the next letter: "A", then "b"; "123" switches to digits for "1",
        // and "#+=" to symbols for "#", giving "Ab1#".
        press("shift");
        press("a");
        press("b");
        press("123");
        press("1");
        press("#+=");
        press("#");
        assertEquals("Ab1#", field.getText().toString());

        // One undo removes all four typed characters, so the typing counts as a single step; redo
        // restores it whole.
        press("undo");
        assertEquals("", field.getText().toString());
        press("redo");
        assertEquals("Ab1#", field.getText().toString());

        // With the caret after "Ab", del removes the "b" before it, giving "A1#", and undo brings
        // the "b" back.
        field.setSelection(2);
        press("del");
        assertEquals("A1#", field.getText().toString());
        press("undo");
        assertEquals("Ab1#", field.getText().toString());
    }

    /** Leaves the test for the background and comes back after the given time; returns what it started. */
    private Intent tripToBackground(long millis) {
        controller.pause().stop();
        advance(millis);
        controller.restart().resume();
        idle();
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    /** Passes the admin screen's passcode step, refusing a wrong passcode first. */
    private AdminActivity adminPasscode(Intent intent) {
        // The first passcode is refused with an error dialog and the field is cleared; the second
        // is submitted and accepted.
        assertEquals(AdminActivity.class.getName(), intent.getComponent().getClassName());
        AdminActivity admin = Robolectric.buildActivity(AdminActivity.class, intent).setup().get();
        EditText passcode = admin.findViewById(R.id.etAdminPasscode);
        passcode.requestFocus();
        // Robolectric's activity reports focus only as set here; the window has it already
        shadowOf(admin).setCurrentFocus(passcode);
        passcode.setText("200315");
        admin.findViewById(R.id.btnSubmit).performClick();
        idle();
        JobsSupport.ok(JobsSupport.dialog(admin, "ErrorDialogTag"));
        assertEquals("", passcode.getText().toString());
        passcode.setText("200314");
        admin.findViewById(R.id.btnSubmit).performClick();
        idle();
        return admin;
    }

    /**
     * Returns "" while the file does not exist yet, so await keeps polling until the server writes
     * it.
     */
    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (java.io.IOException notYet) {
            return "";
        }
    }

    @Test
    public void adminResumesWithAReasonOrEndsTheTest() throws Exception {
        File content = Files.createTempDirectory("exam-content").toFile();
        File results = Files.createTempDirectory("exam-results").toFile();
        // The server keeps what it is sent under results and is stopped in finally, even on
        // failure, so port 8089 is free for later tests.
        ExamServer server = new ExamServer(content, results, 8089);
        server.start();
        try {
            load("text", 8);
            // Puts a definition holding only the identifier at exams/<access code>/<pin>.json in
            // the server's content.
            File definition = new File(content, "exams/" + test.getAccessCode() + "/" + pin + ".json");
            definition.getParentFile().mkdirs();
            Files.write(definition.toPath(), ("{\"identifier\":\"" + pin + "\"}").getBytes(StandardCharsets.UTF_8));
            Reachability.getInstance().checkNetworkStatus();
            Fragment item = startAtFirstItem();

            // Four 1-second trips start nothing; the fifth starts the admin screen.
            for (int trip = 1; trip < 5; trip++) {
                assertEquals(null, tripToBackground(1000));
            }
            AdminActivity admin = adminPasscode(tripToBackground(1000));
            Intent request = admin.getIntent();
            admin.findViewById(R.id.btnResume).performClick();
            idle();
            // Resume is followed by Emergency, and the admin screen finishes with RESULT_OK and
            // "EMERGENCY" as its control state.
            admin.findViewById(R.id.btnEmergency).performClick();
            idle();
            assertTrue(admin.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(admin).getResultCode());
            assertEquals("EMERGENCY", shadowOf(admin).getResultIntent().getStringExtra(AdminActivity.ADMIN_CONTROL_STATE));
            // Handed back to the container, the result keeps the test running on the same item
            // instance, and the server records a RESUMED EMERGENCY state.
            shadowOf(controller.get()).receiveResult(request, Activity.RESULT_OK, shadowOf(admin).getResultIntent());
            idle();
            assertFalse(controller.get().isFinishing());
            assertTrue(itemFragment() == item);
            File states = new File(results, pin + "/states");
            await(() -> read(states).contains(" RESUMED EMERGENCY "));

            // A 15-second trip brings the admin screen straight back, and Start New cancels it,
            // which ends the container.
            admin = adminPasscode(tripToBackground(15_000));
            request = admin.getIntent();
            admin.findViewById(R.id.btnStartNew).performClick();
            idle();
            assertEquals(Activity.RESULT_CANCELED, shadowOf(admin).getResultCode());
            shadowOf(controller.get()).receiveResult(request, Activity.RESULT_CANCELED, null);
            assertTrue(controller.get().isFinishing());
        } finally {
            server.stop();
        }
    }

    @Test
    public void adminAfterAnUntouchedVolumeSliderReturnsToTheCalibration() throws Exception {
        // The first item here is the volume calibration; with the slider never touched, the
        // container starts the admin screen with VOLUME_CALIBRATION_NO_ADJUSTMENT.
        load("run", 0);
        Fragment calibration = startAtFirstItem();
        assertEquals(VolumeCalibrationTestFragment.class, calibration.getClass());
        await(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        Intent request = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(AdminActivity.AdminState.VOLUME_CALIBRATION_NO_ADJUSTMENT,
                request.getSerializableExtra("ADMIN_STATE"));

        AdminActivity admin = adminPasscode(request);
        // Try Again returns that same state, and the container keeps the calibration with Next
        // disabled.
        admin.findViewById(R.id.btnTryAgain).performClick();
        idle();
        assertTrue(admin.isFinishing());
        Intent result = shadowOf(admin).getResultIntent();
        assertEquals(AdminActivity.AdminState.VOLUME_CALIBRATION_NO_ADJUSTMENT,
                result.getSerializableExtra(AdminActivity.RESULT_STATE_KEY));
        shadowOf(controller.get()).receiveResult(request, Activity.RESULT_OK, result);
        idle();
        assertTrue(itemFragment() == calibration);
        assertFalse(containerView(R.id.btnNext).isEnabled());
        // Because the slider is still untouched, the admin screen is requested again.
        await(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        assertEquals(AdminActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
