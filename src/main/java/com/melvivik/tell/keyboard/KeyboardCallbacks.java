package com.melvivik.tell.keyboard;

import android.inputmethodservice.KeyboardView;

/**
 *  Callbacks for keyboard visibility changes.
 */
public interface KeyboardCallbacks {
	/**
	 * Called when the keyboard has been shown.
	 */
	void onKeyboardShown(KeyboardView keyboardView);

	/**
	 * Called when the keyboard has been hidden.
	 */
	void onKeyboardHidden(KeyboardView keyboardView);
}
