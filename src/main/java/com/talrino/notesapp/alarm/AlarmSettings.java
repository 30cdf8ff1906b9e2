/*
 * Holds one reminder's options plus a copy of the note's text and display style, and converts them
 * to a single string for preferences and back. toString joins thirteen fields in a fixed order
 * with a separator, and fromString splits on it and reads them back by index. The two methods must
 * change together.
 */
package com.talrino.notesapp.alarm;

public class AlarmSettings {
	
	private int noteId;
	private int repeatMode;
	private long alarmTime;
	private boolean sticky;
	private boolean sound;
	private int notificationId;
	private boolean active;
	private boolean vibrate;
	private String noteText;
	private int noteLayout;
	private int fontSize;
	private int fontColor;
	private int textAlign;
	
	/**
	 * The alarm time starts at the current clock. Other fields keep Java defaults (false, zero,
	 * null text) until set.
	 */
	public AlarmSettings(int noteId, int notificationId)
	{
		this.noteId = noteId;
		this.notificationId = notificationId;
		alarmTime = System.currentTimeMillis();
	}
	
	/**
	 * Used only by fromString, which sets every field itself.
	 */
	private AlarmSettings() {}

	public int getNoteId() {
		return noteId;
	}
	
	public void setNoteId(int noteId) {
		this.noteId = noteId;
	}
	
	public void setAlarmTime(long alarmTime) {
		this.alarmTime = alarmTime;
	}

	public void setNoteText(String noteText) {
		// Null becomes empty, so toString, which calls length on the text, cannot fail once this
		// has run.
		this.noteText = noteText == null ? "" : noteText;
	}

	public void setSticky(boolean sticky) {
		this.sticky = sticky;
	}

	public long getAlarmTime() {
		return alarmTime;
	}

	public void setNotificationId(int notificationId) {
		this.notificationId = notificationId;
	}
	
	public void setVibrate(boolean vibrate)
	{
		this.vibrate = vibrate;
	}
	
	public void setRepeatMode(int repeatMode)
	{
		this.repeatMode = repeatMode;
	}
	
	public void setSound(boolean sound)
	{
		this.sound = sound;
	}

	public boolean isSticky() {
		return sticky;
	}

	public void setNoteLayout(int noteLayout) {
		this.noteLayout = noteLayout;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isVibrate() {
		return vibrate;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public boolean isSound() {
		return sound;
	}

	public int getNotificationId() {
		return notificationId;
	}

	public void setFontColor(int fontColor) {
		this.fontColor = fontColor;
	}

	public void setTextAlign(int textAlign) {
		this.textAlign = textAlign;
	}

	public boolean isActive() {
		return active;
	}

	public String getNoteText() {
		return noteText;
	}

	public int getNoteLayout() {
		return noteLayout;
	}

	public int getFontSize() {
		return fontSize;
	}

	public int getFontColor() {
		return fontColor;
	}

	public int getTextAlign() {
		return textAlign;
	}

	public static AlarmSettings fromString(String str)
	{
		AlarmSettings settings = new AlarmSettings();
		// Fewer than thirteen parts throws ArrayIndexOutOfBoundsException at the first missing
		// index. A number field that is not numeric throws NumberFormatException. A boolean field
		// reads any text other than "true" (ignoring case) as false.
		String[] strArray = str.split("@#@#@SEP@#@#@");
		
		settings.setNoteId(Integer.parseInt(strArray[0]));
		settings.setRepeatMode(Integer.parseInt(strArray[1]));
		settings.setAlarmTime(Long.parseLong(strArray[2]));
		settings.setSticky(Boolean.parseBoolean(strArray[3]));
		settings.setSound(Boolean.parseBoolean(strArray[4]));
		settings.setNotificationId(Integer.parseInt(strArray[5]));
		settings.setActive(Boolean.parseBoolean(strArray[6]));
		settings.setVibrate(Boolean.parseBoolean(strArray[7]));
		// The note text must not contain the separator, or the fields after it shift. The word
		// toString writes for an empty text reads back as empty.
		settings.setNoteText(strArray[8].equals("TalriNo") ? "" : strArray[8]);
		settings.setNoteLayout(Integer.parseInt(strArray[9]));
		settings.setFontSize(Integer.parseInt(strArray[10]));
		settings.setFontColor(Integer.parseInt(strArray[11]));
		settings.setTextAlign(Integer.parseInt(strArray[12]));
		
		return settings;
	}
	
	/**
	 * Booleans are written as true or false, which Boolean.parseBoolean reads back; ints and the
	 * long time are written as decimal text.
	 */
	@Override
	public String toString()
	{
		// An empty noteText is written as "TalriNo", which fromString reads back as empty. A null
		// noteText throws NullPointerException.
		String ret = noteId + "@#@#@SEP@#@#@" +
				repeatMode + "@#@#@SEP@#@#@" +
				alarmTime + "@#@#@SEP@#@#@" +
				sticky + "@#@#@SEP@#@#@" +
				sound + "@#@#@SEP@#@#@" +
				notificationId + "@#@#@SEP@#@#@" +
				active + "@#@#@SEP@#@#@" +
				vibrate + "@#@#@SEP@#@#@" +
				(noteText.length() == 0 ? "TalriNo" : noteText) + "@#@#@SEP@#@#@" +
				noteLayout + "@#@#@SEP@#@#@" +
				fontSize + "@#@#@SEP@#@#@" +
				fontColor + "@#@#@SEP@#@#@" +
				textAlign;
		return ret;
	}
	
}
