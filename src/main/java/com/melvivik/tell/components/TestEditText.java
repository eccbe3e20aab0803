/*
 * Filters the text-selection action mode of an EditText so that only cut, copy, paste and select
 * all stay in the menu, plus replace, undo, redo and paste as plain text on API level M and later.
 * Each constructor installs ActionModeNullify as the custom selection callback, which strips all
 * other items when the mode is created and again when it is prepared. Instance state wraps the
 * superclass state together with the current text as a string, which restore writes back with
 * setText.
 */
package com.melvivik.tell.components;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

/**
 * EditText whose text selection menu keeps only the standard editing actions
 */
public class TestEditText extends EditText {

    public TestEditText(final Context context) {
        super(context);
        init(context);
    }

    public TestEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TestEditText(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TestEditText(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(final Context context) {
        // Runs from every constructor, so the filter applies however the view is created.
        setCustomSelectionActionModeCallback(new ActionModeNullify());
    }

    private static class ActionModeNullify implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
            removeUnwanted(menu);
            // Returning true lets the action mode start, now showing only the kept items.
            return true;
        }

        @Override
        public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
            // Filtering here as well covers items present when the mode is refreshed, not only at
            // creation.
            removeUnwanted(menu);
            return true;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
            // Returning true marks a click as handled, so an unwanted item that still gets clicked
            // does nothing. Wanted items return false and fall through to the default text
            // handling.
            return !isItemWanted(item);
        }

        @Override
        public void onDestroyActionMode(final ActionMode mode) {
        }

        private void removeUnwanted(final Menu menu) {
            // Walks from the end, so removing an item does not shift the indices still to be
            // visited.
            for (int i = menu.size() - 1; i >= 0; i--) {
                final MenuItem item = menu.getItem(i);
                if (!isItemWanted(item)) {
                    menu.removeItem(item.getItemId());
                }
            }
        }

        @SuppressLint("NewApi")
        private boolean isItemWanted(final MenuItem item) {
            switch (item.getItemId()) {
                case android.R.id.cut:
                case android.R.id.copy:
                case android.R.id.paste:
                case android.R.id.selectAll:
                    return true;
                default:
                    // These ids are checked only on M and later; on older releases, everything
                    // outside the first four ids is removed.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        switch (item.getItemId()) {
                            case android.R.id.replaceText:
                            case android.R.id.undo:
                            case android.R.id.redo:
                            case android.R.id.pasteAsPlainText:
                                return true;
                        }
                    }
                    return false;
            }
        }
    }

    /**
     * Instance state handling
     */

    @Override
    public void onRestoreInstanceState(final Parcelable state) {
        if (state instanceof TestEditTextSavedState) {
            final TestEditTextSavedState savedState = (TestEditTextSavedState) state;
            // The superclass gets its nested state first, and the saved text is applied
            // afterwards, so it replaces whatever the superclass restored.
            super.onRestoreInstanceState(savedState.getSuperState());
            savedState.restore(this);
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        return new TestEditTextSavedState(super.onSaveInstanceState(), this);
    }

    static class TestEditTextSavedState extends BaseSavedState {
        public static final Parcelable.Creator<TestEditTextSavedState> CREATOR = new Parcelable.Creator<TestEditTextSavedState>() {

            public TestEditTextSavedState createFromParcel(final Parcel source) {
                return new TestEditTextSavedState(source);
            }

            public TestEditTextSavedState[] newArray(final int size) {
                return new TestEditTextSavedState[size];
            }
        };
        String savedText;

        public TestEditTextSavedState(final Parcel source) {
            super(source);
            // Reads the string in the position writeToParcel writes it, right after the superclass
            // data.
            savedText = source.readString();
        }

        public TestEditTextSavedState(final Parcelable superState, final TestEditText view) {
            super(superState);
            // toString keeps only the characters, so restore sets plain text.
            savedText = view.getText().toString();
        }

        void restore(final TestEditText view) {
            view.setText(savedText);
        }

        @Override
        public void writeToParcel(final Parcel out, final int flags) {
            super.writeToParcel(out, flags);
            out.writeString(savedText);
        }
    }
}
