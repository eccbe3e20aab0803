/*
 * Runs a numbered sequence of steps (play audio, play video, resume, pause, play audio
 * concurrently) with a delay before each, then prepares the answer view and records a spoken
 * response. Subclasses describe the sequence through getStepCount, getStepType, getStepFile and
 * getStepDelay. start calls nextStep(0), and each playback completion reaches onPlaybackCompleted,
 * which posts the next step until the last one. currentStep and pendingStepHandler are saved so
 * that a step posted but not yet run is posted again in prepareView. The child
 * VideoContainerFragment is created on the first video step and saved through the child fragment
 * manager.
 */
package com.melvivik.tell.fragments.tests;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ProgressBar;

import com.evsara.mdt.logger.Logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Calendar;

/**
 * This fragment should be base fragment for all non interactive tests
 * like video audio test.
 */

public abstract class AbstractVideoAudioTestFragment extends AbstractAudioTestFragment implements VideoContainerFragment.VideoContainerProvider {
    public static final String TAG = "AbstractVideoAudioTestFragment";

    private static final String STATE_VIDEO_FRAGMENT = "STATE_VIDEO_FRAG";
    private static final String STATE_CURRENT_STEP = "STATE_CURRENT_STEP";
    protected static final String PENDING_STEP_HANDLER = "PENDING_STEP_HANDLER";

    /**
     * Null until the first video step, after hideVideo, or when no video was saved.
     */
    @Nullable
    private VideoContainerFragment videoFragment;
    private boolean hideVideoAfterPlayback = false;
    private int currentStep;
    /**
     * True from the moment nextStep posts a step until the posted runnable actually acts on it.
     */
    private boolean pendingStepHandler = false;
    private ProgressBar videoProgressBar = null;

    @Override
    public final MediaPlayer.OnCompletionListener getVideoPlayerDelegates() {
        return this;
    }

    /**
     * Source-only marker for ints that must be one of the TYPE_ constants below.
     */
    @Retention(RetentionPolicy.SOURCE)
    protected @interface StepType {
    }

