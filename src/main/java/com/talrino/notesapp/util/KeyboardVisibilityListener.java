/*
 * Callback told whether the keyboard is now visible.
 */
package com.talrino.notesapp.util;

public interface KeyboardVisibilityListener {
	void onVisibilityChanged(boolean keyboardVisible);
}
