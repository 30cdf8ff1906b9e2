/*
 * Infers keyboard visibility from changes in the height of the activity's content view, checked on
 * each global layout.
 */
package com.talrino.notesapp.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardWatcher {

	public static void attachKeyboardListener(Activity activity, final KeyboardVisibilityListener listener) {
		final View contentView = activity.findViewById(android.R.id.content);
		contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			private int previousSize;

			@Override
			public void onGlobalLayout() {
				// The first layout only records the height, since previousSize starts at 0. After
				// that a drop, e.g. from 1800 to 1000, reports visible and a rise reports hidden;
				// an unchanged height reports nothing.
				int contentViewHeight = contentView.getHeight();
				if (previousSize != 0) {
					if (previousSize > contentViewHeight) {
						listener.onVisibilityChanged(true);
					} else if (previousSize < contentViewHeight) {
						listener.onVisibilityChanged(false);
					}
				}
				previousSize = contentViewHeight;
			}
		});
	}

}
