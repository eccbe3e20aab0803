/*
 * Shows a segmented progress bar of equal-width steps. Two LinearLayouts from view_steppes_bar
 * each hold one colored View per step: a disabled row that stays visible, and an active row in
 * which only the first currentProgressStep views are visible. generateSteppes rebuilds both rows
 * from steppesCount and currentProgressStep, while setProgressStep only toggles the visibility of
 * the active views that already exist. SavedState carries the count and progress across view state
 * restoration.
 */
package com.melvivik.tell.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melvivik.tell.R;

import java.util.ArrayList;

public class SteppesBarView extends RelativeLayout {
    /**
     * Default step count, and also the modulus used to cycle through the color arrays, so step
     * index 12 reuses the color of index 0.
     */
    private static final int DEF_STEPPES = 12;
    private LinearLayout llSteppesDisabled;
    private LinearLayout llSteppesActive;
    /**
     * Per-step colors from step_colors and step_disable_colors; they are obtained once in init and
     * indexed by step position.
     */
    private TypedArray colors;
    private TypedArray colorsDisable;
    /**
     * These lists mirror the children of the two rows, so setProgressStep can reach a step by
     * index without querying the layouts.
     */
    private ArrayList<View> disabledSteppes;
    private ArrayList<View> activeSteppes;

    private int steppesCount = DEF_STEPPES;
    /**
     * Number of leading active steps shown; it is 0 until set, so a fresh bar shows no active
     * steps.
     */
    private int currentProgressStep;

    public SteppesBarView(Context context) {
        super(context);
        init();
    }

    public SteppesBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SteppesBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflation must come first, because the findViewById calls below look up rows that exist
        // only once the layout is attached to this view.
        inflate(getContext(), R.layout.view_steppes_bar, this);
        colors = getResources().obtainTypedArray(R.array.step_colors);
        colorsDisable = getResources().obtainTypedArray(R.array.step_disable_colors);
        llSteppesDisabled = (LinearLayout) findViewById(R.id.llSteppesDisabled);
        disabledSteppes = new ArrayList<>();
        llSteppesActive = (LinearLayout) findViewById(R.id.llSteppesActive);
        activeSteppes = new ArrayList<>();
        generateSteppes();
    }

    /**
     * Both rows and their lists are cleared before rebuilding, so a call with a new count leaves
     * no stale views; a count of 0 or less leaves both rows empty.
     */
    private void generateSteppes() {
        llSteppesActive.removeAllViews();
        activeSteppes.clear();
        llSteppesDisabled.removeAllViews();
        disabledSteppes.clear();

        for (int i = 0; i < steppesCount; i++) {
            addActiveStep(i);
            addDisableStep(i);
        }
    }

    private void addActiveStep(int i) {
        View step = new View(getContext());
        step.setBackgroundColor(getActiveColor(i));
        // Active steps are always created and hidden rather than left out, which keeps
        // setProgressStep a pure visibility toggle.
        step.setVisibility(i < currentProgressStep ? View.VISIBLE : View.INVISIBLE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Weight 1 on every step splits the row evenly; with 4 steps, each gets a quarter of the
        // width.
        params.weight = 1;
        llSteppesActive.addView(step, params);
        activeSteppes.add(step);
    }

    private void addDisableStep(int i) {
        View disableStep = new View(getContext());
        disableStep.setBackgroundColor(getDisableColor(i));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        llSteppesDisabled.addView(disableStep, params);
        disabledSteppes.add(disableStep);
    }

    private int getActiveColor(int index) {
        return colors.getColor(index % DEF_STEPPES, Color.BLACK);
    }

    private int getDisableColor(int index) {
        return colorsDisable.getColor(index % DEF_STEPPES, Color.BLACK);
    }

    /**
     * Rebuilding keeps currentProgressStep, so a progress above the new count simply shows every
     * step.
     */
    public void setSteppesCount(int steppesCount) {
        this.steppesCount = steppesCount;
        generateSteppes();
    }

    public void setSteppesAndProgress(int count, int progress) {
        this.steppesCount = count;
        this.currentProgressStep = progress;
        generateSteppes();
    }

    /**
     * value must not exceed steppesCount, because the first loop reads activeSteppes up to index
     * value - 1. With value 3 of 5 steps, indices 0-2 are shown and 3-4 are hidden.
     */
    public void setProgressStep(int value) {
        this.currentProgressStep = value;
        for (int i = 0; i < value; i++) {
            activeSteppes.get(i).setVisibility(View.VISIBLE);
        }

        for (int i = value; i < steppesCount; i++) {
            activeSteppes.get(i).setVisibility(View.INVISIBLE);
        }
    }

    static class SavedState extends BaseSavedState {

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {

            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        int steppesCount, currentProgressStep;

        public SavedState(Parcel source) {
            super(source);
            // Reads in the same order that writeToParcel writes: count first, then progress.
            steppesCount = source.readInt();
            currentProgressStep = source.readInt();
        }

        public SavedState(Parcelable superState, SteppesBarView view) {
            super(superState);
            steppesCount = view.steppesCount;
            currentProgressStep = view.currentProgressStep;
        }

        void restore(SteppesBarView view) {
            // A saved count of 0 is skipped, which leaves the bar as init built it with the
            // default count.
            if (steppesCount != 0) {
                view.setSteppesAndProgress(steppesCount, currentProgressStep);
            }
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(steppesCount);
            out.writeInt(currentProgressStep);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        return new SavedState(super.onSaveInstanceState(), this);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof SavedState) {
            SavedState savedState = (SavedState) state;
            // The superclass must receive its own nested state, not this wrapper, before this
            // view's fields are reapplied.
            super.onRestoreInstanceState(savedState.getSuperState());
            savedState.restore(this);
        } else {
            super.onRestoreInstanceState(state);
        }
    }

}
