/*
 * Draws a horizontal bar with rounded ends, split into named segments. Each segment's width is its
 * size as a share of totalSize. Callers set totalSize, then pass the full list of names and sizes
 * to setGradeBands. That method marks missing names as HIDE, adds or updates the rest, lays every
 * band out from the left edge, and then either starts the animator or applies the changes at once.
 * Each band keeps two rects: rect is its resting place and drawRect is where it is drawn right
 * now. While animating, onAnimationUpdate stores the progress, slides bands that follow a hidden
 * one and repaints. onDraw cuts each drawRect's right edge by its DrawStatus. onAnimationEnd drops
 * HIDE bands and makes drawRect the new resting rect.
 */
package com.melvivik.tell.components;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.melvivik.tell.R;
import com.melvivik.tell.utils.FontCache;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One animator drives this view through both listener roles: per-frame redraws arrive in
 * onAnimationUpdate and the final commit happens in onAnimationEnd.
 */
public class GradeBandsDownloadView extends View implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {

    private static final long ANIMATION_DURATION = 700l;

    private static final float INTERPOLATOR_FACTOR = 2f;

    /**
     * Held weakly and empty at first, so the view never keeps the listener alive; a caller must
     * hold its own reference, and each callback checks get() for null first.
     */
    private WeakReference<GradeBandsDownloadListener> listener = new WeakReference<>(null);

    private Paint paint;

    private Paint textPaint;

    private Paint separatorPaint;

    /**
     * Fraction from 0 to 1 shared by onDraw, DrawStatus and recalculateGradeBandsDrawRect;
     * showChanges sets it to 1 when changes apply without animation.
     */
    private float animationProgress;

    private ValueAnimator animator;

    /**
     * LinkedHashMap iteration order is the left-to-right drawing order. Putting an existing name
     * again keeps its place, while a new name goes to the right end.
     */
    private Map<String, GradeBand> gradeBands;

    /**
     * Denominator of every band width. With 0, a positive size divides to infinity in double
     * arithmetic and is then capped at the view width.
     */
    private long totalSize;

    /**
     * Rebuilt in onSizeChanged and reused by every onDraw.
     */
    private Path clipPath;

    public GradeBandsDownloadView(Context context) {
        this(context, null);
    }

