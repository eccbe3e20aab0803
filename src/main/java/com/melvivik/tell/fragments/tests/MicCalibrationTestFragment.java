/*
 * Runs the microphone calibration step. After a short delay it plays a bundled instruction sound,
 * then records to a fixed file in the current test's folder while the parent fragment calls
 * micCalibrationThresholdReached once the mic level crosses its threshold. A one-shot timer shows
 * a count_1_to_5 popup if no peak has arrived by then. Moving on completes the item when a peak
 * was reached without the timer, or when a build override is set; otherwise it opens the admin
 * screen, whose result can mark the peak as reached and restart recording on resume. The playback
 * position and progress flags are saved across re-creation.
 */
package com.melvivik.tell.fragments.tests;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.melvivik.tell.BuildConfig;
import com.melvivik.tell.R;
import com.melvivik.tell.activities.AdminActivity;
import com.melvivik.tell.components.MicLevelView;
import com.melvivik.tell.test.TELLTest;
import com.melvivik.tell.test.TELLTestMgr;
import com.melvivik.tell.test.items.TELLItem;
import com.melvivik.tell.test.items.TELLMicCalibration;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.media.AudioRecorder;
import com.evsara.mdt.media.AudioRecorderDelegate;
import com.evsara.mdt.media.MediaManager;
import com.evsara.mdt.test.TestMgr;
import com.evsara.mdt.test.responses.Response;

import java.io.File;
import java.io.IOException;

