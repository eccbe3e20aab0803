/*
 * Records microphone audio on a background thread, streams raw 16-bit samples into a temporary PCM
 * file, and when the recording ends converts them to u-law bytes in a second temporary file and
 * reports the result through the MediaManager's recordingHandler. A one-second Timer takes the
 * latest buffer's decibel level and feeds it to the current Group, which counts silent and audible
 * seconds and decides when to stop. pause, resume and stop change two volatile flags and use this
 * object's monitor to park and wake the recording thread. setMediaManager must be called before a
 * recording ends.
 */
package com.evsara.mdt.media;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.util.Log;

import com.evsara.mdt.filesystem.FileMgr;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.media.codec.UlawCodecHelper;
import com.evsara.mdt.test.responses.AudioResponse;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * AudioRecorder records 8000Hz 16-bit mono audio from the microphone into a temporary u-law file and
 * tracks the power of each read buffer, so that silence can end the recording and the average level can be checked.
 */

public class AudioRecorder implements MediaPlayer {

    // ---------------------------------------------------------------------------------------------------------------------------------------------------------
    // Enums
    //---------------------------------------------------------------------------------------------------------------------------------------------------------
    public enum RecordingType {
        RECORDING_TYPE_AU,
        RECORDING_TYPE_WAV
    }

    // ---------------------------------------------------------------------------------------------------------------------------------------------------------
    // Finals/Statics
    //---------------------------------------------------------------------------------------------------------------------------------------------------------

    private static final int DEFAULT_BUFFER_SIZE = 2048;

    /**
     * Full-scale magnitude of a 16-bit sample; its square is the reference power for 0 dB in
     * calculatePowerDb.
     */
    public static final int MAX_AMPLITUDE = 32768;
    /**
     * A level at or below -80 dB at a timer tick counts as a silent second in isDoneWithGroup;
     * anything above counts as audible.
     */
    private static final int MIN_VOLUME_LEVEL = -80;

    public static final int SAMPLE_RATE_IN_HZ = 8000;


    /**
     * Set once by the static initializer; used both as the AudioRecord buffer size and as the
     * length of recorderBuffer in shorts.
     */
    private static int   BUFFER_SIZE;
    /**
     * Fixed names inside FileMgr.getTmpDir(), so every recording reuses the same two temp files
     * and deletes them first.
     */
    public static String tempPCMFileName;
    public static String tempAUFileName;

    /**
     * Serializes startTimer and stop, so checking the timer and creating or cancelling it happen
     * as one step across the recording, timer and caller threads.
     */
    final private Object timerGuard = new Object();

    // ---------------------------------------------------------------------------------------------------------------------------------------------------------
    // Instance variables
    //---------------------------------------------------------------------------------------------------------------------------------------------------------

    private Group currentGroup;
    private File file;
    private MediaManager mediaManager;
    private Timer timer;
    private File tempPCMFile;
    private File tempRecFile;
    private DataOutputStream dosTempPCMFile;
    private AudioRecord recorder;
    private Thread recordingThread;
    private short[] recorderBuffer = new short[BUFFER_SIZE];
    /**
     * Both flags are volatile because pause, resume, stop and the timer change them from other
     * threads while the recording loop polls them; the loop runs while either is true.
     */
    private volatile boolean isRecording;
    private volatile boolean isRecordingPaused = false;
    private int recordingThreadId = 0;
    /**
     * dB levels of the audible seconds only, recreated for each recording; checkForCalibration
     * averages them.
     */
    private ArrayList<Double> entries;
    private AudioResponse response;
    /**
     * dB level of the most recent buffer, written by the recording thread and read once per second
     * by the timer thread.
     */
    private double averagePower;
    private float power_Db;
    //---------------------------------------------------------------------------------------------------------------------------------------------------------
    // Static initializer
    //---------------------------------------------------------------------------------------------------------------------------------------------------------

    static {
        // getMinBufferSize returns ERROR or ERROR_BAD_VALUE when the device rejects this rate,
        // channel and encoding, and 2048 is used in that case.
        final int internalBufSize = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ,
                                                                 AudioFormat.CHANNEL_IN_MONO,
                                                                 AudioFormat.ENCODING_PCM_16BIT);

        BUFFER_SIZE = (internalBufSize == AudioRecord.ERROR || internalBufSize == AudioRecord.ERROR_BAD_VALUE) ? DEFAULT_BUFFER_SIZE : internalBufSize;

