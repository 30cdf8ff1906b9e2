package com.talrino.notesapp;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.talrino.notesapp.data.NoteDao;

/**
 * Opens the editor on a new note that is not a widget, then finishes.
 */
public class NewQuickNote extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// widget ids are positive, so a new note takes an id below zero and below every stored id
		int noteId = 0;
		NoteDao dao = new NoteDao(this);
		dao.open();
		Cursor cursor = dao.queryNotesSorted("Newest first");
		while (cursor.moveToNext()) {
			noteId = Math.min(noteId, cursor.getInt(cursor.getColumnIndex("widget_id")));
		}
		cursor.close();
		dao.close();

		Intent intent = new Intent(this, QuickNote.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, noteId - 1);
		intent.putExtra("EXTRA_IS_WIDGET", 0);
		startActivity(intent);
		finish();
	}

}
