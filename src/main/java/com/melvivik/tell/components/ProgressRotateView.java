/*
 * Image view that plays the rotate animation in discrete steps rather than smoothly. It starts at
 * once when built with XML attributes. The code-only constructor starts nothing until
 * setAnimation(frameCount, duration) is called.
 */
package com.melvivik.tell.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.melvivik.tell.R;

public class ProgressRotateView extends ImageView {

    public ProgressRotateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setAnimation(attrs);
    }

    public ProgressRotateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAnimation(attrs);
    }

    public ProgressRotateView(Context context) {
        super(context);
    }

    private void setAnimation(final AttributeSet attrs) {
        final TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.ProgressRotateView);
        // Styleable index 1 is read as the step count, default 12, and index 0 as the duration in
        // milliseconds, default 1000.
        final int frameCount = attributes.getInt(1, 12);
        final int duration = attributes.getInt(0, 1000);
        attributes.recycle();
        setAnimation(frameCount, duration);
    }

    public void setAnimation(final int frameCount, final int duration) {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
        animation.setDuration(duration);
        animation.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                // Progress snaps down to the last whole step. With 12 steps, input 0.49 gives
                // floor(5.88)/12 = 5/12, so the image jumps between positions instead of turning.
                return (float) Math.floor(input * frameCount) / frameCount;
            }
        });

        startAnimation(animation);
    }

}
