/*
 * Runs an in-app on-screen keyboard for one Activity in place of the system soft input. init hides
 * the system keyboard, adds a KeyboardView at the bottom of the window's content root, and hooks
 * focus and click listeners onto EditTexts. When a field gains focus, showKeyboard picks a layout
 * from its input type and moves or shrinks the content so the field stays above the keys. onKey
 * then edits the focused field's text directly, with undo and redo going through HistoryManager.
 * The shift state, current Keyboard and multiline flag are shared between showKeyboard,
 * setKeyboard and onKey, and init must run before any other call.
 */
package com.melvivik.tell.keyboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.support.annotation.XmlRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.TextViewCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import com.melvivik.tell.R;

import java.util.ArrayList;
import java.util.List;

public class PearsonKeyboardController {

    /**
     * Pixel gap left between the keyboard's top edge and the focused field's top edge after the
     * content is translated upward.
     */
    private static final int EDIT_TEXT_BOTTOM_MARGIN = 10;

    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    /**
     * Custom key codes that the keyboard XML layouts must use for their toggle, undo and redo
     * keys; they are negative so they never match a character code, which the default branch of
     * onKey casts to char.
     */
    private static final int KEYCODE_TOGGLE = -98;

    private static final int KEYCODE_UNDO = -97;
    private static final int KEYCODE_REDO = -96;
    /**
     * A field whose whole text ends with this turns on CAPITAL shift, both after typing and when
     * the letters layout is loaded.
     */
    private final String END_OF_SENTENCE = ". ";
    /**
     * True during the short window after a shift press in which a second press moves CAPITAL on to
     * UPPERCASE.
     */
    private boolean canSwitchToUppercase = false;

    /**
     * Three shift states, each holding the shift key's icon and whether letters are shifted;
     * CAPITAL and UPPERCASE both shift, but onKey drops CAPITAL back to LOWERCASE after one typed
     * character.
     */
    private enum Shift {
        LOWERCASE(R.drawable.ic_keyboard_arrow_down_white_24dp, false),
        CAPITAL(R.drawable.ic_keyboard_arrow_up_white_24dp, true),
        UPPERCASE(R.drawable.ic_keyboard_capslock_white_24dp, true);

        private int drawableResource;
        private boolean shifted;

        Shift(@DrawableRes int drawableResource, boolean shifted) {
            this.drawableResource = drawableResource;
            this.shifted = shifted;
        }

        @DrawableRes int getDrawableResource() {
            return drawableResource;
        }

        boolean getShifted() {
            return shifted;
        }
    }

    /**
     * Keyboard layouts backed by XML resources; getKeyboard builds a new Keyboard on every call,
     * so setKeyboard must reapply the shift state and Done label each time.
     */
    private enum Type {
        LETTERS(R.xml.keyboard_letters),
        NUMBERS(R.xml.keyboard_numbers),
        SYMBOLS(R.xml.keyboard_symbols);

        private int keyboardXml;

        Type(@XmlRes int keyboardXml) {
            this.keyboardXml = keyboardXml;
        }

        Keyboard getKeyboard(Context context) {
            return new Keyboard(context, keyboardXml);
        }
    }

    /**
     * The activity's first content child; it is translated or resized so the focused field is not
     * covered by the keyboard.
     */
    private ViewGroup contentView;
    private KeyboardView keyboardView;
    private Activity activity;
    private Type currentKeyboardType = Type.LETTERS;
    /**
     * Soft input mode the window had before init replaced it; it is only read for the
     * ADJUST_RESIZE flag.
     */
    private int originalSoftInputMode;

    private Keyboard currentKeyboard;

    /**
     * Set by showKeyboard; when true, the Done key inserts a line separator and is labelled
     * "return".
     */
    private boolean isMultiline;
    private Shift currentShiftState = Shift.LOWERCASE;
    /**
     * new Handler() binds to the constructing thread's Looper, so the controller must be created
     * on a thread that has one.
     */
    private Handler handler = new Handler();

    private List<KeyboardCallbacks> listeners = new ArrayList<>();

    private AudioManager audioManager;
    private HistoryManager historyManager = new HistoryManager();

    // Ends the short window in which a second shift press switches to caps lock.
    private Runnable shiftToUppercase = new Runnable() {
        @Override
        public void run() {
            canSwitchToUppercase = false;
        }
    };

