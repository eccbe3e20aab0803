/*
 * Drives the storage settings screens against a simulated SD card: moving storage onto a mounted
 * card and back, falling back inside with a restart prompt when the card is ejected, and the range
 * of resource cache sizes the slider saves. device() runs before each test, giving 1 GB to both
 * the data directory and the app's external files directory and starting TELLTestMgr. card() fakes
 * mount and eject broadcasts, while choose() and saveCache() work the screens and wait on their
 * visible results. resources() reads the framework's live SystemResourceMgr, so assertions check
 * what the framework now uses rather than what a screen shows.
 */
package com.melvivik.tell.jobs;

import static com.melvivik.tell.jobs.JobsSupport.dialog;
import static com.melvivik.tell.jobs.JobsSupport.next;
import static com.melvivik.tell.jobs.JobsSupport.ok;
import static com.melvivik.tell.jobs.JobsSupport.open;
import static com.melvivik.tell.jobs.JobsSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.SeekBar;

import com.evsara.mdt.resources.StorageMgr;
import com.evsara.mdt.resources.SystemResourceMgr;
import com.melvivik.tell.R;
import com.melvivik.tell.activities.AbstractActivity;
import com.melvivik.tell.activities.SettingsStorageActivity;
import com.melvivik.tell.activities.SettingsStorageSelectionActivity;
import com.melvivik.tell.activities.WelcomeActivity;
import com.melvivik.tell.test.TELLTestMgr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

/** Storage settings and SD card events, on a device with 1 GB free inside and on the card. */
@RunWith(RobolectricTestRunner.class)
public class StorageJobsTest {

    /**
     * 256 blocks of 4096 bytes make 1 MiB, so 11 * MIB registers 11 MiB.
     */
    private static final int MIB = 256;

    /**
     * The app's external files directory stands for the card root; it is looked up again before
     * each test.
     */
    private File card;

    @Before
    public void device() {
        // 262144 blocks × 4096 bytes = 1 GB, registered for both the data directory and the card.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 262144, 262144);
        card = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        ShadowStatFs.registerStats(card, 262144, 262144, 262144);
        // the framework starts under the app's TestMgr, as the app starts it
        TELLTestMgr.getInstance();
    }

    /**
     * Sets the card's removable flag from present, broadcasts the media action with the card's
     * file URI, and idles the main looper so receivers have run before the caller looks at a
     * screen.
     */
    private void card(boolean present, String action) {
        ShadowEnvironment.setExternalStorageRemovable(card, present);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action, Uri.fromFile(card)));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Fully qualified because the framework's System class would otherwise clash with
     * java.lang.System.
     */
    private static SystemResourceMgr resources() {
        return com.evsara.mdt.system.System.getInstance().getSystemTestResourceMgr();
    }

    /**
     * The notice view is looked up before the clicks, and the wait on it is what confirms the save
     * took effect.
     */
    private static void choose(Activity screen, int row) {
        View notice = screen.findViewById(R.id.tvStorageChanged);
        screen.findViewById(row).performClick();
        // ButterKnife takes one click per frame
        ShadowLooper.idleMainLooper();
        screen.findViewById(R.id.btnSave).performClick();
        waitUntil(() -> notice.getVisibility() == View.VISIBLE);
    }

    @Test
    public void storageMovesToAMountedCardAndBack() {
        ActivityController<SettingsStorageSelectionActivity> controller = open(SettingsStorageSelectionActivity.class);
        // Before any mount broadcast the card row is disabled.
        assertFalse(controller.get().findViewById(R.id.llStorageExternal).isEnabled());

        card(true, Intent.ACTION_MEDIA_MOUNTED);
        Activity screen = controller.get();
        assertTrue(screen.findViewById(R.id.llStorageExternal).isEnabled());
        choose(screen, R.id.llStorageExternal);
        // Both the storage flag and the writable folder must move, the folder now lying under the
        // card path.
        assertTrue(StorageMgr.isCARSLSDCard());
        assertTrue(resources().getWritableFolder().startsWith(card.getPath()));

        choose(screen, R.id.llStorageInternal);
        assertTrue(StorageMgr.isCARSLInternalStorage());
        assertFalse(resources().getWritableFolder().startsWith(card.getPath()));
    }

    @Test
    public void anEjectedCardMovesStorageInsideAndAsksForARestart() throws Exception {
        // The card is marked removable before the screen opens, and storage is put on the card
        // through StorageMgr directly rather than through a screen.
        ShadowEnvironment.setExternalStorageRemovable(card, true);
        ActivityController<SettingsStorageActivity> controller = open(SettingsStorageActivity.class);
        StorageMgr.get(RuntimeEnvironment.getApplication()).changeCARSL(StorageMgr.SDCardCARSLKey);
        assertTrue(StorageMgr.isCARSLSDCard());

        card(false, Intent.ACTION_MEDIA_EJECT);
        SettingsStorageActivity screen = controller.get();
        // The dialog and the fall back to internal storage are awaited separately because neither
        // order between them is assumed.
        waitUntil(() -> dialog(screen, AbstractActivity.DIALOG_STORAGE_CHANGED_TAG) != null);
        waitUntil(StorageMgr::isCARSLInternalStorage);
        DialogFragment restart = dialog(screen, AbstractActivity.DIALOG_STORAGE_CHANGED_TAG);
        assertEquals(R.string.sdcard_storage_changed_restart, restart.getArguments().getInt("message_id_key"));
        ok(restart);
        // Confirming the restart opens Welcome as a new task that clears the old one, and the
        // settings screen finishes.
        Intent welcome = next(screen, WelcomeActivity.class);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, welcome.getFlags());
        assertTrue(screen.isFinishing());
    }

    /** Moves the slider to one end and saves; returns the cache size then in force. */
    private static long saveCache(boolean top) {
        Activity screen = open(SettingsStorageActivity.class).get();
        SeekBar slider = screen.findViewById(R.id.sbSlider);
        slider.setProgress(top ? slider.getMax() : 0);
        screen.findViewById(R.id.btnSave).performClick();
        waitUntil(screen::isFinishing);
        return resources().getResourceCacheSize();
    }

    @Test
    public void cacheSizeRangesFromTheDefaultToAllBandsWithinFreeSpace() {
        // cacheDefaultSize, above the smallest band of variants.json
        assertEquals(4L << 20, saveCache(false));
        // all six bands
        assertEquals(6L << 20, saveCache(true));

        // Shrinks free space to 11 MiB; saving at 0 first puts the 4 MiB default in use, so the
        // maximum works out to 11 − 10 + 4 = 5 MiB, below the 6 MiB of all bands.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 11 * MIB, 11 * MIB, 11 * MIB);
        saveCache(false);
        // 11 MB free less the 10 MB safety buffer, plus the 4 MB cache in use
        assertEquals(5L << 20, saveCache(true));
    }
}
