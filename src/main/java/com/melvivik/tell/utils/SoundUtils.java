/*
 * Plays short sounds from the app's assets, creating a new MediaPlayer for each call. Each player
 * is prepared asynchronously and starts once ready. On completion or error it is stopped if still
 * playing, reset, released and removed from the shared set, and the optional listener receives the
 * file name. One instance is shared through getInstance.
 */
package com.melvivik.tell.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.evsara.mdt.logger.Logger;

import java.io.IOException;
import java.util.HashSet;

public final class SoundUtils {

    /**
     * Asset path relative to the assets folder, opened through playSound.
     */
    private static final String CLICK_SOUND = "Sounds/plonk_03_a.mp3";
    
    public static final String TAG = SoundUtils.class.getSimpleName() + "Tag";
    /**
     * Holds each player from prepareAsync until its completion or error, so a sounding player
     * stays referenced.
     */
    private final HashSet<MediaPlayer> mediaPlayers = new HashSet<>();
    private static final Object sentinel = new Object();
    private static SoundUtils instance;

    private SoundUtils(){}

    public static SoundUtils getInstance(){
        // Locking on sentinel ensures only one instance is created even when threads race.
        synchronized (sentinel) {
            if (instance == null) {
                instance = new SoundUtils();
            }

            return instance;
        }
    }

    public void playClickSound(Context context){
        playSound(context, CLICK_SOUND);
    }

    public interface OnPlaySoundCompletionListener {
        void onPlaySoundComplete(String soundFile);
    }

    public void playSound(Context context, final String soundFile){
        playSound(context, soundFile, null);
    }

    /**
     * Returns before the sound plays. If setup throws, the player is released here and the
     * listener is never called.
     */
    public void playSound(Context context, final String soundFile, final OnPlaySoundCompletionListener completeListener ){
        MediaPlayer mediaPlayer = null;
        AssetFileDescriptor afd = null;
        try {
            mediaPlayer = new MediaPlayer();

            mediaPlayer.setOnCompletionListener(
                new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        finalizePlayer(mp);
                        if(completeListener != null){
                            completeListener.onPlaySoundComplete(soundFile);
                        }
                    }
                }
            );

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Logger.log(2,"SoundUtils: Playing sound {} onError", soundFile);
                    finalizePlayer(mp);
                    if(completeListener != null){
                        completeListener.onPlaySoundComplete(soundFile);
                    }
                    // Returning true marks the error as handled, so the completion listener does
                    // not also fire and the callback runs once per sound.
                    return true;
                }
            });

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // Starting waits for asynchronous preparation to finish, because start is not
                    // allowed before the player is prepared.
                    mediaPlayer.start();
                }
            });


            afd = context.getAssets().openFd(soundFile);
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                    afd.getLength());
            // After setDataSource returns, the player no longer needs the caller's descriptor, so
            // it can be closed here.
            afd.close();
            mediaPlayer.prepareAsync();
            mediaPlayers.add(mediaPlayer);
        } catch (IllegalStateException | IOException e) {
            // Covers failures while opening the asset, setting the source or preparing; the player
            // was not added to the set yet, so releasing it here is enough.
            Logger.log(5, "SoundUtils: Failed to play Sound.", e);
            if (afd != null) {
                try {
                    afd.close();
                } catch (IOException ignored) {
                }
            }
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
        }
    }

    private void finalizePlayer(MediaPlayer mp){
        // Stops only a player that is still playing; reset and release then free its resources,
        // and removal from the set lets it be collected.
        if(mp.isPlaying()){
            mp.stop();
        }
        mp.reset();
        mp.release();
        mediaPlayers.remove(mp);
    }
}
