/*
 * A text label with a checked flag, ordered by its text.
 */
package com.talrino.notesapp.util;

public class CheckableItem implements Comparable {
	private String text = "";
	private boolean checked;

	public CheckableItem(String text, boolean checked) {
		this.text = text;
		this.checked = checked;
	}

	/**
	 * Case-sensitive String order; throws IllegalArgumentException if this text is null and
	 * NullPointerException if the other's is.
	 */
	public int compareByText(CheckableItem item) {
		if (this.text == null)
			throw new IllegalArgumentException();
		
		return text.compareTo(item.getText());
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isChecked() {
		return checked;
	}

	public String getText() {
		return text;
	}
	
	@Override
	public int compareTo(Object another) {
		return compareByText((CheckableItem) another);
	}
}
