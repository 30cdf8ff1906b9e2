/*
 * Text view whose every constructor sets its typeface to the font picked in the app's default
 * shared preferences, resolved through TypefaceManager; setFont replaces it later.
 */
package com.talrino.util.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class FontTextView extends TextView {
	/**
	 * Static, so every instance writes the same field; it is read only right after being set.
	 */
	private static Typeface typeface;

	public FontTextView(Context context) {
		super(context);
		applyFont(context);
	}

	public FontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyFont(context);
	}

	public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		applyFont(context);
	}

	private void applyFont(Context context) {
		typeface = TypefaceManager.getPreferredTypeface(context);
		setTypeface(typeface);
	}

	public void setFont(Typeface typeface) {
		setTypeface(typeface);
	}
}
