/*
 * Hosts one video view inside a container that the enclosing activity or parent fragment supplies,
 * and drives playback through MediaManager and its MoviePlayer. playVideoFile either starts a
 * movie from a URL or takes over the player's existing view. It wraps the host's completion
 * listener so that completion marks the video finished and fills the progress bar, then places the
 * view with layout params chosen from the container's shape. Three flags, hadVideo, videoFinished
 * and videoWasPaused, record playback state; they are saved to and restored from the
 * instance-state bundle, and onResume and restoreVideo read them to bring back the paused frame or
 * the end frame. A Handler that reposts to itself refreshes the host's progress bar while it is
 * visible. onAttach must find a provider first, because most other methods dereference it without
 * a check.
 */
package com.melvivik.tell.fragments.tests;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.melvivik.tell.R;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.media.MediaManager;
import com.evsara.mdt.media.MoviePlayer;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * A videoview container fragment. can be included into activity or other fragment
 * implementing the {@link VideoContainerProvider} interface
 */

 public class
VideoContainerFragment
    extends Fragment
{
    public static final String TAG = "VideoContainerFragment";
    /**
     * These are the bundle keys for the three flags; note that STATE_VIDEO_SHOWN stores
     * videoFinished.
     */
    public static final String VIDEO_WAS_PAUSED = "VIDEO_WAS_PAUSED";
    public static final String STATE_HAD_VIDEO = "STATE_had_video";
    private static final String STATE_VIDEO_SHOWN = "STATE_VIDEO_SHOWN";
    /**
     * The progress bar is polled once every PROGRESS_DELAY milliseconds and scaled to
     * 0..MAX_PROGRESS, so each step is a thousandth of the duration.
     */
    private static final int MSG_PROGRESS = 10;
    private static final int PROGRESS_DELAY = 100;
    private static final int MAX_PROGRESS = 1000;
    /**
     * This becomes true only after playVideoFile succeeds, and restoreVideo refuses to run while
     * it is false.
     */
    private boolean hadVideo = false;
    private boolean videoFinished;
    protected boolean videoWasPaused;
    private VideoContainerProvider provider;
    protected View currentVideoView = null;
    private ProgressBar videoProgressBar;
    /**
     * The handler holds the fragment only through a weak reference, so a queued delayed message
     * cannot keep the fragment strongly reachable.
     */
    private final Handler playbackHandler = new ProgressHandler(this);

    private static class ProgressHandler extends Handler {
        private final WeakReference< VideoContainerFragment > ref;
        ProgressHandler(VideoContainerFragment fragment) { ref = new WeakReference<>(fragment); }
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_PROGRESS) {
                Logger.log(1, "MSG_PROGRESS video this:{}", System.identityHashCode(this));
                final VideoContainerFragment fragment = ref.get();
                // The polling chain stops by not reposting: a collected fragment, a missing or
                // hidden bar, or a null current view ends it. stopProgressUpdates removes any
                // message that is already queued.
                if (fragment != null) {
                    if (fragment.videoProgressBar != null &&
                            fragment.videoProgressBar.getVisibility() == View.VISIBLE) {
                        if (fragment.currentVideoView != null) {
                            fragment.setProgress();
                            sendEmptyMessageDelayed(MSG_PROGRESS, PROGRESS_DELAY);
                        }
                    }
                }
            }
        }
    }

    /**
     * The parent fragment is checked after the context, so when both implement the interface the
     * parent fragment becomes the provider. If neither implements it, attaching throws.
     */
    @CallSuper
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Logger.log(2, "{} onAttach()", TAG);
        if (context instanceof VideoContainerProvider) {
            provider = (VideoContainerProvider) context;
        }
        if (getParentFragment() instanceof VideoContainerProvider) {
            provider = (VideoContainerProvider) getParentFragment();
        }
        if (provider == null) {
            throw new IllegalStateException(getClass().getSimpleName() + " must be embedded into another activity/fragment that implements " + VideoContainerProvider.class.getSimpleName());
        }
    }

    @CallSuper
    @Override
    public void onCreate(final @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(2, "{} onCreate({})", TAG, savedInstanceState != null);
        Log.d("StepTestResume", "AbstractVideoAudioTestFragment prepareView() " +
                "videoWasPaused " + videoWasPaused +
                " videoFinished " + videoFinished);


        // Without a bundle all three flags keep their defaults of false.
        if (savedInstanceState != null) {
            videoFinished = savedInstanceState.getBoolean(STATE_VIDEO_SHOWN);
            hadVideo = savedInstanceState.getBoolean(STATE_HAD_VIDEO);
            Logger.log(2, "{} restored state: set?{} playing?{} finished?{}", TAG, hadVideo, wasVideoPlaying(), videoFinished);
            videoWasPaused = savedInstanceState.getBoolean(VIDEO_WAS_PAUSED);
        }
    }

    /**
     * When both flags are set, the movie is paused first and then seeks to its end frame.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (videoWasPaused) {
            MediaManager.getInstance().getMovie().pause();
        }
        if (videoFinished) {
            MediaManager.getInstance().getMovie().seekToEndFrame();
        }
    }

    @CallSuper
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.log(2, "{} onSaveInstanceState()", TAG);
        outState.putBoolean(STATE_VIDEO_SHOWN, videoFinished);
        outState.putBoolean(STATE_HAD_VIDEO, hadVideo);
        outState.putBoolean(VIDEO_WAS_PAUSED, videoWasPaused);
        // The flags are written before this log, so a restored fragment reads back exactly the
        // values shown here.
        Logger.log(2, "{} saved state: set?{} playing?{} finished?{}", TAG, hadVideo, wasVideoPlaying(), videoFinished);
    }

    @Override
    public void onDetach() {
        Logger.log(2, "{} onDetach() removing?{}", TAG, isRemoving());
        // Only a fragment that is being removed takes its view out of the host container and hides
        // the bar; on any other detach the view stays where it is for restoreVideo to pick up. In
        // both cases pending progress messages are dropped and the bar is not filled.
        if (isRemoving()) {
            if (currentVideoView != null) {
                provider.getVideoContainer().removeView(currentVideoView);
                currentVideoView = null;
            }
            if (videoProgressBar != null && videoProgressBar.getVisibility() == View.VISIBLE) {
                videoProgressBar.setVisibility(View.GONE);
            }
        }
        stopProgressUpdates(false);
        super.onDetach();
    }

    /**
     * return true if a video was playing and not yet finished
     */
    public boolean wasVideoPlaying() {
        // Pausing does not affect this result, whereas isPlaying returns false once the video is
        // paused.
        return hadVideo && !videoFinished;
    }

    public void pauseVideo() {
        // resumeVideo later installs a fresh completion wrapper around the provider's delegates.
        MediaManager.getInstance().getMovie().pause();
        // do not finalize on pause
        MediaManager.getInstance().setMovieCallback(null);
        videoWasPaused = true;
        stopProgressUpdates(false);
    }

    public void resumeVideo() {
        // The completion callback is installed before resume so that a completion during playback
        // reaches the wrapper.
        MediaManager.getInstance().setMovieCallback(getOnCompletionListener(provider.getVideoPlayerDelegates()));
        MediaManager.getInstance().getMovie().resume();
        videoWasPaused = false;
        initProgress();
    }

    /**
     * Restores the setup of a video previously {@link #playVideoFile(String, android.media.MediaPlayer.OnCompletionListener, boolean, boolean, boolean) playVideoFile}.
     */
    public void restoreVideo() {
        // The actual work is deferred to the container's next global layout, so addVideoView sees
        // the container's real width and height.
        Logger.log(2, "{} restoreVideo() attached?{} hadVideoSet?{}, wasPlaying?{}", TAG, !isDetached(), hadVideo, videoWasPaused);
        if (!hadVideo) {
            throw new IllegalStateException("Video has not been set yet");
        }
        provider.getVideoContainer().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // The listener removes itself before doing anything else, so the restore runs only
                // once per call.
                provider.getVideoContainer().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (videoFinished) {
                    // continue with the static end frame
                    MediaManager.getInstance().getMovie().seekToEndFrame();
                    // For a finished video the player's view is reused; it is moved out of any
                    // other parent and added only when it is not already inside the container.
                    currentVideoView = MediaManager.getInstance().getMovie().getMovie();
                    if (currentVideoView.getParent() != provider.getVideoContainer()) {
                        if (currentVideoView.getParent() != null) {
                            ((ViewGroup) currentVideoView.getParent()).removeView(currentVideoView);
                        }
                        addVideoView(provider.getVideoContainer(), currentVideoView);
                    }
                } else {
                    // resume
                    currentVideoView = playVideoFile(null,
                            provider.getVideoPlayerDelegates(),
                            true,
                            true,
                            videoWasPaused);
                }
                Logger.log(2, "{} video restored", TAG);
                // The provider is notified after either branch, including when playVideoFile
                // returns null.
                provider.onVideoRestored();
            }
        });
    }

    /**
     * Adds an {@link android.widget.VideoView} into the Fragment's {@link VideoContainerProvider videoContainer}.
     *
     * @param videoURL the 'url' of the video to be played.
     * @param delegate completion listener to be called when the video finishes
     * @param resumeMode whether to continue only a previously paused (or stopped) videoview
     * @param allowConcurrent passed on to {@link MediaManager#playMovieWithURL_sender_allowConcurrent(Context, String, MediaPlayer.OnCompletionListener, boolean)}
     * @param paused {@code true}, the videoview will be showing the video's first frame on pause.
     *               {@code false}, the videoview will be playing right away.
     * @return playing movie as raw (system) view, or {@code null} if playing failed
     */
    public View playVideoFile(final @Nullable String videoURL,
                              final @Nullable MediaPlayer.OnCompletionListener delegate,
                              final boolean resumeMode,
                              final boolean allowConcurrent,
                              final boolean paused) {

        // There are two paths: a new playback from videoURL, or, in resumeMode, the player's
        // current view, where videoURL is ignored. Both end by attaching the view, starting
        // progress if playing, and updating the flags.
        try {
            Logger.log(2, "{} playVideoFile resumeMode?{} paused?{}", TAG, resumeMode, paused);
            MediaPlayer.OnCompletionListener callback = getOnCompletionListener(delegate);
            MediaManager mediaManager = MediaManager.getInstance();
            View videoView;
            if (!resumeMode) {
                videoView = mediaManager.playMovieWithURL_sender_allowConcurrent(getContext(), videoURL, callback, allowConcurrent);

                // Setting the time and position to 1 ms, pausing, and clearing the callback leaves
                // the first frame visible without completion ever firing.
                if (paused) {
                    Logger.log(2, "{} seek to 1ms to display first frame", TAG);

                    MoviePlayer player = mediaManager.getMovie();
                    player.setCurrentPlaybackTime(0.001f);
                    player.setCurrentPosition(1d);
                    player.pause();
                    mediaManager.setMovieCallback(null); // do not finalize on pause
                }
            } else {
                MoviePlayer player = mediaManager.getMovie();
                videoView = player.getMovie();
                // removeAllViews empties the old parent completely, not just this view.
                if (videoView.getParent() != null) {
                    ((ViewGroup) videoView.getParent()).removeAllViews();
                }
                // A paused resume keeps the callback as it was; only a playing resume installs the
                // new wrapper.
                if (paused) {
                    player.pause();
                } else {
                    mediaManager.setMovieCallback(callback);
                    player.resume();
                }
            }
            ((VideoView) videoView).setOnErrorListener(new VideoErrorListener(this));
            Logger.log(2, "{} underlaying video view:{}", TAG, videoView);
            addVideoView(provider.getVideoContainer(), videoView);
            if (!paused) {
                initProgress();
            }

            // The flags and currentVideoView change only on success. On IOException they stay
            // untouched, a toast is shown, and null is returned.
            videoWasPaused = paused;
            videoFinished = false;
            hadVideo = true;
            currentVideoView = videoView;

            return videoView;
        } catch (IOException e) {
            Log.e(AbstractVideoAudioTestFragment.TAG, "Playing video failed", e);
            Toast.makeText(getContext(), R.string.error_video, Toast.LENGTH_SHORT).show();
        }
        return null;
    }

    @NonNull
    private MediaPlayer.OnCompletionListener getOnCompletionListener(final MediaPlayer.OnCompletionListener delegate) {
        // On completion the wrapper clears the movie callback, marks the video finished, and fills
        // the bar to its maximum, in that order, and only then calls the delegate, which may be
        // null.
        return new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                MediaManager.getInstance().setMovieCallback(null);

                videoFinished = true;
                stopProgressUpdates(true);

                if (delegate != null) {
                    delegate.onCompletion(mp);
                }
            }
        };
    }

    /**
     * Adds a view into a {@link VideoContainerProvider videoContainer}.
     * This compares the container's aspect ratio with a fixed reference ratio
     * to put the video to 'fill_parent' of either the height or the width.
     *
     * @param parent container to attach the view to
     * @param child view to be added.
     */
    private void addVideoView(final @NonNull ViewGroup parent,
                              final View child) {
        // The container is cleared first, so it only ever holds the video view. Example: a 1080 by
        // 1920 container gives a ratio of 0.5625, which is below the fixed ratio, so the width
        // matches the parent and the height wraps.
        parent.removeAllViews();
        // A zero height gives Infinity, or NaN when the width is zero too; the comparison is false
        // in both cases, so the else branch is taken.
        float screenRatio = (float) parent.getWidth() / (float) parent.getHeight();
        float movieRatio = 1.9448669f;
        int videoWidth;
        int videoHeight;
        if (screenRatio < movieRatio) {
            videoWidth = LinearLayout.LayoutParams.MATCH_PARENT;
            videoHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
        } else {
            videoWidth = LinearLayout.LayoutParams.WRAP_CONTENT;
            videoHeight = LinearLayout.LayoutParams.MATCH_PARENT;
        }
        parent.addView(child, new LinearLayout.LayoutParams(videoWidth, videoHeight));
    }

    private void initProgress() {
        // The bar is fetched from the provider again on every call; if it is null, no progress is
        // shown and no message is sent.
        videoProgressBar = provider.getVideoProgressBar();
        if (videoProgressBar != null) {
            videoProgressBar.setVisibility(View.VISIBLE);
            videoProgressBar.setMax(MAX_PROGRESS);
            videoProgressBar.setProgress(0);
            Logger.log(2, "{} send MSG_PROGRESS", TAG);
            // An immediate message starts the chain, and the handler then reposts it every
            // PROGRESS_DELAY.
            playbackHandler.sendEmptyMessage(MSG_PROGRESS);
        }
    }

    private void stopProgressUpdates(final boolean finished) {
        Logger.log(2, "{} remove MSG_PROGRESS", TAG);
        playbackHandler.removeMessages(MSG_PROGRESS);
        // Only a finished video fills the bar; a stop caused by a pause leaves the bar at its last
        // value and leaves its visibility unchanged.
        if (finished && videoProgressBar != null) {
            videoProgressBar.setProgress(videoProgressBar.getMax());
        }
    }

    /**
     * Sets the {@link #videoProgressBar} progress
     */
    private void setProgress() {
        if (currentVideoView != null &&
                videoProgressBar != null &&
                videoProgressBar.getVisibility() == View.VISIBLE) {
            MediaManager mediaManager = MediaManager.getInstance();
            MoviePlayer movie = mediaManager.getMovie();
            double currentPlaybackTime = movie.getMovieCurrentPlaybackTime();
            double playbackDuration = movie.getPlaybackDuration();
            // Example: 2.5 s into a 10 s movie sets the progress to 2.5 * 1000 / 10 = 250. A
            // duration of zero or less skips the update, so there is no division by zero.
            if (playbackDuration > 0) {
                videoProgressBar.setProgress((int) (currentPlaybackTime * MAX_PROGRESS / playbackDuration));
            }
        }
    }

    public boolean isPlaying() {
        // This is true only after a successful playVideoFile, while the video is neither paused
        // nor finished.
        return !videoWasPaused && !videoFinished && hadVideo;
    }

    /**
     * Classes that host a {@link VideoContainerFragment} should implement this.
     */
    public interface VideoContainerProvider {

        /**
         * This container becomes the parent in addVideoView and receives
         * LinearLayout.LayoutParams.
         */
        @NonNull
        ViewGroup getVideoContainer();

        /**
         * A null bar disables progress display, and every progress method checks for it.
         */
        @Nullable
        ProgressBar getVideoProgressBar();

        /**
         * These delegates are wrapped again each time playback is resumed or restored, and they
         * run after the fragment has updated its own state on completion.
         */
        MediaPlayer.OnCompletionListener getVideoPlayerDelegates();

        /**
         * called as soon as the video is being restored to the view.
         *
         */
        void onVideoRestored();
    }

    /**
     * Generic error listener, shows an error toast when playing a video fails
     */
    static class VideoErrorListener
            implements MediaPlayer.OnErrorListener
    {
        /**
         * The reference starts out empty and is replaced in the constructor.
         */
        WeakReference< Fragment > ref = new WeakReference<>(null);
        /**
         * creates a new generic error listener
         *
         * @param fragment the fragment whose activity is used to display the error
         */
        VideoErrorListener(Fragment fragment) {
            ref = new WeakReference<>(fragment);
        }

        @Override
        public boolean onError(MediaPlayer mp,
                               int what,
                               int extra)
        {
            // The listener always reports the error as handled; the toast appears only if the
            // fragment and its activity still exist.
            Logger.log(5, "Error playing Video: player:{} what:{} extra:{}", mp, what, extra);
            Fragment f = ref.get();
            if (f != null) {
                FragmentActivity activity = f.getActivity();
                if (activity != null) {
                    //noinspection ResourceType
                    Toast.makeText(activity, "Error when playing video (" + what + "," + extra + ")", Toast.LENGTH_SHORT).show();
                }
            }
            return true; // returning false calls the "onCompletionListener" too.
        }
    }
}
