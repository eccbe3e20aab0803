/*
 * Exercises the settings area: the passcode screen in front of it, the menu that opens each
 * settings screen, and the text of the terms screen. Screens are started through
 * AppTestSupport.start, which marks the app initialized and idles the main looper. Presses go
 * through click, which idles after each one, so started activities and dialogs can be read
 * straight afterwards.
 */
package com.melvivik.tell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.TextView;

import com.melvivik.tell.activities.AbstractActivity;
import com.melvivik.tell.activities.SettingsActivity;
import com.melvivik.tell.activities.SettingsDownloadActivity;
import com.melvivik.tell.activities.SettingsSignInActivity;
import com.melvivik.tell.activities.SettingsStorageActivity;
import com.melvivik.tell.activities.SettingsStorageSelectionActivity;
import com.melvivik.tell.activities.TermsOfServiceActivity;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class SettingsTest extends AppTestSupport {

    /**
     * Types the passcode into the id field and presses submit; callers read the outcome from the
     * returned activity.
     */
    private static SettingsSignInActivity submitPasscode(String passcode) {
        SettingsSignInActivity activity = start(SettingsSignInActivity.class);
        ((EditText) activity.findViewById(R.id.etTellId)).setText(passcode);
        click(activity, R.id.btnSubmit);
        return activity;
    }

    @Test
    public void rightPasscodeOpensSettings() {
        // "200314" is the passcode this test expects to be accepted; a match starts
        // SettingsActivity and finishes the sign-in screen.
        SettingsSignInActivity activity = submitPasscode("200314");
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongPasscodeIsRefusedAndCleared() {
        // A passcode one digit off starts nothing and shows an error dialog under
        // ERROR_DIALOG_TAG.
        SettingsSignInActivity activity = submitPasscode("200315");
        assertNull(shadowOf(activity).getNextStartedActivity());
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ERROR_DIALOG_TAG");
        assertNotNull(dialog);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the OK press lets the dialog's handler run, which empties the passcode
        // field while the screen stays open for another try.
        idle();
        assertEquals("", ((EditText) activity.findViewById(R.id.etTellId)).getText().toString());
        assertTrue(!activity.isFinishing());
    }

    /** Each menu entry starts its screen, and each screen opens with its own fragment. */
    @Test
    public void eachSettingsScreenOpens() {
        SettingsActivity settings = start(SettingsActivity.class);
        // Buttons and screens pair up by index; the last pair is the terms acknowledgement link
        // and its screen.
        int[] buttons = {R.id.btnStorageSelection, R.id.btnStorage, R.id.btnDownload, R.id.tvTosAck};
        Class<?>[] screens = {SettingsStorageSelectionActivity.class, SettingsStorageActivity.class,
                SettingsDownloadActivity.class, TermsOfServiceActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            click(settings, buttons[i]);
            Intent intent = shadowOf(settings).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Class<? extends AbstractActivity> screen = (Class<? extends AbstractActivity>) screens[i];
            // Each screen is built from the exact intent the menu sent, so any extras the menu set
            // reach it.
            AbstractActivity activity = start(screen, intent);
            // Finding the screen's own fragment through getFragmentTag and requiring a view shows
            // that the fragment was added and inflated; a missing fragment would throw here.
            assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(activity.getFragmentTag()).getView());
        }
    }

    @Test
    public void termsShowTheAcknowledgementText() throws Exception {
        // TOS_FILE selects which document the terms screen loads, and TOS_GENERAL_ACK asks for the
        // general acknowledgement.
        Intent intent = new Intent(TellApplication.getAppContext(), TermsOfServiceActivity.class)
                .putExtra(TermsOfServiceActivity.TOS_FILE, TermsOfServiceActivity.TOS_GENERAL_ACK);
        Activity activity = start(TermsOfServiceActivity.class, intent);
        String shown = ((TextView) activity.findViewById(R.id.tvTosContent)).getText().toString();
        // The expected text is read from the asset itself, and both sides are trimmed so that
        // differences in leading or trailing whitespace do not count.
        try (InputStream in = activity.getAssets().open("Benchmark_General_Ack.txt")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            assertEquals(out.toString(StandardCharsets.UTF_8).trim(), shown.trim());
        }
        // Rules out both sides being empty, a case the comparison above would let pass.
        assertTrue(shown.length() > 0);
        // The screen title must be the settings_tos_ack string.
        assertEquals(activity.getString(R.string.settings_tos_ack),
                ((TextView) activity.findViewById(R.id.title)).getText().toString());
    }
}
