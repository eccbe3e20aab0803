/*
 * Speaker icon whose outer sound waves blink while it plays. The base images ivVol0 and ivVol1
 * stay visible, and a handler callback every 400 ms steps ivVol2 and ivVol3 through a cycle.
 * startAnimation and stopAnimation set and clear the animating flag, which each scheduled callback
 * checks before acting. The attach and detach callbacks remove and repost the runnable so it runs
 * only while the view is in a window.
 */
package com.melvivik.tell.components;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melvivik.tell.R;

import java.util.ArrayList;

public class SpeakerView extends RelativeLayout {

    private static final long ANIMATION_DELAY = 400;
    private static final long ANIMATION_DURATION = 500;
    private static final float INTERPOLATOR_FACTOR = 2;

    @BindView(R.id.ivVol0) protected ImageView ivVol0;
    @BindView(R.id.ivVol1) protected ImageView ivVol1;
    @BindView(R.id.ivVol2) protected ImageView ivVol2;
    @BindView(R.id.ivVol3) protected ImageView ivVol3;

    private ArrayList<Animator> animators;
    private boolean animating = false;

    private Handler animationHandler;

    /**
     * Each tick does one step: show ivVol2, then show ivVol3, then hide both, so three ticks make
     * a 1200 ms cycle. The runnable reschedules itself and stops only when the flag is cleared or
     * its callbacks are removed.
     */
    private Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            if (!animating) return;
            if (ivVol2.getVisibility() == View.INVISIBLE) {
                ivVol2.setVisibility(View.VISIBLE);
            } else if (ivVol3.getVisibility() == View.INVISIBLE) {
                ivVol3.setVisibility(View.VISIBLE);
            } else {
                ivVol2.setVisibility(View.INVISIBLE);
                ivVol3.setVisibility(View.INVISIBLE);
            }
            animationHandler.postDelayed(this, ANIMATION_DELAY);
        }
    };

    public SpeakerView(Context context) {
        super(context);
        init();
    }

    public SpeakerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SpeakerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The layout is inflated into this view itself, and the four wave images are bound from it
        // before being hidden.
        View view = inflate(getContext(), R.layout.view_speaker, this);
        ButterKnife.bind(this, view);

        animators = new ArrayList<>();

        ivVol0.setVisibility(View.INVISIBLE);
        ivVol1.setVisibility(View.INVISIBLE);
        ivVol2.setVisibility(View.INVISIBLE);
        ivVol3.setVisibility(View.INVISIBLE);
    }

    public void startAnimation() {
        // A second start while running is ignored, so only one callback chain is ever posted.
        if (animating) return;
        animating = true;

        ivVol0.setVisibility(View.VISIBLE);
        ivVol1.setVisibility(View.VISIBLE);
        ivVol2.setVisibility(View.INVISIBLE);
        ivVol3.setVisibility(View.INVISIBLE);

        // The handler is tied to the calling thread's looper, so startAnimation needs a thread
        // with a looper, such as the main thread.
        animationHandler = new Handler();
        animationHandler.postDelayed(animationRunnable, ANIMATION_DELAY);
    }

    public void stopAnimation() {
        if (isAnimating()) {
            animating = false;
            animationHandler.removeCallbacks(animationRunnable);
        }

        // The images are hidden even when no animation was running, so this also resets the icon.
        ivVol0.setVisibility(View.INVISIBLE);
        ivVol1.setVisibility(View.INVISIBLE);
        ivVol2.setVisibility(View.INVISIBLE);
        ivVol3.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching removed the pending callback. If the view should still animate, the tick chain
        // restarts after one delay.
        if (animating && animationHandler != null) {
            animationHandler.removeCallbacks(animationRunnable);
            animationHandler.postDelayed(animationRunnable, ANIMATION_DELAY);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The handler is null until the first startAnimation. Removing the callback stops the
        // runnable from changing views while out of the window.
        if (animationHandler != null) {
            animationHandler.removeCallbacks(animationRunnable);
        }
        super.onDetachedFromWindow();
    }

    public synchronized boolean isAnimating() {
        return animating;
    }

    /**
     * After the delay, and only if still animating, this loads the wave fade animator for the view
     * and starts it. It restarts the animator at each end while the flag stays set, and keeps each
     * one in the animators list.
     */
    private void startAnimationForViewWithDelay(final View view, long delay) {
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAnimating()) return;
                final Animator animator = AnimatorInflater.loadAnimator(getContext(), R.animator.wave_fadeinout);
                animator.setTarget(view);
                animator.start();
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (isAnimating())
                            animator.start();
                    }
                });
                animators.add(animator);
            }
        }, delay);
    }

}