    public GradeBandsDownloadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GradeBandsDownloadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        gradeBands = new LinkedHashMap<>();

        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.grade_brand_download_color));
        paint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(getResources().getDimension(R.dimen.brand_circle_text_size));
        textPaint.setTypeface(FontCache.getInstance().get("Textbook"));

        separatorPaint = new Paint();
        separatorPaint.setColor(Color.BLACK);
        separatorPaint.setAntiAlias(true);
        separatorPaint.setStrokeWidth(1.f);

        animator = new ValueAnimator();
        animator.addUpdateListener(this);
        animator.addListener(this);
        // The animator runs a float from 0 to 1 over 700 ms with a decelerate factor of 2, so most
        // of the motion happens early in the run.
        animator.setInterpolator(new DecelerateInterpolator(INTERPOLATOR_FACTOR));
        animator.setDuration(ANIMATION_DURATION);
        animator.setFloatValues(0f, 1f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both the rounded clip shape and the band widths depend on the view's width and height,
        // so both are redone together.
        clipPath = calculateClipPath();
        recalculateGradeBandsRect();
    }

    /**
     * Traces a pill shape: a half circle of diameter h on the left, the top edge, a half circle on
     * the right and the bottom edge. For w 300 and h 40, the ovals cover x 0–40 and 260–300, and
     * the straight edges run from x 20 to x 280.
     */
    private Path calculateClipPath() {
        int w = getWidth();
        int h = getHeight();
        RectF oval = new RectF(0, 0, h, h);
        RectF oval2 = new RectF(w - h, 0, w, h);

        Path leftHalfCircle = new Path();
        leftHalfCircle.moveTo(h * 0.5f, h);
        leftHalfCircle.addArc(oval, 90, 180);
        leftHalfCircle.lineTo(w - h * 0.5f, 0);
        leftHalfCircle.addArc(oval2, -90, 180);
        leftHalfCircle.lineTo(h * 0.5f, h);
        leftHalfCircle.close();
        return leftHalfCircle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Clipping first cuts the square corners of the first and last bands to the rounded ends.
        canvas.clipPath(clipPath);
        for (GradeBand gradeBand : gradeBands.values()) {
            // The copy keeps drawRect at its full width; only the copy's right edge is cut by the
            // status, and the separator line sits on that cut edge.
            RectF rect = new RectF(gradeBand.drawRect);
            rect.right = gradeBand.drawStatus.calculateRight(gradeBand.drawRect, animationProgress);
            canvas.drawRect(rect, paint);
            canvas.drawLine(rect.right, 0, rect.right, getHeight(), separatorPaint);

            float textWidth = textPaint.measureText(gradeBand.name, 0, gradeBand.name.length());
            float halfWidth = textWidth / 2;
            // The label shows only once the visible right edge passes the label's right end. With
            // centre 50 and text width 30, the right edge must exceed 65, so a growing band shows
            // its name only when wide enough and a shrinking band loses it early.
            if (rect.right > gradeBand.drawRect.centerX() + halfWidth) {
                float x = gradeBand.drawRect.centerX() - halfWidth;
                // Moving the baseline down by half of ascent minus descent centres the glyphs
                // vertically on the band's middle.
                float y = gradeBand.drawRect.centerY() + (Math.abs(textPaint.ascent()) - Math.abs(textPaint.descent())) / 2;
                canvas.drawText(gradeBand.name, x, y, textPaint);
            }
        }
    }

    /**
     * A running animation is not restarted, so changes made during it are picked up by the current
     * run, which reads the updated statuses and rects on each frame.
     */
    private void startAnimator() {
        if (!animator.isRunning()) {
            animator.start();
        }
    }

    /**
     * Names missing from the new list are only marked HIDE here. They keep their space until the
     * animation ends and removes them; with no animation running or to come, they go at once.
     */
    public void setGradeBands(List<Pair<String, Long>> gradeBands, boolean animate) {
        //Set all not found grade bands to be removed
        for (String name : this.gradeBands.keySet()) {
            // Each existing name is looked up by a linear scan of the new list.
            boolean found = false;
            for (Pair<String, Long> newGradeBand : gradeBands) {
                if (newGradeBand.first.equals(name)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                // get cannot return null here because the name comes from this map's own key set.
                this.gradeBands.get(name).drawStatus = DrawStatus.HIDE;
            }
        }

        //Add new or overwrite existing grade bands
        for (Pair<String, Long> gradeBand : gradeBands) {
            String name = gradeBand.first;
            long size = gradeBand.second;

            GradeBand currentGradeBand = this.gradeBands.get(name);
            // New names and bands being hidden get a status; other existing bands keep the status they already have.
            if (currentGradeBand == null) {
                currentGradeBand = new GradeBand();
                // A new band gets SHOW and grows from zero width when animated; otherwise it gets
                // FULL and appears at full width at once.
                currentGradeBand.drawStatus = animate ? DrawStatus.SHOW : DrawStatus.FULL;
            } else if (DrawStatus.HIDE.equals(currentGradeBand.drawStatus)) {
                currentGradeBand.drawStatus = animate ? DrawStatus.SHOW : DrawStatus.FULL;
            }
            currentGradeBand.name = name;
            currentGradeBand.size = size;
            this.gradeBands.put(name, currentGradeBand);
        }

        if (!animate && !isAnimating()) {
            removeHiddenBands(this.gradeBands);
        }

        // Order matters here. Bands are laid out from scratch first, the packing is checked next,
        // and only then does showChanges either start the animator or, with none running, set
        // progress to 1 and repaint.
        calculateGradeBandPositions();
        checkGradeBandPositions();
        showChanges(animate);
    }

    /**
     * Places bands end to end from x 0. With totalSize 1000, width 200 and sizes 300 then 500, the
     * rects are 0–60 and 60–160, and 40 px stay empty. Any right edge past the width is capped.
     * drawRect is reset to rect, so any shift already in progress is dropped.
     */
    private void calculateGradeBandPositions() {
        float lastMaxX = 0;
        for (GradeBand gradeBand : gradeBands.values()) {
            double size = gradeBand.size;
            double total = totalSize;

            RectF rect = new RectF();
            rect.left = lastMaxX;
            rect.top = 0;
            rect.right = (float) Math.min(lastMaxX + size / total * getWidth(), getWidth());
            rect.bottom = getHeight();
            lastMaxX = Math.max(lastMaxX, rect.right);

            gradeBand.rect = rect;
            gradeBand.drawRect = new RectF(rect);
        }
    }

    /**
     * When animate is false and an animation is running, nothing happens here; the running
     * animator's next frame draws the new state.
     */
    private void showChanges(boolean animate) {
        if (animate) {
            startAnimator();
        } else {
            if (!isAnimating()) {
                animationProgress = 1;
                recalculateGradeBandsDrawRect();
                invalidate();
            }
        }
    }

    /**
     * Bounds are compared before and after super.layout, and band rects are redone only when an
     * edge moved, so repeated layout passes with unchanged bounds leave rects and drawRects alone.
     */
    @Override
    public void layout(int l, int t, int r, int b) {
        int oldLeft = getLeft();
        int oldTop = getTop();
        int oldRight = getRight();
        int oldBottom = getBottom();

        super.layout(l, t, r, b);

        if (oldLeft != getLeft() || oldTop != getTop() || oldRight != getRight() || oldBottom != getBottom()) {
            recalculateGradeBandsRect();
        }
    }

    /**
     * Unlike calculateGradeBandPositions, this keeps each existing rect and slides it so its left
     * edge meets the previous right edge. It then recomputes the width from the band's size and
     * the current view width, which also resets drawRect.
     */
    private void recalculateGradeBandsRect() {
        float lastMaxX = 0;
        for (GradeBand gb : gradeBands.values()) {
            if (gb.rect.left != lastMaxX) {
                float offset = lastMaxX - gb.rect.left;
                gb.rect.offset(offset, 0);
            }
            recalculateGradeBandRectSize(gb);
            lastMaxX = gb.rect.right;
        }
    }

    /**
     * Width is size divided by totalSize times view width: size 300 of 1000 on a 200 px view gives
     * 60 px, capped so the right edge stays within the view.
     */
    private void recalculateGradeBandRectSize(GradeBand gb) {
        double size = gb.size;
        double total = totalSize;
        int w = getWidth();
        gb.rect.bottom = getHeight();
        gb.rect.right = (float) Math.min(gb.rect.left + size / total * w, w);
        gb.drawRect = new RectF(gb.rect);
    }

    /**
     * Only shifts rects left or right to close gaps between neighbours and never changes their
     * widths or drawRects.
     */
    private void checkGradeBandPositions() {
        float lastMaxX = 0;
        for (GradeBand gb : gradeBands.values()) {
            if (gb.rect.left != lastMaxX) {
                float offset = lastMaxX - gb.rect.left;
                gb.rect.offset(offset, 0);
            }
            lastMaxX = gb.rect.right;
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Each frame stores the fraction, moves drawRects, then requests a redraw in which onDraw
        // applies each band's status.
        animationProgress = animation.getAnimatedFraction();

        recalculateGradeBandsDrawRect();
        invalidate();
    }

    /**
     * Bands after a HIDE band that is not the last one slide left by the summed widths of the HIDE
     * bands before them times the progress, so a width of 80 at progress 0.5 shifts them 40 px. A
     * hidden last band just shrinks through its status.
     */
    private void recalculateGradeBandsDrawRect() {
        int index = 0;
        int hiddenItemIndex = -1;

        for (GradeBand gradeBand : gradeBands.values()) {
            if (DrawStatus.HIDE.equals(gradeBand.drawStatus) && index != gradeBands.size() - 1) {
                hiddenItemIndex = index;
                break;
            }
            index++;
        }

        // When no band in a non-last position is hidden, drawRects stay as the layout methods last
        // reset them.
        if (hiddenItemIndex == -1) {
            return;
        }

        index = 0;

        float hiddenWidth = 0;
        for (GradeBand gradeBand : gradeBands.values()) {
            if (index > hiddenItemIndex) {
                // hiddenWidth is increased only after this band is shifted, so a HIDE band moves
                // only by the widths of hidden bands before it, not by its own.
                float shiftAmount = hiddenWidth * animationProgress;
                gradeBand.drawRect.left = gradeBand.rect.left - shiftAmount;
                gradeBand.drawRect.right = gradeBand.rect.right - shiftAmount;
            }
            if (index == gradeBands.size() - 1) { //Calculate in case width was changed
                gradeBand.drawRect.right = (float) Math.min(gradeBand.drawRect.left + gradeBand.size / (double) totalSize * getWidth(), getWidth());
            }
            if (DrawStatus.HIDE.equals(gradeBand.drawStatus)) {
                hiddenWidth += gradeBand.rect.width();
            }
            index++;
        }
    }

    /**
     * Counts every band still in the map, including HIDE bands whose animation has not yet ended.
     * With totalSize 1000 and sizes 600 and 400, it reports full.
     */
    public boolean isFull() {
        long usedUpSize = 0;
        for (GradeBand gradeBand : gradeBands.values()) {
            usedUpSize += gradeBand.size;
        }

        return usedUpSize >= totalSize;
    }

    /**
     * Shared by setGradeBands and the saved state. Removing through the iterator keeps the map's
     * own iteration valid.
     */
    private static void removeHiddenBands(Map<String, GradeBand> bands) {
        Iterator<GradeBand> iterator = bands.values().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().drawStatus == DrawStatus.HIDE) {
                iterator.remove();
            }
        }
    }

    /**
     * Only stores the value; nothing is laid out or redrawn until the next setGradeBands or size
     * change.
     */
    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        return new GradeBandsDownloadViewSavedState(super.onSaveInstanceState(), this);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // States of any other type go to the superclass unchanged.
        if (!(state instanceof GradeBandsDownloadViewSavedState)) {
            super.onRestoreInstanceState(state);
        } else {
            GradeBandsDownloadViewSavedState savedState = (GradeBandsDownloadViewSavedState) state;
            super.onRestoreInstanceState(savedState.getSuperState());
            savedState.restore(this);
        }
    }


    @Override
    public void onAnimationStart(Animator animation) {
        if (listener.get() != null) {
            listener.get().onAnimationStart();
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Commits the animation: HIDE bands leave the map, and each remaining band becomes FULL
        // with rect taken from its shifted drawRect, so later layouts start where the bands
        // visibly ended.
        Iterator<Map.Entry<String, GradeBand>> iterator = gradeBands.entrySet().iterator();
        while (iterator.hasNext()) {
            GradeBand gradeBand = iterator.next().getValue();
            if (DrawStatus.HIDE.equals(gradeBand.drawStatus)) {
                iterator.remove();
            } else {
                gradeBand.drawStatus = DrawStatus.FULL;
                gradeBand.rect = new RectF(gradeBand.drawRect);
            }
        }
        if (listener.get() != null) {
            listener.get().onAnimationEnd();
        }
    }

    /**
     * Cancel needs no separate handling here: a cancelled ValueAnimator also calls onAnimationEnd,
     * where the commit happens.
     */
    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    public void setListener(GradeBandsDownloadListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    /**
     * Subtracts every band's size, HIDE bands included, and floors the result at 0. With total
     * 1000 and sizes 700 and 500, it returns 0 rather than -200.
     */
    public long getAvailableSize() {
        long newValue = totalSize;
        for (GradeBand gradeBand : gradeBands.values()) {
            newValue -= gradeBand.size;
        }

        if (newValue <= 0) {
            newValue = 0;
        }

        return newValue;
    }

    public interface GradeBandsDownloadListener {
        void onAnimationStart();

        void onAnimationEnd();
    }

    public boolean isAnimating() {
        return animator.isRunning();
    }

    /**
     * Returns the live map rather than a copy, so any change a caller makes affects drawing and
     * layout.
     */
    public Map<String, GradeBand> getGradeBands() {
        return gradeBands;
    }

    /**
     * Each status computes a band's visible right edge from its full drawRect. For a rect from 0
     * to 100 at progress 0.3, FULL gives 100, SHOW gives 30 and HIDE gives 70.
     */
    private enum DrawStatus {
        FULL {
            @Override
            public float calculateRight(RectF rect, float animationFraction) {
                return rect.right;
            }
        }, SHOW {
            @Override
            public float calculateRight(RectF rect, float animationFraction) {
                return rect.left + (rect.width() * animationFraction);
            }
        }, HIDE {
            @Override
            public float calculateRight(RectF rect, float animationFraction) {
                float shiftAmount = 1f - animationFraction;
                return rect.left + (rect.width() * shiftAmount);
            }
        };

        public abstract float calculateRight(RectF rect, float animationFraction);
    }

    /**
     * rect is the resting position and drawRect the position drawn during animation; the fields
     * are package-private and read directly by the view.
     */
    public static class GradeBand implements Parcelable {

        RectF rect;

        RectF drawRect;

        long size;

        String name;

        DrawStatus drawStatus;

        public GradeBand() {
        }

        /**
         * Fields are read in the same order writeToParcel writes them: name, status, size, rect,
         * drawRect.
         */
        public GradeBand(Parcel parcel) {
            name = parcel.readString();
            drawStatus = (DrawStatus) parcel.readSerializable();
            size = parcel.readLong();
            rect = parcel.readParcelable(RectF.class.getClassLoader());
            drawRect = parcel.readParcelable(RectF.class.getClassLoader());
        }

        public static final Creator CREATOR = new Creator() {
            @Override
            public GradeBand createFromParcel(Parcel source) {
                return new GradeBand(source);
            }

            @Override
            public GradeBand[] newArray(int size) {
                return new GradeBand[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            // DrawStatus is an enum, so it is written as a Serializable.
            dest.writeSerializable(drawStatus);
            dest.writeLong(size);
            dest.writeParcelable(rect, flags);
            dest.writeParcelable(drawRect, flags);
        }
    }

    static class GradeBandsDownloadViewSavedState extends BaseSavedState {

        /**
         * Only the band map is parcelled; totalSize and the animation progress are not part of
         * this state.
         */
        LinkedHashMap<String, GradeBand> gradeBandsToSave;

        public GradeBandsDownloadViewSavedState(Parcel source) {
            super(source);
            gradeBandsToSave = new LinkedHashMap<>();
            // The parcel holds a count followed by that many name and band pairs, matching
            // writeToParcel.
            int elements = source.readInt();
            for (int i = 0; i < elements; i++) {
                gradeBandsToSave.put(source.readString(), source.readParcelable(GradeBand.class.getClassLoader()));
            }
        }

        public GradeBandsDownloadViewSavedState(Parcelable superState, GradeBandsDownloadView state) {
            super(superState);
            // The map is copied, but the GradeBand objects are shared with the view; removing
            // hidden bands from the copy leaves the view's map untouched.
            gradeBandsToSave = new LinkedHashMap<>(state.gradeBands);
            removeHiddenBands(gradeBandsToSave);
        }

        void restore(GradeBandsDownloadView view) {
            // The restored rects are kept as parcelled and only packed together.
            // showChanges(false) then sets progress to 1 and redraws, as long as no animation is
            // running.
            view.gradeBands = gradeBandsToSave;

            view.checkGradeBandPositions();
            view.showChanges(false);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);

            dest.writeInt(gradeBandsToSave.size());
            for (Map.Entry<String, GradeBand> entry : gradeBandsToSave.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeParcelable(entry.getValue(), flags);
            }
        }

        public static final Creator<GradeBandsDownloadViewSavedState> CREATOR = new Creator<GradeBandsDownloadViewSavedState>() {
            @Override
            public GradeBandsDownloadViewSavedState createFromParcel(Parcel source) {
                return new GradeBandsDownloadViewSavedState(source);
            }

            @Override
            public GradeBandsDownloadViewSavedState[] newArray(int size) {
                return new GradeBandsDownloadViewSavedState[size];
            }
        };
    }
}
