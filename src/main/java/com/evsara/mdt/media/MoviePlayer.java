/*
 * Plays a video in a new VideoView and tracks its position with a 10 ms Timer, because the
 * underlying MediaPlayer exists only after onPrepared and can throw when its position is read. The
 * last known position is kept in currentPosition, which pause and resume use to seek back.
 * MediaManager is set as the completion listener, so it clears the timer when the video ends.
 * isPlaying depends on that timer and on the paused flag, so the order stop or completion, then
 * timer null, matters to every caller.
 */
package com.evsara.mdt.media;

import android.content.Context;
import android.net.Uri;
import android.widget.VideoView;

import com.evsara.mdt.config.SystemConfig;
import com.evsara.mdt.logger.Logger;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/* Player for video */
public class MoviePlayer implements MediaPlayer{

    /**
     * Public so that MediaManager can cancel it on completion and test it for null; a non-null
     * value means playback has started and has neither stopped nor completed.
     */
    public Timer mVideoplayBackTimer;
    private TimerTask mVideoplayBackTimerTask;
    /**
     * Stays 0 until onPrepared fires; updateInterval reads 0 as "not prepared yet".
     */
    private double mDurationInMilliSec;
    private VideoView videoView;
    private boolean isPaused;

    private android.media.MediaPlayer mMediaPlayer;
    /**
     * Volatile because the Timer thread writes it while UI calls read it; apart from the reset on
     * each new video, it only grows.
     */
    private volatile int currentPosition = 0;

    private MediaManager mediaManager;

    /**
     * Constructor
     */
    public MoviePlayer() {
       super();

    }

    public android.media.MediaPlayer getMediaPlayer(){
        return mMediaPlayer;
    }
    
    /**
     * Start playing a video
     * @param videoFilePath
     * @param videoView
     * @throws IOException
     */