    private KeyboardView.OnKeyboardActionListener onKeyboardActionListener =
            new OnKeyboardActionAdapter() {
                @Override
                public void onKey(int primaryCode, int[] keyCodes) {
                    // Keys do nothing unless the window's current focus is an EditText.
                    final EditText editText = getFocusedEditText();
                    if (editText == null) {
                        return;
                    }

                    Editable editable = editText.getText();
                    int start = editText.getSelectionStart();
                    int end = editText.getSelectionEnd();

                    switch (primaryCode) {
                        case Keyboard.KEYCODE_DELETE:
                            audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
                            // With a bare cursor, the character before it is removed and the
                            // deletion is recorded in history; a selected range is removed without
                            // recording; a cursor at 0 does nothing. Example: "ab|c" with start=2
                            // deletes 'b'.
                            if (start > 0 && start == end) {
                                historyManager.onDelete(editable.toString(), start);
                                editable.delete(start - 1, start);
                            } else if (start != end) {
                                editable.delete(start, end);
                            }
                            // Uses the pre-delete start, so for "ab|c" the cursor is put back to
                            // 1, just after 'a'.
                            if (start > 0 && start == end) {
                                editText.setSelection(start - 1);
                            }
                            break;

                        case KEYCODE_TOGGLE:
                            audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
                            toggleNumbersSymbols();
                            break;

                        case Keyboard.KEYCODE_SHIFT:
                            audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
                            // From LOWERCASE a press gives CAPITAL and opens the window; a second
                            // press inside the window gives UPPERCASE and opens it again; any
                            // other press (CAPITAL after timeout, or UPPERCASE) goes to LOWERCASE
                            // and cancels the pending timeout.
                            if (currentShiftState == Shift.LOWERCASE ||
                                    (currentShiftState == Shift.CAPITAL && canSwitchToUppercase)) {
                                setShift(getNextShiftState());
                                canSwitchToUppercase = true;
                                handler.postDelayed(shiftToUppercase,
                                        activity.getResources().getInteger(
                                                R.integer.shift_to_uppercase_delay_ms));
                            } else {
                                setShift(Shift.LOWERCASE);
                                canSwitchToUppercase = false;
                                handler.removeCallbacks(shiftToUppercase);
                            }
                            break;

                        case KEYCODE_UNDO:
                            audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
                                String current = editable.toString();
                                // The whole text is replaced by whatever HistoryManager returns
                                // for the current text. Example: current "ab", saved "abcd"
                                // selects positions 2 to 4, the restored tail; the clamp covers
                                // text shortened by the field's filters during replace.
                                String saved = historyManager.onUndo(current);
                                editable.replace(0, editable.length(), saved);
                                if (saved.length() > 0) {
                                    if (saved.length() > current.length()) {
                                        int endingPoint = saved.length();
                                    /*  If the new restored string is longer than the one in the
                                        EditText, set the endingPoint where the cursor will be placed
                                        to be the string length of the EditText.
                                    */
                                        if (saved.length() > editable.length())
                                            endingPoint = editable.length();
                                        editText.setSelection(current.length(), endingPoint);
                                    } else {
                                        //If the new restored string is not longer, set the cursor
                                        //to be placed at the very end.
                                        editText.setSelection(saved.length());
                                    }
                                }
                            break;
                        case KEYCODE_REDO:
                            audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
                                // Redo also replaces the whole text, then puts the cursor at the
                                // end when the result is non-empty.
                                String redo = historyManager.onRedo(editable.toString());
                                editable.replace(0, editable.length(), redo);
                                if (redo.length() > 0) {
                                    editText.setSelection(editable.length());
                                }
                            break;
                        case Keyboard.KEYCODE_DONE:
                            audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
                            // Multiline fields get a separator inserted at the selection end,
                            // leaving any selected text in place.
                            if (isMultiline) {
                                editable.insert(end, LINE_SEPARATOR);
                                break;
                            } else {
                                int options = editText.getImeOptions();
                                // Masking drops the flag bits, e.g. IME_ACTION_NEXT combined with
                                // IME_FLAG_NO_EXTRACT_UI still yields IME_ACTION_NEXT.
                                int action = options & EditorInfo.IME_MASK_ACTION;
                                // NEXT and PREVIOUS keep the keyboard open for the other field.
                                // DONE, or any other action, hides it.
                                if (action == EditorInfo.IME_ACTION_NEXT || action == EditorInfo.IME_ACTION_PREVIOUS) {
                                    editText.onEditorAction(action);
                                } else if (action == EditorInfo.IME_ACTION_DONE || action == EditorInfo.IME_ACTION_SEARCH
                                        || action == EditorInfo.IME_ACTION_GO || action == EditorInfo.IME_ACTION_SEND) {
                                    editText.onEditorAction(action);
                                    hideKeyboard();
                                } else {
                                    hideKeyboard();
                                }
                                break;
                            }

                        case Keyboard.KEYCODE_CANCEL:
                            audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
                            hideKeyboard();
                            break;

                        case Keyboard.KEYCODE_MODE_CHANGE:
                            audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
                            // The mode key switches between letters and numbers; from symbols it
                            // goes back to letters.
                            toggleKeyboard();
                            break;

                        default:
                            audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
                            // Any other code is typed as the character with that value.
                            historyManager.onNewChar();
                            // Read before inserting: a cursor at the end stays at the end;
                            // otherwise it lands just after the typed character. Example: "ab|cd"
                            // typing 'x' puts the cursor at 3.
                            boolean cursorAtEnd = (start == editable.length());

                            char character = (char) primaryCode;
                            String typedChar = Character.toString(character);

                            // Both CAPITAL and UPPERCASE set the keyboard as shifted; only letters
                            // are upper-cased, so digits and symbols pass through unchanged.
                            if (currentKeyboard.isShifted() && Character.isLetter(character)) {
                                typedChar = typedChar.toUpperCase();
                            }

                            if (start == end) {
                                editable.insert(start, typedChar);
                            } else {
                                editable.replace(start, end, typedChar);
                            }

                            editText.setSelection(cursorAtEnd ? editable.length() : start + 1);

                            // CAPITAL applies to one character only.
                            if (currentShiftState == Shift.CAPITAL) {
                                setShift(Shift.LOWERCASE);
                            }

                            // Checks the end of the whole text, not the cursor position, so typing
                            // the space in "Hi. " turns on CAPITAL for the next letter.
                            if (editable.toString().endsWith(END_OF_SENTENCE)) {
                                setShift(Shift.CAPITAL);
                            }
                    }
                }
            };

