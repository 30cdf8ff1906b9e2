package com.talrino.notesapp;

import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RemoteViews;

import com.talrino.data.model.NoteRecord;
import com.talrino.notesapp.alarm.AlarmSettings;
import com.talrino.notesapp.data.NoteDao;
import com.talrino.notesapp.util.NoteItem;
import com.talrino.notesapp.util.NoteListAdapter;
import com.talrino.notesapp.util.NoteUtils;
import com.talrino.notesapp.widget.NoteWidgetViews;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The activity lists all notes in the database so one of them can be picked.
 * The text of the selected note is returned to the caller.
 */
@SuppressWarnings("deprecation")
public class SimpleQuickNoteList extends NoteListActivity
{
    /** sort order of the notes */
    private String sortOrder;
    /**
     * Passed to the list adapter. A change detected in onResume rebuilds the list.
     */
    private boolean showCreationTime;
    /**
     * Read from PREF_IS_PRE_VC_16, which defaults to true. While set, each load derives the
     * numeric timestamps from the text times. onPostExecute clears it and the preference after a
     * completed load, so the conversion runs once.
     */
    private boolean isPreVersion16;
    /** indicates if the widgets have to be updated while the notes are loaded */
    protected boolean updateWidgets = true;
    /** an async task that load the notes from the database */
    AsyncTask<Void, Void, Void> loadTask = null;
    /**
     * Shown while a load runs. It is dismissed in onPostExecute and onPause, and replaced when
     * another load starts.
     */
    private ProgressDialog progressDialog;
  
