/*
 * Base fragment for one test item, embedded in a parent that implements TestFragmentActions and
 * owns the Next button, speaker and mic icons, timer and popups. A subclass calls playAudioFile,
 * which queues playAudioFileNow on a PausableHandler; MediaManager then calls back onCompletion or
 * onMarkerReached, which queue audioPlaybackCompleted to enable Next and start the answer timer.
 * finalizeQuestion stops media, records a response and advances currentQuestion, and
 * moveToNextQuestion then either reports the item complete or steps to the next question. Pending
 * handler flags, media state and responses are saved in onSaveInstanceState and read back in
 * onCreateView, and onResume replays them once after recreation.
 */
package com.melvivik.tell.fragments.tests;

import android.content.Context;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.melvivik.tell.R;
import com.melvivik.tell.components.MicLevelView;
import com.melvivik.tell.components.VolumeSeekBarView;
import com.melvivik.tell.dialogs.OkDialogFragment;
import com.melvivik.tell.fragments.AbstractFragment;
import com.melvivik.tell.test.items.TELLItem;
import com.melvivik.tell.test.items.TestItemRepresentation;
import com.melvivik.tell.utils.PausableHandler;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.media.AudioPlayerDelegates;
import com.evsara.mdt.media.MediaManager;
import com.evsara.mdt.test.responses.Response;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Subclasses supply addResponse and getProperItemId and may override the empty hooks that the
 * question flow calls at fixed points.
 */
public abstract class AbstractTestFragment extends AbstractFragment implements AudioPlayerDelegates, OkDialogFragment.OkDialogListener {
    public static final String TAG = AbstractTestFragment.class.getSimpleName() + "Tag";
    protected static final String KEY_PLAYBACK_COMPLETED = "KEY_PLAYBACK_COMPLETED";
    protected static final String ITEMS_COUNT_KEY = "ItemsCountKey";
    protected static final String QUESTIONS_COUNT_KEY = "QuestionsCountKey";
    protected static final String ITEM_KEY = "ItemKey";
    protected static final String IS_DRY_RUN_KEY = "IsDryRunKey";
    protected static final String PLAY_INSTRUCTION_KEY = "PlayInstructionKey";
    protected static final String AUDIO_FILE_PATH = "AUDIO_FILE_PATH";
    protected static final String PENDING_AUDIO = "PENDING_AUDIO";
    protected static final String PENDING_PLAYBACK = "PENDING_PLAYBACK";
    protected static final String PLAYER_WAS_PLAYING = "PLAYER_WAS_PLAYING";
    private static final String STATE_NEXT_BUTTON_HANDLING = "STATE_NEXT_BUTTON_HANDLING";
    private static final String STATE_CURRENT_QUESTION = "STATE_CURRENT_QUESTION";
    private static final String AUDIO_WAS_PLAYING = "AUDIO_WAS_PLAYING";
    private static final String OK_DIALOG_TAG = "OkDialog";
    protected static final int SILENCE0_5_DURATION = 500; //ms
    protected static final int SILENCE1_DURATION = 1000; //ms
    protected static final String USER_RESPONSES = "USER_RESPONSES";
    protected TELLItem item;
    protected TextView tvTest;
    protected int numberOfQuestions;
    protected int numberOfItems;
    /**
     * Zero-based index of the question being asked; finalizeQuestion advances it, and the method
     * that next compares it against numberOfQuestions detects the end of the item.
     */
    protected int currentQuestion = 0;
    /**
     * Both pending flags stay true while a queued runnable has not yet run, so a saved state
     * records work that was still waiting.
     */
    protected boolean pendingAudioHandler = false;
    protected boolean pendingPlaybackHandler = false;
    protected boolean playbackCompleted = false;
    protected boolean isDryRun;
    /**
     * Captured in onPause; onResume uses it to register this fragment again as the player callback
     * before resuming playback.
     */
    protected boolean wasAudioPlaying;
    protected boolean nextHandlingStarted;
    /**
     * Set when checkIfNextClickedIsNeeded triggers the parent's Next action, so the next
     * finalizeQuestion leaves currentQuestion unchanged once and then resets the flag.
     */
    protected boolean onNextClickPerformed = false;
    protected TestFragmentActions parentFragment;
    protected ArrayList<Response> responses;

