/*
 * Shows microphone input as up to five level views plus an "active" view, refreshed every 100 ms
 * from an AudioRecorder. setup builds a lookup table from decibels to shaped amplitude.
 * startMicLevelTracking shows the active view and posts a Runnable that reposts itself. Each run
 * reads average power, maps it through the table to 0–5 lit levels and notifies the calibration
 * listener when more than one is lit. stopMicLevelTracking hides everything, drops the listener
 * and removes the pending Runnable. setup must run before a negative reading arrives, since
 * magnitude indexes mTable.
 */
package com.melvivik.tell.components;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.melvivik.tell.R;
import com.evsara.mdt.media.AudioPlayer;
import com.evsara.mdt.media.AudioRecorder;
import com.evsara.mdt.media.MediaIndicator;

import java.util.ArrayList;

public class MicLevelView extends LinearLayout implements MediaIndicator {

    private static final int CALIBRATION_THRESHOLD = 1;

    private static final double ENHANCE_MULTIPLIER = 1.15;

    private static final int INIT_DELAY_VALUE_MS = 200;

    private static final int DELAY_VALUE_MS = 100;

    /* AudioPower values */
    private static float inMinDecibels = -80.0f;
    private static int inTableSize = 400;
    private static float inRoot = 3.0f;
    private View micActive;

    // Amplitude lookup table.
    private double[] mTable;
    /**
     * Set in setup to 1 / (-80 / 399), about -4.99, so a negative decibel value gives a positive
     * index: -40 dB maps to index 199.
     */
    private float mScaleFactor;

    private boolean playing;

    /**
     * Filled in layout order, so level n lights the first n views.
     */
    private ArrayList<View> micLevels;

    private boolean tracking;

    private boolean capturing;

    private AudioRecorder recorder;

    private AudioPlayer player;

    private MicCalibrationListener calibrationListener;

    public MicLevelView(Context context) {
        super(context);
        init();
    }

    public MicLevelView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MicLevelView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_mic_level, this);
        micActive = findViewById(R.id.ivMicActive);

        micLevels = new ArrayList<>();
        micLevels.add(findViewById(R.id.ivMicLevel1));
        micLevels.add(findViewById(R.id.ivMicLevel2));
        micLevels.add(findViewById(R.id.ivMicLevel3));
        micLevels.add(findViewById(R.id.ivMicLevel4));
        micLevels.add(findViewById(R.id.ivMicLevel5));

        setMicLevel(0);
    }

    @Override
    public void setRecorder(AudioRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void setPlayer(AudioPlayer player) {
        this.player = player;
    }

    @Override
    public void setup() {
        // Scale factor mapping decibels to table indices.
        mScaleFactor = 1.0f / (inMinDecibels / (inTableSize - 1));

        // Build lookup table of shaped amplitudes.
        mTable = new double[inTableSize];
        // ampFull is the amplitude at -80 dB. Subtracting it and multiplying by 1/(1 - ampFull)
        // maps -80 dB to 0 and 0 dB to 1; the cube root from inRoot 3 then raises quiet values.
        double ampFull = dbToAmp(inMinDecibels);
        double scale = 1.0 / (1 - ampFull);
        double invAt = 1.0 / inRoot;
        for (int i = 0; i < inTableSize; ++i) {
            double in = i * (inMinDecibels / (inTableSize - 1));
            double amp = dbToAmp(in);
            double out = scale * (amp - ampFull);
            double shaped = Math.pow(out, invAt);

            mTable[i] = shaped;
        }
        // Finishing setup also marks the indicator as playing.
        playing = true;
    }

    @Override
    public boolean getIsPlaying() {
        return playing;
    }

    @Override
    public void setIsPlaying(boolean isPlaying) {
        playing = isPlaying;
    }

    public View getMicActiveView() {
        return micActive;
    }

    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            if (recorder != null) {
                double realVolume = recorder.getAveragePower() / 2;
                // capturing turns on at the first non-zero reading and stays on, so earlier zero
                // readings leave the levels untouched.
                if (!capturing && realVolume != 0) {
                    capturing = true;
                }
                if (capturing) {
                    // Example: realVolume -40 reads table index 199, about 0.22; times 5 levels
                    // gives 1.08, which rounds up to 2 lit levels and notifies the listener.
                    double volume = magnitude(realVolume);
                    if (volume < 0.15) {
                        volume = 0;
                    }

                    volume *= micLevels.size();
                    // A value under one level is boosted by 1.15: 0.18 times 5 is 0.9, which
                    // becomes 1.035 and rounds up to 2.
                    if (volume < CALIBRATION_THRESHOLD) {
                        volume *= ENHANCE_MULTIPLIER;
                    }
                    int level = Math.min((int) Math.ceil(volume), micLevels.size());

                    setMicLevel(level);

                    // Fires on every tick with 2 or more levels lit, not just the first.
                    if (level > CALIBRATION_THRESHOLD && calibrationListener != null) {
                        calibrationListener.micCalibrationThresholdReached();
                    }
                }
            }
            // Reposts even while no recorder is set, so the loop runs until stopMicLevelTracking
            // removes it.
            postDelayed(this, DELAY_VALUE_MS);
        }
    };

    public void startMicLevelTracking() {
        // Restarting stops the old loop first so two Runnables never run at once; stop clears the
        // listener, so it is saved and put back.
        if (tracking) {
            MicCalibrationListener calibrationListener = this.calibrationListener;
            stopMicLevelTracking();
            this.calibrationListener = calibrationListener;
        }

        tracking = true;
        micActive.setVisibility(VISIBLE);
        capturing = false;

        postDelayed(timerRunnable, INIT_DELAY_VALUE_MS);
    }

    public void stopMicLevelTracking() {
        tracking = false;
        micActive.setVisibility(INVISIBLE);
        capturing = false;
        setMicLevel(0);
        calibrationListener = null;

        removeCallbacks(timerRunnable);
    }

    private void setMicLevel(int level) {
        // Valid levels run from 0 to the number of level views, 5 here.
        if (level < 0 || level > micLevels.size()) {
            throw new IllegalArgumentException("Mic level is not appropriate.");
        }
        for (View view : micLevels) {
            view.setVisibility(INVISIBLE);
        }
        for (int i = 0; i < level; i++) {
            micLevels.get(i).setVisibility(VISIBLE);
        }
    }

    public void setMicCalibrationListener(@Nullable MicCalibrationListener calibrationListener) {
        this.calibrationListener = calibrationListener;
    }

    private double dbToAmp(double db) {
        return Math.pow(10.0, db * 0.05);
    }

    private double magnitude(double power) {
        // Zero or positive power shows every level; readings below -80 dB give an index past the
        // table and are clamped to the last entry.
        if (power >= 0.0) {
            return 1.0;
        } else {
            int ind = (int) (power * mScaleFactor);
            if (ind >= inTableSize) {
                ind = inTableSize - 1;
            }
            return mTable[ind];
        }
    }

    public interface MicCalibrationListener {
        void micCalibrationThresholdReached();
    }
}