public class MicCalibrationTestFragment extends AbstractTestFragment implements AudioRecorderDelegate,
        MicLevelView.MicCalibrationListener {

    private static final String TAG = MicCalibrationTestFragment.class.getSimpleName() + "Tag";

    private static final String CALIB_AUDIO_FILENAME = "123.456.wav";

    private static final int ADMIN_SCREEN_CODE = 101;

    private static final String STATE_INSTRUCTION_PAUSED = "state_InstructionPaused";
    private static final String STATE_SOUND_PEAK_REACHED = "state_SoundPeakReached";
    private static final String STATE_MOVE_TO_NEXT = "state_MoveToNext";
    private static final String STATE_MOVE_TO_NEXT_BY_TIMER = "state_MoveToNextByTimer";
    private static final String STATE_CURRENT_AUDIO_POSITION = "STATE_CURRENT_AUDIO_POSITION";

    /**
     * Time from the start of recording until checkSoundPeakReached runs once; it is passed to
     * postDelayed, so it is in milliseconds.
     */
    public static final int MIC_SOUND_PEAK_CHECK_TIMEOUT = 2000;

    private  MediaPlayer mediaPlayer;
    /**
     * Set before recording actually starts, and cleared by addResponse or a failed start;
     * audioPlaybackFinished checks it so a second recording is not started.
     */
    private boolean recording;
    private boolean instructionPaused;
    private boolean soundPeakReached;
    private boolean moveToNext;
    private boolean moveToNextByTimer;
    /**
     * Kept so stopTimer can cancel the pending peak check.
     */
    private Runnable checkSoundPeakReachedRunnable;
    /**
     * Playback position read from saved state; a non-zero value makes onAudioPreparedListener seek
     * there.
     */
    private int currentAudioPosition;
    private TELLMicCalibration item;
    /**
     * Set after the admin screen returns OK; onResume then restarts recording if none is running.
     */
    private boolean tryAgain;


    private MediaPlayer.OnCompletionListener instructionCompletion = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Finishing the instruction sound moves on to recording.
            audioPlaybackFinished();
        }
    };

    //restores the saved playback position once the player is prepared
    private MediaPlayer.OnPreparedListener onAudioPreparedListener = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {
            // A position of 0 means a fresh start or no saved position, so no seek is made.
            if (currentAudioPosition != 0) {
                mp.seekTo(currentAudioPosition);
            }
        }
    };

    public static MicCalibrationTestFragment newInstance(TELLItem item, int questionPosition,
                                                         int numOfQuestions, boolean hideForward, boolean hideReplay) {
        MicCalibrationTestFragment fragment = new MicCalibrationTestFragment();

        prepareArguments(item, questionPosition, numOfQuestions, hideForward, hideReplay, fragment);

        return fragment;
    }


    @Override
    public
    void prepareView(View root, Bundle savedInstanceState) {
        // The item is read from the arguments under ItemKey and cast to TELLMicCalibration.
        item = (TELLMicCalibration) getArguments().getSerializable("ItemKey");
        mediaPlayer = new MediaPlayer();

        // State is restored before the Next button is set, so a peak reached before re-creation
        // keeps Next enabled.
        restoreState(savedInstanceState);

        parentFragment.changeNextButtonState(soundPeakReached || BuildConfig.OVERRIDE_NEXT_ON_CALIBRATION);

        // On re-creation with the instruction not paused, the instruction is not replayed: a
        // deferred move to next is retried, otherwise recording starts directly. A fresh start, or
        // a state saved while the instruction was paused, plays the instruction again.
        if (savedInstanceState != null && !instructionPaused)  {
            if (moveToNext) {
                // Cleared before retrying so the retry can set it again if the activity is still
                // missing.
                moveToNext = false;
                moveToNextQuestion(moveToNextByTimer);
            } else {
                audioPlaybackFinished();
            }
        } else {
            instructionPaused = false;

            // Playback is posted 200 later, after prepareView returns; the null check covers the
            // view being destroyed in the meantime, because onDestroyView nulls the player.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mediaPlayer == null) {
                        return;
                    }
                    try {

                        // The instruction sound is read from the app's assets under Sounds; the
                        // descriptor is closed once setDataSource returns, even if that call
                        // throws.
                        AssetFileDescriptor afd = getActivity().getAssets().openFd("Sounds" + File.separator + "FM_mic_VO_alt2.mp3");

                        try {
                            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        } finally {
                            afd.close();
                        }

                        // The prepared listener is registered before prepare() so it is in place
                        // to seek to a saved position.
                        mediaPlayer.setOnPreparedListener(onAudioPreparedListener);

                        mediaPlayer.prepare();
                        mediaPlayer.start();
                        mediaPlayer.setOnCompletionListener(instructionCompletion);

                        parentFragment.changeSpeakerIconState(true);

                    } catch (IllegalStateException e) {
                        // Any failure to load or play the instruction skips straight to recording,
                        // so the step still proceeds.
                        audioPlaybackFinished();
                        Log.e(TAG, "Failed to play Next Sound.", e);

                    } catch (IOException e) {
                        audioPlaybackFinished();
                        Log.e(TAG, "Failed to play Next Sound.", e);
                    }
                }
            }, 200);
        }
    }

    @Override
    public
    void onPause() {
        super.onPause();

        // Pausing a playing instruction sets instructionPaused, so onResume restarts it and a
        // saved state replays it instead of jumping to recording.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            instructionPaused = true;
            mediaPlayer.pause();
        }

        // Only the mic icon is turned off during the pause and back on in onResume; the recording
        // itself is not stopped here.
        if (recording) {
            parentFragment.changeMicIconState(false);
        }
    }

    @Override
    public
    void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(STATE_INSTRUCTION_PAUSED, instructionPaused);
        outState.putBoolean(STATE_SOUND_PEAK_REACHED, soundPeakReached);
        outState.putBoolean(STATE_MOVE_TO_NEXT, moveToNext);
        outState.putBoolean(STATE_MOVE_TO_NEXT_BY_TIMER, moveToNextByTimer);

        if (mediaPlayer != null) {
            // The position is saved only while the player exists; after onDestroyView it is null,
            // and the restored position defaults to 0.
            outState.putInt(STATE_CURRENT_AUDIO_POSITION, mediaPlayer.getCurrentPosition());
        }
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            instructionPaused = savedInstanceState.getBoolean(STATE_INSTRUCTION_PAUSED);
            soundPeakReached = savedInstanceState.getBoolean(STATE_SOUND_PEAK_REACHED);
            moveToNext = savedInstanceState.getBoolean(STATE_MOVE_TO_NEXT);
            moveToNextByTimer = savedInstanceState.getBoolean(STATE_MOVE_TO_NEXT_BY_TIMER);
            currentAudioPosition = savedInstanceState.getInt(STATE_CURRENT_AUDIO_POSITION);
        }
    }

    @Override
    public
    void onResume() {
        super.onResume();

        if (mediaPlayer != null && instructionPaused) {
            instructionPaused = false;
            mediaPlayer.start();
        }

        if (recording) {
            parentFragment.changeMicIconState(true);
            parentFragment.setMicCalibrationListener(this);
        }
        // After the admin screen has returned (tryAgain) with no recording running, recording
        // starts again without replaying the instruction.
        if(!recording && tryAgain) {
            audioPlaybackFinished();
        }
    }

    @Override
    public
    void onDestroyView() {
        super.onDestroyView();

        // The player is nulled after release so the delayed start runnable, onPause and
        // onSaveInstanceState skip it.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        parentFragment.setMicCalibrationListener(null);
    }

    @Override
    public
    void onDestroy() {
        super.onDestroy();

        // When resumeMediaPlayback is set, paused media is resumed and then everything is stopped,
        // including what is still paused; an IOException from resuming is caught so the stops
        // still run.
        if (resumeMediaPlayback) {
            try {
                MediaManager.getInstance().resumeAll();
            } catch (IOException e) {}

            MediaManager.getInstance().stopAll();
            MediaManager.getInstance().stopAllPaused();
        }

        // Cancels a pending peak check so it cannot show a popup after the fragment is destroyed.
        stopTimer();
    }

    @Override
    public
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the admin screen carrying ResultStateKey is handled; the
        // dismissal is logged to Crashlytics and to Logger at level 3 with the grade band and the
        // admin state's log text.
        if(requestCode == ADMIN_SCREEN_CODE && resultCode == Activity.RESULT_OK && data.hasExtra("ResultStateKey")) {
            AdminActivity.AdminState state = (AdminActivity.AdminState) data.getSerializableExtra("ResultStateKey");
            String status = "CALIB_ADMIN_DISMISS Grade=" + ((TELLTest) TestMgr.getInstance().getCurrentTest()).getTestRepresentation().getGradeBand() +
                    ", Type=Mic_Calibration, Reason=" + state.getLogDescription();
            Crashlytics.log(status);
            Logger.log(3, status);
            // POST_CALIBRATION_NO_TOUCH counts the earlier peak as confirmed and enables Next; any
            // other state leaves Next as it was. In both cases tryAgain makes onResume start
            // recording again.
            if(state == AdminActivity.AdminState.POST_CALIBRATION_NO_TOUCH) {
                soundPeakReached = true;
                parentFragment.changeNextButtonState(soundPeakReached);
            }
            tryAgain = true;
        }
    }

    @Override
    protected
    Number getProperItemId() {
        return item.getItemId();
    }


    @Override
    public
    void moveToNextQuestion(boolean byTimer) {
        String status = "CALIB_ADMIN_DISPLAY Grade=" + ((TELLTest) TestMgr.getInstance().getCurrentTest()).getTestRepresentation().getGradeBand() +
                ", Type=Mic_Calibration, Reason=";
        // With no activity attached the move is deferred: the flags are saved with the state, and
        // prepareView retries on re-creation.
        if(null == getActivity()) {
            moveToNext = true;
            moveToNextByTimer = byTimer;

        } else if(soundPeakReached && !byTimer || BuildConfig.OVERRIDE_NEXT || BuildConfig.OVERRIDE_NEXT_ON_CALIBRATION) {
            parentFragment.testItemCompleted(responses, item);
        } else if (soundPeakReached) {
            status += AdminActivity.AdminState.POST_CALIBRATION_NO_TOUCH.getLogDescription();
            Crashlytics.log(status);
            Logger.log(3, status);
            startActivityForResult(new AdminActivity.AdminIntent(AdminActivity.AdminState.POST_CALIBRATION_NO_TOUCH, getActivity()), ADMIN_SCREEN_CODE);
        } else {
            // No peak at all: the admin screen opens in the MIC_CALIBRATION state, logged the same
            // way.
            status += AdminActivity.AdminState.MIC_CALIBRATION.getLogDescription();
            Crashlytics.log(status);
            Logger.log(3, status);
            startActivityForResult(new AdminActivity.AdminIntent(AdminActivity.AdminState.MIC_CALIBRATION, getActivity()), ADMIN_SCREEN_CODE);
        }
    }

    @Override
    protected
    void performFinalizeQuestionActions(Response.CompletionReason reason) {
        // The popup stays open only when the system moved on (RESPONSE_SYSTEM_NEXT); every other
        // completion reason closes it.
        if (reason != Response.CompletionReason.RESPONSE_SYSTEM_NEXT) {
            parentFragment.closePopup();
        }
    }

    @Override
    protected
    void addResponse(Response.CompletionReason reason) {
        // Only the mic icon and the recording flag are reset, so a later audioPlaybackFinished can
        // record again; nothing is added to the responses passed to testItemCompleted.
        parentFragment.changeMicIconState(false);
        recording = false;
        //we don't do any responses here
    }

    private void audioPlaybackFinished() {
        Logger.log(1, "mic calib instruction playback finished instrPaused?{} recording?{}", instructionPaused, recording);
        // recording is set true before posting, so any further call before recording ends, even
        // one before the posted runnable runs, does nothing.
        if (!recording) {
            instructionPaused = false;
            recording = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    parentFragment.changeSpeakerIconState(false);
                    // The displayed timer value 15 matches the 15 passed as the max duration in
                    // recordAudioResponse.
                    parentFragment.changeTimerValue(15);
                    recordAudioResponse();
                }
            });
        }
    }

    @Override
    public void audioRecorderDidFinishRecording_successfully(AudioRecorder recorder, boolean successfully)
    {}

    private void recordAudioResponse() {
        String path = TELLTestMgr.getInstance().getCurrentTest().getTestPath() + File.separator + CALIB_AUDIO_FILENAME;

        try {
            parentFragment.setMicCalibrationListener(this);
            parentFragment.changeMicIconState(true);
            // Going by the method name, the three 15s are initial silence, end silence and max
            // duration, and false disallows concurrent recording. The peak-check timer starts only
            // if this call did not throw an IOException.
            MediaManager.getInstance().recordAudioWithDestinationPath_andInitSilence_andEndSilence_andMaxDuration_sender_allowConcurrent(path, 15, 15, 15, this, false);
            startTimer();
        } catch (IOException e) {
            // Clearing recording on failure lets a later audioPlaybackFinished, for example from
            // onResume with tryAgain, try again.
            recording = false;
            parentFragment.changeMicIconState(false);
            Log.e(TAG, "Failed to record AudioFile.", e);
        }
    }

    private
    void startTimer() {
        //checks once after a timeout whether the sound peak was reached;
        //if it was, the check does nothing
        stopTimer();
        // stopTimer first removes any earlier check, and the new runnable is stored in the field
        // as it is posted, so at most one check is pending and stopTimer can cancel it.
        handler.postDelayed(checkSoundPeakReachedRunnable = new Runnable() {
            @Override
            public void run() {
                checkSoundPeakReached();
                stopTimer();
            }
        }, MIC_SOUND_PEAK_CHECK_TIMEOUT);
    }

    private
    void checkSoundPeakReached() {
        if (!soundPeakReached) {
            // Any open popup is closed first, so only the count prompt is shown, anchored at the
            // mic.
            parentFragment.closePopup();
            parentFragment.showPopup(R.drawable.mic_calib, getString(R.string.count_1_to_5),
                    AbstractTestFragment.TestFragmentActions.PopupAnchor.MIC);
        }
    }

    private
    void stopTimer() {
        handler.removeCallbacks(checkSoundPeakReachedRunnable);
    }

    @Override
    public
    void micCalibrationThresholdReached() {
        Logger.log(1, "Mic Calibration threshold reached");
        // Unregistering the listener stops further threshold callbacks until it is registered
        // again; Next is then enabled and the popup switches to the then_press_next prompt at the
        // Next button.
        soundPeakReached = true;
        parentFragment.setMicCalibrationListener(null);
        parentFragment.changeNextButtonState(true);
        parentFragment.closePopup();
        parentFragment.showPopup(R.drawable.next_pointer, getString(R.string.then_press_next),
                AbstractTestFragment.TestFragmentActions.PopupAnchor.NEXT);
    }

    @Override
    public boolean isNextButtonEnabled() {
        // Next is enabled by the peak alone here; the build override used in prepareView is not
        // applied.
        return soundPeakReached;
    }

    @Override
    public
    boolean isCalibrationTest() {
        return true;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_test_empty;
    }
}