        tempPCMFileName = "rec.pcm";
        tempAUFileName = "rec.au";
    }

    //---------------------------------------------------------------------------------------------------------------------------------------------------------
    // Code
    //---------------------------------------------------------------------------------------------------------------------------------------------------------

    public static double calculatePowerDb(final short[] sdata, final int off, final int samples) {

        // Power is the variance of the samples (the mean of the squares minus the squared mean),
        // so a constant offset adds nothing; it is then expressed in dB against MAX_AMPLITUDE
        // squared, plus a fixed 0.6. Example: samples alternating +3277 and -3277 give sum 0 and
        // power 3277² ≈ 10.74 million, a ratio of about 0.01, so 20·log10(0.01) = -40 and the
        // result is -39.4. An all-zero or constant buffer gives power 0, and log10(0) is
        // -Infinity, which counts as silent.
        double sum = 0;
        double sqsum = 0;
        for (int i = 0; i < samples; i++) {
            final long v = sdata[off + i];
            sum += v;
            sqsum += v * (double) v;
        }
        final double power = (sqsum - sum * sum / samples) / samples;
        final double inputMaxAmplitude = (double) MAX_AMPLITUDE * (double) MAX_AMPLITUDE;
        final double power_db = 0.6f + 20. * Math.log10(power / inputMaxAmplitude);

        return power_db;
    }

    //Getter for average power
    public double getAveragePower() {
        // Level of the most recently read buffer, not an average over the recording.
        return averagePower;
    }

    //Starts a recording into the file of the given uri
    @Override
    public void playMediaWithFilePath(final Context context, final Uri uri, final OnPlayMediaCallback onPlayMediaCallback) throws IOException {
        // The context and callback are not used here; recording goes to the uri's path with group
        // 1 limits (15 s in all, 6 s of initial silence, 2 s of end silence).
        recordWithDestinationFile_andGroup_andBitRate_andSampleRate_andType(new File(uri.getPath()), new Group(1), 8, SAMPLE_RATE_IN_HZ, RecordingType.RECORDING_TYPE_AU);
    }

    //Records with the given silence and duration limits
    public void recordWithDestinationFile_andInitSilence_andEndSilence_andMaxDuration_andBitRate_andSampleRate_andType(final File destinationFile, final int initSilence, final int endSilence, final int maxDuration, final int bitRate, final float sampleRate, final RecordingType type) throws IOException {
        // The three limits become a Group that the timer counts down each second.
        recordWithDestinationFile_andGroup_andBitRate_andSampleRate_andType(destinationFile, new Group(initSilence, endSilence, maxDuration), bitRate, sampleRate, type);
    }

    //Records with the given silence and duration limits at the default bit rate and sample rate
    public void recordWithDestinationFile_andInitSilence_andEndSilence_andMaxDuration_andType(final File destinationFile, final int initSilence, final int endSilence, final int maxDuration, final AudioRecorder.RecordingType type) throws IOException {
        recordWithDestinationFile_andGroup_andBitRate_andSampleRate_andType(destinationFile, new Group(initSilence, endSilence, maxDuration), 8, SAMPLE_RATE_IN_HZ, type);
    }

    //GetterMethod used internally for logging
    private String getRecordingThreadInfo() {
        // Empty string until the first recording creates the thread.
        return (recordingThread == null ? "" : recordingThread.getId() + ", " + recordingThread.getName());
    }

    //Core Recording processing starts here
    public void recordWithDestinationFile_andGroup_andBitRate_andSampleRate_andType(final File destinationFile, final Group group, final int bitRate, final float sampleRate, final RecordingType type) throws IOException {
        Logger.log(Log.DEBUG, "AudioRecorder record audio: {}", destinationFile);
        // Returns right after starting the recording thread; the finished audio is reported later
        // through mediaManager's callback.
        this.file = destinationFile;
        this.currentGroup = group;

        // Both temp paths are fixed, so a new recording discards whatever the previous one left
        // there.
        tempPCMFile = new File(FileMgr.getTmpDir(), tempPCMFileName);
        tempRecFile = new File(FileMgr.getTmpDir(), tempAUFileName);

        //Delete temporary files
        try {
            // File.delete reports failure by returning false rather than throwing, so the catch
            // covers only unexpected errors such as a SecurityException.
            tempPCMFile.delete();
            tempRecFile.delete();
        } catch (final Exception e) {
            Logger.log(Log.WARN, "Error during deleting temp file {}", e);
        }

        // Open stream for operations
        dosTempPCMFile = new DataOutputStream(new FileOutputStream(tempPCMFile));

        //Microphone input, 8000Hz 16-bit mono
        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
                                   SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_IN_MONO,
                                   AudioFormat.ENCODING_PCM_16BIT, BUFFER_SIZE);

        // Reset here so that checkForCalibration reflects only this recording.
        entries = new ArrayList<Double>();

        //Start recording operation in separate thread
        recordingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An IOException from writing or converting ends the thread with only a log
                    // entry, and no finish callback is posted.
                    startAudioRecording();
                } catch (final IOException he) {
                    Logger.log(Log.WARN, "AudioRecorder error in recording thread");
                }
            }
        }, "AudioRecorder_Thread" + recordingThreadId);

        recordingThread.start();
        Logger.log(Log.DEBUG, "AudioRecorder returning to main thread after starting recording thread: thread: {}, recorder: {}", getRecordingThreadInfo(), recorder);
    }

    //This function begins recording
    private void startAudioRecording() throws IOException {
        Logger.log(Log.DEBUG, "AudioRecorder start recording: thread: {} recorder: {}, timer: {}", getRecordingThreadInfo(), recorder, timer);

        try {
            // startRecording throws IllegalStateException when the AudioRecord did not initialize;
            // the recorder and stream are then released, and no timer or callback follows.
            recorder.startRecording();
        } catch (final IllegalStateException e) {
            Logger.log(Log.WARN, "AudioRecorder could not start recording", e);
            recorder.release();
            recorder = null;
            dosTempPCMFile.close();
            return;
        }
        // Must be true before the loop below, whose condition reads it.
        isRecording = true;
        startTimer();

        int read = 0;
        // max1Sec and min1Sec track the highest and lowest buffer levels over the whole recording
        // for logging only; -160 starts the maximum below ordinary levels.
        float max1Sec = -160;
        float min1Sec = 0;
        averagePower = 0;

        while (isRecording || isRecordingPaused) {
            // read blocks until the buffer fills or the recorder is stopped and returns the number
            // of shorts read; only those are written, two bytes each with the high byte first, and
            // a negative error code writes nothing.
            read = recorder.read(recorderBuffer, 0, recorderBuffer.length);

            for (int i = 0; i < read; i++) {
                dosTempPCMFile.writeShort(recorderBuffer[i]);
            }

            averagePower = calculatePowerDb(recorderBuffer, 0, recorderBuffer.length);
            if(averagePower > max1Sec) {
                max1Sec = (float) averagePower;
            }

            if(averagePower < min1Sec) {
                min1Sec = (float) averagePower;
            }

            Logger.log(1, "AudioRecorder power{} min {} max {}", averagePower, min1Sec, max1Sec);

            // pause recording thread
            if (isRecordingPaused) {
                try {
                    // The thread parks on this object's monitor; resume and stop call notify on
                    // the same monitor after changing the flags.
                    synchronized (this) {
                        Logger.log(Log.DEBUG, "AudioRecorder pause recording: thread: {}, recorder: {}, timer: {}", getRecordingThreadInfo(), recorder, timer);
                        // Waiting in a loop re-checks the flag after every wakeup, so a spurious
                        // wakeup keeps the thread parked while it is still paused.
                        while (isRecordingPaused) {
                            this.wait();
                        }
                        // recording thread gets here only if someone notifies it and
                        // it retains ownership of the monitor
                        Logger.log(Log.DEBUG, "AudioRecorder resume recording after pause: thread: {}, recorder: {}, timer: {}", getRecordingThreadInfo(), recorder, timer);

                    }
                } catch (final InterruptedException e) {
                    // An interrupt abandons the wait, and the outer loop reads again with whatever
                    // the flags are at that moment.
                    Logger.log(Log.WARN, "AudioRecorder error in wait", e);
                }
            }
        }
        // When recording stops get here
        Logger.log(Log.DEBUG, "AudioRecorder finished recording: thread: {}, recorder: {}, timer: {}", getRecordingThreadInfo(), recorder, timer);

        if (!isRecordingPaused) {
            Logger.log(Log.DEBUG, "AudioRecorder finalize recording: thread: {}, recorder: {}, timer: {}", getRecordingThreadInfo(), recorder, timer);

            // The recorder and the PCM stream are closed before the file is measured and read, so
            // all buffered bytes are on disk.
            recorder.stop();
            recorder.release();
            recorder = null;
            dosTempPCMFile.close(); // close the PCM temp file
            // Size in bytes, two per sample: 3 s at 8000 Hz is 24000 samples or 48000 bytes and
            // yields 24000 u-law bytes at most.
            final int recordingSize = (int) FileMgr.getFileSize(tempPCMFile.getPath());

            // convert PCM audio to 8-bit U-law format
            FileInputStream fis = null;
            fis = new FileInputStream(tempPCMFile);

            // the PCM file size is an upper bound for the U-law data size
            final byte[] encodedBuffer = new byte[recordingSize];
            // nl is the number of encoded bytes actually produced; copyOf trims the oversized
            // buffer to that length before it is written to tempRecFile.
            final int nl = new UlawCodecHelper(fis, false).read(encodedBuffer);
            fis.close(); // close the PCM temp file

            final byte[] buffer = Arrays.copyOf(encodedBuffer, nl);
            FileMgr.writeByteBufferToFile(buffer, tempRecFile);

            // The finish callback runs on the handler's thread, not the recording thread; its flag
            // is true when the group reached a limit or stop has already cleared the timer.
            mediaManager.recordingHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Logger.log(Log.DEBUG, "AudioRecorder posting callback to audio recording listener: thread: {}, recorder: {}, timer: {}, doneWithGroup: {}", getRecordingThreadInfo(), recorder, timer, currentGroup.isDone() || timer == null);
                        mediaManager.audioRecorderDidFinishRecording_successfully(currentGroup.isDone() || timer == null);
                    } catch (final IOException e) {
                        Logger.log(Log.WARN, "AudioRecorder error in audioRecorderDidFinishRecording_successfully", e);
                    }
                }
            });

        } else {            // The control shouldn't reach here as a paused recording thread waits inside the loop
            Logger.log(Log.WARN, "AudioRecorder shouldn't reach here: {}", new Object[]{Thread.currentThread().getStackTrace()});
        }
    }

    //Starts the one-second timer that checks the group limits
    public void startTimer() {
        // A timer is created only when none exists, so a second call while one runs schedules
        // nothing more.
        synchronized (timerGuard) {
            if (this.timer == null) {
                Logger.log(Log.DEBUG, "AudioRecorder starting timer: thread: {} recorder: {}, timer: {}", getRecordingThreadInfo(), recorder, timer);

                // A new Timer each time, since stop cancels the old one and a cancelled Timer
                // cannot schedule again.
                timer = new Timer();
                // First tick after 1000 ms and then every 1000 ms, on the Timer's own thread.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timerFire();
                    }
                }, 1000, 1000);
            }
        }
    }

    //Called every second; stops the recording once the group is done
    public void timerFire() {
        // Runs on the timer thread; stop() called here cancels the timer from inside its own task,
        // which Timer allows.
        if (isDoneWithGroup(currentGroup)) {
            stop();
        }
    }

    //Pauses the recording thread
    @Override
    public void pause() {
        // Clearing isRecording while isRecordingPaused is set keeps the loop alive, and stopping
        // the recorder makes the blocked read return so the thread reaches its wait; isRecording()
        // is then false, so no seconds are counted during the pause.
        Logger.log(Log.DEBUG, "AudioRecorder pause recording: thread: {} recorder: {}, timer: {}", getRecordingThreadInfo(), recorder, timer);
        isRecordingPaused = true;
        isRecording = false;
        recorder.stop();
    }

    @Override
    public void resume() throws IOException {
        Logger.log(Log.DEBUG, "AudioRecorder resume recording: thread: {} recorder: {}, timer: {}", getRecordingThreadInfo(), recorder, timer);

        // The flags and the restarted recorder are set before notify, so the woken thread leaves
        // its wait loop and reads from a running recorder.
        isRecordingPaused = false;
        isRecording = true;
        recorder.startRecording();

        synchronized (this) {
            Logger.log(Log.DEBUG, "AudioRecorder notify paused thread to resume: thread: {} recorder: {}, timer: {}", getRecordingThreadInfo(), recorder, timer);
            this.notify();
        }
    }

    /* Cancels the timer and ends the recording loop */
    @Override
    public void stop() {
        Logger.log(Log.DEBUG, "AudioRecorder stop recording: thread: {} recorder: {}, timer: {}", getRecordingThreadInfo(), recorder, timer);

        // The timer and both flags change under timerGuard, so startTimer never sees a
        // half-stopped state.
        synchronized (timerGuard) {
            if (timer != null) {
                Logger.log(Log.DEBUG, "AudioRecorder canceling timer: thread: {} recorder: {}, timer: {}", getRecordingThreadInfo(), recorder, timer);
                timer.cancel();
            }

            // A null timer makes isRecording() false and lets startTimer create a new timer for
            // the next recording.
            timer = null;
            // With both flags false, the loop ends after its current read, or right after the
            // notify below if the thread is paused.
            isRecordingPaused = false;
            isRecording = false;
        }
        synchronized (this) {
            this.notify();
        }
    }

    public boolean isStopped() {
        // Clears isRecording but not isRecordingPaused, and returns false in every case.
        isRecording = false;
        return false;
    }


    public boolean isDoneWithGroup(final Group group) {
        // While paused or stopped, no second is counted, so the Group's limits measure only time
        // spent recording.
        if (!isRecording()) {
            Logger.log(Log.DEBUG, "AudioRecorder rimer not recording");
            return false;
        }

        // Only the level of the latest buffer at the tick decides the whole second: -85 dB counts
        // as silent, while -60 dB is audible and is kept in entries.
        if (averagePower <= MIN_VOLUME_LEVEL) {
            Logger.log(Log.VERBOSE, "AudioRecorder found silent second!, val={}", averagePower);
            group.addSilentSecond();
        } else {
            entries.add(averagePower);
            Logger.log(Log.VERBOSE, "AudioRecorder found audible second!, val={}", averagePower);
            group.addAudibleSecond();
        }

        return group.isDone();
    }

    //Basic getter for recorder
    public AudioRecord getRecorder() {
        return recorder;
    }

    //True while the recorder is recording and the timer runs
    public boolean isRecording() {
        // Needs all three: a recorder, the platform state RECORDSTATE_RECORDING and a running
        // timer; it is false during a pause because pause stops the recorder.
        return recorder != null && recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING && timer != null;
    }

    //Same as isRecording
    @Override
    public boolean isPlaying() {
        return isRecording();
    }

    @Override
    public boolean isPaused() {
        // After a recording finishes the recorder is null, so this reports false whatever the flag
        // holds.
        if (recorder != null) {
            Logger.log(Log.VERBOSE, "AudioRecorder check recorder is paused {}", isRecordingPaused);
            return this.isRecordingPaused;
        }
        Logger.log(Log.VERBOSE, "AudioRecorder check recorder is paused false");
        return false;
    }

    //Rates the average level of the audible seconds
    public String checkForCalibration() {
        // A recording with no audible second is rated soft.
        if (entries.size() == 0) {
            return "soft";
        }

        double sum = 0;
        for (int i = 0; i < entries.size(); i++) {
            sum += entries.get(i);
        }

        // Mean of the audible seconds' dB, truncated toward zero. Example: -50 and -30 average to
        // -40, which is not below -40, so the result is noisy; -50 and -40 give -45, which is
        // normal.
        final int min = entries.size() > 0 ? (int) (sum / (double) entries.size()) : 0;

        Logger.log(1, "AudioRecorder average value of recording: {}", min);

        if (min < -40) {
            return "normal";
        } else {
            return "noisy";
        }
    }

    //Getter for temp file
    public File getTempFile() {
        // The next recording reassigns this to the fixed temp path, replacing any value set
        // through setTempFile.
        return tempRecFile;
    }

    //Setter for temp file
    public void setTempFile(final File tempFile) {
        this.tempRecFile = tempFile;
    }

    //Getter for file
    public File getFile() {
        return file;
    }

    //Setter for file
    public void setFile(final File file) {
        this.file = file;
    }

    //Getter for mediaManager
    @Override
    public MediaManager getMediaManager() {
        return mediaManager;
    }

    //Setter for mediaManager
    @Override
    public void setMediaManager(final MediaManager mediaManager) {
        this.mediaManager = mediaManager;
    }

    //Getter for response
    public AudioResponse getResponse() {
        return response;
    }

    //Setter for response
    public void setResponse(final AudioResponse response) {
        this.response = response;
    }

    //Not used by the recorder; always 0
    @Override
    public double getMovieCurrentPlaybackTime() {
        return 0;
    }

    //Not used by the recorder; always 0
    @Override
    public double getPlaybackDuration() {
        return 0;
    }

    //No-op for the recorder
    @Override
    public void setCurrentPlaybackTime(float calibrationTime) {
    }
}
