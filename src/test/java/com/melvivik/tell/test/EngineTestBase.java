/*
 * Provides the shared harness for the item tests. setUpEngine fakes free storage, inline
 * AsyncTasks, fixed media timing and a microphone signal. load copies a definition and media into
 * place under a fresh PIN and initialises TELLTestMgr, and startRun launches
 * TestContainerActivity. runToEnd then drives the main looper in virtual time, reading the current
 * item fragment from the container and calling the test's Answer for each question, while await
 * ends audio and video playback so prompts finish. Calls go load, startRun, runToEnd, since pin,
 * test and controller are set by the first two, and responses are read back afterwards from the
 * encrypted session folder.
 */
package com.melvivik.tell.test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.media.AudioTrack;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.dd.plist.NSNumber;
import com.evsara.mdt.cryptor.Cryptor;
import com.evsara.mdt.filesystem.FileStructure;
import com.evsara.mdt.media.MediaManager;
import com.evsara.mdt.system.Result;
import com.evsara.mdt.test.ExecutionQueueResourceDownloadDelegate;
import com.evsara.mdt.test.TestDescriptor;
import com.evsara.mdt.test.TestMgr;
import com.melvivik.tell.R;
import com.melvivik.tell.activities.TestContainerActivity;
import com.melvivik.tell.activities.TestDoneActivity;
import com.melvivik.tell.components.asynctasks.AsyncTasksMgr;
import com.melvivik.tell.fragments.TestContainerFragment;
import com.melvivik.tell.fragments.tests.BreatherTestFragment;
import com.melvivik.tell.fragments.tests.InstructionFragment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Runs definitions from src/test/resources/tests through TELLTestMgr and TestContainerActivity the
 * way a resumed test runs on a device. The framework is a process-wide singleton, so every test
 * uses its own PIN folder.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class EngineTestBase {

    /**
     * Test code shared by every run; it is part of each test path and of the session folder name.
     */
    static final String CODE = "4321";
    /**
     * Media file names copied from tests/media into the exams resources folder on every load.
     */
    private static final String[] MEDIA = {"k-bg.2.png", "k-blue.2.png", "k-clip.2.mp4", "k-green.2.png",
            "k-red.2.png", "k-tone-au.2.au", "k-tone.2.mp3"};
    /**
     * Starts at 30000000 and is incremented before use, so the first load gets PIN 30000001 and
     * each later load in the process gets a new one.
     */
    private static final AtomicInteger PINS = new AtomicInteger(30000000);

    protected String pin;
    protected TELLTest test;
    protected ActivityController<TestContainerActivity> controller;

    @Before
    public void setUpEngine() {
        // Reports the data directory with total, free and available block counts all equal, so
        // free-space queries see it as empty.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 262144, 262144);
        // AsyncTask work runs synchronously on the calling thread, so background results are in
        // place as soon as the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        // Every media source reports a 300 ms duration and no preparation delay, so prompts end
        // after little virtual time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // a 1 kHz tone at about half scale stands in for a speaking student
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Kept across reads so the square wave carries on without a break from one buffer to
            // the next.
            private int phase;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // Phase modulo 8 picks the level: values 0 to 3 give 16000 and 4 to 7 give -16000,
                // an eight-sample period.
                for (int i = 0; i < size; i++) data[offset + i] = (short) (phase++ % 8 < 4 ? 16000 : -16000);
                return size;
            }

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Each sample is written low byte first; the loop stops at i + 1 < size, so with
                // an odd size the last byte is left unwritten although size is still returned.
                for (int i = 0; i + 1 < size; i += 2) {
                    short s = (short) (phase++ % 8 < 4 ? 16000 : -16000);
                    data[offset + i] = (byte) s;
                    data[offset + i + 1] = (byte) (s >> 8);
                }
                return size;
            }
        });
        // AsyncTasksMgr is a process-wide singleton, so its prepare-test task is cleared before
        // each test.
        AsyncTasksMgr.getInstance().setPrepareTestTask(null);
    }

    /**
     * Places the definition and the media where a downloaded test keeps them, with the descriptor
     * and session folder of a test started earlier and resumed at the given section, then loads it
     * as the app does.
     */
    protected TELLTest load(String definition, int section) throws Exception {
        // A fresh PIN per load gives each test its own test path and session folder within the
        // shared framework.
        pin = String.valueOf(PINS.incrementAndGet());
        FileStructure fs = FileStructure.getInstance();
        // REPLACE_EXISTING lets every test copy the same media over files left by earlier tests.
        for (String m : MEDIA) copy("tests/media/" + m, new File(fs.getMDTVarExamsResourcesDirectory(), m));
        // the framework may have started before these files were placed
        com.evsara.mdt.system.System.getInstance().getSystemTestResourceMgr()
                .addContentFolder(fs.getMDTVarExamsResourcesDirectory());
        // The test path depends on both CODE and the new PIN, so the definition lands in a folder
        // no other test uses.
        String testPath = TestMgr.getTestPath(CODE, pin);
        copy("tests/" + definition + ".json", new File(testPath, "test.json"));
        File json = new File(testPath, "test.json");
        String text = new String(Files.readAllBytes(json.toPath()), StandardCharsets.UTF_8);
        // Only the first "identifier":"digits" match, written with no spaces, is replaced by the
        // PIN; e.g. "identifier":"123" becomes "identifier":"30000001".
        Files.write(json.toPath(), text.replaceFirst("\"identifier\":\"\\d+\"", "\"identifier\":\"" + pin + "\"")
                .getBytes(StandardCharsets.UTF_8));
        // The descriptor mimics a test already under way: call state active and the current
        // section set to the index passed in, from which the run resumes.
        TestDescriptor descriptor = new TestDescriptor(testPath);
        descriptor.setTestCode(CODE);
        descriptor.setPin(pin);
        descriptor.setTestID(pin);
        descriptor.setMasterCallId("42");
        descriptor.setCallState(TestMgr.getCallStateActiveName());
        descriptor.setCurrentSectionIndex(new NSNumber(section));
        // The session folder must exist before the run writes responses; its name comes from
        // sessionDir.
        sessionDir().mkdirs();

        TELLTestMgr mgr = TELLTestMgr.getInstance();
        Result result = Result.getInstance();
        // The download delegate ignores progress and end notices; a false result fails the test
        // with the user error collected in Result.
        if (!mgr.initTest(pin, CODE, new ExecutionQueueResourceDownloadDelegate() {
            @Override
            public void updateDownloadProgressWithDownloadedResourceCount_andTotalResourceCount(int downloaded, int total) {
            }

            @Override
            public void notifyOfDownloadEnd() {
            }
        }, result)) {
            throw new AssertionError("initTest: " + result.getUserError());
        }
        // The session is started only after initTest succeeded, and the current test is then cast
        // to TELLTest.
        mgr.initTestSession();
        test = (TELLTest) mgr.getCurrentTest();
        return test;
    }

    private static void copy(String resource, File to) throws Exception {
        to.getParentFile().mkdirs();
        // A missing resource gives a null stream, on which Files.copy fails, so a wrong name shows
        // up here.
        try (InputStream in = EngineTestBase.class.getClassLoader().getResourceAsStream(resource)) {
            Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    protected TestContainerActivity startRun() {
        // setup drives the activity through create, start and resume, and idle then runs whatever
        // it posted to the main looper.
        controller = Robolectric.buildActivity(TestContainerActivity.class).setup();
        idle();
        return controller.get();
    }

    /** What a student does on one question of an item, once its prompts have played. */
    protected interface Answer {
        /**
         * question is 0 for the first question of a fragment and counts up each time runToEnd
         * answers that same fragment again.
         */
        void give(Fragment item, int question) throws Exception;
    }

    /**
     * Plays the run from the current unit until TestDoneActivity starts or an item comes that has no
     * answer: breathers wait, instruction videos play to their end and are closed with their Next,
     * each item gets its answer and Next.
     * Returns the fragments shown, in order.
     */
    protected List<Fragment> runToEnd(Map<Class<?>, Answer> answers) throws Exception {
        List<Fragment> shown = new ArrayList<>();
        Fragment last = null;
        int question = 0;
        // This deadline is wall-clock time; the loop itself moves the looper in virtual time.
        long deadline = System.currentTimeMillis() + 120_000;
        while (!testDoneStarted()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("stuck in " + itemFragment());
            Fragment f = itemFragment();
            // Between units there may be no item fragment or one not yet resumed, so virtual time
            // is advanced 100 ms and the loop looks again.
            if (f == null || !f.isResumed()) {
                advance(100);
                continue;
            }
            // A new fragment instance restarts the question count and is recorded once; a fragment
            // asking several questions stays the same instance.
            if (f != last) {
                last = f;
                question = 0;
                shown.add(f);
            }
            if (f instanceof BreatherTestFragment) {
                // 5100 ms of virtual time is advanced per pass while a breather is shown.
                advance(5100);
            } else if (f instanceof InstructionFragment) {
                await(() -> MediaManager.getInstance().isMoviePlaying());
                completeMovie();
                View next = view(f, R.id.btnNext);
                await(next::isEnabled);
                next.performClick();
                advance(1000);
            } else {
                Answer answer = answers.get(f.getClass());
                // An item type with no answer ends the run early; that fragment is already in the
                // returned list.
                if (answer == null) return shown;
                // The count is taken before answering, so the first call gets 0 and the counter
                // already points at the next question.
                int q = question++;
                answer.give(f, q);
                awaitNextEnabled();
                clickNext();
                // Continues once the item was replaced, the test ended, or the same fragment has
                // moved past question q (see stepped).
                await(() -> itemFragment() != f || testDoneStarted() || stepped(f, q));
            }
        }
        return shown;
    }

    static List<Class<?>> classes(List<Fragment> fragments) {
        List<Class<?>> classes = new ArrayList<>();
        for (Fragment f : fragments) classes.add(f.getClass());
        return classes;
    }

    private static boolean stepped(Fragment f, int question) {
        // Reads the fragment's private fields by reflection; e.g. after answering question 0,
        // currentQuestion 1 with nextHandlingStarted false counts as stepped.
        int current = ReflectionHelpers.getField(f, "currentQuestion");
        boolean handling = ReflectionHelpers.getField(f, "nextHandlingStarted");
        return current > question && !handling;
    }

    protected boolean testDoneStarted() {
        // peekNextStartedActivity leaves the intent in place, so this can be called repeatedly.
        Intent next = shadowOf(controller.get()).peekNextStartedActivity();
        return next != null && TestDoneActivity.class.getName().equals(next.getComponent().getClassName());
    }

    /** Advances the main looper, ending played media as the device would, until the condition holds. */
    protected static void await(BooleanSupplier condition) throws Exception {
        // Waits at most 20 seconds of wall-clock time per condition.
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("condition not reached");
            // Ends audio prompts and videos on each pass, since the shadows never finish them by
            // themselves.
            endAuPlayback();
            if (MediaManager.getInstance().isMoviePlaying()) completeMovie();
            advance(100);
            // A short real sleep between passes, apart from the virtual time advanced above.
            Thread.sleep(5);
        }
    }

    /** Waits for the prompts to end (Next enabled) and then for the microphone, and speaks a moment. */
    protected void speak() throws Exception {
        // isRecorderPlaying turns true only once prompts are over and recording has begun; the
        // sleep then lasts 300 ms of real time.
        await(() -> MediaManager.getInstance().isRecorderPlaying());
        Thread.sleep(300);
    }

    protected boolean nextEnabled() {
        return containerView(R.id.btnNext).isEnabled();
    }

    protected void awaitNextEnabled() throws Exception {
        await(this::nextEnabled);
    }

    private static void endAuPlayback() {
        // Reaches the private player field of MediaManager and the player's own MP3-or-WAV flag by
        // reflection.
        Object player = ReflectionHelpers.getField(MediaManager.getInstance(), "player");
        AudioTrack track = ((com.evsara.mdt.media.AudioPlayer) player).getAudioTrack();
        boolean mp3 = ReflectionHelpers.getField(player, "isAudioFileMP3OrWav");
        // Only for non-MP3/WAV audio that is still playing, MediaManager's marker callback is
        // called with the track, as when playback reaches its marker.
        if (!mp3 && MediaManager.getInstance().isAudioPlaying()) {
            MediaManager.getInstance().onMarkerReached(track);
        }
    }

    protected static void completeMovie() {
        VideoView videoView = MediaManager.getInstance().getMovie().getMovie();
        // Calls the VideoView's registered completion listener directly, with a null player, as if
        // the video had ended.
        shadowOf(videoView).getOnCompletionListener().onCompletion(null);
    }

    protected View containerView(int id) {
        // Looks the view up in the container fragment's layout, where the shared Next button and
        // volume bar sit, not in the item fragment.
        return controller.get().getSupportFragmentManager().findFragmentByTag(TestContainerFragment.TAG)
                .getView().findViewById(id);
    }

    protected void clickNext() {
        containerView(R.id.btnNext).performClick();
    }

    static View view(Fragment f, int id) {
        return f.getView().findViewById(id);
    }

    @SuppressWarnings("unchecked")
    static <T extends View> List<T> views(View root, Class<T> type) {
        // Depth-first, pre-order: the root comes first, then each child's subtree in child order.
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add((T) root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** Whether the view lies whole inside its window, at non-zero size. */
    protected static boolean inWindow(View v) {
        Rect r = new Rect();
        // getGlobalVisibleRect returns false when nothing is visible; otherwise the visible rect
        // must match the full width and height, so a clipped view fails.
        return v.getGlobalVisibleRect(r) && r.width() == v.getWidth() && r.height() == v.getHeight();
    }

    static TextView text(Fragment f, String text) {
        for (TextView tv : views(f.getView(), TextView.class)) {
            // Text is trimmed before comparing, and the first match in depth-first order wins.
            if (tv.getText().toString().trim().equals(text)) return tv;
        }
        throw new AssertionError("no view shows " + text);
    }

    private File sessionDir() {
        // e.g. 4321_1001_30000001 for the first PIN.
        return new File(FileStructure.getInstance().getMDTVarSessionsDirectory(), CODE + "_1001_" + pin);
    }

    protected List<String> sessionFiles() {
        String[] names = sessionDir().list();
        // list() returns null when the folder is missing, which gives an empty list; the other
        // result is a fixed-size list.
        return names == null ? new ArrayList<>() : Arrays.asList(names);
    }

    /** The session's upload copy of a response (name.crc16, encrypted), decrypted. */
    protected byte[] responseBytes(String name) throws Exception {
        try {
            // Files are stored as the name plus a further suffix, so "20620.621.txt" matches
            // "20620.621.txt." followed by anything.
            await(() -> sessionFiles().stream().anyMatch(n -> n.startsWith(name + ".")));
        } catch (AssertionError e) {
            // On timeout the message lists the session, test folder and sessions folder to show
            // where the file went.
            throw new AssertionError(name + " missing; session " + sessionDir() + ": " + sessionFiles() + "; test folder: "
                    + Arrays.toString(new File(TestMgr.getTestPath(CODE, pin)).list()) + "; sessions: "
                    + Arrays.toString(new File(FileStructure.getInstance().getMDTVarSessionsDirectory()).list()));
        }
        List<String> files = new ArrayList<>();
        for (String n : sessionFiles()) if (n.startsWith(name + ".")) files.add(n);
        // Exactly one file may match the prefix; several copies of the same response fail the
        // test.
        assertEquals(name + " in " + sessionFiles(), 1, files.size());
        return Cryptor.decryptDataFromContentsOfFile(new File(sessionDir(), files.get(0)).getPath());
    }

    protected String response(String name) throws Exception {
        return new String(responseBytes(name), StandardCharsets.UTF_8);
    }

    protected static void idle() {
        // Runs all tasks due now without moving the looper clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void advance(long millis) {
        // Moves the looper's virtual clock forward, running tasks as they fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected Fragment itemFragment() {
        Fragment container = controller.get().getSupportFragmentManager().findFragmentByTag(TestContainerFragment.TAG);
        // The item sits in the container's child fragment manager under a fixed tag, so this is
        // null between units.
        return container.getChildFragmentManager().findFragmentByTag("#test_item_fragment");
    }
}
