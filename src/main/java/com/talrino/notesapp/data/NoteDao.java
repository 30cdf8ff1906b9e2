/*
 * Reads and writes rows of the notes table, each keyed by its widget id. open must run before any
 * other method, since it sets the database field they all use, and close releases it through the
 * helper. Content writes stamp last_update as formatted text and last_update_ts in milliseconds.
 * saveNote inserts or updates depending on whether a row exists, while insertNote writes every
 * column as given. Returned cursors are the caller's to close.
 */
package com.talrino.notesapp.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.talrino.notesapp.util.NoteUtils;

import java.util.Calendar;

public class NoteDao {

	protected SQLiteDatabase db;
	protected final Context context;
	protected NotesDbHelper dbHelper;
	
	/**
	 * Only builds the helper; no database is opened until open.
	 */
	public NoteDao(Context context) {
		this.context = context;
		dbHelper = new NotesDbHelper(this.context);
	}
	
	/**
	 * Returns the number of rows deleted: 0 when no note has that widget id.
	 */
	public int deleteNote(int widgetId){
		String where = "widget_id = '" + widgetId + "'";
		return db.delete("notes", where, null);
	}
	
	public int updateTag(int widgetId, String newTag){
		
		ContentValues values = new ContentValues();
		values.put("note_tag", newTag);
		
		// The text and numeric stamps come from two separate clock reads, so they can differ by a
		// few milliseconds.
		String last_update = NoteUtils.formatMediumDateTime(Calendar.getInstance().getTimeInMillis());
		long last_update_timestamp = Calendar.getInstance().getTimeInMillis();
		
		values.put("last_update", last_update); // current date
		values.put("last_update_ts", last_update_timestamp);
		
		return db.update("notes", values, "widget_id=?", new String[] { String.valueOf(widgetId) });
		
	}
	
	// sets the widget flag of the note identified through its widget id
	public long setWidgetFlag(int widgetId, int is_widget){
		ContentValues values = new ContentValues();
		values.put("is_widget", is_widget);
		
		String last_update = NoteUtils.formatMediumDateTime(Calendar.getInstance().getTimeInMillis());
		long last_update_timestamp = Calendar.getInstance().getTimeInMillis();
		
		values.put("last_update", last_update); // current date
		values.put("last_update_ts", last_update_timestamp);
		
		return db.update("notes", values, "widget_id=?", new String[] { String.valueOf(widgetId) });
		
	}
	
	/**
	 * Sets only the two numeric timestamps to the given values and returns the number of rows
	 * updated.
	 */
	public long updateTimestamps(int widgetId, long creation_ts, long update_ts){
		ContentValues values = new ContentValues();
		values.put("creation_time_ts", creation_ts);
		values.put("last_update_ts", update_ts);
		
		return db.update("notes", values, "widget_id=?", new String[] { String.valueOf(widgetId) });
		
	}
	
	/**
	 * Maps the sort label to an ORDER BY clause. Any other label, including a different letter
	 * case, falls back to newest first, and a null label throws NullPointerException. Returns all
	 * columns of every row.
	 */
	public Cursor queryNotesSorted(String sort_mode){
		
		String sortString;
		
		if (sort_mode.equals("Last update")) {

			sortString = "last_update_ts DESC";
			
		}
		else if (sort_mode.equals("Oldest first")) {
			
			sortString = "creation_time_ts ASC";

		}
		else if (sort_mode.equals("Newest first")) {

			sortString = "creation_time_ts DESC";

		}
		else if (sort_mode.equals("By name: A - Z")) {

			sortString = "note_tag COLLATE NOCASE ASC";

		}
		else if (sort_mode.equals("By name: Z - A")) {

			sortString = "note_tag COLLATE NOCASE DESC";

		}
		else{
			sortString = "creation_time_ts DESC";
		}

		return db.query("notes", null, null, null, null, null, sortString);

	}
	
