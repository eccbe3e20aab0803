/*
 * Shows a centered horizontal row of numbered circles, one per band, each full, half-filled or
 * empty. The band count and circle size come from XML attributes or from setCountOfBands, which
 * rebuilds the row. setProgress maps a percentage onto half-band steps, while
 * setCountOfVisibleBands maps a band count directly. A circle is updated and redrawn only when its
 * fill value changes.
 */
package com.melvivik.tell.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.melvivik.tell.R;

public class GradeBandsCirclesView extends LinearLayout {

    private static final float PROGRESS_CIRCLE_FILL = 1.0F;
    private static final float PROGRESS_CIRCLE_HALF = 0.5F;
    private static final float PROGRESS_CIRCLE_NO_FILL = 0.0F;

    private int countOfBands;

    /**
     * Percentage that fills half of one band. It is set when the circles are built.
     */
    private float progressForPart;

    private int bandCircleSize;

    public GradeBandsCirclesView(Context context) {
        this(context, null);
    }

    public GradeBandsCirclesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GradeBandsCirclesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read once and the TypedArray is recycled in finally, even if init throws.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GradeBrandsCircles);
        try {
            init(a);
        } finally {
            a.recycle();
        }
    }

    private void init(TypedArray a) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // A missing size or count defaults to 0, and a count of 0 builds no circles.
        bandCircleSize = (int) a.getDimension(R.styleable.GradeBrandsCircles_bandCircleSize, 0);
        countOfBands = a.getInt(R.styleable.GradeBrandsCircles_bandsCount, 0);
        if (countOfBands != 0) {
            initBandCircles();
        }
    }

    public void setCountOfBands(int countOfBands) {
        this.countOfBands = countOfBands;
        // The new circles replace any built before, from the layout or an earlier call.
        removeAllViews();
        if (countOfBands != 0) {
            initBandCircles();
        }
    }

    private void initBandCircles() {
        // Integer division by twice the band count, so callers skip a count of 0. Three bands
        // give 16 per half band, not 16.67.
        progressForPart = 100 / (countOfBands * 2);
        int bandCircleMargin = (int) getResources().getDimension(R.dimen.brand_circle_margin);
        // Circles are numbered from 1 and added in order, so child i - 1 is circle i.
        for (int i = 1; i <= countOfBands; i++) {
            addBrandCircle(i, bandCircleMargin);
        }
    }

    private void addBrandCircle(int number, int margin) {
        CircleNumberView circleView = new CircleNumberView(getContext());
        circleView.setNumber(number);
        LayoutParams params = new LayoutParams(bandCircleSize, bandCircleSize);
        params.setMargins(margin, margin, margin, margin);
        addView(circleView, params);
    }

    public void setProgress(float progress) {
        updateCirclesByProgress(progress);
    }

    private void updateCirclesByProgress(float progress) {
        // For example, 3 bands give 16 per half band, and progress 50 gives 3.125. Circle 1 is
        // full (at least 2), circle 2 is half (at least 3) and circle 3 is empty. Because of the
        // rounded-down step, 100 gives 6.25 and fills all three.
        float progressCount = progress / progressForPart;
        CircleNumberView circleView;
        float typeOfFill;
        for (int i = 1; i <= countOfBands; i++) {
            // Assumes the children are exactly the circles added by initBandCircles, in order.
            circleView = (CircleNumberView) getChildAt(i - 1);
            if (progressCount >= (2 * i)) {
                typeOfFill = PROGRESS_CIRCLE_FILL;
            } else if (progressCount >= (2 * i - 1)) {
                typeOfFill = PROGRESS_CIRCLE_HALF;
            } else {
                typeOfFill = PROGRESS_CIRCLE_NO_FILL;
            }
            // Skips setProgress and invalidate when the fill is unchanged, so only changed circles
            // redraw.
            if (circleView.getProgress() != typeOfFill) {
                circleView.setProgress(typeOfFill);
                circleView.invalidate();
            }
        }
    }


    public void setCountOfVisibleBands(float visibleBandsCount) {
        updateCirclesByCountOfVisibleBands(visibleBandsCount);
    }

    private void updateCirclesByCountOfVisibleBands(float visibleBandsCount) {
        CircleNumberView circleView;
        float typeOfFill;
        for (int i = 1; i <= countOfBands; i++) {
            circleView = (CircleNumberView) getChildAt(i - 1);
            // For example, 1.5 visible bands make circle 1 full, circle 2 half (1.5 is at least
            // 1.5) and circle 3 empty.
            if (visibleBandsCount >= i) {
                typeOfFill = PROGRESS_CIRCLE_FILL;
            } else if (visibleBandsCount >= (i - 0.5)) {
                typeOfFill = PROGRESS_CIRCLE_HALF;
            } else {
                typeOfFill = PROGRESS_CIRCLE_NO_FILL;
            }
            if (circleView.getProgress() != typeOfFill) {
                circleView.setProgress(typeOfFill);
                circleView.invalidate();
            }
        }
    }
}
