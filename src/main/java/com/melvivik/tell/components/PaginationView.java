/*
 * Shows a horizontal row of pagination item views and marks a leading run of them as active.
 * setPaginationItemsCountAndColor must run first, because it builds the row and the items list.
 * Until then setActivePaginationItemIndex does nothing. On save, the item count, color resource
 * and active count go into a saved state. On restore they are replayed through those same two
 * methods, in that order.
 */
package com.melvivik.tell.components;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class PaginationView extends LinearLayout {

    /**
     * Number of leading items that are active, from 0 up to the item count. It is kept so it can
     * be saved and restored.
     */
    private int index = 0;
    private int count;
    private int colorResId;

    /**
     * Null until setPaginationItemsCountAndColor runs, and isInitialized reports exactly that.
     */
    private ArrayList<PaginationItemView> items;

    public PaginationView(Context context) {
        super(context);
        init();
    }

    public PaginationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PaginationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        this.setOrientation(LinearLayout.HORIZONTAL);
    }

    public void setPaginationItemsCountAndColor(int count, int colorResId) {
        // Old children are removed so that a repeated call replaces the row instead of adding to
        // it.
        this.removeAllViews();
        this.count = count;
        this.colorResId = colorResId;
        items = new ArrayList<>(count);
        // Items get 1-based positions: with count 3 they receive 1, 2 and 3.
        for (int i = 1; i <= count; i++) {
            PaginationItemView paginationItemView = new PaginationItemView(getContext(), i, colorResId);
            addView(paginationItemView);
            items.add(paginationItemView);
        }
    }

    public boolean isInitialized() {
        return items != null;
    }

    public void setActivePaginationItemIndex(int index) {
        if (items != null) {
            // The value is a count of active items, so items.size() itself is allowed. Values
            // outside 0..size are clamped: 7 with 4 items becomes 4, and -2 becomes 0.
            if (index < 0 || index > items.size()) {
                if (index < 0) {
                    index = 0;
                } else {
                    index = items.size();
                }
            }
            this.index = index;
            int active = index;
            // Every item is switched off first, so a lower value also turns off items lit earlier.
            // Then the first index items are switched on: 2 of 4 lights items 0 and 1.
            for (int i = 0; i < items.size(); i++) {
                items.get(i).setActive(false);
            }
            for (int i = 0; i < active; i++) {
                items.get(i).setActive(true);
            }
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        return new PaginationViewSavedState(superState, this);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof PaginationViewSavedState) {
            PaginationViewSavedState ss = (PaginationViewSavedState) state;
            super.onRestoreInstanceState(ss.getSuperState());
            ss.restore(this);
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    static class PaginationViewSavedState extends BaseSavedState {

        int count;
        int colorRes;
        int index;

        public PaginationViewSavedState(final Parcelable superState, final PaginationView view) {
            super(superState);
            this.count = view.count;
            this.colorRes = view.colorResId;
            this.index = view.index;
        }

        public PaginationViewSavedState(final Parcel source) {
            super(source);
            this.count = source.readInt();
            this.colorRes = source.readInt();
            this.index = source.readInt();
        }

        void restore(final PaginationView view) {
            // A saved count of 0 means the row was never filled, so nothing is rebuilt and the
            // view stays uninitialized.
            if (count != 0) {
                view.setPaginationItemsCountAndColor(count, colorRes);
                view.setActivePaginationItemIndex(index);
            }
        }

        @Override
        public void writeToParcel(final Parcel out, final int flags) {
            // Fields are written in the same order the Parcel constructor reads them: count,
            // color, index.
            super.writeToParcel(out, flags);
            out.writeInt(count);
            out.writeInt(colorRes);
            out.writeInt(index);
        }

        /**
         * The Parcelable contract requires this creator so the framework can rebuild the state
         * from a parcel.
         */
        public static final Parcelable.Creator<PaginationViewSavedState> CREATOR =
                new Parcelable.Creator<PaginationViewSavedState>() {
                    public PaginationViewSavedState createFromParcel(Parcel in) {
                        return new PaginationViewSavedState(in);
                    }

                    public PaginationViewSavedState[] newArray(int size) {
                        return new PaginationViewSavedState[size];
                    }
                };
    }

}