    /**
     * Every delayed audio step is posted here so that onPause and onResume can pause and resume
     * it, and onDestroy can drop it.
     */
    protected PausableHandler handler = new PausableHandler(true);
    /**
     * True when media was playing at pause time; it drives resumeAll in onResume and pauseAll in
     * onDestroy.
     */
    protected boolean resumeMediaPlayback = false;

    protected boolean playInstruction;

    /**
     * True between onPause and onResume; the queued audio runnable reposts itself instead of
     * playing while it is set.
     */
    protected boolean inBackground;

    /**
     * Callbacks into the hosting fragment; onAttach refuses any parent that does not implement
     * them.
     */
    public interface TestFragmentActions {

        enum PopupAnchor {MIC, VOLUME, NEXT, CONTENT}

        void changeSpeakerIconState(boolean shouldTurnOn);

        void changeMicIconState(boolean shouldTurnOn);

        void changeNextButtonState(boolean shouldTurnOn);

        boolean nextButtonEnabled();

        void onNextClicked();

        void showPopup(int iconResId, CharSequence text, PopupAnchor anchor);

        void closePopup();

        void changeTimerValue(int timerValueSeconds);

        void setTimerMarker(long markerTimerValueSeconds);

        void setVolCalibrationListener(VolumeSeekBarView.VolumeCalibrationListener volCalibrationListener);

        void setMicCalibrationListener(MicLevelView.MicCalibrationListener micCalibrationListener);

        void wiggleVolumeBar();

        void adjustVolumeIfMuted();

        void testItemCompleted(ArrayList<Response> allResponses, TELLItem item);

        void testItemStepped(TestItemRepresentation itemReresentation);
    }

    /**
     * forResume is only true from a restoring onCreateView until the end of the next onResume, so
     * a pending flag triggers a replay only after recreation, when onDestroy has already removed
     * the original runnable.
     */
    protected boolean isPendingAudio() {
        return forResume && pendingAudioHandler;
    }

    protected boolean isPendingPlayback() {
        return forResume && pendingPlaybackHandler;
    }

    protected abstract Number getProperItemId();

