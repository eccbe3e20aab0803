/*
 * Covers two ways the app ends from a settings screen. Turning on power-saver mode makes the
 * screen finish and start the splash screen with a message; the splash screen shows it in a
 * closing dialog and finishes on OK. An uncaught exception makes the default handler start the
 * splash screen with the exception, kill the process and exit with status 0. The relaunched splash
 * screen then passes the exception on to the welcome screen. Screens are opened through
 * JobsSupport, which marks the app initialized first.
 */
package com.melvivik.tell.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static com.melvivik.tell.jobs.JobsSupport.dialog;
import static com.melvivik.tell.jobs.JobsSupport.next;
import static com.melvivik.tell.jobs.JobsSupport.ok;
import static com.melvivik.tell.jobs.JobsSupport.start;

import android.Manifest;
import android.content.Intent;
import android.os.PowerManager;
import android.os.Process;
import android.support.v4.app.DialogFragment;

import com.melvivik.tell.R;
import com.melvivik.tell.activities.SettingsActivity;
import com.melvivik.tell.activities.SplashActivity;
import com.melvivik.tell.activities.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.security.Permission;
import java.util.concurrent.TimeUnit;

/** Power-saver mode and crash recovery, from a settings screen as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class AppLifeJobsTest {

    @Test
    public void powerSaverModeShowsItsMessageAndClosesTheApp() {
        SettingsActivity settings = start(SettingsActivity.class);
        PowerManager power = RuntimeEnvironment.getApplication().getSystemService(PowerManager.class);
        // Only the shadow's power-save state is set; the app reacts to the broadcast below once
        // the main looper runs.
        shadowOf(power).setIsPowerSaveMode(true);
        settings.sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        ShadowLooper.idleMainLooper();
        assertTrue(settings.isFinishing());

        // The message travels to the splash screen as EXTRA_MESSAGE.
        Intent message = next(settings, SplashActivity.class);
        assertEquals(settings.getString(R.string.msg_power_saver_mode), message.getStringExtra(SplashActivity.EXTRA_MESSAGE));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, message).setup().get();
        // dialog idles the looper first, so a dialog posted during setup is attached by the time
        // it is looked up by tag.
        DialogFragment shown = dialog(splash, "MESSAGE_DIALOG_CLOSE");
        assertEquals(settings.getString(R.string.msg_power_saver_mode), shown.getArguments().getString("message_key"));
        ok(shown);
        assertTrue(splash.isFinishing());
        // After OK the splash screen finishes without starting anything else.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void anUncaughtExceptionRelaunchesSplashWithTheException() {
        // The default handler and security manager are saved so the finally block can restore
        // them; the handler in place after start is the one the test calls.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        SecurityManager security = System.getSecurityManager();
        SettingsActivity settings = start(SettingsActivity.class);
        RuntimeException crash = new IllegalStateException("crash");
        // This security manager allows everything except exiting, which it turns into a
        // SecurityException carrying the status. The handler's exit therefore ends the call, not
        // the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // Called directly on the test thread, so the handler runs synchronously inside the
            // try.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            fail("the process should end");
        } catch (SecurityException ended) {
            // The handler must exit with status 0.
            assertEquals("exit 0", ended.getMessage());
        } finally {
            System.setSecurityManager(security);
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Before exiting, the handler also killed its own process, which Robolectric records
        // rather than carries out.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        Intent relaunch = next(settings, SplashActivity.class);
        // Throwable does not override equals, so this checks that the extra is the very exception
        // object thrown.
        assertEquals(crash, relaunch.getSerializableExtra("last_exception"));

        // Microphone permission is granted as on a normal launch before the relaunched splash
        // screen is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, relaunch).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After one second of looper time, the splash screen forwards the same exception to the
        // welcome screen.
        assertEquals(crash, next(splash, WelcomeActivity.class).getSerializableExtra("last_exception"));
    }
}
