/*
 * Runs the volume calibration step. After a short delay it plays a spoken instruction, then
 * switches to calibration music while the parent fragment reports volume control changes through
 * onVolumeAdjusted. A chain of delayed checks on the shared handler first points the user at the
 * volume control and then asks whether the volume is fine. Moving on either completes the item or
 * opens the admin screen, and the admin screen's result in onActivityResult brings back the audio,
 * popups and checks. The adjustment flags, the pending-move flags, the current asset path and its
 * playback position are saved with the instance state, so a recreated view continues where it
 * stopped.
 */
package com.melvivik.tell.fragments.tests;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.melvivik.tell.BuildConfig;
import com.melvivik.tell.R;
import com.melvivik.tell.activities.AdminActivity;
import com.melvivik.tell.components.VolumeSeekBarView;
import com.melvivik.tell.dialogs.YesNoDialogFragment;
import com.melvivik.tell.test.TELLTest;
import com.melvivik.tell.test.items.TELLItem;
import com.melvivik.tell.test.items.TELLVolumeCalibration;
import com.melvivik.tell.utils.PauseAbleTimer;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.test.TestMgr;
import com.evsara.mdt.test.responses.Response;

import java.io.IOException;

/**
 * I am the volume calibration Fragment
 */
public class VolumeCalibrationTestFragment extends AbstractNopTestFragment
        implements VolumeSeekBarView.VolumeCalibrationListener, PauseAbleTimer.TimerListener,
        YesNoDialogFragment.YesNoDialogListener {

    public static final String DIALOG_FRAGMENT_TAG = "volme_ok_fragment";
    public static final String TAG = VolumeCalibrationTestFragment.class.getSimpleName() + "Tag";

    /**
     * Milliseconds from startTimer until the first slider check, which shows the "adjust the
     * volume" popup if nothing was adjusted.
     */
    private static final long VOLUME_SLIDER_TOUCH_CHECK_TIMEOUT = 2000;
    /**
     * Milliseconds after the first check until the second check, which opens the yes/no dialog, so
     * the dialog appears about 7000 ms after startTimer.
     */
    private static final long VOLUME_SLIDER_TOUCH_CHECK_2_TIMEOUT = 5000;

    private static final String STATE_VOLUME_ADJUSTED = "STATE_volumeAdjusted";
    private static final String STATE_MOVE_TO_NEXT = "state_MoveToNext";
    private static final String STATE_MOVE_TO_NEXT_BY_TIMER = "state_MoveToNextByTimer";
    private static final String STATE_CURRENT_AUDIO_POSITION = "STATE_CURRENT_AUDIO_POSITION";
    private static final String STATE_CURRENT_AUDIO_PATH = "STATE_CURRENT_AUDIO_PATH";
    private static final String STATE_ADMIN_SCREEN = "STATE_ADMIN_SCREEN";
    private static final String STATE_AUDIO_INSTRUCTION_PLAYED = "STATE_AUDIO_INSTRUCTION_PLAYED";

    /**
     * Request code passed to startActivityForResult and matched in onActivityResult to recognise
     * the admin screen's result.
     */
    private static final int ADMIN_SCREEN_CODE = 103;

    /**
     * Asset path of the last clip that started successfully; restoreAudio compares it with the
     * instruction clip path to decide whether the instruction or the music was playing.
     */
    private String currentAudioPath;
    /**
     * Playback position in milliseconds restored from saved state; it stays 0 when no player
     * existed at save time, and 0 means no seek.
     */
    private int currentAudioPosition;

    private MediaPlayer mediaPlayer;
    /**
     * True while the admin screen is open, so prepareView does not restart audio behind it;
     * onResume clears it.
     */
    private boolean adminScreenStarted;

    /**
     * Becomes true once the instruction clip has ended, so the slider checks are restarted after
     * the admin screen returns.
     */
    private boolean audioInstructionPlayed = false;
    private MediaPlayer.OnPreparedListener onAudioPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Zero is skipped, so a fresh start begins at the beginning without a seek.
            if (currentAudioPosition != 0) {
                mp.seekTo(currentAudioPosition);
            }
        }
    };
    private TELLVolumeCalibration item;

    /**
     * If volume is changed
     */
    private boolean volumeAdjusted = false;

    /**
     * Records a moveToNextQuestion call that arrived while detached; prepareView replays it with
     * the stored moveToNextByTimer value.
     */
    private boolean moveToNext;
    private boolean moveToNextByTimer;
    /**
     * Set while the question is being finalized, so that onResume and the delayed
     * instruction-completion step do not restart audio; onActivityResult clears it.
     */
    private boolean finalizing = false;
    /**
     * Wiggles the volume bar 3500 ms after it is started; onTimerFinish sets it to null, so later
     * lifecycle calls check it for null first.
     */
    private PauseAbleTimer wiggleStartTimer;


    private MediaPlayer.OnCompletionListener instructionCompletion = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            audioPlaybackFinished();
        }
    };

    /**
     * returns my instance initialized with item
     *
     * @param item
     * @return instance
     */
    public static VolumeCalibrationTestFragment newInstance(TELLItem item, int pageNumber, int totalPages, boolean isFirst, boolean isLast) {
        VolumeCalibrationTestFragment fragment = new VolumeCalibrationTestFragment();
        prepareArguments(item, pageNumber, totalPages, isFirst, isLast, fragment);
        return fragment;
    }

    @Override
    public void prepareView(View view, Bundle savedInstanceState) {
        item = (TELLVolumeCalibration) getArguments().getSerializable("ItemKey");
        // The timer is created here but only started when the instruction clip plays.
        wiggleStartTimer = new PauseAbleTimer(3500, this);

        if (savedInstanceState != null) {
            volumeAdjusted = savedInstanceState.getBoolean(STATE_VOLUME_ADJUSTED);
            moveToNext = savedInstanceState.getBoolean(STATE_MOVE_TO_NEXT);
            moveToNextByTimer = savedInstanceState.getBoolean(STATE_MOVE_TO_NEXT_BY_TIMER);
            currentAudioPosition = savedInstanceState.getInt(STATE_CURRENT_AUDIO_POSITION);
            currentAudioPath = savedInstanceState.getString(STATE_CURRENT_AUDIO_PATH);
            adminScreenStarted = savedInstanceState.getBoolean(STATE_ADMIN_SCREEN);
            audioInstructionPlayed = savedInstanceState.getBoolean(STATE_AUDIO_INSTRUCTION_PLAYED);
        }

        // A move that was deferred while detached takes priority over restarting audio.
        if (moveToNext) {
            moveToNext = false;
            moveToNextQuestion(moveToNextByTimer);
        } else if (!adminScreenStarted) {
            // The 200 ms delay goes through the shared handler, so a stopTimer call before it
            // fires also cancels this audio start.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // An empty path means no clip had started yet, so the instruction begins from
                    // scratch; otherwise the saved clip and position are resumed.
                    if (TextUtils.isEmpty(currentAudioPath)) {
                        playInstructionAudio();
                    } else {
                        restoreAudio();
                    }
                }
            }, 200);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // When finalizing, the paused player stays paused even after a pause and resume of the
        // screen.
        if (mediaPlayer != null && !finalizing && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
        if (wiggleStartTimer != null) {
            wiggleStartTimer.resume();
        }

        // Reaching onResume means any admin screen has closed, so the flag no longer blocks audio
        // restarts in prepareView.
        adminScreenStarted = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        if (wiggleStartTimer != null) {
            wiggleStartTimer.pause();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity = (Activity) context;
        // Routes the hardware volume keys to the music stream, which is the stream
        // moveToNextQuestion reads.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_VOLUME_ADJUSTED, volumeAdjusted);
        outState.putBoolean(STATE_MOVE_TO_NEXT, moveToNext);
        outState.putBoolean(STATE_MOVE_TO_NEXT_BY_TIMER, moveToNextByTimer);
        // Without a player the position key is not written, so a later getInt returns 0 and no
        // seek happens.
        if (mediaPlayer != null) {
            outState.putInt(STATE_CURRENT_AUDIO_POSITION, mediaPlayer.getCurrentPosition());
        }
        outState.putString(STATE_CURRENT_AUDIO_PATH, currentAudioPath);
        outState.putBoolean(STATE_ADMIN_SCREEN, adminScreenStarted);
        outState.putBoolean(STATE_AUDIO_INSTRUCTION_PLAYED, audioInstructionPlayed);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (wiggleStartTimer != null) {
            wiggleStartTimer.stop();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result that carries the admin state is handled; other results leave audio,
        // timers and listeners as they were.
        if (requestCode == ADMIN_SCREEN_CODE &&
                resultCode == Activity.RESULT_OK && data.hasExtra("ResultStateKey")) {
            AdminActivity.AdminState resultState = (AdminActivity.AdminState) data.getSerializableExtra("ResultStateKey");
            String status = "CALIB_ADMIN_DISMISS Grade="
                    + ((TELLTest) TestMgr.getInstance().getCurrentTest()).getTestRepresentation().getGradeBand()
                    + ", Type=Volume_Calibration, Reason=" + resultState.getLogDescription();

            Crashlytics.log(status);
            Logger.log(3, status);

            // Next is enabled only when the admin screen was opened because the timer ran out
            // after an adjustment.
            parentFragment.changeNextButtonState(resultState == AdminActivity.AdminState.POST_CALIBRATION_NO_TOUCH);
            parentFragment.closePopup();
            // Re-registers this fragment for volume events and clears finalizing, which
            // performFinalizeQuestionActions had set before the admin screen opened.
            parentFragment.setVolCalibrationListener(this);
            finalizing = false;

            parentFragment.changeSpeakerIconState(true);

            if (volumeAdjusted) {
                parentFragment.closePopup();
                parentFragment.showPopup(R.drawable.next_pointer, getString(R.string.then_press_next),
                        TestFragmentActions.PopupAnchor.NEXT);
            }

            // The slider checks are restarted only when calibration music had already begun, since
            // before that the instruction completion starts them.
            if (audioInstructionPlayed) {
                startTimer();
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A null player means the view was recreated while the admin screen was open,
                    // so the saved clip is reloaded; otherwise the paused player resumes with the
                    // timer reset to 15.
                    if (mediaPlayer == null) {
                        restoreAudio();
                    } else {
                        parentFragment.changeTimerValue(15);
                        mediaPlayer.start();
                    }
                }
            });
        }
    }

    @Override
    protected void performFinalizeQuestionActions(Response.CompletionReason completionReason) {
        // Set first so that the delayed instruction completion and onResume see it and leave audio
        // stopped.
        finalizing = true;

        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        if (wiggleStartTimer != null){
            wiggleStartTimer.pause();
        }

        parentFragment.changeSpeakerIconState(false);
        // For a system-driven next, the popup is left open.
        if (completionReason != Response.CompletionReason.RESPONSE_SYSTEM_NEXT) {
            parentFragment.closePopup();
        }
        parentFragment.setVolCalibrationListener(null);
        stopTimer();
        // stopTimer cancels every pending post on the handler, including the slider checks.
        dismissVolumeOkDialog();
    }

    @Override
    public void moveToNextQuestion(boolean moveToNextByTimer) {
        // Without an activity there is no context for the audio service or the admin screen, so
        // the request is stored for prepareView.
        if (getActivity() == null) {
            // remember IFF we are not attached
            moveToNext = true;
            this.moveToNextByTimer = moveToNextByTimer;
            return;
        }

        //if volume is 0
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        int currentPhoneMediaVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The checks run in this order. Example: the timer fires with the slider moved and the
        // media volume at 5, which gives POST_CALIBRATION_NO_TOUCH. The same case at volume 0
        // gives VOLUME_CALIBRATION_ZERO instead. A user-driven next with volume 5 completes the
        // item.
        if (currentPhoneMediaVolume == 0) {
            startAdminScreen(AdminActivity.AdminState.VOLUME_CALIBRATION_ZERO);
        } else if (!volumeAdjusted && moveToNextByTimer) {
            startAdminScreen(AdminActivity.AdminState.VOLUME_CALIBRATION_NO_ADJUSTMENT);
        } else if (volumeAdjusted && moveToNextByTimer) {
            startAdminScreen(AdminActivity.AdminState.POST_CALIBRATION_NO_TOUCH);
        } else {
            parentFragment.testItemCompleted(responses, item);
        }
    }

    /**
     * Starts the admin screen for the given state
     */
    private void startAdminScreen(AdminActivity.AdminState state) {
        String status = "CALIB_ADMIN_DISPLAY Grade="
                + ((TELLTest) TestMgr.getInstance().getCurrentTest()).getTestRepresentation().getGradeBand()
                + ", Type=Volume_Calibration, Reason=";
        // Set before the activity starts so a recreated view does not restart audio behind the
        // admin screen. It is cleared again in onResume, once the admin screen has closed.
        adminScreenStarted = true;
        // The dialog and the pending checks are cleared so they cannot fire while the admin screen
        // is in front.
        dismissVolumeOkDialog();
        stopTimer();
        status = status + state.getLogDescription();

        Crashlytics.log(status);
        Logger.log(3, status);

        startActivityForResult(new AdminActivity.AdminIntent(state, getActivity()), ADMIN_SCREEN_CODE);
    }

    /**
     * When instructions are finished we play the calib music and enable calibration
     */
    private void audioPlaybackFinished() {
        // Runs when the instruction ends and also when a clip fails to load, so a load failure
        // still moves on to calibration music after 200 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                audioInstructionPlayed = true;
                // audioInstructionPlayed is set even while finalizing, so the slider checks can
                // restart after an admin screen returns.
                if (!finalizing) {
                    parentFragment.changeTimerValue(15);
                    playCalibMusic();
                    startTimer();
                }
            }
        }, 200);
    }

    private void startTimer(){
        // Clearing first keeps only one check chain pending, because every call to startTimer
        // restarts the 2000 ms countdown.
        stopTimer();
        handler.postDelayed(() -> {
            checkVolumeSliderTouched();
            // Clears the handler before the second stage is posted, so only the 5000 ms check
            // stays pending.
            stopTimer();
            startTimer2();
        }, VOLUME_SLIDER_TOUCH_CHECK_TIMEOUT);
    }

    private void startTimer2(){
        handler.postDelayed(() -> {
            checkVolumeSliderTouched2();
            stopTimer();
        }, VOLUME_SLIDER_TOUCH_CHECK_2_TIMEOUT);
    }

    /**
     * Shows popup if volume slider untouched
     */
    private void checkVolumeSliderTouched() {
        if (!volumeAdjusted) {
            parentFragment.closePopup();
            parentFragment.showPopup(R.drawable.volume_calib, getString(R.string.adjust_the_volume),
                    TestFragmentActions.PopupAnchor.VOLUME);
        }
    }

    private void checkVolumeSliderTouched2() {
        if (!volumeAdjusted) {
            parentFragment.closePopup();
            //Is the volume Ok?
            stopTimer();
            // The dialog's answer arrives in onYesButtonClick or onNoButtonClick.
            showIsVolumeOkDialog();
        }
    }

    private void showIsVolumeOkDialog(){
        showUniqueFragmentIfNotShown(YesNoDialogFragment.newInstance(-1, R.string.is_the_volume_ok, getId()), DIALOG_FRAGMENT_TAG);
    }

    private void dismissVolumeOkDialog() {
        FragmentManager fragmentManager = getFragmentManager();
        Fragment existingFragment = fragmentManager.findFragmentByTag(DIALOG_FRAGMENT_TAG);
        if (existingFragment != null){
            // Uses commitAllowingStateLoss because this also runs from onStop, which can come
            // after the state is saved.
            fragmentManager.beginTransaction().remove(existingFragment).commitAllowingStateLoss();
        }
    }

    private void showUniqueFragmentIfNotShown(YesNoDialogFragment fragment, String tag) {
        FragmentManager fragmentManager = getFragmentManager();
        Fragment existingFragment = fragmentManager.findFragmentByTag(tag);
        // The tag lookup prevents a second dialog when the check fires again while one is showing.
        if (existingFragment == null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(fragment, tag);
            fragmentTransaction.commit();
        }
    }

    private void stopTimer() {
        // A null token removes every callback and message on the shared handler, not only the
        // slider checks.
        handler.removeCallbacksAndMessages(null);
    }

    private void restoreAudio() {
        try {
            // Rebuilds the player for the saved path. Seeking to currentAudioPosition is left to
            // onAudioPreparedListener.
            AssetFileDescriptor afd = getActivity().getAssets().openFd(currentAudioPath);

            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();

            mediaPlayer.setOnPreparedListener(onAudioPreparedListener);
            mediaPlayer.prepare();
            mediaPlayer.start();

            // For the instruction clip, the completion callback and the wiggle timer are
            // reattached, because they belonged to the player that was released. For the music
            // clip, only the timer display is reset.
            if (currentAudioPath.equals("Sounds/FM_volume_VO_alt2.mp3")) {
                mediaPlayer.setOnCompletionListener(instructionCompletion);
                wiggleStartTimer.start();
            } else {
                parentFragment.changeTimerValue(15);
            }

            parentFragment.changeSpeakerIconState(true);
            parentFragment.changeNextButtonState(volumeAdjusted);
            parentFragment.setVolCalibrationListener(this);

        } catch (IllegalStateException | IOException e) {
            audioPlaybackFinished();
            Log.e(TAG, "Failed to play Next Sound.", e);
        }
    }

    private void playInstructionAudio() {
        playAudio("Sounds/FM_volume_VO_alt2.mp3");
        // The completion listener goes on the player that playAudio just created, because
        // playAudio replaces the player on each call.
        mediaPlayer.setOnCompletionListener(instructionCompletion);
        wiggleStartTimer.start();
        // Next starts enabled only when the volume was already adjusted or the build override is
        // set.
        parentFragment.changeNextButtonState(volumeAdjusted || BuildConfig.OVERRIDE_NEXT_ON_CALIBRATION);
        parentFragment.changeSpeakerIconState(true);
        parentFragment.setVolCalibrationListener(this);
    }

    private void playCalibMusic() {
        playAudio("Sounds/Waiting_to_be_cool_Mix_v1.mp3");
    }

    private void playAudio(String path) {
        try {
            AssetFileDescriptor afd = getActivity().getAssets().openFd(path);

            // The previous player is released before the new one is assigned, so only one player
            // exists at a time.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }

            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mediaPlayer.prepare();
            mediaPlayer.start();

            // Set only after start succeeds, so a failed clip leaves the previous path in place.
            currentAudioPath = path;

        } catch (IllegalStateException | IOException e) {
            audioPlaybackFinished();
            Log.e(TAG, "Failed to play Next Sound.", e);
        }
    }

    /**
     * Handles volume change event
     *
     * @param percentage
     */
    @Override
    public void onVolumeAdjusted(float percentage) {
        // Any level above 0 counts as adjusted. Next is updated on every call, but popups and
        // timers change only when the adjusted state flips. For example, going from 0 to 0.4 shows
        // the "press next" popup and cancels the checks, and going back to 0 closes it and
        // restarts them.
        boolean vol = percentage > 0;
        parentFragment.changeNextButtonState(vol);
        if (vol != volumeAdjusted) {
            volumeAdjusted = vol;
            if (volumeAdjusted) {
                parentFragment.closePopup();
                parentFragment.showPopup(R.drawable.next_pointer, getString(R.string.then_press_next),
                        TestFragmentActions.PopupAnchor.NEXT);
                stopTimer();
            } else {
                parentFragment.closePopup();
                startTimer();
            }
        }
    }

    @Override
    public void onTimerFinish() {
        // Fires once; clearing the field makes the null checks in the lifecycle methods skip it
        // afterwards.
        parentFragment.wiggleVolumeBar();
        wiggleStartTimer = null;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_test_empty;
    }

    @Override
    public boolean isNextButtonEnabled() {
        // Reports only the slider state; confirming through the yes button does not change
        // volumeAdjusted.
        return volumeAdjusted;
    }

    @Override
    public boolean isCalibrationTest() {
        return true;
    }

    @Override
    public void onYesButtonClick() {
        //log nothing!
        parentFragment.changeNextButtonState(true);
        // Enables Next without touching volumeAdjusted or restarting the checks.
        parentFragment.closePopup();
        parentFragment.showPopup(R.drawable.next_pointer, getString(R.string.then_press_next),
                TestFragmentActions.PopupAnchor.NEXT);
    }

    @Override
    public void onNoButtonClick() {
        //Volume not confirmed: log and show the admin screen.
        parentFragment.closePopup();
        startAdminScreen(AdminActivity.AdminState.VOLUME_CALIBRATION_NO_ADJUSTMENT);
    }

    @Override
    public void onStop() {
        // Runs before super.onStop so that pending checks cannot show the dialog on a stopped
        // fragment.
        stopTimer();
        dismissVolumeOkDialog();

        super.onStop();
    }
}
