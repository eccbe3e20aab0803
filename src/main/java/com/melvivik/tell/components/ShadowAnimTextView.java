/*
 * Text view used as a selectable option. select sets the selected color and, if one was given, the
 * highlight typeface; when the user made the choice it also plays a zoom animation and a click
 * sound. setTypeface and setOnClickListener are overridden to remember the normal typeface and the
 * click listener. deselect restores that typeface, and the animation listener reattaches that
 * listener after disabling the view during the zoom. select and deselect do nothing unless
 * setSelectable(true) was called.
 */
package com.melvivik.tell.components;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.melvivik.tell.R;
import com.melvivik.tell.utils.SoundUtils;

public class ShadowAnimTextView extends TextView {
    public static final float MAX_RADIUS = 25f;

    private static final int SELECTED_COLOR = Color.parseColor("#0099CC");
    private static final int UNSELECTED_TEXT_COLOR = Color.BLACK;
    private static final int UNSELECTED_COLOR = 0x00000000;

    private Animation zoomInOutAnimation;

    private boolean selectable;
    private Typeface normalTypeface;
    private Typeface highlightTypeface;
    private View.OnClickListener clickListener;

    /**
     * Default is 16; setShadowRadius caps stored values at MAX_RADIUS.
     */
    private float shadowRadius = 16f;

    public ShadowAnimTextView(Context context) {
        super(context);
        init();
    }

    public ShadowAnimTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShadowAnimTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(21)
    public ShadowAnimTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        zoomInOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_in_out);
        zoomInOutAnimation.setAnimationListener(this.animationListener);
        // System click sounds are off because select plays its own click sound for user choices.
        setSoundEffectsEnabled(false);
    }

    public void select(boolean fromUser) {
        if (isSelectable()) {
            setTextColor(SELECTED_COLOR);
            if (highlightTypeface != null) {
                // super.setTypeface is called so the highlight font does not overwrite the
                // remembered normal typeface.
                super.setTypeface(highlightTypeface);
            }
            // Selections made from code (fromUser false) only change the look, with no animation
            // or sound.
            if (fromUser) {
                startAnimation(zoomInOutAnimation);
                SoundUtils.getInstance().playClickSound(getContext());
            }
            setSelected(true);
            // Redraw and relayout follow because a different typeface can change the text's size.
            invalidate();
            requestLayout();
        }
    }

    public void deselect() {
        if (isSelectable()) {
            setTextColor(UNSELECTED_TEXT_COLOR);
            setSelected(false);
            super.setTypeface(normalTypeface);
            invalidate();
            requestLayout();
        }
    }

    /**
     * Set whether button can be selected by the user action
     * or not
     *
     * @param selectable true if button can be selected
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean isSelectable() {
        return this.selectable;
    }

    /**
     * Set shadow radius for the text in the button
     *
     * @param shadowRadius the radius of shadow
     */
    public void setShadowRadius(float shadowRadius) {
        // Values above the cap are clamped, so 30 is stored as 25. Anything up to 25 is kept as
        // given.
        if (shadowRadius > MAX_RADIUS) {
            this.shadowRadius = MAX_RADIUS;
        } else {
            this.shadowRadius = shadowRadius;
        }
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // The listener is remembered so it can be reattached after the zoom animation removes it.
        this.clickListener = listener;
        super.setOnClickListener(listener);
    }

    @Override
    public void setTypeface(Typeface typeface) {
        this.normalTypeface = typeface;
        super.setTypeface(typeface);
    }

    public void setHighlightTypeface(Typeface highlightTypeface) {
        this.highlightTypeface = highlightTypeface;
    }

    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {

        // Enabled and clickable flags as they were when the animation started. The end of the
        // animation restores these values rather than forcing true.
        private boolean enabled;
        private boolean clickable;

        public void onAnimationStart(Animation animation) {
            enabled = isEnabled();
            clickable = isClickable();
            ShadowAnimTextView.this.setEnabled(false);
            ShadowAnimTextView.this.setClickable(false);
            // super is called directly so that clickListener still holds the caller's listener for
            // onAnimationEnd.
            ShadowAnimTextView.super.setOnClickListener(null);
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationEnd(Animation animation) {
            ShadowAnimTextView.this.setEnabled(enabled);
            ShadowAnimTextView.this.setClickable(clickable);
            ShadowAnimTextView.super.setOnClickListener(clickListener);
        }
    };

}
