/*
 * A horizontal row with a checkbox and a label, bound to one CheckableItem whose checked flag
 * follows the box.
 */
package com.talrino.notesapp.util;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CheckableItemView extends LinearLayout {
	
	private CheckableItem item;
	private CheckBox checkBox;
	private TextView textView;

	public CheckableItemView(Context context, CheckableItem aItem) {
		super(context);

		this.setOrientation(HORIZONTAL);

		this.item = aItem;

		checkBox = new CheckBox(context);
		checkBox.setPadding(0, 0, 20, 0);
		checkBox.setChecked(aItem.isChecked());

		checkBox.setOnClickListener(new View.OnClickListener() { 
				@Override
				public void onClick(View v) { 
					// The click listener runs after the box has toggled, so this copies the new
					// state into the item.
					item.setChecked(getCheckBoxState());
				}
			} 
		);

		addView(checkBox, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		textView = new TextView(context);
		textView.setText(aItem.getText());
		addView(textView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		// Text and checkbox are made non-focusable so the row itself keeps focus, which a ListView
		// needs to deliver item clicks.
		textView.setClickable(false);
		textView.setFocusable(false);
		textView.setFocusableInTouchMode(false);
		checkBox.setFocusable(false);
		checkBox.setFocusableInTouchMode(false);
	}

	public boolean getCheckBoxState() {
		return checkBox.isChecked();
	}

	public String getText() {
		return textView.getText().toString();
	}

	/**
	 * Sets both the box and the item so they stay in step.
	 */
	public void setCheckBoxState(boolean checked) {
		checkBox.setChecked(checked);
		this.item.setChecked(checked);
	}

	public void setText(String words) {
		textView.setText(words);
	}
}
