package com.melvivik.tell.keyboard;

import android.view.View;

/**
 * A container that lays out content and a keyboard.
 */
public interface KeyboardControllerContainer {
	/**
	 * @param view keyboard to be laid in container as foreground
	 */
	void attachKeyboard(View view);

	/**
	 * hides the keyboard
	 */
	void hideKeyboard();

	/**
	 * @param keyboardCallbacks the callback to listen for keyboard events
	 */
	void addKeyboardListener(KeyboardCallbacks keyboardCallbacks);

	/**
	 * @param keyboardCallbacks the callbacks to remove from receiving further events
	 */
	void removeKeyboardListener(KeyboardCallbacks keyboardCallbacks);
}
