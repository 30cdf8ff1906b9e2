package com.talrino.notesapp.util;

/**
 * One row of a note list, as NoteListAdapter shows it.
 */
public class NoteItem {

	private String title;
	private String middleText;
	private String fullText;
	private String bottomText;
	private String detailText;
	private int backgroundIndex;
	private int textAlign;
	private String alarmText;
	private boolean isWidget;

	public NoteItem(String title, String middleText, String fullText, String bottomText, String detailText,
			int backgroundIndex, int textAlign, String alarmText, int widgetId, boolean isWidget) {
		this.title = title;
		this.middleText = middleText;
		this.fullText = fullText;
		this.bottomText = bottomText;
		this.detailText = detailText;
		this.backgroundIndex = backgroundIndex;
		this.textAlign = textAlign;
		this.alarmText = alarmText;
		this.isWidget = isWidget;
	}

	public String getTitle() {
		return title;
	}

	public String getMiddleText() {
		return middleText;
	}

	public String getFullText() {
		return fullText;
	}

	public String getBottomText() {
		return bottomText;
	}

	public String getDetailText() {
		return detailText;
	}

	public int getBackgroundIndex() {
		return backgroundIndex;
	}

	public int getTextAlign() {
		return textAlign;
	}

	public String getAlarmText() {
		return alarmText;
	}

	public boolean isWidget() {
		return isWidget;
	}

}