    /**
     * Gaining focus shows the keyboard; losing it resets history, so undo and redo never cross
     * from one field to another.
     */
    private OnFocusChangeListener onFocusChangeListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                showKeyboard((EditText) v);
            } else {
                historyManager.reset();
            }
        }
    };

    /**
     * Reopens the keyboard when it was hidden (Done, cancel or back) while the field kept focus, a
     * case in which no focus change fires.
     */
    private OnClickListener onEditTextClickListener = new OnClickListener() {
        @Override
        public void onClick(View editText) {
            if (!isKeyboardVisible()) {
                showKeyboard((EditText) editText);
            }
        }
    };

    /**
     * Needs the activity's content view to be set already, because its first child becomes
     * contentView; the keyboard is added after it with bottom gravity, so it draws over the
     * content.
     */
    public void init(Activity activity) {
        this.activity = activity;

        Window window = activity.getWindow();
        // Saved before being overwritten so isAdjustResizeSet can still see whether the activity
        // asked for ADJUST_RESIZE.
        originalSoftInputMode = window.getAttributes().softInputMode;
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        ViewGroup contentRoot = (ViewGroup) activity.findViewById(android.R.id.content);
        contentView = (ViewGroup) contentRoot.getChildAt(0);
        keyboardView = createKeyboardView();

        contentRoot.addView(keyboardView,
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.BOTTOM));

        // Only EditTexts already in the hierarchy get attached here; fields added later need
        // attachToView.
        setListeners(contentView);
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Returns true when a visible keyboard consumed the back press by hiding; the caller should
     * handle back itself on false.
     */
    public boolean onBackPressed() {
        if (isKeyboardVisible()) {
            hideKeyboard();
            return true;
        }
        return false;
    }

    /**
     * Attaches a single EditText, or every EditText nested inside a container; any other view is
     * ignored.
     */
    public void attachToView(View view) {
        setListeners(view);
    }

    private void setListeners(View view) {
        if (view instanceof ViewGroup) {
            attachKeyboardRecursively((ViewGroup) view);
        } else if (view instanceof EditText) {
            attachKeyboard((EditText) view);
        }
    }

    private void attachKeyboardRecursively(ViewGroup view) {
        int count = view.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = view.getChildAt(i);
            if (child instanceof ViewGroup) {
                attachKeyboardRecursively((ViewGroup) child);
            } else if (child instanceof EditText) {
                attachKeyboard((EditText) child);
            }
        }
    }

    /**
     * Replaces any focus and click listeners already set on the field. The filters are read before
     * the input type changes and written back afterwards, so the field ends with the same filters
     * it started with.
     */
    private void attachKeyboard(EditText editText) {
        editText.setOnFocusChangeListener(onFocusChangeListener);
        editText.setOnClickListener(onEditTextClickListener);
        // Stops the system keyboard from opening on focus; this call only exists from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            editText.setShowSoftInputOnFocus(false);
        }
        InputFilter[] filters = editText.getText().getFilters();
        editText.setInputType(editText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        editText.setTextIsSelectable(true);
        editText.getText().setFilters(filters);
    }

    @SuppressLint("InflateParams")
    private KeyboardView createKeyboardView() {
        // Inflated without a parent because init adds it with its own bottom-aligned layout
        // params; it stays hidden until a field gains focus.
        KeyboardView keyboardView = (KeyboardView) LayoutInflater.from(activity)
                .inflate(R.layout.view_keyboard, null, false);

        keyboardView.setVisibility(View.GONE);
        keyboardView.setOnKeyboardActionListener(onKeyboardActionListener);
        keyboardView.setPreviewEnabled(false);
        keyboardView.setFocusable(true);
        keyboardView.setFocusableInTouchMode(true);

        return keyboardView;
    }

    private void toggleKeyboard() {
        if (currentKeyboardType == Type.NUMBERS ||
                currentKeyboardType == Type.SYMBOLS) {
            setKeyboard(Type.LETTERS);
        } else if (currentKeyboardType == Type.LETTERS) {
            setKeyboard(Type.NUMBERS);
        }
    }

    /**
     * Switches only between numbers and symbols; on the letters layout this key does nothing.
     */
    private void toggleNumbersSymbols() {
        if (currentKeyboardType == Type.NUMBERS) {
            setKeyboard(Type.SYMBOLS);
        } else if (currentKeyboardType == Type.SYMBOLS) {
            setKeyboard(Type.NUMBERS);
        }
    }

    private void showKeyboard(final EditText editText) {
        int inputType = editText.getInputType();
        int maxLines = TextViewCompat.getMaxLines(editText);
        // Both the multi-line flag and more than one allowed line are needed, so a multi-line
        // field capped at one line still treats Done as an action.
        if ((inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE)
                == InputType.TYPE_TEXT_FLAG_MULTI_LINE && maxLines > 1) {
            isMultiline = true;
        } else {
            isMultiline = false;
        }

        // Text fields get letters, number and phone fields get numbers; any other input class
        // keeps whatever layout was last set.
        int inputClass = inputType & InputType.TYPE_MASK_CLASS;
        if (inputClass == InputType.TYPE_CLASS_TEXT) {
            setKeyboard(Type.LETTERS);
        } else if (inputClass == InputType.TYPE_CLASS_NUMBER || inputClass == InputType.TYPE_CLASS_PHONE) {
            setKeyboard(Type.NUMBERS);
        }

        keyboardView.setVisibility(View.VISIBLE);
        keyboardView.setEnabled(true);
        // Posted so it runs after the now-visible keyboard is laid out, since adjustContentView
        // reads its height and position; listeners are notified afterwards, in posting order.
        keyboardView.post(new Runnable() {
            @Override
            public void run() {
                adjustContentView(editText);
            }
        });
        keyboardView.post(new Runnable() {
            @Override
            public void run() {
                notifyKeyboardVisibility(true);
            }
        });
    }

    private void adjustContentView(EditText editText) {
        // ADJUST_RESIZE shrinks the content by the keyboard's height; otherwise the content is
        // translated. Example: field top at 1500, keyboard top at 1200, margin 10 gives offset
        // 310, leaving the field top at 1190.
        if (isAdjustResizeSet()) {
            ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
            // Only a MATCH_PARENT height is shrunk, so showing the keyboard again does not shrink
            // the content twice; resetResize restores MATCH_PARENT.
            if (layoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                layoutParams.height = contentView.getHeight() - keyboardView.getHeight();
                contentView.setLayoutParams(layoutParams);
            }
        } else {
            // Removes the current translation so a repeated show measures from the field's
            // untranslated position.
            int editTextY = WidgetUtils.getLocationOnScreen(editText)[1]
                    - (int) contentView.getTranslationY();
            int[] keyboardViewLocation = WidgetUtils.getLocationOnScreen(keyboardView);

            if (keyboardViewLocation[1] < editTextY + EDIT_TEXT_BOTTOM_MARGIN) {
                int offset = (editTextY - keyboardViewLocation[1]) + EDIT_TEXT_BOTTOM_MARGIN;
                contentView.setTranslationY(-offset);
            } else {
                resetTranslation();
            }
        }
    }

    private boolean isAdjustResizeSet() {
        return (originalSoftInputMode &
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
    }

    private void resetTranslation() {
        contentView.setTranslationY(0);
    }

    /**
     * Loading letters into a field that has CAP_SENTENCES and is empty or ends a sentence starts
     * in CAPITAL; otherwise the current shift state is reapplied to the freshly built keyboard.
     */
    private void setKeyboard(Type keyboardType) {
        currentKeyboardType = keyboardType;
        currentKeyboard = currentKeyboardType.getKeyboard(activity);

        if (currentKeyboardType == Type.LETTERS &&
                isEditTextEmpty() && isEditTextCapitalized()) {
            setShift(Shift.CAPITAL);
        } else {
            setShift(currentShiftState);
        }

        adjustCurrentKeyboard();

        keyboardView.setKeyboard(currentKeyboard);
    }

    /**
     * True for empty text and for text ending in END_OF_SENTENCE; false when no EditText has
     * focus.
     */
    private boolean isEditTextEmpty() {
        EditText current = getFocusedEditText();
        if(current == null) {
            return false;
        }

        Editable e = current.getText();
        String text = e.toString();
        return text.isEmpty() ||
                text.endsWith(END_OF_SENTENCE);
    }

    private boolean isEditTextCapitalized() {
        EditText current = getFocusedEditText();
        if(current == null) {
            return false;
        }

        int flags = current.getInputType();
        return (flags & InputType.TYPE_TEXT_FLAG_CAP_SENTENCES) ==
                InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
    }

    /**
     * Only a key's first code is checked; a multiline field shows "return", otherwise the string
     * resource label is used.
     */
    private void adjustCurrentKeyboard() {
        for (Keyboard.Key key : currentKeyboard.getKeys()) {
            if (key.codes[0] == Keyboard.KEYCODE_DONE) {
                if (isMultiline) {
                    key.label = "return";
                } else {
                    key.label = activity.getString(R.string.label_done);
                }
            }
        }
    }

    /**
     * Undoes both translation and resize, whichever mode was used, and notifies listeners from a
     * posted runnable after the view is hidden.
     */
    private void hideKeyboard() {
        resetTranslation();
        resetResize();
        keyboardView.setVisibility(View.GONE);
        keyboardView.setEnabled(false);
        keyboardView.post(new Runnable() {
            @Override
            public void run() {
                notifyKeyboardVisibility(false);
            }
        });
    }

    private void notifyKeyboardVisibility(boolean visible) {
        // Adding or removing listeners from inside a callback would modify this ArrayList during
        // iteration and throw ConcurrentModificationException.
        for (KeyboardCallbacks keyboardCallbacks : listeners) {
            if (visible) {
                keyboardCallbacks.onKeyboardShown(keyboardView);
            } else {
                keyboardCallbacks.onKeyboardHidden(keyboardView);
            }
        }
    }

    private void resetResize() {
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        contentView.setLayoutParams(layoutParams);
    }

    private boolean isKeyboardVisible() {
        return keyboardView.getVisibility() == View.VISIBLE;
    }

    /**
     * Cycles LOWERCASE, CAPITAL, UPPERCASE; the final null is reached only for a null state.
     */
    private Shift getNextShiftState() {
        switch (currentShiftState) {
            case LOWERCASE:
                return Shift.CAPITAL;
            case CAPITAL:
                return Shift.UPPERCASE;
            case UPPERCASE:
                return Shift.LOWERCASE;
        }

        return null;
    }

    /**
     * Requires currentKeyboard, which only setKeyboard assigns. It sets the keyboard's shifted
     * flag, swaps the shift key's icon and redraws every key.
     */
    private void setShift(Shift shift) {
        currentShiftState = shift;

        currentKeyboard.setShifted(currentShiftState.getShifted());

        for (Keyboard.Key key : currentKeyboard.getKeys()) {
            if (key.codes[0] == Keyboard.KEYCODE_SHIFT) {
                key.icon = ContextCompat.getDrawable(activity, currentShiftState.getDrawableResource());
            }
        }

        keyboardView.invalidateAllKeys();
    }

    /**
     * Reads focus from the window; null when nothing is focused or the focused view is not an
     * EditText.
     */
    private EditText getFocusedEditText() {
        View focusedView = activity.getWindow().getCurrentFocus();
        if(!(focusedView instanceof EditText)) {
            return null;
        }
        return (EditText) focusedView;
    }

    /**
     * Duplicates are kept and notified once per entry; remove drops only the first matching entry.
     */
    public void addListener(KeyboardCallbacks listener) {
        listeners.add(listener);
    }

    public void removeListener(KeyboardCallbacks listener) {
        listeners.remove(listener);
    }
}
