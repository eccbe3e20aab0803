/*
 * Plays one short audio clip through one of two Android back ends, chosen on each call by file
 * type. MP3 and WAV go to android.media.MediaPlayer. Other files are parsed as .snd headers by
 * getDataOffset, turned into 16-bit samples and loaded into a static-mode AudioTrack, whose end
 * marker signals completion. isAudioFileMP3OrWav records which back end the last play used, and
 * pause, resume, isPlaying and stop branch on it, while pauseTime carries the position from pause
 * to resume. Completion is reported both to the MediaManager given through setMediaManager and to
 * the callback passed to each play call.
 */
package com.evsara.mdt.media;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.net.Uri;

import com.evsara.mdt.filesystem.FileMgr;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.media.codec.UlawCodecHelper;
import com.evsara.mdt.utils.MusicFileUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AudioPlayer implements MediaPlayer{

    /**
     * Static, so every instance shares the rate most recently read by getDataOffset; it is 8000
     * until a header sets it.
     */
    public static int sampleRateInHz = 8000;

    private AudioTrack audioTrack;
    private android.media.MediaPlayer mediaPlayer;
    /**
     * Set by each play call and read by the control methods to choose which player to drive.
     */
    private boolean isAudioFileMP3OrWav = false;
    private boolean is16BitPCMAudioData = false;
    private MediaManager mediaManager;

    private float durationInSec;
    /**
     * Held in seconds; on the AudioTrack path, zero means not paused, and both isPaused and resume
     * depend on that.
     */
    private float pauseTime;

    public android.media.MediaPlayer getMediaPlayer() { return mediaPlayer; }

    public AudioTrack getAudioTrack() { return audioTrack;}

    /**
     * Reads the header as five big-endian 4-byte fields (magic, data offset, data length,
     * encoding, sample rate) and leaves the stream at the first audio byte. A wrong magic is only
     * logged. Returns the offset, or 0 when the offset is 20 or less, in which case nothing
     * further is skipped.
     */
    public int getDataOffset(String audioFilePath, InputStream fileInputStream) throws IOException
    {
        int audioDataOffset = 0;

	    byte[] preamble = new byte[4];
        fileInputStream.read(preamble , 0, preamble.length);
	    if((char)preamble[0]!='.' ||
           (char)preamble[1]!='s' ||
           (char)preamble[2]!='n' ||
           (char)preamble[3]!='d'){
                  Logger.log(Logger.error, "AudioPlayer not a au file {}", audioFilePath);
        }

        fileInputStream.read(preamble , 0, preamble.length);
        // The masks strip sign extension from each byte before the bytes are OR-ed into one
        // big-endian int.
        audioDataOffset =  preamble[0]<<24 & 0xff000000
                        |  preamble[1]<<16 & 0x00ff0000
                        |  preamble[2]<<8  & 0x0000ff00
                        |  preamble[3]<<0  & 0x000000ff;

        fileInputStream.read(preamble , 0, preamble.length); // skip audio data len
        fileInputStream.read(preamble , 0, preamble.length); // read encoding
        // Only the last encoding byte is checked: 3 selects the 16-bit PCM path, and any other
        // value selects the UlawCodecHelper path in playMediaWithFilePath.
        is16BitPCMAudioData = preamble[3] == 0x3;
        fileInputStream.read(preamble , 0, preamble.length); // read sampling rate
        sampleRateInHz = ByteBuffer.wrap(preamble).order( ByteOrder.BIG_ENDIAN  ).getInt();
        Logger.log(Logger.debug, "AudioPlayer sampling rate is {} Hz",sampleRateInHz);
        if(sampleRateInHz<0){
            sampleRateInHz = 8000;
        }
        // Twenty header bytes are already consumed, so an offset of 64 skips 44 more bytes to
        // reach the audio data.
        if(audioDataOffset > 20){
            long skippedBytes = fileInputStream.skip(audioDataOffset-20);
            Logger.log(Logger.trace, "AudioPlayer skipped bytes {}", skippedBytes);
        }else{
            audioDataOffset = 0;
        }
        return audioDataOffset;
    }

    /**
     * Plays a short audio file and then stops automatically.
     *
     * @param uri -  the audio to play, from the assets or the file system, like an .au, .mp3 or .wav file
     * @param callback -  notified when playback completes or fails
     */
    @Override
    public void playMediaWithFilePath(Context context, final Uri uri, final OnPlayMediaCallback callback) throws IOException {
        String audioFilePath = uri.getPath();
        InputStream fileInputStream = null;

        Logger.log(Logger.info, "AudioPlayer play audio prompt: {}", audioFilePath);

        try{
            pauseTime = 0.0f;
            Logger.log(Logger.debug, "AudioPlayer playing file with {}", audioFilePath);

            // MediaPlayer takes the formats it decodes itself; every other file goes to the .snd
            // branch.
            if(MusicFileUtils.isMp3File(audioFilePath)||MusicFileUtils.isWavFile(audioFilePath) || MusicFileUtils.isWavInAuFile(context, uri)){
                    isAudioFileMP3OrWav = true;
                    // The previous player is released first, so each instance holds at most one
                    // MediaPlayer.
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                    }
                    mediaPlayer = new android.media.MediaPlayer();
                    mediaPlayer.setAudioStreamType(MediaManager.DefaultStreamType);
                    mediaPlayer.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(android.media.MediaPlayer mediaPlayer, int what, int extra) {
                            // Returning false makes Android also call the completion listener, so
                            // the callback can receive an error followed by a completion.
                            if (callback != null) callback.onPlayMediaError(uri);
                            return false;
                        }
                    });
                    mediaPlayer.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(android.media.MediaPlayer mediaPlayer) {
                            Logger.log(Logger.debug, "AudioPlayer onCompletion");
                            if(mediaManager!=null) mediaManager.onCompletion(mediaPlayer);
                            if (callback != null) callback.onPlayMediaComplete(uri);
                        }
                    });
                    if (MusicFileUtils.isAssetFilePath(uri)) {
                        // AssetManager paths are relative, so the leading slash of the URI path is
                        // removed.
                        if (audioFilePath.startsWith("/")) {
                            audioFilePath = audioFilePath.substring(1); //drop leading /
                        }
                        AssetFileDescriptor fileDescriptor = context.getAssets().openFd(audioFilePath);
                        mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
                        fileDescriptor.close();
                    } else if (MusicFileUtils.isFilePath(uri)) {
                        mediaPlayer.setDataSource(audioFilePath);
                    }

                    // prepare blocks until the player is ready, so getDuration is valid next; its
                    // milliseconds are converted to seconds.
                    mediaPlayer.prepare();
                    durationInSec = mediaPlayer.getDuration()/1000f;
                    mediaPlayer.setVolume(MediaManager.getInstance().getVolume(), MediaManager.getInstance().getVolume());
                    mediaPlayer.start();
            }else{
                isAudioFileMP3OrWav = false;
                // Both earlier players are released, so this branch starts with no player left
                // over from a previous call.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                if (audioTrack != null) {
                    audioTrack.release();
                    audioTrack = null;
                }

                int audioDataOffset = 0;
                long filesize = 0;
                int totalSampleCount = 0;
                int bytesRead = 0;
                int bytesWritten = 0;

                if(MusicFileUtils.isAssetFilePath(uri)){

                    if(audioFilePath.startsWith("/")){
                        audioFilePath = audioFilePath.substring(1); //drop leading /
                    }
                    fileInputStream = context.getAssets().open(audioFilePath);
                    // available() is taken as the asset's total size before any byte is read.
                    filesize = fileInputStream.available();

                }else if(MusicFileUtils.isFilePath(uri)){
                    filesize = (int) FileMgr.getFileSize(audioFilePath);
                    fileInputStream = new FileInputStream(audioFilePath);
                }


                // If the URI is neither an asset nor a file path, the stream is still null here;
                // the resulting exception lands in the generic catch, which reports an error to
                // the callback.
                audioDataOffset = getDataOffset(audioFilePath, fileInputStream);
                // Leaves only the audio byte count: a 16064-byte file with a 64-byte header gives
                // 16000.
                filesize = filesize-audioDataOffset;

                if(is16BitPCMAudioData){

                    byte[] pcmInputBufferByte = new byte[(int) filesize * 2];
                    bytesRead = fileInputStream.read(pcmInputBufferByte);
                    // fixed audio session id 1
                    audioTrack = new AudioTrack(MediaManager.DefaultStreamType, sampleRateInHz, AudioFormat.CHANNEL_OUT_MONO,
                            AudioFormat.ENCODING_PCM_16BIT, bytesRead, AudioTrack.MODE_STATIC, 1);

                    short[] pcmInputBuffer = new short[bytesRead/2];
                    // Reinterprets the bytes read as big-endian shorts, two bytes per sample, for
                    // AudioTrack.write(short[]).
                    ByteBuffer.wrap(pcmInputBufferByte,0,bytesRead).order( ByteOrder.BIG_ENDIAN  ).asShortBuffer().get(pcmInputBuffer);
                    totalSampleCount = bytesRead/2;
                    bytesWritten = audioTrack.write(pcmInputBuffer, 0 , totalSampleCount);

                }else{
                    // The decoder's returned count sets both the static buffer size and the amount
                    // written.
                    UlawCodecHelper ulawHelper = new UlawCodecHelper(fileInputStream, true);
                    byte[] pcmInputBuffer = new byte[(int) filesize * 2];
                    totalSampleCount = ulawHelper.read(pcmInputBuffer);


                    audioTrack = new AudioTrack(MediaManager.DefaultStreamType, sampleRateInHz, AudioFormat.CHANNEL_OUT_MONO,
                            AudioFormat.ENCODING_PCM_16BIT, totalSampleCount, AudioTrack.MODE_STATIC, 1);
                    bytesWritten = audioTrack.write(pcmInputBuffer, 0 , totalSampleCount);
                    bytesRead = totalSampleCount;

                }


                // A negative result is an AudioTrack error code. InvalidAudioTrackOperation is an
                // IOException, so the generic catch reports it to the callback instead of passing
                // it on.
                if (bytesWritten < 0) {
                    throw new InvalidAudioTrackOperation(String.format("AudioTrack.write() operation returned %d", bytesWritten));
                } else if (bytesWritten < totalSampleCount) {
                    Logger.log(Logger.info,"AudioTrack - number of items written is lower that provided: {}/{}", bytesWritten, totalSampleCount);
                }



                // 16-bit PCM: two bytes per frame
                durationInSec = (float) bytesRead / (float) (audioTrack.getSampleRate()) / 2.0f;

                // bytesRead / 2 is the frame count, so the marker fires at the last frame: 16000
                // bytes gives frame 8000, one second at 8000 Hz.
                audioTrack.setNotificationMarkerPosition(bytesRead / 2);
                audioTrack.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
                    @Override
                    public void onMarkerReached(AudioTrack audioTrack) {
                        Logger.log(Logger.debug, "AudioPlayer onMarkerReached");
                        // setMediaManager must have been called before playback reaches this
                        // marker.
                        mediaManager.onMarkerReached(audioTrack);
                        if (callback != null) callback.onPlayMediaComplete(uri);
                    }
                    @Override
                    public void onPeriodicNotification(AudioTrack audioTrack) {
                        mediaManager.onPeriodicNotification(audioTrack);
                    }
                });


                audioTrack.play();
                audioTrack.setStereoVolume(MediaManager.getInstance().getVolume(), MediaManager.getInstance().getVolume());

                // The track was requested with session 1; any other id is only logged.
                if (audioTrack.getAudioSessionId() != 1) {
                    Logger.log(Logger.error, "AudioPlayer Audio Session is attached to different session={}, ProvidedSession={}",
                            audioTrack.getAudioSessionId(), 1);
                }
                Logger.log(Logger.info, "AudioPlayer returning to main thread after starting audio playback: {}", audioTrack);
            }
            Logger.log(Logger.debug, "AudioPlayer returning from playMediaWithFilePath, durationInSec of file {} is {}", audioFilePath, durationInSec);
        }catch( IllegalStateException ex) {
            Logger.log(Logger.error, "AudioPlayer did not play audio because illegal state of AudioTrack. file {}. Exception = {}", audioFilePath, ex);
            throw ex;
        }catch (Exception ex) {
            Logger.log(Logger.error, "AudioPlayer did not play audio because file {}. Exception = {}", audioFilePath, ex);
            if (callback != null) callback.onPlayMediaError(uri);
        }finally {
            // Runs for both paths; the MediaPlayer path never opens a stream, so the stream is
            // still null there.
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException ex) {
                    Logger.log(Logger.error, "AudioPlayer could not close file {}. Exception = {}", audioFilePath, ex);
                }
            }
        }
    }

    public float getDurationInSec()
    {
        return durationInSec;
    }
    public void setDurationInSec(float durationInSecs)
    {
        durationInSec = durationInSecs;
    }
    @Override
    public void pause(){
        Logger.log(Logger.trace, "info before pause applied, au player:{} mp3/wav player {} currentTime:{} durationInSec:{} isPlaying:{}",
                audioTrack, mediaPlayer, getCurrentTime(), getDurationInSec(), isPlaying());
        // MediaPlayer reports milliseconds, hence the division; the AudioTrack position comes from
        // getCurrentTime, already in seconds.
        if (isAudioFileMP3OrWav)
        {
            mediaPlayer.pause();
            pauseTime = mediaPlayer.getCurrentPosition()/1000f;
        }
        else
        {
            audioTrack.pause();
            pauseTime = getCurrentTime();
        }
        
        Logger.log(Logger.debug, "AudioPlayer pause requested in playing audio, pauseTime={}, pauseTimeOld={}",pauseTime);
    }
    
    private float getCurrentTime()
    {
        // Uses the AudioTrack whenever one exists: frames divided by sample rate, so 12000 frames
        // at 8000 Hz is 1.5 s.
        return  audioTrack!=null ? audioTrack.getPlaybackHeadPosition()/(float)audioTrack.getSampleRate() :
                mediaPlayer.getCurrentPosition()/1000f;
    }

    @Override
    public boolean isPlaying()
    {
        // Follows the flag from the last play call, not whichever player happens to be non-null.
        return  isAudioFileMP3OrWav ? (mediaPlayer!=null && mediaPlayer.isPlaying()) :
                (audioTrack != null && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING);
    }
    
    @Override
    public void stop(){
        Logger.log(Logger.debug, "AudioPlayer stop requested in playing audio");
        if(isAudioFileMP3OrWav)
        {
            if (mediaPlayer!=null)
            {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        
        // Checked whatever the flag says, so a leftover track is released too.
        if (audioTrack != null)
        {
            audioTrack.pause();
            audioTrack.flush();
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }    
    }

    /**
     * True after stop, and before any play call.
     */
    public boolean isStopped () { return mediaPlayer == null && audioTrack == null; }

    @Override
    public void resume()
    {
        if (isAudioFileMP3OrWav)
        {
            // Seeks back to the paused position first; with a pauseTime of zero it simply starts
            // from the current position.
            if (pauseTime > 0)
                    mediaPlayer.seekTo((int)(pauseTime*1000));

            mediaPlayer.start();
        }
        else if (pauseTime > 0)
        {
            setCurrentPlaybackTime(pauseTime);
            pauseTime = 0;
            audioTrack.play();
        }

        Logger.log(Logger.debug, "AudioPlayer resume requested in playing audio, pauseTime={}",pauseTime);
    }
    
    public AudioTrack getPlayer() { return audioTrack; }

    @Override
    public boolean isPaused() {  return audioTrack != null ? pauseTime > 0.0 : mediaPlayer!=null && !mediaPlayer.isPlaying(); }

    @Override
    public void setCurrentPlaybackTime(float time)
    {
        Logger.log(Logger.debug, "AudioPlayer BEFORE: Wrapper: {} ---- {} playback time: {}",
                this, audioTrack, getCurrentTime());
        // AudioTrack accepts a new head position only while it is not playing, so a playing track
        // is paused, moved and restarted; 1.5 s at 8000 Hz becomes frame 12000.
        if(audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
        {

            audioTrack.pause();
            audioTrack.setPlaybackHeadPosition((int)(time * audioTrack.getSampleRate()));
            audioTrack.play();
        }
        else
        {
            audioTrack.setPlaybackHeadPosition((int)(time * audioTrack.getSampleRate()));
       }
        Logger.log(Logger.debug, "AudioPlayer AFTER: Wrapper: {} ---- {} playback time: {}",
                this, audioTrack, getCurrentTime());
    }

    @Override
    public double getPlaybackDuration()
    {
        Logger.log(Logger.debug, "AudioPlayer {} durationInSec: {}", audioTrack, getDurationInSec());
        return getDurationInSec();
    }

    @Override
    public double getMovieCurrentPlaybackTime() {
        return 0;
    }

    @Override
    public MediaManager getMediaManager() {
        return mediaManager;
    }

    @Override
    public void setMediaManager(MediaManager mediaManager) {
        this.mediaManager = mediaManager;
    }


    /**
     * Subclasses IOException, so the general catch in playMediaWithFilePath handles it.
     */
    private class InvalidAudioTrackOperation extends IOException {
        public InvalidAudioTrackOperation (String message) {
            super(message);
        }
    }
}
