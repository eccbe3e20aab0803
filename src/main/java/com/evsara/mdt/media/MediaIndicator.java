package com.evsara.mdt.media;

/**
 * A view showing the level of the audio player or recorder it is bound to.
 */
public interface MediaIndicator {

    void setPlayer(AudioPlayer player);

    void setRecorder(AudioRecorder recorder);

    void setup();

    boolean getIsPlaying();

    void setIsPlaying(boolean isPlaying);
}
