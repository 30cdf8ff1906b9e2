/*
 * Text view drawn bold and underlined in the font picked in the app's default shared preferences,
 * resolved through TypefaceManager; each constructor applies this look and setFont reapplies it
 * with a typeface the caller chooses.
 */
package com.talrino.util.fonts;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class FontTextViewBold extends TextView {
	private static Typeface typeface;

	public FontTextViewBold(Context context) {
		super(context);
		applyFont(context);
	}

	public FontTextViewBold(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyFont(context);
	}

	public FontTextViewBold(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		applyFont(context);
	}

	private void applyFont(Context context) {
		typeface = TypefaceManager.getPreferredTypeface(context);
		setTypeface(typeface, Typeface.BOLD);
		// The underline is added to the flags already set, such as antialiasing.
		setPaintFlags(getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
	}

	/**
	 * Bold and underline are applied again here so a changed typeface keeps the same look the
	 * constructors give.
	 */
	public void setFont(Typeface typeface) {
		setTypeface(typeface, Typeface.BOLD);
		setPaintFlags(getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
	}
}
