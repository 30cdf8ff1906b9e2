/*
 * Creates and upgrades the notes database file at schema version 2. onCreate builds the full
 * table, and onUpgrade brings a version 1 table up by adding the two millisecond timestamp
 * columns.
 */
package com.talrino.notesapp.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talrino.notesapp.util.NoteUtils;

import java.util.Calendar;

public class NotesDbHelper extends SQLiteOpenHelper {

	public NotesDbHelper(Context context) {
		super(context, "notesapp.db", null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		long timestamp = Calendar.getInstance().getTimeInMillis();

		// The time defaults are fixed values computed once here. Later rows inserted without a
		// time get the moment the table was created, not their own.
		db.execSQL("CREATE TABLE " + "notes" + " (" + "widget_id"
				+ " INTEGER PRIMARY KEY," + "note"
				+ " TEXT DEFAULT ''," + "note_color"
				+ " INTEGER DEFAULT 0," + "font_size"
				+ " INTEGER DEFAULT 1," + "font_color"
				+ " INTEGER DEFAULT -16777216," + "creation_time"
				+ " TEXT DEFAULT '" + NoteUtils.formatMediumDateTime(timestamp)
				+ "', " + "last_update" + " TEXT DEFAULT '" + NoteUtils.formatMediumDateTime(timestamp)
				+ "', " + "is_widget" + " INTEGER DEFAULT 1,"

				+ "text_align" + " INTEGER DEFAULT 0,"
				+ "current_page" + " INTEGER DEFAULT 1,"
				+ "note_tag" + " TEXT DEFAULT '',"
				+ "creation_time_ts" + " INTEGER DEFAULT "+ timestamp + "," 
				+ "last_update_ts" + " INTEGER DEFAULT "+ timestamp 
				+ ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		switch (oldVersion) {
			case 1:
				long timestamp = Calendar.getInstance().getTimeInMillis();
				// Existing rows get the upgrade moment as both timestamps.
				db.execSQL("ALTER TABLE " + "notes" + " ADD COLUMN " + "creation_time_ts" + " INTEGER DEFAULT " + timestamp);
				db.execSQL("ALTER TABLE " + "notes" + " ADD COLUMN " + "last_update_ts" + " INTEGER DEFAULT " + timestamp);
				break;
		}
	}

}