	/**
	 * Uses the same sort labels as queryNotesSorted and matches the term anywhere in the tag or
	 * the text.
	 */
	public Cursor searchNotes(String sort_mode, String search_string){
		
		String sortString;
		
		if (sort_mode.equals("Last update")) {

			sortString = "last_update_ts DESC";
			
		}
		else if (sort_mode.equals("Oldest first")) {
			
			sortString = "creation_time_ts ASC";

		}
		else if (sort_mode.equals("Newest first")) {

			sortString = "creation_time_ts DESC";

		}
		else if (sort_mode.equals("By name: A - Z")) {

			sortString = "note_tag COLLATE NOCASE ASC";

		}
		else if (sort_mode.equals("By name: Z - A")) {

			sortString = "note_tag COLLATE NOCASE DESC";

		}
		else{
			sortString = "creation_time_ts DESC";
		}
		
		
			
		String where;
		String processed_search_string = search_string;
		
		// Single quotes are doubled so the term stays inside the SQL literal, while % and _ still
		// act as LIKE wildcards. For "ab" the clause is note_tag LIKE '%ab%' OR note LIKE '%ab%'.
		// An empty term matches every non-null value.
		processed_search_string = processed_search_string.replaceAll("'", "''");
		processed_search_string = processed_search_string.trim();
		
		
		where = "note_tag LIKE '%" + processed_search_string + "%'" +
						" OR " + 
						"note";
				
		where += " LIKE '%" + processed_search_string + "%'";
		
		return db.query("notes", null, where, null, null, null, sortString);			

	}
	
	
	/**
	 * getWritableDatabase may create or upgrade the file through NotesDbHelper. Returns this so
	 * calls can chain.
	 */
	public synchronized NoteDao open() throws SQLException {

		db = dbHelper.getWritableDatabase();

		return this;
	}
	
	
	public void saveNote(int widgetId, String note, int note_color, 
							int fontSize, int fontColor, int is_widget, 
							int text_align, int current_page) {
		
		ContentValues values = new ContentValues();
		values.put("note", note);
		values.put("note_color", note_color);
		values.put("font_size", fontSize);
		values.put("font_color", fontColor);
		values.put("is_widget", is_widget);
		values.put("text_align", text_align);
		values.put("current_page", current_page);
		
		String last_update = NoteUtils.formatMediumDateTime(Calendar.getInstance().getTimeInMillis());
		long last_update_timestamp = Calendar.getInstance().getTimeInMillis();
		
		values.put("last_update", last_update); // current date
		values.put("last_update_ts", last_update_timestamp);
		
		// The cursor only tests whether a row exists; both branches reach the close below.
		Cursor cursor = queryNote(widgetId);
		if (cursor.moveToFirst()) { // updates
			db.update("notes", values, "widget_id=?",
					new String[] { String.valueOf(widgetId) });
			
		} else { // new
			// A new row gets the same time for creation and update. Columns not set here, such as
			// note_tag, take their table defaults.
			values.put("widget_id", widgetId);
			values.put("creation_time", last_update); // creation time((initially both creation and update time are same))
			values.put("creation_time_ts", last_update_timestamp);
			db.insert("notes", null, values);
		}

		cursor.close();

	}

	/**
	 * Writes every column without checking for an existing row. A duplicate widget id breaks the
	 * primary key, and SQLiteDatabase.insert then returns -1 rather than throwing.
	 */
	public void insertNote(int widgetId, String note, int note_color, 
			int fontSize, int fontColor,
			String last_update,
			String creation_time,
			int is_widget, int text_align, 
			int current_page, String note_tag,
			long creation_time_ts,
			long last_update_ts) {

			ContentValues values = new ContentValues();
			values.put("note", note);
			values.put("note_color", note_color);
			values.put("font_size", fontSize);
			values.put("font_color", fontColor);
			values.put("is_widget", is_widget);

			values.put("last_update", last_update);

			values.put("widget_id", widgetId);
			values.put("creation_time", creation_time);
			
			values.put("text_align", text_align);
			values.put("current_page", current_page);
			
			values.put("note_tag", note_tag);
			
			values.put("creation_time_ts", creation_time_ts);
			values.put("last_update_ts", last_update_ts);
			
			db.insert("notes", null, values);

	}
	
	public Cursor queryNote(int widgetId) {

		// Returns only the display columns; the cursor is empty when no note has that widget id.
		String where = "widget_id = '" + widgetId + "'";
		return db.query("notes",
				new String[] { "note", "note_color", "font_size",
							   "font_color",  "text_align", "current_page",
							   "note_tag" },
				where, null, null, null, null);

	}

	/**
	 * Closes the database through the helper; open must be called again before further use.
	 */
	public synchronized void close() {
		dbHelper.close();
	}
	
	/**
	 * Removes every row and returns how many were removed.
	 */
	public int deleteAll(){
		return db.delete("notes", null, null);
	}
	
	/**
	 * What follows until endTransaction is kept only when setTransactionSuccessful was called.
	 */
	public void beginTransaction() {
		db.beginTransaction();
	}
	
	public void setTransactionSuccessful() {
		db.setTransactionSuccessful();
	}
	
	public void endTransaction() {
		db.endTransaction();
	}
	
	public Cursor queryTag(int widgetId) {

		String where = "widget_id = '" + widgetId + "'";
		return db.query("notes",
				new String[] { "note_tag" },
				where, null, null, null, null);

	}
	
	// deletes all notes that are not widgets
	public int deleteNonWidgetNotes(){
		// Removes only rows whose is_widget is 0. SQLite's column affinity makes the stored
		// integer compare equal to the text '0'.
		String where = "is_widget = '0'";
		return db.delete("notes", where, null);
	}


}