    /**
     * Creates a new loading task.
     * 
     * @param query search query
     * @return new loading task
     *    
     */
    private synchronized AsyncTask<Void, Void, Void> createLoadTask(final String query) {
        // The background thread fills the task's own lists. They are handed to the activity only
        // in onPostExecute on the UI thread, so the shown list is never swapped while it is still
        // being built.
        return new AsyncTask<Void, Void, Void>() {

            private List<NoteItem> items = new LinkedList<NoteItem>();
            private List<NoteRecord> records = new ArrayList<NoteRecord>();

            /**
             * {@inheritDoc}
             */
            @Override
            protected Void doInBackground(Void... params) {
                // constructs a new data access object to get notes from the database
                NoteDao dao = new NoteDao(SimpleQuickNoteList.this);
                dao.open();
                // starts a cursor to get Quick Notes from the database
                Cursor cursor = (query != null) 
                        ? dao.searchNotes(sortOrder, query)
                        : dao.queryNotesSorted(sortOrder);
                
                // The index passed to createNoteItem counts from 1, so the first row gets 1, not
                // 0.
                int index = 1;
                try {
                    if (cursor.moveToFirst()) {
                        while (!cursor.isAfterLast()) {
                            // creates a new note record from the values obtained with the cursor
                            NoteRecord record = new NoteRecord();
                            // getColumnIndex returns -1 for a missing column. Every name read here
                            // must exist in the cursors of both searchNotes and queryNotesSorted.
                            record.widgetId = cursor.getInt(cursor.getColumnIndex("widget_id"));
                            record.noteColor = cursor.getInt(cursor.getColumnIndex("note_color"));
                            record.fontSize = cursor.getInt(cursor.getColumnIndex("font_size"));
                            record.isWidget = cursor.getInt(cursor.getColumnIndex("is_widget"));
                            record.textAlign = cursor.getInt(cursor.getColumnIndex("text_align"));
                            record.currentPage = cursor.getInt(cursor.getColumnIndex("current_page"));
                            record.fontColor = cursor.getInt(cursor.getColumnIndex("font_color"));
                            record.noteTag = cursor.getString(cursor.getColumnIndex("note_tag"));
                            record.note = cursor.getString(cursor.getColumnIndex("note"));
                            record.creationTime = cursor.getString(cursor.getColumnIndex("creation_time"));
                            record.lastUpdate = cursor.getString(cursor.getColumnIndex("last_update"));
                            // synchronize data between the old timestamp and the new one
                            if (isPreVersion16) {
                                // The text times are parsed and written back to the row, so later
                                // loads can read creation_time_ts and last_update_ts directly.
                                record.creationTimeTs = NoteUtils.parseDateTime(record.creationTime);
                                record.lastUpdateTs = NoteUtils.parseDateTime(record.lastUpdate);
                                dao.updateTimestamps(record.widgetId, record.creationTimeTs, record.lastUpdateTs);
                            }
                            else {
                                record.creationTimeTs = cursor.getInt(cursor.getColumnIndex("creation_time_ts"));
                                record.lastUpdateTs = cursor.getInt(cursor.getColumnIndex("last_update_ts"));
                            }

                            // retrieve reminder text if one was set for the note
                            record.reminderText = getReminderText(record.widgetId);
                            // records and items are appended in the same order, so a list position
                            // maps to the same record in both.
                            records.add(record);

                            // add all the notes from the database to the list
                            NoteItem noteItem = createNoteItem(record, index);
                            items.add(noteItem);
                            // loadNotes is called with false from onCreate and onResume, so
                            // neither refreshes widgets here. When true, every row of a widget
                            // note pushes its widget from the background thread; other notes
                            // have no widget to redraw.
                            if (updateWidgets && record.isWidget == 1) {
                                // updates the widget
                                updateWidget(record, record.note);
                            }
                            cursor.moveToNext();
                            index++;
                        }
                    }
                }
                finally {
                    // The finally block releases the cursor and the database even if reading a row
                    // throws.
                    cursor.close();
                    dao.close();
                }
                return null;
            }

            /**
             * {@inheritDoc}
             */
            @Override
            protected void onPostExecute(Void result) {
                // onPostExecute does not run after an exception or a cancel. So the flag is
                // cleared only after every row was written back, and an interrupted load repeats
                // the conversion next time.
                if (isPreVersion16) {
                    isPreVersion16 = false;
                    SharedPreferences.Editor editPrefs = prefs.edit();
                    editPrefs.putBoolean("PREF_IS_PRE_VC_16", false);
                    editPrefs.commit();
                }
                
                // sets the adapter to display the Quick Note records
                notes = items;
                noteRecords = records;
                adapter = new NoteListAdapter(SimpleQuickNoteList.this, 
                        R.layout.list_item, android.R.id.text2, notes, showCreationTime);
                setListAdapter(adapter);
                progressDialog.dismiss();
            }

            @Override
            protected void onPreExecute() {
                // A dialog left from an earlier load is dismissed first, so repeated loads leave
                // at most one dialog on screen.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                progressDialog = ProgressDialog.show(SimpleQuickNoteList.this, null, 
                        getString(R.string.loading_notes), true, false);
            }
        };
    }
    
    /**
     * Returns the reminder text for the note with the given widget ID.
     * 
     * @param widgetId widget ID
     * @return reminder text
     */
    private String getReminderText(int widgetId) {
        String reminderText = null;
        // Alarms are stored per widget ID in the shared preferences. No entry means no reminder
        // text.
        String alarmString = prefs.getString(NoteUtils.getAlarmKey(widgetId), null);
        if (alarmString != null) {
            // parses the alarm of the note
            AlarmSettings alarm = AlarmSettings.fromString(alarmString);
            // Only an active alarm that is still in the future yields text. Past or inactive
            // alarms give null.
            if (alarm.isActive() && alarm.getAlarmTime() > System.currentTimeMillis()) {
                reminderText = NoteUtils.formatDateTime(alarm.getAlarmTime());
            }
        }
        return reminderText;
    }

    /**
     * Updates the widget of the given note record.
     * 
     * @param record note record
     * @param encodedNotes encoded notes for the widget
     */
    private void updateWidget(NoteRecord record, String encodedNotes) {
        // splits the stored note into its pages
        String[] pages = NoteUtils.splitRecords(encodedNotes);
        // currentPage is 1-based, so page 1 reads pages[0]. A value of 0, or one above the page
        // count, throws ArrayIndexOutOfBoundsException.
        String note = pages[record.currentPage - 1];

        // updates the widget
        RemoteViews views = NoteWidgetViews.buildViews(SimpleQuickNoteList.this, 
                record.widgetId, record.noteColor, record.fontSize, 
                record.textAlign, record.fontColor, record.currentPage, note);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(SimpleQuickNoteList.this);
        appWidgetManager.updateAppWidget(record.widgetId, views);
    }
    
    /**
     * Displays the notes list layout.
     */
    protected void showLayout() {
        setContentView(R.layout.list);
    }
    
    /**
     * Loads the notes from the database.
     * 
     * @param updateWidgets <code>TRUE</code> if the widgets should be updated
     * @param query search query
     */
    protected void loadNotes(boolean updateWidgets, String query) {
        // The background task reads this field, so it must be set before the task executes.
        this.updateWidgets = updateWidgets;
        loadTask = createLoadTask(query);
        loadTask.execute();
    }
    
    /**
     * Increments the widget action count.
     */
    protected void incrementActionCount() {
        // This reads the counter and writes it back. commit() writes to storage synchronously on
        // the calling thread.
        int count = prefs.getInt("actionCount", 0);
        SharedPreferences.Editor editPrefs = prefs.edit();
        editPrefs.putInt("actionCount", count + 1);
        editPrefs.commit();
    }
    
    /**
     * Called when the activity is starting.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // load properties
        sortOrder = prefs.getString("pref_notes_order", "Newest first");
        showCreationTime = prefs.getBoolean("pref_show_creation_time", false);
        // The default of true means the timestamp conversion runs on the first load.
        isPreVersion16 = prefs.getBoolean("PREF_IS_PRE_VC_16", true);
        
        // starts an async task to load the notes from the database
        loadNotes(false, null);
        // The task is started before the layout is set. onPostExecute runs on the UI thread after
        // onCreate returns, so the list view exists by then.
        showLayout();
    }
    
    @Override
    protected void onDestroy() {
    	// cancel(true) interrupts the background thread. onPostExecute then does not run, so
    	// neither the flag nor the adapter is updated.
    	if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
    		loadTask.cancel(true);
    	}
    	super.onDestroy();
    }

    /**
     * This method is called when any item in the list is selected. It returns the
     * text of the selected note to the caller.
     * 
     * @param listView list view
     * @param view view inside the list
     * @param position position inside the list starting with 0 at the top
     * @param id ID of the item
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
    	if (view != null) {
    		// get the complete note from the note item object
    		String note = this.notes.get(position).getFullText();
    		
    		// in case the view was clicked return note to parent
    		Intent intent = getIntent();
			intent.putExtra("EXTRA_NOTE_CONTENTS", note);
    		setResult(RESULT_OK, intent);
            finish();
    	}
    	
		// call super method
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Called when the activity is paused or stopped.
     */
    @Override
    protected void onPause() {
        // dismiss progress dialog
        if (progressDialog != null)
            progressDialog.dismiss();
        super.onPause();
    }
    
    /**
     * Called when the activity is resumed from a stopped state.
     */
    @Override
    protected void onResume() {
        // The list reloads only when the sort order, the creation-time display or the preview mode
        // changed since the last load.
        boolean reloadNotes = false;

        // reload the current settings
        if (prefs != null) {
            // reload note sorting preferences
            String newSortOrder = prefs.getString("pref_notes_order", "Newest first");
            boolean newShowCreationTime = prefs.getBoolean("pref_show_creation_time", false); 
            if (!newSortOrder.equals(sortOrder) || (newShowCreationTime != showCreationTime)) {
                sortOrder = newSortOrder; 
                showCreationTime = newShowCreationTime;
                reloadNotes = true;
            }
        }

        if (prefs != null) {
            // reload the note preview preferences
            String notePreviewMode = prefs.getString("pref_notes_preview", "Whole note");
            if (notePreviewMode != null) {
                // createNoteItem reads previewMode, so the items must be rebuilt for a new mode to
                // show.
                if (!notePreviewMode.equals(previewMode)) {
                    previewMode = notePreviewMode;
                    reloadNotes = true;
                }
            }
        }
        
        if (reloadNotes) {
            // reload notes
            loadNotes(false, null);
        }
        
        // call super method
        super.onResume();
    }

}
