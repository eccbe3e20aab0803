/*
 * Ties a SeekBar to the music stream volume, with each volume step spanning MAX_MULTIPIER progress
 * units. User drags, and the volume raised by adjustVolumeIfMuted, reach AudioManager through
 * onProgressChanged. A ContentObserver on system settings moves the bar when the volume changes
 * elsewhere. Attaching to a window fetches AudioManager, sets the range and position, and
 * registers the observer; detaching unregisters it. The firstLoad, fromAdjusting and trackingTouch
 * flags coordinate these paths so that changes are not written back or reported twice.
 */
package com.melvivik.tell.components;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.SeekBar;

import com.melvivik.tell.R;
import com.melvivik.tell.utils.DeviceUtils;
import com.evsara.mdt.config.SystemConfig;
import com.evsara.mdt.media.MediaManager;

public class VolumeSeekBarView extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    /**
     * Progress units per volume step; it is also the arrow-key increment, so one key press moves
     * one step.
     */
    public static final int MAX_MULTIPIER = 10;
    private VolumeCalibrationListener listener;
    private AudioManager audioManager;
    private VolumeSettingsContentObserver volumeContentObserver;
    private boolean firstLoad;
    private Drawable whiteProgressDrawable;
    private Drawable grayProgressDrawable;
    private boolean trackingTouch = false;
    /**
     * Set when adjustVolumeIfMuted runs before attachment, so that onAttachedToWindow repeats the
     * call once AudioManager is available.
     */
    private boolean adjustOnAttach = false;
    /**
     * Marks a volume change made by adjustVolumeIfMuted. It lets onProgressChanged apply a
     * progress change that did not come from the user, and it stops the observer from reporting
     * that change to the listener again; the observer clears it.
     */
    private boolean fromAdjusting = false;

    public VolumeSeekBarView(final Context context) {
        super(context);
        init();
    }

    public VolumeSeekBarView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VolumeSeekBarView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        firstLoad = true;
        setOnSeekBarChangeListener(this);
        whiteProgressDrawable = getContext().getResources().getDrawable(R.drawable.seekbar_white_progress);
        grayProgressDrawable = getContext().getResources().getDrawable(R.drawable.seekbar_grey_progress);
        setKeyProgressIncrement(MAX_MULTIPIER); // when using arrows
    }

    @Override
    public void setProgressDrawable(final Drawable d) {
        final Drawable old = getProgressDrawable();
        super.setProgressDrawable(d);
        if (old != null) {
            // Carries the old drawable's bounds over to the new one, so the white and gray
            // drawables swapped during a drag occupy the same area.
            d.setBounds(old.getBounds());
        }
    }

    public void adjustVolumeIfMuted() {
        if (audioManager == null) {
            adjustOnAttach = true;
        } else {
            adjustOnAttach = false;
            if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
                fromAdjusting = true;
                // A muted stream is raised to a third of its max; with max 15 that gives 5, and
                // progress 50.
                final int volume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 3;
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                setProgress(volume * MAX_MULTIPIER);
                if (DeviceUtils.isOnChrome(SystemConfig.context)) {
                    // When DeviceUtils.isOnChrome is true, MediaManager also receives the volume
                    // as a fraction of max, 5/15 ≈ 0.33 in that example.
                    MediaManager.getInstance().setVolume((float) volume / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                }
            }
        }
    }

    public void setListener(final VolumeCalibrationListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // The initial progress set here is not applied; firstLoad is cleared once it is set.
        setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * MAX_MULTIPIER);
        setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * MAX_MULTIPIER);
        // Cleared here as well, because setProgress fires no change callback when the value stays
        // the same, for example a stream already at 0.
        firstLoad = false;

        // Created only after audioManager is assigned, because the observer's constructor reads
        // the current volume.
        volumeContentObserver = new VolumeSettingsContentObserver(new Handler());
        // Registered for all of Settings.System with notifyForDescendants true; onChange filters
        // by comparing the stream volume itself.
        getContext().getContentResolver()
                .registerContentObserver(Settings.System.CONTENT_URI, true, volumeContentObserver);

        if (adjustOnAttach) {
            adjustVolumeIfMuted();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getContext().getContentResolver().unregisterContentObserver(volumeContentObserver);
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        if (firstLoad) {
            firstLoad = false;
        } else {
            if (fromUser || fromAdjusting) {
                // Maps progress to the stream's volume index, truncating: with max 15 and a bar
                // max of 150, progress 87 gives 8.
                final float percentage = (float) progress / (float) seekBar.getMax();
                final int desiredVolume = (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * percentage);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, desiredVolume, 0);
                if (DeviceUtils.isOnChrome(SystemConfig.context)) {
                    // progress / MAX_MULTIPIER is integer division before the cast, so 87 becomes
                    // 8 and MediaManager receives 8/15.
                    MediaManager.getInstance().setVolume((float) (progress / MAX_MULTIPIER) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                }

                if (listener != null) {
                    listener.onVolumeAdjusted(desiredVolume);
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
        trackingTouch = true;
        // Switches to the white drawable while dragging and back to gray on release; trackingTouch
        // also pauses the observer's updates.
        setProgressDrawable(whiteProgressDrawable);
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
        trackingTouch = false;
        setProgressDrawable(grayProgressDrawable);
        // round progress to multipier position
        final int progress = getProgress();
        // Snaps down to a whole volume step, for example 87 to 80. This change is not from the
        // user, so it writes the volume again only if fromAdjusting is still set.
        setProgress(progress - (progress % MAX_MULTIPIER));
    }

    public void wiggle(final int repeat) {
        final ValueAnimator wiggle = ValueAnimator.ofInt(0, (int) (getHeight() * 0.1f));
        // In REVERSE mode each repeat adds one leg, so 2 × repeat − 1 repeats give repeat
        // down-and-up cycles. repeat 2 runs four 50 ms legs (200 ms) and ends back at 0. repeat 0
        // gives -1, which ValueAnimator treats as infinite.
        wiggle.setRepeatCount((repeat * 2) - 1);
        wiggle.setRepeatMode(ValueAnimator.REVERSE);
        wiggle.setInterpolator(new AccelerateDecelerateInterpolator());
        wiggle.setDuration(50);
        wiggle.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                // Offsets the view vertically by up to 10% of its height.
                setTranslationY((Integer) animation.getAnimatedValue());
            }
        });
        wiggle.start();
    }

    private class VolumeSettingsContentObserver extends ContentObserver {
        private int previousVolume;

        public VolumeSettingsContentObserver(final Handler handler) {
            super(handler);
            previousVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(final boolean selfChange) {
            super.onChange(selfChange);
            // Changes during a drag are ignored and previousVolume is left as it is, so the bar is
            // not moved under the finger.
            if (!trackingTouch) {
                final int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                final int delta = previousVolume - currentVolume;
                if (delta != 0) {
                    previousVolume = currentVolume;
                    // Changes made by adjustVolumeIfMuted were already reported through
                    // onProgressChanged, so only outside changes reach the listener here.
                    if (!fromAdjusting && listener != null) {
                        listener.onVolumeAdjusted(currentVolume);
                    }
                    fromAdjusting = false;
                    // Moves the bar to the new volume step. This fires onProgressChanged with
                    // fromUser false and fromAdjusting already cleared, so the volume is not
                    // written back.
                    setProgress(previousVolume * MAX_MULTIPIER);
                }
            }
        }
    }

    public interface VolumeCalibrationListener {
        public void onVolumeAdjusted(float volume);
    }

}