    public void playMediaWithFilePath_VideoView(final String videoFilePath,  VideoView videoView) throws IOException {

        this.videoView = videoView;
        Logger.log(2, "Playing movie at : {}", videoFilePath);

        this.videoView.setVideoPath(videoFilePath);//you can use uri

        this.videoView.requestFocus();
        //we will get duration in OnPreparedListener callback
        mDurationInMilliSec = 0.0;
        // Both values are reset so that a previous video's duration and position do not leak into
        // this one.
        currentPosition = 0;
        
        //do not remove android.media.mediaplayer, conflict with mediaplayer interface
       this.videoView.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            public void onPrepared(android.media.MediaPlayer mp) {
                mMediaPlayer = mp;
                mMediaPlayer.setVolume(MediaManager.getInstance().getVolume(), MediaManager.getInstance().getVolume());
                Logger.log(2,"Duration ={}", mMediaPlayer.getDuration());
                mDurationInMilliSec = mMediaPlayer.getDuration();
            }
        });
       
       this.videoView.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
            public boolean onError(android.media.MediaPlayer mediaplayer, int i, int i2) {
                Logger.log(5,"Error playing video {}: ({},{})", videoFilePath, i,i2);
                // Returning true marks the error as handled, so VideoView does not go on to call
                // the completion listener and MediaManager's timer cleanup does not run for this
                // error.
                return true;
            }
        });

       
        // The manager must have been set through setMediaManager before playing; its onCompletion
        // handles the end of the video.
        this.videoView.setOnCompletionListener(mediaManager);
        this.videoView.start();
        isPaused = false;

        // The earlier timer is cancelled so that two tasks never update the same position.
        if (mVideoplayBackTimer != null) {
            mVideoplayBackTimer.cancel();
        }
        mVideoplayBackTimer = new Timer();
        mVideoplayBackTimerTask = new TimerTask() {

            @Override
            public void run() {

                updateInterval();
            }
        };
        // schedule the timer, after the first 10ms the TimerTask will run every 10ms
        mVideoplayBackTimer.schedule(mVideoplayBackTimerTask, 10, 10);
    }
    
    /**
     * Runs on the Timer thread every 10 ms. Once the video is prepared it copies the real
     * position, moving only forward. Before that, or when reading the position throws, it adds 10:
     * 30 ms after start with no onPrepared, the position is 30.
     */
    private void updateInterval() {
        if (!isPaused) {
            if (mMediaPlayer!=null && mDurationInMilliSec != 0.0) {
                try{
                    setCurrentPosition(mMediaPlayer.getCurrentPosition());
                } catch (Exception ex){
                    currentPosition += 10;
                }
            } else { // onPrepared didn't fire
                currentPosition += 10;
            }
        }
    }
    
    @Override
    public void playMediaWithFilePath(
            Context context,
            Uri mediaPath,
            OnPlayMediaCallback callback

    ) throws IOException {
        // A new VideoView is built from SystemConfig.context rather than the passed context, and
        // only the URI's path is played.
        final VideoView videoView = new VideoView(SystemConfig.context);
        this.playMediaWithFilePath_VideoView(mediaPath.getPath(), videoView);
    }

    @Override
    public void pause() {
        // The flag is set first so that the timer stops advancing the position while the view
        // pauses.
        isPaused = true;
        Logger.log(2, "MoviePlayer pausing, currentPosition={}, videoView={}", currentPosition, videoView);
        videoView.pause();
    }

    @Override
    public void resume() {
        isPaused = false;
        // we can't play a video from video 0 go the last pause point
        if (currentPosition != 0){
            videoView.seekTo(currentPosition);
        }
        Logger.log(2, "MoviePlayer resuming, currentPosition={}", currentPosition);
        videoView.start();
    }

    public void seekToEndFrame(){
        // The duration is 0 before onPrepared, so an unprepared video seeks to its start.
        videoView.seekTo((int)mDurationInMilliSec);
        Logger.log(2, "MoviePlayer seekToEndFrame, currentPosition={}", currentPosition);
    }

    @Override
    public void stop() {
        isPaused = false;
        Logger.log(2, "MoviePlayer stopping, currentPosition={}", currentPosition);
        // The view is stopped and suspended, and then the timer is dropped, which makes isPlaying
        // false.
        videoView.stopPlayback();
        videoView.suspend();
        if (mVideoplayBackTimer!=null) {
            mVideoplayBackTimer.cancel();
            mVideoplayBackTimer.purge();
            mVideoplayBackTimer = null;
        }
    }


    public VideoView getMovie(){
        return videoView;
    }

    @Override
    public double getMovieCurrentPlaybackTime() {
        /* work with workaround for mediaPlayer.getCurrentPosition()="not valid state" */
        double currentPlaybackTimeDouble;
        try{
            // If the MediaPlayer is null or not in a valid state, the exception falls back to the
            // timer-tracked position.
            currentPlaybackTimeDouble = mMediaPlayer.getCurrentPosition();
        } catch (Exception ex){
            currentPlaybackTimeDouble = currentPosition;
        }

        return currentPlaybackTimeDouble;
    }

    public double getPlaybackDuration(){
        return mDurationInMilliSec;
    }

    public boolean isPlaying(){
        // Playing means a view exists, the timer is running and the player is not paused.
        return videoView != null && mVideoplayBackTimer != null && !isPaused;
    }

    @Override
    public boolean isPaused() {
        return isPaused;
    }

    @Override
    public MediaManager getMediaManager() {
        return mediaManager;
    }

    @Override
    public void setMediaManager(MediaManager mediaManager) {
        this.mediaManager = mediaManager;
    }

    @Override
    public void setCurrentPlaybackTime(float f) {
        // Seconds are converted to milliseconds: 1.5 seeks to 1500.
        videoView.seekTo((int) (f*1000));
    }

    public void setCurrentPosition(double currentPointOnTheMovie){
        // The position only moves forward: after 500, a reading of 480 leaves it at 500.
        if (currentPosition <= currentPointOnTheMovie){
            currentPosition = (int)currentPointOnTheMovie;
        }
    }
}
