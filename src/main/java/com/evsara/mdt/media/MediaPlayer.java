/*
 * Shared contract for the audio, recorder and movie players, so MediaManager can pause, resume,
 * stop and query each of them through AudioState without knowing its concrete type.
 */
package com.evsara.mdt.media;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;

/* Common interface for the audio, recorder and movie players */
public interface MediaPlayer {

    public void playMediaWithFilePath(Context context, Uri mediaPath, OnPlayMediaCallback callback) throws IOException;

    public void stop();

    public void pause();

    public void resume() throws IOException;

    public boolean isPlaying();

    public boolean isPaused();

    public MediaManager getMediaManager();

    public void setMediaManager(MediaManager mediaManager);

    public double getMovieCurrentPlaybackTime();

    public double getPlaybackDuration();

    public void setCurrentPlaybackTime(float f);

    /**
     * Per-play notification; MediaManager passes null for it in every call it makes.
     */
    public static interface OnPlayMediaCallback {

        void onPlayMediaComplete(Uri mediaPath);

        void onPlayMediaError(Uri mediaPath);

    }

}