    /**
     * In nextStep, only TYPE_VIDEO_PAUSE posts the following step by itself; the other types leave
     * the advance to onPlaybackCompleted.
     */
    protected final static int TYPE_AUDIO = 0;
    protected final static int TYPE_VIDEO = 1;
    protected final static int TYPE_RESUME = 2;
    protected final static int TYPE_VIDEO_PAUSE = 3;
    protected final static int TYPE_AUDIO_CONCURRENCY = 4;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored in onCreate so pendingStepHandler is already known when prepareView decides
        // whether to repost.
        if (savedInstanceState != null) {
            currentStep = savedInstanceState.getInt(STATE_CURRENT_STEP);
            pendingStepHandler = savedInstanceState.getBoolean(PENDING_STEP_HANDLER);
            Logger.log(1, "creating {} currStep:{} pending:{}", getClass().getSimpleName(), currentStep, pendingStepHandler);
        }
    }

    @Override
    public void prepareView(View rootView, @Nullable Bundle savedInstanceState) {
        super.prepareView(rootView, savedInstanceState);
        if (savedInstanceState != null) {
            videoFragment = (VideoContainerFragment) getChildFragmentManager().getFragment(savedInstanceState, STATE_VIDEO_FRAGMENT);
        }

        // restoreVideo is asked of the saved child, which is expected to answer through
        // onVideoRestored.
        if (videoFragment != null) {
            videoFragment.restoreVideo();
        }

        // A step that was posted but had not run when the state was saved is posted again, with
        // its full delay.
        if (pendingStepHandler) {
            nextStep(currentStep);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle saveInstanceState) {
        super.onSaveInstanceState(saveInstanceState);
        saveInstanceState.putInt(STATE_CURRENT_STEP, currentStep);
        saveInstanceState.putBoolean(PENDING_STEP_HANDLER, pendingStepHandler);
        if (videoFragment != null) {
            getChildFragmentManager().putFragment(saveInstanceState, STATE_VIDEO_FRAGMENT, videoFragment);
        }
        Logger.log(2, "saveState vid step{} pendingHandler?{}", currentStep, pendingStepHandler);
    }

    protected void start() {
        nextStep(0);
    }

    public int getCurrentStep() {
        return currentStep;
    }

    @CallSuper
    @Override
    public void onVideoRestored() {
        // Repeats the completion hook for the current step once the restored video is ready.
        onNextStepComplete(currentStep);
    }

    /**
     * inner time handler for performing next step (should call playAudioFileNow, playVideoFile, or pause
     * and start itself with delay of next step
     */
    @CallSuper
    protected void nextStep(final int step) {
        // Both fields are set before posting, so a save during the delay records the step as
        // pending.
        currentStep = step;
        pendingStepHandler = true;
        int delay = getStepDelay(step);
        // The speaker icon is switched off while waiting out a non-zero delay, except for
        // concurrent-audio steps.
        if (delay != 0 && getStepType(step) != TYPE_AUDIO_CONCURRENCY) {
            parentFragment.changeSpeakerIconState(false);
        }
        Logger.log(2, "start handling next step:{} delay:{}", step, delay);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                @StepType int type = getStepType(step);
                String file = getStepFile(step);
                Logger.log(2, "q{}s{}; type {} file {} isInBackground:{}", currentQuestion, step, type, file, inBackground);
                // While the fragment is in the background, the runnable posts itself again with no
                // delay and pendingStepHandler stays true, so the step runs after the fragment
                // returns.
                if (inBackground) {
                    handler.post(this);
                    return;
                }
                pendingStepHandler = false;
                switch (type) {
                    case TYPE_AUDIO:
                        playAudioFileNow(file, false);
                        break;
                    case TYPE_VIDEO:
                        playVideoFile(file, false);
                        break;
                    case TYPE_RESUME:
                        if (videoFragment != null) {
                            videoFragment.resumeVideo();
                        }
                        break;
                    case TYPE_VIDEO_PAUSE:
                        if (videoFragment != null) {
                            videoFragment.pauseVideo();
                        }
                        // Pausing produces no playback completion, so the following step is posted
                        // right away; for example, a pause at step 3 posts step 4 with
                        // getStepDelay(4).
                        nextStep(step + 1);
                        break;
                    case TYPE_AUDIO_CONCURRENCY:
                        playAudioFileNow(file, true);
                        break;
                }
                // Runs after the step's action, and for a pause step after the next step has been
                // posted.
                onNextStepComplete(step);
            }
        }, delay);
    }

    /**
     * The first call adds the child fragment with container id 0 and executes the transaction at
     * once, so the fragment exists before playVideoFile is called on it; this fragment is passed
     * as the completion listener.
     */
    protected void playVideoFile(String fileName, boolean startRecord) {
        if (videoFragment == null) {
            videoFragment = new VideoContainerFragment();
            getChildFragmentManager().beginTransaction().add(0, videoFragment).commit();
            getChildFragmentManager().executePendingTransactions();
        }
        videoFragment.playVideoFile(fileName, this, false, startRecord, false);
        parentFragment.changeSpeakerIconState(true);
    }


    /**
     * removes the video fragment from AV test after its playback has ended, if hideVideoAfterPlayback is set
     */
    protected void hideVideo() {
        if (hideVideoAfterPlayback) {
            // The field is cleared before removal so isVideoPlaying reports false, and a later
            // video step creates a new fragment.
            VideoContainerFragment tmp = videoFragment;
            videoFragment = null;
            if (tmp != null) {
                getChildFragmentManager().beginTransaction().remove(tmp).commit();
            }
        }
    }

    public boolean isPendingStepHandler() {
        return pendingStepHandler;
    }

    @Override
    protected boolean onPlaybackCompleted() {
        hideVideo();
        // With getStepCount 4, completions at steps 0 to 2 post the next step and return false;
        // completion at step 3 prepares the answer view, sets the start date, starts recording and
        // returns true.
        if (currentStep < getStepCount() - 1) {
            nextStep(currentStep + 1);
        } else {
            prepareAnswerView();
            response.setStartDate(Calendar.getInstance().getTime());
            recordAudioResponse();
            return true;
        }
        return false;
    }

    /**
     * called when item/item_section in current AV test has finished and answer view is to be prepared
     */
    protected void prepareAnswerView() {
    }


    @Override
    protected boolean isVideoPlaying() {
        // Without a video fragment, no video counts as playing.
        return videoFragment != null && videoFragment.isPlaying();
    }

    @Override
    protected void performNextQuestionActions() {
        // Every new question runs the sequence again from step 0.
        start();
    }

    protected void onNextStepComplete(int step) {
    }

    protected abstract int getStepCount();

    protected abstract @StepType
    int getStepType(int step);

    protected abstract String getStepFile(int step);

    protected abstract int getStepDelay(int step);

    public boolean isHideVideoAfterPlayback() {
        return hideVideoAfterPlayback;
    }

    /**
     * video is removed from AV test after its playback has ended by setting this value to TRUE
     */
    public void setHideVideoAfterPlayback(boolean hideVideoAfterPlayback) {
        this.hideVideoAfterPlayback = hideVideoAfterPlayback;
    }

    @Override
    public ProgressBar getVideoProgressBar() {
        return videoProgressBar;
    }

    protected void setVideoProgressBar(ProgressBar videoProgressBar) {
        this.videoProgressBar = videoProgressBar;
    }
}
