/*
 * Runs the app from its launcher against an ExamServer on port 8089 that serves the classpath
 * folder "server" and writes what it receives into a temporary results directory. It covers
 * reaching Welcome, signing in and running a test to the end with its responses uploaded, a wrong
 * access code, the practice download and its section grid, a settings download of a grade band's
 * resources, and a log archive upload. One server is shared by every test in the class, and before
 * each test the microphone permission is granted and 1 GB is reported free from the filesystem
 * root. Helpers move screen by screen, building each activity from the intent the previous one
 * started. Result files are polled because the server writes them on its own threads.
 */
package com.melvivik.tell.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.evsara.mdt.filesystem.FileStructure;
import com.evsara.mdt.network.reachability.Reachability;
import com.evsara.mdt.resources.SystemResource;
import com.melvivik.tell.R;
import com.melvivik.tell.activities.GradeActivity;
import com.melvivik.tell.activities.PracticeActivity;
import com.melvivik.tell.activities.SettingsActivity;
import com.melvivik.tell.activities.SettingsDownloadActivity;
import com.melvivik.tell.activities.SettingsSignInActivity;
import com.melvivik.tell.activities.SignInActivity;
import com.melvivik.tell.activities.SplashActivity;
import com.melvivik.tell.activities.TestContainerActivity;
import com.melvivik.tell.activities.WelcomeActivity;
import com.melvivik.tell.fragments.tests.AudioResponseTestFragment;
import com.melvivik.tell.fragments.tests.DescribePictureTestFragment;
import com.melvivik.tell.test.EngineTestBase;

import examserver.ExamServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * The app from its launcher against the exam server stand-in, started on the address that
 * MDTNetwork-Config.plist names, with the content of src/test/resources/server.
 */
public class ServerJoinedAppTest extends EngineTestBase {

    /**
     * Static so every test in the class shares one server; result() resolves paths under results.
     */
    private static ExamServer server;
    private static File results;

    @BeforeClass
    public static void startServer() throws Exception {
        results = Files.createTempDirectory("exam-results").toFile();
        // The content folder is found on the classpath and turned into a File through its URI.
        File content = new File(ServerJoinedAppTest.class.getClassLoader().getResource("server").toURI());
        server = new ExamServer(content, results, 8089);
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void deviceWithMicrophoneAndSpace() {
        // RECORD_AUDIO is granted so the audio response items can record.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // 1 GB free wherever the framework keeps its files
        ShadowStatFs.registerStats("/", 262144, 262144, 262144);
    }

    /** Splash, then Welcome with the framework started; the server counts as reachable. */
    private WelcomeActivity welcome() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the clock 1.1 s so the splash's delayed start of Welcome has run.
        advance(1100);
        WelcomeActivity welcome = next(splash, WelcomeActivity.class);
        // Waits for the framework's initialized flag, then samples reachability so the server
        // counts as reachable.
        await(() -> com.melvivik.tell.TellApplication.MDTinitialized.get());
        Reachability.getInstance().checkNetworkStatus();
        return welcome;
    }

