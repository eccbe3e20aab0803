/*
 * A TextView for one word that can widen its left or right margin, either at once or animated, and
 * later remove that extra space. targetLeft and targetRight hold the requested extra margin, and
 * addedLeft and addedRight hold what is already applied to the layout params. The inner animator
 * moves the margins across the gap between them. When it ends, it folds its progress into the
 * added values and calls the listener once both sides reach their targets. The view also changes
 * the case of the first letter when capitalizable. It needs MarginLayoutParams from its parent.
 */
package com.melvivik.tell.components;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Locale;

public class FlowWordView extends TextView {

    public interface OnAnimationEndListener {
        void onAnimationEnd(FlowWordView wordView);
    }

    /**
     * Directions are booleans, so getExpandDirection can return null when neither side or both
     * sides are expanded.
     */
    public static final boolean DIR_LEFT = false;
    public static final boolean DIR_RIGHT = true;
    /**
     * Each side has a target (requested extra margin) and an added amount (already in the layout
     * params). Expanding applies only the difference between them.
     */
    private int targetRight = 0;
    private int addedRight = 0;
    private int targetLeft = 0;
    private int addedLeft = 0;
    private boolean hasNext;
    private boolean expanded;
    private boolean isSpecialChar;
    private boolean capitalizable = true;
    private Locale locale = Locale.getDefault();
    private FlowWordMarginAnimator animator = new FlowWordMarginAnimator();
    private OnAnimationEndListener animationEndListener;

    private boolean handleExpandRight;

    public FlowWordView(Context context) {
        super(context);
        init();
    }

    public FlowWordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FlowWordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(21)
    public FlowWordView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
    }

    public boolean isSpecialChar() {
        return isSpecialChar;
    }

    public void setIsSpecialChar(boolean isSpecialChar) {
        this.isSpecialChar = isSpecialChar;
    }

    public boolean hasNext() {
        return hasNext;
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }

    public void capitalize() {
        if (capitalizable) {
            setText(capitalize(getText().toString(), locale));
        }
    }

    public void uncapitalize() {
        if (capitalizable) {
            setText(uncapitalize(getText().toString(), locale));
        }
    }

    public boolean isCapitalizable() {
        return capitalizable;
    }

    public void setCapitalizable(boolean capitalizable) {
        this.capitalizable = capitalizable;
    }

    @NonNull
    public static String capitalize(String string, Locale locale) {
        // Needs at least one character, since substring(0, 1) throws on an empty string. For
        // example, "apple" becomes "Apple".
        return string.substring(0, 1).toUpperCase(locale) + string.substring(1);
    }

    @NonNull
    public static String uncapitalize(String string, Locale locale) {
        return string.substring(0, 1).toLowerCase(locale) + string.substring(1);
    }

    public void expand(boolean direction, int value, boolean animated) {
        if (direction == DIR_RIGHT) {
            // A special character with no following word is widened on the left instead, by the
            // same value.
            if (isSpecialChar && !hasNext) {
                expand(DIR_LEFT, value, animated);
                return;
            }
            // Only the chosen side's target changes, and the other side keeps its own, so both
            // sides can be expanded at once.
            targetRight = value;
        } else {
            targetLeft = value;
        }
        // Cancelling a running ValueAnimator also fires onAnimationEnd, which folds the progress
        // made so far into addedLeft and addedRight before the new difference is worked out.
        animator.cancel();
        if (animated) {
            animator.start();
        } else {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
            // For example, addedRight 10 and targetRight 25 add 15 to the margin, leaving
            // addedRight at 25.
            params.rightMargin += targetRight - addedRight;
            params.leftMargin += targetLeft - addedLeft;
            setLayoutParams(params);
            addedRight = targetRight;
            addedLeft = targetLeft;
        }
        expanded = true;
    }

    public void collapse(boolean animated) {
        if (!expanded) {
            return;
        }
        targetRight = 0;
        targetLeft = 0;
        animator.cancel();

        if (animated) {
            animator.start();
        } else {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
            // Subtracting the added amounts removes exactly the extra margin this view applied and
            // keeps the rest.
            params.rightMargin -= addedRight;
            params.leftMargin -= addedLeft;
            setLayoutParams(params);
            addedRight = 0;
            addedLeft = 0;
        }

        expanded = false;
    }

    public Boolean getExpandDirection() {
        if (targetRight != 0 && targetLeft != 0) {
            return null;
        }

        if (targetRight != 0) {
            return DIR_RIGHT;
        }

        if (targetLeft != 0) {
            return DIR_LEFT;
        }

        return null;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isExpanded(boolean direction) {
        if (direction == DIR_RIGHT) {
            // Uses > 0, unlike the != 0 in getExpandDirection, so a negative target does not count
            // as expanded here.
            return targetRight > 0;
        }
        return targetLeft > 0;
    }

    public int getCleanFullWidth() {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
        // The measured width plus both margins, minus the extra added by this view and any part
        // applied by a running animation. For example, width 80, left margin 16 (4 added, 6 in
        // flight) and right margin 8 give 94.
        return getWidth() +
            params.leftMargin - addedLeft - animator.currLeft +
            params.rightMargin - addedRight - animator.currRight;
    }

    public int getTargetFullWidth() {
        return getCleanFullWidth() + targetLeft + targetRight;
    }

    public boolean isHandleExpandRight() {
        return handleExpandRight;
    }

    public void setHandleExpandRight(boolean handleExpandRight) {
        this.handleExpandRight = handleExpandRight;
    }

    public boolean isAnimating() {
        return animator.isStarted();
    }

    public void setOnAnimationEndListener(OnAnimationEndListener animationEndListener) {
        this.animationEndListener = animationEndListener;
    }

    /**
     * Runs from 0 to 1 and applies that fraction of the remaining gap on each side to the margins.
     */
    private class FlowWordMarginAnimator extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener, ValueAnimator.AnimatorListener {

        private int startRight;
        private int addRight;
        private int currRight;
        private int startLeft;
        private int addLeft;
        private int currLeft;
        private ViewGroup.MarginLayoutParams params;

        {
            addUpdateListener(this);
            addListener(this);
        }

        @Override
        public void start() {
            // Takes a snapshot of the current margins and the remaining distance to each target.
            // Calling cancel first makes the added values include any earlier partial run.
            params = (ViewGroup.MarginLayoutParams) getLayoutParams();
            startLeft = params.leftMargin;
            startRight = params.rightMargin;
            addLeft = targetLeft - addedLeft;
            addRight = targetRight - addedRight;
            setFloatValues(0f, 1f);
            super.start();
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animator) {
            float ratio = (float) animator.getAnimatedValue();
            // The int cast truncates. For example, addRight 20 at ratio 0.5 gives currRight 10, so
            // the margin becomes startRight + 10.
            currRight = (int) (addRight * ratio);
            currLeft = (int) (addLeft * ratio);
            params.rightMargin = startRight + currRight;
            params.leftMargin = startLeft + currLeft;
            setLayoutParams(params);
        }

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // After a cancel partway through, only the part reached is counted, so the targets are
            // not met and the listener is not called.
            addedRight += currRight;
            addedLeft += currLeft;
            currRight = 0;
            currLeft = 0;
            if (animationEndListener != null) {
                if (addedLeft == targetLeft && addedRight == targetRight) {
                    animationEndListener.onAnimationEnd(FlowWordView.this);
                }
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

}
