/*
 * Implements every KeyboardView.OnKeyboardActionListener callback with an empty body, so a
 * subclass overrides only the events it handles and all the others are ignored.
 */
package com.melvivik.tell.keyboard;

import android.inputmethodservice.KeyboardView;

/**
 * Empty KeyboardView listener; subclasses override what they need.
 */
public abstract class OnKeyboardActionAdapter implements KeyboardView.OnKeyboardActionListener {

    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    /**
     * Ignored here; a subclass that takes key input overrides this.
     */
    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
    }

    @Override
    public void onText(CharSequence text) {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }
}