    /**
     * onCreateView reads these values through getArguments() without a null check, so each
     * instance needs this call before it is shown.
     */
    protected static void prepareArguments(TELLItem item, int numberOfItems, int numberOfQuestions, boolean isDryRun, boolean playInstruction, AbstractTestFragment fragment) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(ITEM_KEY, item);
        arguments.putInt(ITEMS_COUNT_KEY, numberOfItems);
        arguments.putInt(QUESTIONS_COUNT_KEY, numberOfQuestions);
        arguments.putBoolean(IS_DRY_RUN_KEY, isDryRun);
        arguments.putBoolean(PLAY_INSTRUCTION_KEY, playInstruction);
        fragment.setArguments(arguments);
    }

    public void setNextHandlingStarted(boolean nextHandlingStarted) {
        this.nextHandlingStarted = nextHandlingStarted;
    }

    /**
     * The index is zero-based, so with numberOfQuestions 3 the last question has index 2.
     */
    public boolean isLastQuestion() {
        return currentQuestion == numberOfQuestions - 1;
    }

    public boolean isCalibrationTest() {
        return false;
    }

    /**
     * The handler is resumed before media and pending work are restarted, pending audio is
     * replayed before a pending completion, and forResume is cleared at the end so later resumes
     * replay nothing.
     */
    @Override
    public void onResume() {
        super.onResume();
        inBackground = false;
        handler.resume();
        Logger.log(Log.VERBOSE, "AbstractTestFragment onResume inBackground{}", inBackground);
        if (resumeMediaPlayback) {
            Logger.log(Log.VERBOSE, "test onResume audio was playing, resume media manager, handler has pending?{}", handler.hasWaitingMessages());
            try {
                // onDestroy of an earlier instance unregisters itself, so this instance has to
                // register again to receive the completion of the resumed audio.
                if (wasAudioPlaying) {
                    Logger.log(Log.VERBOSE, "AbstractTestFragment onResume wasAudioPlaying");
                    MediaManager.getInstance().setPlayerCallback(this);
                }
                MediaManager.getInstance().resumeAll();
            } catch (IOException e) {
                Log.e(TAG, "Failed to resume playback / recording", e);
            }
            resumeMediaPlayback = false;
            wasAudioPlaying = false;
        }
        if (isPendingAudio()) { // if we were waiting to play an audio file when paused, play it now
            Logger.log(1, "test play pending audio");
            pendingAudioHandler = false;
            playAudioFileNow(currentAudioFilePath, false);
        }
        // A completion that was queued but never ran is applied directly, which enables Next and
        // starts the timer.
        if (isPendingPlayback()) {
            Logger.log(1, "test pending audio callback");
            pendingPlaybackHandler = false;
            audioPlaybackCompleted();
        }
        forResume = false;
    }

    protected boolean forResume;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        responses = new ArrayList<>();
        if (getParentFragment() == null || !(getParentFragment() instanceof TestFragmentActions)) {
            throw new IllegalStateException("This fragment should be embedded only into another fragment implementing: " + TestFragmentActions.class.getSimpleName());
        } else {
            parentFragment = (TestFragmentActions) getParentFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The questions argument counts every item together and is split per item with integer
        // division: 12 questions over 4 items gives 3, 10 over 4 gives 2, and a count of 0 becomes
        // 1 and is then divided as well.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        handler.clearWaiting(); // to make sure we remove previous tests pending handlers
        numberOfItems = getArguments().getInt(ITEMS_COUNT_KEY);
        numberOfQuestions = getArguments().getInt(QUESTIONS_COUNT_KEY);
        if (numberOfQuestions == 0) {
            numberOfQuestions = 1;
        }
        if (numberOfItems > 0) {
            numberOfQuestions = numberOfQuestions / numberOfItems;
        }
        item = (TELLItem) getArguments().getSerializable(ITEM_KEY);
        isDryRun = getArguments().getBoolean(IS_DRY_RUN_KEY);
        playInstruction = getArguments().getBoolean(PLAY_INSTRUCTION_KEY);

        // restore saved state
        if (savedInstanceState != null) {
            // Allows the next onResume to replay the pending audio and completion flags read
            // below.
            forResume = true;
            resumeMediaPlayback = savedInstanceState.getBoolean(PLAYER_WAS_PLAYING);

            wasAudioPlaying = savedInstanceState.getBoolean(AUDIO_WAS_PLAYING);
            currentQuestion = savedInstanceState.getInt(STATE_CURRENT_QUESTION);
            pendingAudioHandler = savedInstanceState.getBoolean(PENDING_AUDIO);
            pendingPlaybackHandler = savedInstanceState.getBoolean(PENDING_PLAYBACK);
            currentAudioFilePath = savedInstanceState.getString(AUDIO_FILE_PATH);
            nextHandlingStarted = savedInstanceState.getBoolean(STATE_NEXT_BUTTON_HANDLING);
            responses = savedInstanceState.getParcelableArrayList(USER_RESPONSES);
        } else {
            forResume = false;
        }

        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The label is optional, so layouts without it skip the text update.
        tvTest = (TextView) view.findViewById(R.id.tvTestString);
        if (tvTest != null) {
            tvTest.setText(item + " | " + currentQuestion + " / " + numberOfQuestions);
        }
        // Asks the parent to raise the volume if it is muted, so the test audio can be heard.
        parentFragment.adjustVolumeIfMuted();
    }

    @Override
    public void onPause() {
        inBackground = true;
        Logger.log(Log.VERBOSE, "AbstractTestFragment onPause inBackground{}", inBackground);
        handler.pause();
        // Both media flags are captured before pausing, because pauseAll would otherwise change
        // what isMediaPlaying reports.
        resumeMediaPlayback = MediaManager.getInstance().isMediaPlaying();
        wasAudioPlaying = MediaManager.getInstance().isAudioPlaying();
        if (resumeMediaPlayback) {
            MediaManager.getInstance().pauseAll();
            Logger.log(Log.VERBOSE, "onPause - pausing test");
        }
        super.onPause();
    }

    protected boolean isVideoPlaying() {
        return MediaManager.getInstance().isMoviePlaying();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys mirror the values restored in onCreateView.
        super.onSaveInstanceState(outState);
        outState.putBoolean(PLAYER_WAS_PLAYING, resumeMediaPlayback);
        outState.putBoolean(AUDIO_WAS_PLAYING, wasAudioPlaying);
        outState.putInt(STATE_CURRENT_QUESTION, currentQuestion);
        outState.putBoolean(PENDING_AUDIO, pendingAudioHandler);
        outState.putBoolean(PENDING_PLAYBACK, pendingPlaybackHandler);
        outState.putString(AUDIO_FILE_PATH, currentAudioFilePath);
        outState.putBoolean(STATE_NEXT_BUTTON_HANDLING, nextHandlingStarted);
        outState.putParcelableArrayList(USER_RESPONSES, responses);
        Logger.log(Log.VERBOSE, "saveState q{} wasMedia:{} pendingHandler?{},{},{}", currentQuestion, resumeMediaPlayback, pendingAudioHandler, pendingPlaybackHandler, nextHandlingStarted);
    }

    @Override
    public void onDestroy() {
        Logger.log(Log.VERBOSE, "HandlerPendingTest handler.hasMessages(0) = {}", handler.hasMessages(0));
        handler.clearWaiting();
        handler.removeCallbacksAndMessages(null);
        if (MediaManager.getInstance().getPlayerCallback() == this)
            MediaManager.getInstance().setPlayerCallback(null);
        if (resumeMediaPlayback)
            MediaManager.getInstance().pauseAll();
        super.onDestroy();
    }

    //should be overriden where needed
    protected int getAnswerDuration() {
        return item.getMaxDuration().intValue();
    }

    /**
     * Order: stop all media, run the subclass hook, record the response, then advance the question
     * index unless the parent's Next action was already triggered.
     */
    public void finalizeQuestion(Response.CompletionReason completionReason) {
        MediaManager.getInstance().stopAll();
        performFinalizeQuestionActions(completionReason);
        addResponse(completionReason);
        Log.v("TEST_TAG", "forResume = " + forResume);
        if (!onNextClickPerformed)
            currentQuestion++;
        onNextClickPerformed = false;
        Log.v("TEST_TAG", currentQuestion + " Max: " + numberOfQuestions + " Item: " + item);
    }

    protected void performFinalizeQuestionActions(Response.CompletionReason completionReason) {

    }

    protected abstract void addResponse(Response.CompletionReason completionReason);


    /**
     * After finalizeQuestion has advanced the index, equality means every question was asked: with
     * 3 questions, finalizing index 2 makes it 3 and the item is reported complete with all
     * responses.
     */
    public void moveToNextQuestion(boolean isLast) {
        parentFragment.adjustVolumeIfMuted();
        Logger.log(Log.VERBOSE, "NUmberTest currentQuestion = {} numberOfQuestions = {}", currentQuestion, numberOfQuestions);
        if (currentQuestion >= numberOfQuestions) {
            performSectionCloseActions();
            parentFragment.testItemCompleted(responses, item);
        } else {
            performNextQuestionActions();
            parentFragment.testItemStepped(item.getItemRepresentation());
        }
    }

    public boolean isNextButtonEnabled() {
        return false;
    }

    protected void performSectionCloseActions() {

    }

    protected void performNextQuestionActions() {
    }

    protected void setTimerMarker(long markerTimerValueSeconds) {
        parentFragment.setTimerMarker(markerTimerValueSeconds);
    }

    public void onTimerMarkerReached() {

    }

    /**
     * Plays after zero delay but still goes through the handler, so a pause can hold it.
     */
    protected void playAudioFile(String audioFilePath) {
        playAudioFile(audioFilePath, 0l);
    }

    protected void playAudioFile(String audioFilePath, long delayInMillis) {
        // The flag and path are set before posting so that a save during the delay can replay this
        // file after recreation; during a positive delay the speaker icon shows off.
        pendingAudioHandler = true;
        currentAudioFilePath = audioFilePath;
        if (delayInMillis > 0) {
            parentFragment.changeSpeakerIconState(false);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pendingAudioHandler = false;
                // The runnable checks parentFragment because the playback helpers call into it.
                if (parentFragment == null) {
                    return;
                }
                if (inBackground) {
                    // repost until the fragment is back in the foreground
                    pendingAudioHandler = true;
                    handler.post(this);
                } else {
                    playAudioFileNow(audioFilePath, false);

                }
            }
        }, delayInMillis);
    }

    private String currentAudioFilePath;

    /**
     * Next is disabled and the speaker shown on while audio plays; this fragment is passed as
     * sender so that completion callbacks come back to it. If loading fails, a toast is shown and
     * Next and the speaker are restored so the user is not left stuck.
     */
    protected void playAudioFileNow(String audioFilePath, boolean playConcurrent) {
        try {
            parentFragment.changeNextButtonState(false);
            parentFragment.changeSpeakerIconState(true);
            Log.d("SingleRunPlayerTest", "AbstractTestFragment playAudioFileNow() mdt player audioPlayerCallback");
            MediaManager.getInstance().playAudioWithPath_sender_allowConcurrent(getContext(), Uri.parse(audioFilePath), this, playConcurrent);
        } catch (IOException e) {
            Logger.log(5, "Error during loading audio file", e);
            Toast.makeText(getContext(), R.string.error_audio, Toast.LENGTH_SHORT).show();
            parentFragment.changeNextButtonState(true);
            parentFragment.changeSpeakerIconState(false);
        }
    }

    /**
     * Completion path for AudioTrack playback; CallSuper keeps subclass overrides posting the
     * completion.
     */
    @CallSuper
    @Override
    public void onMarkerReached(AudioTrack track) {
        Logger.log(1, "test onMarkerReached");
        postAudioPlaybackCompleted();
    }

    @Override
    public void onPeriodicNotification(AudioTrack track) {
        Log.v(TAG, "onPeriodicNotification");
    }

    /**
     * Completion path for MediaPlayer playback, handled the same way as a reached marker.
     */
    @CallSuper
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        Logger.log(1, "test onCompletion");
        postAudioPlaybackCompleted();
    }

    /**
     * Unregisters this fragment as the player callback before queueing the completion step with
     * zero delay.
     */
    protected void postAudioPlaybackCompleted() {
        if (MediaManager.getInstance().getPlayerCallback() == this)
            MediaManager.getInstance().setPlayerCallback(null);
        postAudioPlaybackCompleted(0);
    }

    /**
     * pendingPlaybackHandler stays true until the runnable runs, so a save in between records that
     * the completion still has to be applied.
     */
    protected void postAudioPlaybackCompleted(long delay) {
        pendingPlaybackHandler = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pendingPlaybackHandler = false;
                audioPlaybackCompleted();
            }
        }, delay);
    }

    /**
     * The subclass can veto through onPlaybackCompleted; otherwise Next is enabled, the speaker
     * turned off, the answer timer started, and the path cleared so a later restore does not
     * replay the file.
     */
    private void audioPlaybackCompleted() {
        Logger.log(Log.VERBOSE, "test audioPlaybackCompleted");
        if (onPlaybackCompleted()) {
            Logger.log(Log.VERBOSE, "test start answering question");
            parentFragment.changeNextButtonState(true);
            parentFragment.changeSpeakerIconState(false);
            int count = getAnswerDuration();
            parentFragment.changeTimerValue(count);
            currentAudioFilePath = null;
        }
    }

    /**
     * Returns true by default so answering starts right after playback.
     */
    protected boolean onPlaybackCompleted() {
        return true;
    }


    /**
     * The dialog gets this fragment's id and a fixed tag along with the title and message
     * resources.
     */
    protected void showOkDialog(int titleResourceId, int messageResourceId) {
        OkDialogFragment.newInstance(titleResourceId, messageResourceId, OK_DIALOG_TAG, getId())
                .show(getFragmentManager(), OK_DIALOG_TAG);
    }


    @Override
    public void onOkButtonClick(String dialogTag) {

    }

    /**
     * Does nothing unless nextHandlingStarted is set; once all questions are done it reports the
     * item complete, otherwise it marks onNextClickPerformed and asks the parent to run its Next
     * action.
     */
    protected void checkIfNextClickedIsNeeded() {
        Logger.log(Log.VERBOSE, "NUmberTest checkIfNextClickedIsNeeded() currentQuestion = {} numberOfQuestions = {}", currentQuestion, numberOfQuestions);
        if (nextHandlingStarted) {
            if (currentQuestion >= numberOfQuestions) {
                Logger.log(Log.VERBOSE, "NUmberTest checkIfNextClickedIsNeeded() parentFragment.testItemCompleted()");
                parentFragment.testItemCompleted(responses, item);
            } else {
                Logger.log(Log.VERBOSE, "NUmberTest checkIfNextClickedIsNeeded() parentFragment.onNextClicked()");
                onNextClickPerformed = true;
                parentFragment.onNextClicked();
            }
        }
    }


    /**
     * Hook that lets subclasses block finalizing; returns true by default.
     */
    public boolean canFinalizeQuestion(boolean isNextClickedResumingTest) {
        return true;
    }
}
