/*
 * Draws a countdown: a background bitmap, a ring whose arc shrinks as time runs out, and the
 * remaining time as text. The ring and text switch to the warning color once the remaining whole
 * seconds reach the warning threshold. Durations are in milliseconds and come from the Timer
 * styleable attributes or from setTime. start runs a CountDownTimer that writes the remaining time
 * into currentTime on each tick and invalidates, and it notifies a weakly held TimerViewCallback
 * of a one-shot marker and of completion. pause and resume continue from currentTime, stop resets
 * it, and saved state restores the times without restarting the countdown.
 */
package com.melvivik.tell.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.melvivik.tell.R;
import com.melvivik.tell.utils.FontCache;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class TimerView extends View {
    private static final float MIN_VISIBLE_ANGLE = 1f;
    private static final long MINUTE = 60;

    private Paint circlePaint;
    private Paint textPaint;

    private long time;
    private long currentTime;
    private long warningTime;
    private CountDownTimer timer;

    private Bitmap background;
    private RectF backgroundRect = new RectF();
    private RectF circleRect = new RectF();

    private boolean started;
    private int warningColor;
    private int normalColor;

    /**
     * Remaining-time threshold in milliseconds for onTimerMarkerReached; -1 means no marker is
     * pending.
     */
    private long markerTime = -1;
    /**
     * Held weakly, so the view does not keep the callback's owner alive; once the callback is
     * collected, notifications are skipped.
     */
    private WeakReference<TimerViewCallback> callback;
    private boolean showTimer = true;

    public TimerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Timer);
        init(a);
        a.recycle();
    }

    private void init(final TypedArray a) {
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeCap(Paint.Cap.ROUND);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        // Starting text size, which updateTextSize only ever shrinks to fit.
        textPaint.setTextSize(100);
        textPaint.setTypeface(FontCache.getInstance().get("HelveticaBold"));

        background = BitmapFactory.decodeResource(getResources(), R.drawable.timer_bg);
        warningColor = getResources().getColor(R.color.red);
        normalColor = getResources().getColor(R.color.white);

        // attribute 0: total time, attribute 1: warning time
        if (a.hasValue(0)) {
            // Read as milliseconds; currentTime starts full, so the first frame shows the whole
            // duration.
            time = a.getInteger(0, -1);
            currentTime = time;
        }

        if (a.hasValue(1)) {
            warningTime = a.getInteger(1, -1);
        }
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The padding is 15% of the width and doubles as the stroke width. With w = 200, the ring
        // rectangle spans 30 to 170 and the stroke is 30 px wide, centered on that rectangle's
        // outline.
        final float padding = w * 0.15f;
        circleRect.set(padding, padding, w - padding, h - padding);
        backgroundRect.set(0, 0, w, h);
        circlePaint.setStrokeWidth(padding);
        updateTextSize();
    }

    /**
     * Sizes the text against the label for the full duration, so the size stays fixed while
     * counting down. A zero width before layout skips the step.
     */
    private void updateTextSize() {
        if (getWidth() == 0) {
            return;
        }

        float textWidth = textPaint.measureText(getTextToDraw(time));
        final float targetWidth = getWidth() * 0.4f;
        // Steps the size down 1 px at a time until the label fits 40% of the width, for example 80
        // px on a 200 px view.
        while (textWidth > targetWidth) {
            textPaint.setTextSize(textPaint.getTextSize() - 1);
            textWidth = textPaint.measureText(getTextToDraw(time));
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        boolean showWarning = false;
        // Compares whole seconds, so with warningTime 10000 the warning already starts at
        // currentTime 10999 (10 <= 10).
        if (currentTime / 1000 <= warningTime / 1000) {
            showWarning = true;
        }

        circlePaint.setColor(showWarning ? warningColor : normalColor);
        textPaint.setColor(showWarning ? warningColor : normalColor);

        drawBackground(canvas);
        // The background is drawn in every state; the ring and label appear only after start, and
        // only while showTimer is true.
        if (started && showTimer) {
            drawCircle(canvas);
            drawTime(canvas);
        }
    }

    private void drawTime(final Canvas canvas) {
        // draw the text in the center of the circle
        final String text = getTextToDraw(currentTime);
        final float textWidth = textPaint.measureText(text, 0, text.length());
        // Moving the baseline down by half of ascent minus descent centers the glyph body
        // vertically on the circle.
        canvas.drawText(text, circleRect.centerX() - textWidth / 2,
                circleRect.centerY() + (Math.abs(textPaint.ascent()) - Math.abs(textPaint.descent())) / 2, textPaint);
    }

    private void drawCircle(final Canvas canvas) {
        // startAngle is the elapsed share of a full turn. Time 60000 and currentTime 45000 give
        // 90, so the sweep is 270. Subtracting 90 shifts the origin from 3 o'clock, and the
        // clockwise arc then always ends at 12 o'clock.
        final float startAngle = ((float) (time - currentTime) / (float) time) * 360;
        float sweepAngle = 360 - startAngle;
        sweepAngle = Math.max(MIN_VISIBLE_ANGLE, sweepAngle); // arc should be at least visible even if one second left
        canvas.drawArc(circleRect, startAngle - 90, sweepAngle, false, circlePaint);
    }

    private void drawBackground(final Canvas canvas) {
        if (background != null) {
            canvas.drawBitmap(background, null, backgroundRect, null);
        }
    }

    public void setTime(final int time, final int warningTime) {
        // Starts a full countdown by also using time as currentTime.
        setTime(time, warningTime, time);
    }

    public void setTime(final int time, final int warningTime, final int currentTime) {
        this.time = time;
        this.warningTime = warningTime;
        this.currentTime = currentTime;
        updateTextSize();
        invalidate();
    }

    @SuppressLint("DefaultLocale")
    private String getTextToDraw(final long time) {
        String text;
        // Truncates to whole seconds. Anything over 60 seconds shows as m:ss, so 125000 ms gives
        // 2:05, while 60000 ms shows 60s.
        final long seconds = TimeUnit.MILLISECONDS.toSeconds(time);
        if (seconds > MINUTE) {
            final long minutes = seconds / MINUTE;
            final long remainSeconds = seconds % MINUTE;
            text = minutes + ":" + String.format("%02d", remainSeconds);
        } else {
            text = seconds + "s";
        }
        return text;
    }

    public void start() {
        start(time);
    }

    private void start(final long time) {
        // Any running timer is cancelled first, so two timers never update currentTime at once.
        cancel();
        started = true;
        // The extra 100 ms makes the first tick report just over the full duration, for example
        // 30100 for 30000, so the label starts at 30s rather than 29s.
        timer = new CountDownTimer(time + 100, 1000) {

            @Override
            public void onTick(final long millisUntilFinished) {
                // The marker fires once and is then cleared, but it stays pending for later ticks
                // if the callback has been collected. callback must already be set whenever a
                // marker is pending, because it is dereferenced here.
                if (markerTime != -1 && millisUntilFinished <= markerTime) {
                    if (callback.get() != null) {
                        callback.get().onTimerMarkerReached();
                        markerTime = -1;
                    }
                }
                currentTime = millisUntilFinished;
                invalidate();
            }

            @Override
            public void onFinish() {
                // callback is dereferenced here without a check, so setTimerCallback must be
                // called before the timer can finish.
                if (callback.get() != null) {
                    callback.get().timerDidFinished();
                }
                currentTime = 0;
                markerTime = -1;
                invalidate();
            }
        };
        timer.start();
    }

    public void stop() {
        // Zeroing currentTime makes a later resume do nothing, unlike pause, which keeps it.
        started = false;
        currentTime = 0;
        markerTime = -1;
        invalidate();
        cancel();
    }

    private void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void pause() {
        // Keeps started and currentTime, so the ring stays drawn at its current point and resume
        // continues from the remaining time.
        cancel();
    }

    public void resume() {
        if (currentTime != 0) {
            start(currentTime);
        }
    }

    public void setTimerCallback(final TimerViewCallback timerCallback) {
        callback = new WeakReference<TimerViewCallback>(timerCallback);
    }

    public void setMarkerTime(final long markerTime) {
        this.markerTime = markerTime;
    }

    public boolean isShowTimer() {
        return showTimer;
    }

    public void setShowTimer(final boolean showTimer) {
        this.showTimer = showTimer;
    }

    public static interface TimerViewCallback {
        public void timerDidFinished();
        public void onTimerMarkerReached();
    }

    static class TimerViewSavedState extends BaseSavedState {
        public static final Parcelable.Creator<TimerViewSavedState> CREATOR = new Parcelable.Creator<TimerViewSavedState>() {

            public TimerViewSavedState createFromParcel(final Parcel source) {
                return new TimerViewSavedState(source);
            }

            public TimerViewSavedState[] newArray(final int size) {
                return new TimerViewSavedState[size];
            }
        };
        long savedTime, savedWarningTime, savedCurrentTime, savedMarkerTime;

        public TimerViewSavedState(final Parcel source) {
            super(source);
            // The read order must match writeToParcel: total, current, warning, marker.
            savedTime = source.readLong();
            savedCurrentTime = source.readLong();
            savedWarningTime = source.readLong();
            savedMarkerTime = source.readLong();
        }

        public TimerViewSavedState(final Parcelable superState, final TimerView view) {
            super(superState);
            savedTime = view.time;
            savedCurrentTime = view.currentTime;
            savedWarningTime = view.warningTime;
            savedMarkerTime = view.markerTime;
        }

        void restore(final TimerView view) {
            view.setMarkerTime(savedMarkerTime);
            // Narrows the values to int for setTime. The countdown is not restarted and started is
            // not saved, so only the background is drawn until start or resume.
            view.setTime((int) savedTime, (int) savedWarningTime, (int) savedCurrentTime);
        }

        @Override
        public void writeToParcel(final Parcel out, final int flags) {
            super.writeToParcel(out, flags);
            out.writeLong(savedTime);
            out.writeLong(savedCurrentTime);
            out.writeLong(savedWarningTime);
            out.writeLong(savedMarkerTime);
        }
    }

    @Override
    protected void onRestoreInstanceState(final Parcelable state) {
        if (state instanceof TimerViewSavedState) {
            final TimerViewSavedState savedState = (TimerViewSavedState) state;
            super.onRestoreInstanceState(savedState.getSuperState());
            savedState.restore(this);
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        return new TimerViewSavedState(super.onSaveInstanceState(), this);
    }

}
