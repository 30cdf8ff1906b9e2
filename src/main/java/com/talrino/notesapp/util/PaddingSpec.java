package com.talrino.notesapp.util;

/**
 * Pixel padding of one note background, read by NoteUtils.applyPadding.
 */
public class PaddingSpec {

	public final int left;
	public final int top;
	public final int right;
	public final int bottom;

	public PaddingSpec(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

}
