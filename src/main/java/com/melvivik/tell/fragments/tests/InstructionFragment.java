/*
 * Plays an instruction video sized to its container, with a progress bar, and advances the test
 * once the viewing is done. The first completion shows a replay icon, enables Next and arms a
 * 15-second timer. A second completion, the timer firing, or a press on Next finalizes the
 * question and moves on. MediaManager is a shared singleton that holds the current movie and its
 * callback, so a recreated fragment can pick up the same VideoView. The flags retryShown,
 * instructionVideoFinished and videoWasPlaying are carried across recreation in the saved-state
 * bundle.
 */
package com.melvivik.tell.fragments.tests;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melvivik.tell.BuildConfig;
import com.melvivik.tell.R;
import com.melvivik.tell.test.items.TELLItem;
import com.melvivik.tell.utils.SoundUtils;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.media.MediaManager;
import com.evsara.mdt.test.ExecutionDetour;
import com.evsara.mdt.test.responses.Response;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public abstract class InstructionFragment extends AbstractNopTestFragment implements MediaPlayer.OnCompletionListener {
    private static final String RETRY_SHOWN = "RETRY_SHOWN";
    private static final String VIDEO_FINISHED = "VIDEO_FINISHED";
    private static final String VIDEO_PATH = "VIDEO_PATH";
    private static final String VIDEO_WAS_PLAYING = "VIDEO_WAS_PLAYING";

    /**
     * Auto-advance delay armed after the first completion: 15 seconds, i.e. 15000 ms.
     */
    private static final long TIMER_VALUE = TimeUnit.SECONDS.toMillis(15);
    @BindView(R.id.vVideoContainer)
    LinearLayout vVideoContainer;
    @BindView(R.id.pbVideoProgress)
    ProgressBar pbVideoProgress;
    @BindView(R.id.ivReply)
    ImageView ivReply;

    @BindView(R.id.btnNext)
    View btnNext;
    /**
     * Taken from getFilePath only on first creation; after recreation it comes from the bundle, so
     * the item argument is not read again.
     */
    private String videoPath;
    /**
     * False until the video has completed once; it decides whether the next completion offers a
     * replay or finishes the item.
     */
    private boolean retryShown = false;
    /**
     * Makes finalizeQuestion run once, whichever of Next or the automatic finish gets there first.
     */
    private boolean videoFinalized = false;
    private boolean videoWasPlaying = false;
    private Handler handlerProgress = new Handler();
    /**
     * Maps the playback position to the progress bar's 0..1000 scale, which onVideoStarted sets.
     * It then reschedules itself unconditionally, so the loop only stops at removeCallbacks in
     * onCompletion or onDestroy.
     */
    private Runnable runnableProgress = new Runnable() {
        @Override
        public void run() {
            MediaManager mgr = MediaManager.getInstance();

            if (mgr.isMediaPlaying()) {
                double ratio = mgr.getCurrentPlaybackTime() / mgr.getPlaybackDuration() * 1000d;
                pbVideoProgress.setProgress((int) ratio);
            }
            updateProgress();
        }
    };
    /**
     * In the foreground this takes the same path as a user press on Next: transition sound, then
     * advance. In the background it only sets the flag, and onResume advances later.
     */
    private Runnable runnableTimer = new Runnable() {
        @Override
        public void run() {
            if (!inBackground) {
                btnNext.performClick();
            } else {
                instructionVideoFinished = true;
            }
        }
    };
    /**
     * Set when the item is finished but the advance could not happen yet; it is saved in the
     * bundle and checked in onResume.
     */
    private boolean instructionVideoFinished = false;
    private Handler handlerTimer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != savedInstanceState) {
            retryShown = savedInstanceState.getBoolean(RETRY_SHOWN);
            instructionVideoFinished = savedInstanceState.getBoolean(VIDEO_FINISHED);
            videoPath = savedInstanceState.getString(VIDEO_PATH);
            videoWasPlaying = savedInstanceState.getBoolean(VIDEO_WAS_PLAYING);
        } else {
            // The item is read from the "ItemKey" argument only when there is no saved state.
            TELLItem item = (TELLItem) getArguments().getSerializable("ItemKey");
            videoPath = getFilePath(item);
        }
    }

    @Override
    public @LayoutRes
    int getLayoutResourceId() {
        return R.layout.fragment_instruction;
    }

    @Override
    public void prepareView(View contentView, final Bundle savedInstanceState) {
    }

    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The container is zero-sized before its first layout, and both playVideo and
        // showBlackVideo size their content from it. This listener therefore waits for layout and
        // then removes itself, so it runs once.
        vVideoContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Recreated after the replay icon was already shown: resume the movie if it was
                // playing, otherwise redraw the placeholder and replay icon and restart the full
                // 15-second timer.
                if (retryShown) {
                    btnNext.setEnabled(true);
                    if (videoWasPlaying) {
                        playVideo(true);
                    } else {
                        showBlackVideo();
                        ivReply.setVisibility(View.VISIBLE);
                        initializeTimer();
                    }
                } else {
                    // With no saved state this starts a new playback; after recreation it tries to
                    // resume the movie MediaManager already holds.
                    playVideo(savedInstanceState != null);
                }

                // removeOnGlobalLayoutListener only exists from API 16; older devices need the
                // deprecated name.
                if (Build.VERSION.SDK_INT < 16) {
                    //noinspection deprecation
                    vVideoContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    vVideoContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(RETRY_SHOWN, retryShown);
        outState.putBoolean(VIDEO_FINISHED, instructionVideoFinished);
        outState.putString(VIDEO_PATH, videoPath);
        // Reads the shared player at save time rather than a field, so the value reflects whether
        // the video was playing at that moment.
        outState.putBoolean(VIDEO_WAS_PLAYING, MediaManager.getInstance().isMediaPlaying());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Completes an advance that was deferred while the fragment was in the background.
        if (instructionVideoFinished) {
            instructionVideoFinished();
        }
    }

    @Override
    public void onDestroy() {
        // Stops polling, drops this fragment as the movie callback and cancels the timer, so no
        // posted work touches views after destruction.
        handlerProgress.removeCallbacks(runnableProgress);
        MediaManager.getInstance().setMovieCallback(null);
        cancelTimer();
        super.onDestroy();
    }

    /**
     * With continuePlayback, reuses the VideoView held by MediaManager and resumes it; otherwise
     * starts videoPath afresh with this fragment as the listener. Any exception is logged and
     * reported with a toast.
     */
    private void playVideo(boolean continuePlayback) {
        try {
            VideoView videoView = null;
            MediaManager mgr = MediaManager.getInstance();
            // In case the video has already been loaded just try to call play on it
            if (continuePlayback) {
                videoView = MediaManager.getInstance().getMovie().getMovie();
            }

            // If no movie is held, the call falls back to a fresh start.
            if (continuePlayback && (videoView != null)) {
                mgr.setMovieCallback(this);
                Logger.log(2, "videoView={},videoView.getParent()={}", videoView, videoView.getParent());
                // A View may have only one parent, so addView below would throw if the view were
                // still attached to the old container.
                if (null != videoView.getParent()) {
                    ((ViewGroup) videoView.getParent()).removeAllViews();
                }
                MediaManager.getInstance().resumeAll();
            } else { // Here it wasn't loaded yet so lets play it normally
                videoView = mgr.playMovieWithURL_sender_allowConcurrent(getContext(), videoPath, this, true);
            }
            videoView.setOnErrorListener(new VideoContainerFragment.VideoErrorListener(this));

            vVideoContainer.removeAllViews();

            int vcWidth = vVideoContainer.getWidth();
            int vcHeight = vVideoContainer.getHeight();
            int videoWidth, videoHeight;
            // Compared against a reference ratio: a wider container fills its height and wraps the
            // width, a narrower one fills its width. For example, 1000x600 gives 1.67, which is
            // below the reference, so the width is MATCH_PARENT.
            float videoRatio = (float) vcWidth / (float) vcHeight;
            float videoDefaultRatio = 1.9448669f;

            if (videoRatio < videoDefaultRatio) {
                videoWidth = ViewGroup.LayoutParams.MATCH_PARENT;
                videoHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                videoWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
                videoHeight = ViewGroup.LayoutParams.MATCH_PARENT;
            }

            LinearLayout.LayoutParams videoLayoutParams = new LinearLayout.LayoutParams(videoWidth, videoHeight);
            vVideoContainer.addView(videoView, videoLayoutParams);

            // Resets the progress bar and the Next state, then starts the 100 ms polling loop.
            onVideoStarted();
            updateProgress();
        } catch (Exception e) {
            Log.e(TAG, "Playing video failed", e);
            Toast.makeText(getContext(), R.string.error_video, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Draws a black view in explicit pixels at the reference ratio in place of the video. For
     * example, a 1000x600 container gives width 1000 and height (int)(1000 / 1.9448669) = 514.
     */
    private void showBlackVideo() {
        vVideoContainer.removeAllViews();

        int vcWidth = vVideoContainer.getWidth();
        int vcHeight = vVideoContainer.getHeight();
        int videoWidth, videoHeight;
        float videoRatio = (float) vcWidth / (float) vcHeight;
        float videoDefaultRatio = 1.9448669f;

        if (videoRatio < videoDefaultRatio) {
            videoWidth = vcWidth;
            videoHeight = (int) (videoWidth / videoDefaultRatio);
        } else {
            videoHeight = vcHeight;
            videoWidth = (int) (videoHeight * videoDefaultRatio);
        }

        LinearLayout.LayoutParams videoLayoutParams = new LinearLayout.LayoutParams(videoWidth, videoHeight);
        View blackBackground = new View(getActivity());
        blackBackground.setBackgroundColor(Color.BLACK);

        vVideoContainer.addView(blackBackground, videoLayoutParams);
    }

    /**
     * The player callback is cleared only if it is still this fragment, so one registered by other
     * code is left alone. After a replay (retryShown true) the item finishes; otherwise the replay
     * icon is shown and Next and the timer are armed.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    public void onCompletion(MediaPlayer mediaPlayer) {
        Logger.log(2, "{} onCompletion retry?{} stacktrace: {}", TAG, retryShown, Arrays.toString(Thread.currentThread().getStackTrace()));
        if (MediaManager.getInstance().getPlayerCallback() == this) {
            MediaManager.getInstance().setPlayerCallback(null);
        }
        handlerProgress.removeCallbacks(runnableProgress);
        cancelTimer();

        if (retryShown) {
            instructionVideoFinished();
        } else {
            ivReply.setVisibility(View.VISIBLE);
            retryShown = true;
            btnNext.setEnabled(true);
            initializeTimer();
        }
    }

    private void onVideoStarted() {
        // Unless the build sets OVERRIDE_NEXT, Next stays disabled during a first viewing unless
        // ExecutionDetour.isInstructionalDoneButton() returns true.
        if (!BuildConfig.OVERRIDE_NEXT) {
            btnNext.setEnabled(retryShown || ExecutionDetour.isInstructionalDoneButton());
        }
        pbVideoProgress.setProgress(0);
        // A maximum of 1000 matches the scaling in runnableProgress.
        pbVideoProgress.setMax(1000);
        pbVideoProgress.setVisibility(View.VISIBLE);
        ivReply.setVisibility(View.GONE);
    }

    /**
     * Posts one poll; runnableProgress calls this again each time, which forms the loop.
     */
    public void updateProgress() {
        handlerProgress.postDelayed(runnableProgress, 100);
    }

    /**
     * Stops all media and the timer, then plays from the start with false, so the old movie is not
     * resumed.
     */
    @OnClick(R.id.ivReply)
    public void onReplyClicked() {
        MediaManager.getInstance().stopAll();
        cancelTimer();
        playVideo(false);
    }

    /**
     * Cancels the timer and disables Next against a second press. It finalizes with the user
     * reason if nothing was finalized yet, and advances only when the transition sound completes.
     */
    @OnClick(R.id.btnNext)
    public void onNextClicked() {
        Logger.log(2, "{} onNextClicked handler?{} stacktrace: {}", TAG, handlerTimer != null, Arrays.toString(Thread.currentThread().getStackTrace()));

        cancelTimer();

        if (!BuildConfig.OVERRIDE_NEXT) {
            btnNext.setEnabled(false);
        }
        ivReply.setVisibility(View.GONE);

        if (!videoFinalized) {
            finalizeQuestion(Response.CompletionReason.RESPONSE_USER_NEXT);
            videoFinalized = true;
        }
        SoundUtils.getInstance().playSound(getContext(), "Sounds/TELL_next_transition_04.mp3", new SoundUtils.OnPlaySoundCompletionListener() {
            @Override
            public void onPlaySoundComplete(String s) {
                instructionVideoFinished();
            }
        });
    }

    /**
     * Finalizes with the system reason if Next has not already done so, then marks the item
     * finished. It moves on only when attached and in the foreground; otherwise the flag lets
     * onResume retry.
     */
    private void instructionVideoFinished() {
        if (!videoFinalized) {
            finalizeQuestion(Response.CompletionReason.RESPONSE_SYSTEM_NEXT);
            videoFinalized = true;
        }
        instructionVideoFinished = true;

        if (getActivity() == null) {
            return;
        }
        if (!inBackground) {
            moveToNextQuestion(false);
        }
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void onMarkerReached(AudioTrack track) {

    }

    /**
     * Cancels first so at most one timer is pending; new Handler() binds to the calling thread's
     * Looper.
     */
    private void initializeTimer() {
        cancelTimer();
        handlerTimer = new Handler();
        handlerTimer.postDelayed(runnableTimer, TIMER_VALUE);
    }

    /**
     * Nulling the handler also makes the log in onNextClicked show whether a timer was armed.
     */
    private void cancelTimer() {
        if (null != handlerTimer) {
            handlerTimer.removeCallbacks(runnableTimer);
            handlerTimer = null;
        }
    }

    /**
     * Maps the fragment's item to the path of the video to play; it is called from onCreate on
     * first creation.
     */
    public abstract String getFilePath(TELLItem item);

}
