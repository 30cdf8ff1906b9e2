package com.talrino.notesapp;

import android.app.ListActivity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.talrino.data.model.NoteRecord;
import com.talrino.notesapp.util.BackupUtil;
import com.talrino.notesapp.util.NoteItem;
import com.talrino.notesapp.util.NoteListAdapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * This class is a base abstract class for activities that list notes from the
 * database.
 */
public abstract class NoteListActivity extends ListActivity {

    /** widget shared preferences */
    protected SharedPreferences prefs;
    /** list of Quick Note items shown in the list */
    protected List<NoteItem> notes = new LinkedList<NoteItem>();
    /** list of all Quick Note records from the database */
    protected List<NoteRecord> noteRecords = new ArrayList<NoteRecord>();
    /** list adapter for the Quick Note items */
    protected NoteListAdapter adapter;
    /** indicates how the items should preview the note */
    protected String previewMode = "Whole note";
    
    /**
     * Creates a Quick Note item from a note record and an index indicating
     * the position of the note in the sorted list from the database.
     * 
     * @param record Quick Note record from the database
     * @param index index the note occupies in the list
     * @return new Quick Note item
     */
    protected final NoteItem createNoteItem(NoteRecord record, int index) {
        // add the tag to the note item, blank tags are dropped
        String tag = record.noteTag;
        // A tag of only whitespace counts as no tag. A null tag stays null.
        if (tag != null && tag.trim().length() == 0)
            tag = null;

        // marks notes that are placed as widgets
        boolean hasLightIcon = (record.isWidget == 1);

        // shortens the note text according to the preview mode
        String widgetText;
        // The full text is kept for return on selection, and only the preview is shortened.
        String fullText = BackupUtil.formatNotes(record.note);
        if (previewMode.equals("Short")) {
            // Example: a 120-character note in Short mode shows its first 50 characters plus an
            // ellipsis, 51 in all. A note of exactly 50 characters stays whole.
            widgetText = (fullText.length() <= 50)
                    ? fullText : fullText.substring(0, 50) + '\u2026';
        }
        else if (previewMode.equals("Large")) {
            // Large mode cuts the same way at 150 characters.
            widgetText = (fullText.length() <= 150)
                    ? fullText : fullText.substring(0, 150) + '\u2026';
        }
        else {
            // Any other mode value, including the default "Whole note", shows the full text.
            widgetText = fullText;
        }
        
        // The stored text times are shown, not the numeric timestamps.
        String lastUpdateText = getString(R.string.last_updated) + ' ' + record.lastUpdate;
        String creationTimeText = getString(R.string.created) + ' ' + record.creationTime;
        return new NoteItem(tag, widgetText, fullText, lastUpdateText, creationTimeText, 
                record.noteColor, record.textAlign, record.reminderText, record.widgetId, hasLightIcon);
    }
    
    /**
     * Called when the activity is starting.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // This is read once here. SimpleQuickNoteList rechecks it in onResume and reloads the list
        // on a change.
        previewMode = prefs.getString("pref_notes_preview", "Whole note");
    }
    
}
