/*
 * Acts as the entry screen in one of two modes. Launched through newMessageIntent, it shows an OK
 * dialog whose tag records whether confirming goes on to WelcomeActivity or closes. Otherwise,
 * after SCREEN_TIMEOUT it checks the record-audio permission and starts WelcomeActivity if it is
 * granted, or asks for it if not. A denial that can still be explained sets a flag, and onResume
 * turns that flag into a dialog whose OK asks again. A permanent denial shows a toast and
 * finishes. Every dialog answer returns through onOkButtonClick, which chooses the next step by
 * tag.
 */
package com.melvivik.tell.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.melvivik.tell.R;
import com.melvivik.tell.TellApplication;
import com.melvivik.tell.dialogs.OkDialogFragment;

public class SplashActivity extends AppCompatActivity implements OkDialogFragment.OkDialogListener {

    /**
     * These tags also identify the dialogs in onOkButtonClick, so they must stay distinct.
     */
    private static final String DIALOG_MESSAGE_CLOSE_TAG = "MESSAGE_DIALOG_CLOSE";

    private static final String DIALOG_MESSAGE_TAG = "MESSAGE_DIALOG_CONTINUE";

    private static final String DIALOG_OK_TAG = "OK_DIALOG";

    private static final int SCREEN_TIMEOUT = 1000; // time to show splash, in milliseconds

    /**
     * Has to match between requestMicrophonePermission and onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_RECORD_AUDIO = 23;

    public static final String EXTRA_MESSAGE = "display_message";

    public static final String EXTRA_CLOSE_AFTER_CONFIRM = "close_app_on_confirm";

    /**
     * Set in the permission callback and read in onResume, so the explanation dialog's fragment
     * transaction runs while the activity is resumed.
     */
    private boolean showMicrophoneExplanationDialog;

    /**
     * NEW_TASK with CLEAR_TASK clears the current task and makes this splash its only activity.
     * NEW_TASK also lets a non-activity context launch it.
     */
    public static Intent newMessageIntent(final Context context, final String message, final boolean closeAppOnConfirm) {
        final Intent splashIntent = new Intent(context, SplashActivity.class);
        splashIntent.putExtra(EXTRA_MESSAGE, message);
        splashIntent.putExtra(EXTRA_CLOSE_AFTER_CONFIRM, closeAppOnConfirm);
        splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return splashIntent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        final String displayMessage = getIntent().getStringExtra(EXTRA_MESSAGE);

        if (displayMessage != null) {
            // A missing close flag counts as false, so confirming then continues to
            // WelcomeActivity.
            final String tag = getIntent().getBooleanExtra(EXTRA_CLOSE_AFTER_CONFIRM, false) ? DIALOG_MESSAGE_CLOSE_TAG : DIALOG_MESSAGE_TAG;
            final OkDialogFragment dialogFragment = OkDialogFragment.newInstance(-1, displayMessage, tag, null);
            // A restored dialog is already shown after recreation.
            if (savedInstanceState == null) {
                dialogFragment.show(getSupportFragmentManager(), tag);
            }
        } else {
            if (savedInstanceState == null) {
                // Waits SCREEN_TIMEOUT, 1000 ms, so the splash stays visible before the permission
                // check.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkAudioPermission();
                    }
                }, SplashActivity.SCREEN_TIMEOUT);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (showMicrophoneExplanationDialog) {
            showYesNoDialog();
            // Reset after showing, so each denial produces only one dialog.
            showMicrophoneExplanationDialog = false;
        }
    }

    private void checkAudioPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED) {

            startWelcomeActivity();
        } else {
            requestMicrophonePermission();
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_RECORD_AUDIO) {
            // An empty result array means the request was interrupted. It is handled like a denial
            // that can still be explained.
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startWelcomeActivity();
                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                        // Can't ask again, show a message to the user
                        final Toast t = Toast.makeText(this, R.string.enable_permissions, Toast.LENGTH_LONG);
                        t.show();
                        finish();
                    } else {
                        // The user can still be asked, so the flag makes onResume show the
                        // explanation dialog, whose OK asks again.
                        showMicrophoneExplanationDialog = true;
                    }
                }
            } else {
                showMicrophoneExplanationDialog = true;
            }
        }
    }

    private void startWelcomeActivity() {
        final Intent welcomeActivityIntent = new Intent(this, WelcomeActivity.class);

        // Passes "last_exception" on to WelcomeActivity only when this intent carries it.
        if (getIntent().hasExtra("last_exception")) {
            welcomeActivityIntent.putExtra("last_exception", getIntent().getSerializableExtra("last_exception"));
        }

        // The application is marked initialized before WelcomeActivity starts.
        TellApplication.getInstance().setAppInitialized(true);
        startActivity(welcomeActivityIntent);

        // end this activity, not needed anymore & should not be displayed at back.
        finish();
    }

    private void showYesNoDialog() {
        // The DIALOG_OK_TAG tag sends this dialog's OK to requestMicrophonePermission.
        final OkDialogFragment dialogFragment = OkDialogFragment.newInstance(-1, R.string.microphone_perm_not_enabled, DIALOG_OK_TAG, null);
        dialogFragment.show(getSupportFragmentManager(), DIALOG_OK_TAG);
    }

    private void requestMicrophonePermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSIONS_REQUEST_RECORD_AUDIO);
    }

    @Override
    public void onOkButtonClick(final String tag) {
        // A null tag or an unknown tag does nothing.
        if (tag != null) {
            switch (tag) {
                case DIALOG_MESSAGE_TAG:
                    startWelcomeActivity();
                    break;
                case DIALOG_OK_TAG:
                    requestMicrophonePermission();
                    break;
                case DIALOG_MESSAGE_CLOSE_TAG:
                    finish();
                    break;
            }
        }
    }

}
