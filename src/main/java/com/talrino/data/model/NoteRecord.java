package com.talrino.data.model;

/**
 * One row of the notes table, as read by the note lists and the backups.
 */
public class NoteRecord {

	public int widgetId;
	public String note;
	public int noteColor;
	public int fontSize;
	public int fontColor;
	public String creationTime;
	public String lastUpdate;
	public int isWidget;
	public int textAlign;
	public int currentPage;
	public String noteTag;
	public long creationTimeTs;
	public long lastUpdateTs;
	/** formatted time of an active future reminder, or null */
	public String reminderText;

}
