package com.evsara.mdt.media;

import android.media.AudioTrack;

/**
 * Playback callbacks: end of an AudioTrack (marker) and of a MediaPlayer or VideoView (completion).
 */
public interface AudioPlayerDelegates extends AudioTrack.OnPlaybackPositionUpdateListener,
        android.media.MediaPlayer.OnCompletionListener {
}
