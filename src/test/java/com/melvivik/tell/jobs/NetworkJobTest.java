/*
 * Signs in to a test that was already started on this device but whose resources are not stored
 * here, with Wi-Fi and mobile both reported down, and checks how the sign-in screen reports the
 * lost network. startedTestOnDevice writes that test's JSON and descriptor under the path for CODE
 * and PIN, and network() flips the shadow connectivity state. The single test works in a fixed
 * order: storage stats, then the manager, then the saved test, then the dropped network sampled by
 * Reachability, and only then the sign-in. It then times the no-network dialog on the main looper
 * clock and cleans up so later tests in the JVM don't find the download or the test space.
 */
package com.melvivik.tell.jobs;

import static com.melvivik.tell.jobs.JobsSupport.dialog;
import static com.melvivik.tell.jobs.JobsSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import com.dd.plist.NSDate;
import com.dd.plist.NSNumber;
import com.evsara.mdt.filesystem.FileStructure;
import com.evsara.mdt.network.reachability.Reachability;
import com.evsara.mdt.test.ExecutionQueue;
import com.evsara.mdt.test.ExecutionUnit;
import com.evsara.mdt.test.TestDescriptor;
import com.evsara.mdt.test.TestMgr;
import com.evsara.mdt.ui.MDTAppCompatActivity;
import com.melvivik.tell.R;
import com.melvivik.tell.activities.SignInActivity;
import com.melvivik.tell.fragments.workers.DownloadTestWorkerFragment;
import com.melvivik.tell.test.TELLTestMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/** A sign-in whose resources wait for a network that has gone. */
@RunWith(RobolectricTestRunner.class)
public class NetworkJobTest {

    /**
     * CODE and PIN are both written into the saved test and typed into the sign-in fields, so the
     * sign-in finds the test already on disk; PIN also becomes its identifier and test ID.
     */
    private static final String CODE = "4321";
    private static final String PIN = "31000001";

    /**
     * Gives WIFI and MOBILE the same state, so whichever type the app queries reads connected, or
     * disconnected, alike.
     */
    private static void network(boolean up) {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            // The arguments are detailed state, type, subtype 0, isAvailable true and state; only
            // the two state values change with up.
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                    up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        }
    }

    /** A test started earlier on this device, whose resources are no longer here. */
    private static void startedTestOnDevice() throws Exception {
        // The directory comes from TestMgr for this code and PIN, and its parents are created
        // because a fresh run has none.
        String testPath = TestMgr.getTestPath(CODE, PIN);
        File json = new File(testPath, "test.json");
        json.getParentFile().mkdirs();
        // Copies the bundled tests/text.json, sets its first identifier to PIN and renames every
        // "k-" key to "gone-", so the test's resource keys name nothing stored on the device.
        try (InputStream in = NetworkJobTest.class.getClassLoader().getResourceAsStream("tests/text.json")) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    .replaceFirst("\"identifier\":\"\\d+\"", "\"identifier\":\"" + PIN + "\"")
                    .replace("\"key\":\"k-", "\"key\":\"gone-");
            Files.write(json.toPath(), text.getBytes(StandardCharsets.UTF_8));
        }
        // Marks the test as active in a call, at section index 8 with a start date of now, the
        // state a test left mid-run would have.
        TestDescriptor descriptor = new TestDescriptor(testPath);
        descriptor.setTestCode(CODE);
        descriptor.setPin(PIN);
        descriptor.setTestID(PIN);
        descriptor.setMasterCallId("42");
        descriptor.setCallState(TestMgr.getCallStateActiveName());
        descriptor.setCurrentSectionIndex(new NSNumber(8));
        descriptor.setStartDate(new NSDate(new Date()));
    }

    @Test
    public void aLostNetworkShowsItsDialogAfter30sThenTheInlineMessage() throws Exception {
        // 262144 blocks of Robolectric's 4096-byte default are 1 GB free on the data directory,
        // registered before the manager is first created.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 262144, 262144);
        TELLTestMgr.getInstance();
        // screens of earlier tests in this JVM were never paused, so their registration is dropped
        ReflectionHelpers.setStaticField(MDTAppCompatActivity.class, "mdtReachability", null);
        // on a device the responses are kept on the data partition too
        ShadowStatFs.registerStats(FileStructure.getInstance().getMDTVarSessionsDirectory(), 262144, 262144, 262144);
        // The saved test must exist before sign-in looks it up, and the network must be down
        // before checkNetworkStatus samples it.
        startedTestOnDevice();
        network(false);
        Reachability.getInstance().checkNetworkStatus();
        SignInActivity signIn = open(SignInActivity.class).get();
        ((EditText) signIn.findViewById(R.id.etAccessCode)).setText(CODE);
        ((EditText) signIn.findViewById(R.id.etTestId)).setText(PIN);
        signIn.findViewById(R.id.btnStart).performClick();
        ShadowLooper.idleMainLooper();
        // the test resumes at its saved section, where it waits for the resources
        TELLTestMgr tests = TELLTestMgr.getInstance();
        // Polls until the queue's next unit is section 8 and the current test carries PIN; the
        // queue is null until the test is loaded, hence the guard.
        JobsSupport.waitUntil(() -> {
            ExecutionQueue queue = tests.getCurrentExecutionQueue();
            ExecutionUnit next = queue == null ? null : queue.peekAtNextExecutionUnit();
            return next != null && next.getSectionNum() == 8
                    && tests.getCurrentTest() != null && PIN.equals(tests.getCurrentTest().getPin());
        });

        // The broadcast goes out with the network still down, which starts the dialog's delay.
        signIn.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // No dialog at 29 s but one by 31 s, so it appears between those two points after the
        // broadcast.
        ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
        assertNull(dialog(signIn, "NO_NETWORK_DIALOG"));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        DialogFragment noNetwork = dialog(signIn, "NO_NETWORK_DIALOG");
        // Once the dialog is dismissed, the error is shown inline instead.
        JobsSupport.ok(noNetwork); // Dismiss
        View message = signIn.findViewById(R.id.tvDownloadError);
        assertEquals(View.VISIBLE, message.getVisibility());

        // With both types connected again, a second broadcast hides the inline message.
        network(true);
        signIn.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, message.getVisibility());
        // the download's worker threads must not outlive this test
        ((DownloadTestWorkerFragment) signIn.getSupportFragmentManager()
                .findFragmentByTag("DownloadTestWorkerFragmentTag")).cancelDownload();
        // Removes the saved test so later tests in this JVM don't list it.
        TestMgr.deleteTestSpace(CODE, PIN);
    }
}