    /**
     * Pops the next started intent, checks its target class, and builds that activity with the
     * intent.
     */
    private static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from, intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        // The crash handler is replaced again after every activity setup, so a handler set during
        // that setup does not stay in place.
        keepProcess();
        return activity;
    }

    /** The app's crash handler ends the process; here a crash is printed instead. */
    private static void keepProcess() {
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
    }

    private static View find(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static File result(String path) {
        return new File(results, path);
    }

    /** Waits until the file holds at least the given number of bytes: the server creates it before it writes. */
    private static void awaitFile(File f, long bytes) throws Exception {
        await(() -> f.length() >= bytes);
    }

    /**
     * An IOException fails the test at once instead of being retried.
     */
    private static void awaitLine(File f, String part) throws Exception {
        await(() -> {
            try {
                return f.exists() && Files.readAllLines(f.toPath()).stream().anyMatch(l -> l.contains(part));
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void launcherReachesWelcome() throws Exception {
        WelcomeActivity welcome = welcome();
        assertTrue(find(welcome, R.id.btnStart).isShown());
    }

    @Test
    public void signedInTestRunsAndItsResponsesReachTheServerDecrypted() throws Exception {
        FragmentActivity signIn = signIn("24681357", "40000001");
        downloaded(signIn);
        assertEquals(TestContainerActivity.class.getName(),
                shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());
        // Each of the three resource keys must have been stored by the download before the run
        // starts.
        for (String key : new String[] {"srv-red", "srv-tone", "srv-clip"}) {
            assertTrue(key, resourceStored(key));
        }
        startRun();
        Map<Class<?>, Answer> answers = new HashMap<>();
        // Answers are chosen by fragment class: audio items are spoken to and picture items get
        // typed text.
        answers.put(AudioResponseTestFragment.class, (f, q) -> speak());
        answers.put(DescribePictureTestFragment.class, (f, q) -> {
            awaitNextEnabled();
            ((EditText) f.getView().findViewById(R.id.etDescription)).setText("A red square.");
        });
        runToEnd(answers);

        File text = result("40000001/responses/30510.3511.txt");
        File au = result("40000001/responses/20500.501.au");
        // The text file must reach the 13 bytes of "A red square." and the audio file its first 4
        // bytes before either is read.
        awaitFile(text, "A red square.".length());
        awaitFile(au, 4);
        assertEquals("A red square.", new String(Files.readAllBytes(text.toPath()), StandardCharsets.UTF_8));
        // ".snd" is the AU header magic, so the server received the audio decrypted.
        assertEquals(".snd", new String(Files.readAllBytes(au.toPath()), 0, 4, StandardCharsets.US_ASCII));
        // The first master call recorded must appear in finalize with COMPLETED.
        String masterCall = Files.readAllLines(result("40000001/mastercalls").toPath()).get(0);
        awaitLine(result("40000001/finalize"), masterCall + " COMPLETED ");
        // the download and the end of the test were notified
        awaitLine(result("40000001/states"), " DOWNLOADING ");
        awaitLine(result("40000001/states"), " FINISHED ");
    }

    @Test
    public void wrongAccessCodeShowsTheServersError() throws Exception {
        // The server rejects this access code; the dialog must carry the framework's WrongTestCode
        // message, and no next screen may start.
        FragmentActivity signIn = signIn("13572468", "40000001");
        await(() -> errorDialog(signIn) != null);
        assertEquals(com.evsara.mdt.system.Error.WrongTestCode.getMsg(),
                errorDialog(signIn).getArguments().getString("message_key"));
        assertFalse(startedNext(signIn));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void practiceDownloadsTheBandsTestAndOpensItsSectionGrid() throws Exception {
        WelcomeActivity welcome = welcome();
        find(welcome, R.id.btnPractice).performClick();
        PracticeActivity practice = next(welcome, PracticeActivity.class);
        // On an xlarge landscape screen both toolbars are 56 pixels high, and every section cell
        // is laid out within the window.
        assertEquals("toolbar, Back hidden", 56, find(practice, R.id.include).getHeight());
        find(practice, R.id.btnGradeK).performClick();
        downloaded(practice);
        GradeActivity grade = next(practice, GradeActivity.class);
        RecyclerView sections = (RecyclerView) find(grade, R.id.rvTasks);
        assertTrue(sections.getAdapter().getItemCount() >= 2);
        assertEquals("toolbar, Back shown", 56, find(grade, R.id.include).getHeight());
        assertEquals(sections.getAdapter().getItemCount(), sections.getChildCount());
        for (int i = 0; i < sections.getChildCount(); i++) assertTrue("cell " + i, inWindow(sections.getChildAt(i)));
    }

    @Test
    public void settingsDownloadsAGradeBandsResources() throws Exception {
        WelcomeActivity welcome = welcome();
        find(welcome, R.id.btnSettings).performClick();
        SettingsSignInActivity passcode = next(welcome, SettingsSignInActivity.class);
        ((EditText) find(passcode, R.id.etTellId)).setText("200314");
        find(passcode, R.id.btnSubmit).performClick();
        SettingsActivity settings = next(passcode, SettingsActivity.class);
        find(settings, R.id.btnDownload).performClick();
        SettingsDownloadActivity download = next(settings, SettingsDownloadActivity.class);
        android.view.ViewGroup rows = (android.view.ViewGroup) find(download, R.id.vCheckboxContainer);
        rows.getChildAt(0).findViewById(R.id.llGradeBand).performClick();
        find(download, R.id.btnDownload).performClick();
        await(() -> find(download, R.id.tvDownloadSuccessful).getVisibility() == View.VISIBLE);
        assertTrue(resourceStored("srv-green"));
        assertTrue(resourceStored("srv-blue"));
    }

    @Test
    public void aLogArchiveIsUploadedDecrypted() throws Exception {
        welcome();
        // Writes a one-line gzip archive into the archived logs directory; clear holds its bytes
        // exactly as stored there.
        File archived = new File(FileStructure.getInstance().getMDTLogsArchivedDirectory(), "mdt.2026-01-01.0.log.gz");
        try (GZIPOutputStream gz = new GZIPOutputStream(new java.io.FileOutputStream(archived))) {
            gz.write("a log line\n".getBytes(StandardCharsets.UTF_8));
        }
        byte[] clear = Files.readAllBytes(archived.toPath());
        // Interrupting the thread named LogUploadDaemon cuts short any wait it is in.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("LogUploadDaemon")) t.interrupt();
        }
        // A one-element array lets the lambda pass the found file out.
        File[] devices = new File[1];
        await(() -> {
            File[] d = result("logs").listFiles();
            // The server keeps uploads under results/logs/<device>/<name>; the first device folder
            // is checked until its copy is at least as long as the archive.
            devices[0] = d == null || d.length == 0 ? null : new File(d[0], archived.getName());
            return devices[0] != null && devices[0].length() >= clear.length;
        });
        assertArrayEquals(clear, Files.readAllBytes(devices[0].toPath()));
    }

    /** Waits for the download to end and expects no error. */
    private static void downloaded(FragmentActivity a) throws Exception {
        // Ends when a next screen starts or an error dialog shows; comparing the message with null
        // makes a failure print that message.
        await(() -> startedNext(a) || errorDialog(a) != null);
        DialogFragment error = errorDialog(a);
        assertEquals(null, error == null ? null : error.getArguments().getString("message_key"));
    }

    private static boolean startedNext(Activity a) {
        return shadowOf(a).peekNextStartedActivity() != null;
    }

    /**
     * Checks each fragment's children before the fragment itself and returns the first
     * DialogFragment of any kind.
     */
    private static DialogFragment errorDialog(FragmentActivity a) {
        for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            for (android.support.v4.app.Fragment c : f.getChildFragmentManager().getFragments()) {
                if (c instanceof DialogFragment) return (DialogFragment) c;
            }
            if (f instanceof DialogFragment) return (DialogFragment) f;
        }
        return null;
    }

    /**
     * A resource counts as stored when a file name starts with the FAT-safe encoding of its key
     * followed by "."; a missing directory counts as empty.
     */
    private static boolean resourceStored(String key) {
        String[] names = new File(FileStructure.getInstance().getMDTVarExamsResourcesDirectory()).list();
        for (String n : names == null ? new String[0] : names) {
            if (n.startsWith(SystemResource.encodeFilenameFATSafe(key) + ".")) return true;
        }
        return false;
    }

    /**
     * Types the access code and ID and presses Start, returning without waiting for the outcome.
     */
    private FragmentActivity signIn(String accessCode, String tellId) throws Exception {
        WelcomeActivity welcome = welcome();
        find(welcome, R.id.btnStart).performClick();
        SignInActivity signIn = next(welcome, SignInActivity.class);
        ((EditText) find(signIn, R.id.etAccessCode)).setText(accessCode);
        ((EditText) find(signIn, R.id.etTestId)).setText(tellId);
        find(signIn, R.id.btnStart).performClick();
        return signIn;
    }
}
