/*
 * Records finger strokes: while drawing is enabled, it follows one pointer at a time. Each
 * movement is drawn as a 16dp black stroke with round ends on a TellPath. Each stroke is also
 * stored as a TELLPathTracker with start and end times and points, scaled by scale and shifted by
 * fakeTopMargin. onTouchEvent sends down, move and up events to touchStart, touchMove and
 * touchEnd, which share currentTracker, path and trackers. cleanPath can keep copies in prevPath
 * and prevTrackers, which undoPath brings back. A nested BaseSavedState parcels both paths, both
 * lists and the enable flag.
 */
package com.melvivik.tell.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.melvivik.tell.test.customobjects.TELLPathTracker;
import com.melvivik.tell.utils.TellPath;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class DrawTextView extends View {

    public interface DrawTextListener {
        void onDrawStarted();
    }

    private static final int LINE_COLOR = Color.BLACK;
    private static final int INVALID_POINTER = -1;

    private List<TELLPathTracker> trackers = Collections.emptyList();
    private List<TELLPathTracker> prevTrackers = Collections.emptyList();
    private TellPath path;
    private TellPath prevPath;
    private Paint linePaint;
    private boolean drawEnable = false;
    private DrawTextListener drawTextListener;
    private float scale = 1.0f;

    /**
     * Added to y before scaling, and only in recorded tracker points; the drawn path uses the raw
     * touch coordinates.
     */
    private float fakeTopMargin = 0;

    private TELLPathTracker currentTracker;
    private boolean tracking = false;
    /**
     * An index into the event's pointers, not a pointer id. It is shifted by hand as other
     * pointers go down and up, so it keeps naming the same finger.
     */
    private int trackedPointer = INVALID_POINTER;
    /**
     * Last coordinates read from any event. Moves that do not change them are skipped.
     */
    private float prevX;
    private float prevY;

    public DrawTextView(Context context) {
        super(context);
        init();
    }

    public DrawTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DrawTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        linePaint = new Paint(Paint.DITHER_FLAG);
        linePaint.setColor(LINE_COLOR);
        linePaint.setAntiAlias(true);
        linePaint.setDither(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        // 16 dip converted to pixels for the current screen density.
        float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        linePaint.setStrokeWidth(width);

        path = new TellPath();
        trackers = new LinkedList<>();
        // Clears the will-not-draw flag so onDraw runs for this view.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);
        canvas.drawPath(path, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Returning false leaves the gesture unconsumed, so the rest of it is not delivered here.
        if (!drawEnable) {
            return false;
        }
        int action = e.getActionMasked();
        int actionIdx = e.getActionIndex();
        int count = e.getPointerCount();
        float x, y;
        MotionEvent.PointerCoords pc = new MotionEvent.PointerCoords();
        // Before tracking, read the pointer that caused the event. While tracking, read the
        // tracked index if it still exists, or else the last pointer. For example, a tracked index
        // of 2 with two pointers reads index 1.
        if (trackedPointer == INVALID_POINTER) {
            e.getPointerCoords(actionIdx, pc);
        } else if (trackedPointer < count) {
            e.getPointerCoords(trackedPointer, pc);
        } else {
            e.getPointerCoords(count - 1, pc);
        }

        x = pc.x;
        y = pc.y;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                if (tracking) {
                    // A pointer inserted at or before the tracked index pushes it up by one. For
                    // example, tracked index 0 and a new finger at index 0 make it 1.
                    if (actionIdx <= trackedPointer) {
                        trackedPointer++;
                    }
                    //don't care about other pointer
                } else {
                    tracking = true;
                    trackedPointer = actionIdx;
                    touchStart(x, y);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (tracking) {
                    // prevX and prevY come from the previous event of any kind, so a move that
                    // repeats the last position adds no point.
                    if (prevX != x || prevY != y) {
                        touchMove(x, y);
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (actionIdx != trackedPointer) {
                    // another pointer went up: keep the tracked pointer index in sync
                    if (actionIdx < trackedPointer) {
                        trackedPointer--;
                    }
                    break;
                }
                // tracked pointer went up: finish like ACTION_UP
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // An up or cancel with no active stroke is ignored. This happens, for example,
                // when drawing was enabled partway through a gesture.
                if (!tracking) {
                    break;
                }
                tracking = false;
                trackedPointer = INVALID_POINTER;
                touchEnd(x, y);
                invalidate();
                break;
            default:
                //do nothing
        }
        prevX = x;
        prevY = y;
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    private void touchStart(float x, float y) {
        // The first stroke after the list is emptied starts a new drawing. It notifies the
        // listener, drops the undo copies and restores the black set transparent by cleanPath.
        if (trackers.isEmpty()) {
            if (drawTextListener != null) {
                drawTextListener.onDrawStarted();
            }
            if (prevTrackers != null) {
                prevTrackers.clear();
                prevTrackers = null;
            }
            prevPath = null;
            linePaint.setColor(LINE_COLOR);
        }
        currentTracker = new TELLPathTracker();
        currentTracker.setStartTime(Calendar.getInstance().getTime());
        currentTracker.setStartPoint(getScaledPoint(x, y));
        // The path takes view coordinates, while the tracker takes scaled ones from
        // getScaledPoint.
        path.moveTo(x, y);
    }

    private void touchMove(float x, float y) {
        currentTracker.addPathPoint(getScaledPoint(x, y));
        path.lineTo(x, y);
    }

    private void touchEnd(float x, float y) {
        currentTracker.setEndPoint(getScaledPoint(x, y));
        currentTracker.setEndTime(Calendar.getInstance().getTime());
        // A stroke the tracker reports as a point gets a 0.1-pixel segment, which gives the round
        // cap a length so a dot is drawn.
        if (currentTracker.isPoint()) {
            path.lineTo(x + 0.1f, y);
        }
        // The tracker joins the list only when the stroke ends, so getTrackers excludes a stroke
        // in progress.
        trackers.add(currentTracker);
    }

    private Point getScaledPoint(float x, float y) {
        // Scale is applied after the margin, and the int casts truncate. For example, scale 0.5,
        // fakeTopMargin 20 and a touch at (100, 40) give (50, 30).
        return new Point((int) (x * scale), (int) ((y + fakeTopMargin) * scale));
    }

    public void setDrawEnable(boolean drawEnable) {
        this.drawEnable = drawEnable;
    }

    /**
     * Returns the live list used by the view, which later strokes and cleanPath change.
     */
    public List<TELLPathTracker> getTrackers() {
        return trackers;
    }

    /**
     * With withBack, the current path and trackers are copied before clearing so undoPath can
     * restore them. Without it, any earlier copies stay as they were.
     */
    public void cleanPath(boolean withBack) {
        if (withBack) {
            prevPath = new TellPath(path);
            prevTrackers = new LinkedList<>(trackers);
        }
        trackers.clear();
        path.reset();
        // Stays transparent until the next first stroke or undoPath sets black again.
        linePaint.setColor(Color.TRANSPARENT);
        invalidate();
    }

    /**
     * Restores the copies only when nothing was drawn since clearing. Either way the copies are
     * then dropped and the colour reset.
     */
    public void undoPath() {
        if (path.isEmpty()) {
            path = new TellPath(prevPath);
            trackers = new LinkedList<>(prevTrackers);
        }
        prevTrackers.clear();
        prevTrackers = null;
        prevPath = null;
        linePaint.setColor(LINE_COLOR);
        invalidate();
    }

    public boolean isPathEmpty() {
        return path == null || path.isEmpty();
    }

    /**
     * Takes the given objects as they are, so the view works on the same path and list instances
     * it is handed.
     */
    public void restoreView(boolean drawEnable, TellPath path, TellPath prevPath, List<TELLPathTracker> trackers, List<TELLPathTracker> prevTrackers) {
        this.path = path;
        this.prevPath = prevPath;
        this.trackers = trackers;
        this.prevTrackers = prevTrackers;
        invalidate();
        this.drawEnable = drawEnable;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // States this view did not produce go straight to the superclass.
        if (!(state instanceof DrawTextViewSavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        DrawTextViewSavedState savedState = (DrawTextViewSavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        savedState.restore(this);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The saved state holds references to the live paths and lists until it is written to a
        // parcel.
        return new DrawTextViewSavedState(super.onSaveInstanceState(), this);
    }

    public boolean isPrevPath() {
        return prevPath != null;
    }

    public void setDrawTextListener(DrawTextListener listener) {
        drawTextListener = listener;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setFakeTopMargin(float fakeTopMargin) {
        this.fakeTopMargin = fakeTopMargin;
    }

    static class DrawTextViewSavedState extends BaseSavedState {
        List<TELLPathTracker> savedTrackers = new ArrayList<>();
        List<TELLPathTracker> savedPrevTrackers = new ArrayList<>();
        TellPath savedPath;
        TellPath savedPrevPath;
        boolean savedDrawEnabled;

        public static final Creator<DrawTextViewSavedState> CREATOR
                = new Creator<DrawTextViewSavedState>() {
            public DrawTextViewSavedState createFromParcel(Parcel in) {
                return new DrawTextViewSavedState(in);
            }

            public DrawTextViewSavedState[] newArray(int size) {
                return new DrawTextViewSavedState[size];
            }
        };

        public DrawTextViewSavedState(Parcel in) {
            super(in);
            // Read order must match the write order in writeToParcel.
            in.readList(savedTrackers, TELLPathTracker.class.getClassLoader());
            in.readList(savedPrevTrackers, TELLPathTracker.class.getClassLoader());
            savedPath = (TellPath) in.readSerializable();
            savedPrevPath = (TellPath) in.readSerializable();
            savedDrawEnabled = in.readByte() != 0;
        }

        public DrawTextViewSavedState(Parcelable superState, DrawTextView drawTextView) {
            super(superState);
            savedTrackers = drawTextView.trackers;
            savedPrevTrackers = drawTextView.prevTrackers;
            savedPath = drawTextView.path;
            savedPrevPath = drawTextView.prevPath;
            savedDrawEnabled = drawTextView.drawEnable;
        }

        void restore(DrawTextView drawTextView) {
            drawTextView.restoreView(savedDrawEnabled, savedPath, savedPrevPath, savedTrackers, savedPrevTrackers);
        }

        @Override
        public void writeToParcel(Parcel dest, int flag) {
            super.writeToParcel(dest, flag);
            dest.writeList(savedTrackers);
            dest.writeList(savedPrevTrackers);
            dest.writeSerializable(savedPath);
            dest.writeSerializable(savedPrevPath);
            dest.writeByte((byte) (savedDrawEnabled ? 1 : 0));
        }
    }
}
