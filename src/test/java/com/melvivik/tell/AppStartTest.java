/*
 * Drives the app's start from the launcher. With microphone permission granted, the splash screen
 * hands over to the welcome screen, whose progress dialog stays up until the framework reports
 * itself initialized. The welcome screen's buttons then open sign-in, practice, settings sign-in
 * and upload status. A second test plants a start error through reflection and checks that the
 * progress dialog still goes away. Both tests reset TellApplication.MDTinitialized first, because
 * it is a static flag shared across tests.
 */
package com.melvivik.tell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.melvivik.tell.activities.PracticeActivity;
import com.melvivik.tell.activities.SettingsSignInActivity;
import com.melvivik.tell.activities.SignInActivity;
import com.melvivik.tell.activities.SplashActivity;
import com.melvivik.tell.activities.UploadStatusActivity;
import com.melvivik.tell.activities.WelcomeActivity;
import com.melvivik.tell.test.TELLTestMgr;

import com.evsara.mdt.system.Error;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;


public class AppStartTest extends AppTestSupport {

    @Test
    public void launcherWithMicrophoneReachesWelcome() {
        TellApplication.MDTinitialized.set(false);
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof TellApplication);
        // Record-audio permission is granted up front because the test covers the path where the
        // microphone is available.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Idles one second of main-looper time so that work the splash screen posted runs before
        // the next started activity is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertTrue(TellApplication.getInstance().isAppInitialized());

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
        Dialog hud = ShadowDialog.getLatestDialog();
        assertNotNull(hud);
        // The framework starts in the background, so waitUntil keeps running the main looper until
        // the dialog is hidden; by then the static flag must be set.
        waitUntil(() -> !hud.isShowing());
        assertTrue(TellApplication.MDTinitialized.get());

        int[] buttons = {R.id.btnStart, R.id.btnPractice, R.id.btnSettings, R.id.btnUploadStatus};
        Class<?>[] screens = {SignInActivity.class, PracticeActivity.class, SettingsSignInActivity.class,
                UploadStatusActivity.class};
        // Buttons and screens are paired by index: button i must start screen i.
        for (int i = 0; i < buttons.length; i++) {
            click(welcome, buttons[i]);
            assertEquals(screens[i].getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** A start that fails with an error other than lack of space takes the progress HUD down. */
    @Test
    public void failedStartTakesTheProgressDown() throws Exception {
        TELLTestMgr.getInstance();
        com.evsara.mdt.system.System system = com.evsara.mdt.system.System.getInstance();
        // initError is a private field of System, so reflection plants Error.CorruptedTest as if
        // startup had failed.
        Field initError = com.evsara.mdt.system.System.class.getDeclaredField("initError");
        initError.setAccessible(true);
        initError.set(system, Error.CorruptedTest);
        TellApplication.MDTinitialized.set(false);
        try {
            // start marks the app initialized first, giving the welcome screen the state it has
            // after a splash run.
            start(WelcomeActivity.class);
            Dialog hud = ShadowDialog.getLatestDialog();
            waitUntil(TellApplication.MDTinitialized::get);
            waitUntil(() -> !hud.isShowing());
        } finally {
            // Clears the planted error so that later tests in the same process do not see it.
            system.clearInitError();
        }
    }
}
