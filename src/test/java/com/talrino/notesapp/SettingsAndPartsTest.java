/*
 * Robolectric tests for the settings screen's defaults and the font preference applied by the
 * custom text views. They also test several classes without an activity: the checkable list
 * adapter and item, the backup file filter, and NoteDao's search and delete. Only the settings and
 * font tests go through shared preferences.
 */
package com.talrino.notesapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.widget.FrameLayout;

import com.talrino.notesapp.data.NoteDao;
import com.talrino.notesapp.util.CheckableAdapter;
import com.talrino.notesapp.util.CheckableItem;
import com.talrino.notesapp.util.CheckableItemView;
import com.talrino.util.backup.BackupFiles;
import com.talrino.util.fonts.FontTextView;
import com.talrino.util.fonts.FontTextViewBold;
import com.talrino.util.fonts.TypefaceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The settings screen, the chosen font, and the parts without a screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndPartsTest extends AppTestCase {

    @Test
    public void settingsScreenOpensWithTheKeysAndDefaultsTheCodeReads() {
        PreferenceActivity settings = (PreferenceActivity) start(Preferences.class, new Intent(app, Preferences.class)).get();
        PreferenceScreen screen = settings.getPreferenceScreen();
        // Each pair is a preference key and the value its ListPreference must show before the user
        // changes anything.
        String[][] lists = { { "pref_font", "Sans" }, { "pref_notes_order", "Newest first" },
                { "pref_notes_preview", "Whole note" }, { "pref_reminder_min_interval", "5" } };
        for (String[] list : lists) {
            assertEquals(list[1], ((ListPreference) screen.findPreference(list[0])).getValue());
        }
        String[] on = { "pref_spell_check", "enable_backup" };
        String[] off = { "pref_show_keyboard", "pref_enable_pincode", "enable_notif", "enable_notif_new", "pref_show_creation_time" };
        for (String key : on) assertTrue(key, ((CheckBoxPreference) screen.findPreference(key)).isChecked());
        for (String key : off) assertFalse(key, ((CheckBoxPreference) screen.findPreference(key)).isChecked());
        assertEquals("5", ((EditTextPreference) screen.findPreference("backup_freq")).getText());
        // The pin code starts as an empty string, not null.
        assertEquals("", ((EditTextPreference) screen.findPreference("pref_pincode_value")).getText());
        // premium-only settings are off for other users
        assertFalse(screen.findPreference("enable_notif_new").isEnabled());
        assertFalse(screen.findPreference("backup_freq").isEnabled());
    }

    @Test
    public void textViewsTakeTheChosenFont() {
        // Committed before the views are built, since their typeface is checked right after
        // construction.
        prefs().edit().putString("pref_font", "Serif").commit();
        assertEquals(Typeface.SERIF, new FontTextView(app).getTypeface());
        FontTextViewBold bold = new FontTextViewBold(app);
        assertEquals(Typeface.BOLD, bold.getTypeface().getStyle());
        // The bold view both bolds and underlines: the style and the UNDERLINE_TEXT_FLAG bit are
        // each checked.
        assertTrue((bold.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
        assertEquals(Typeface.SANS_SERIF, TypefaceManager.getTypeface(app, "Sans"));
        assertEquals(Typeface.MONOSPACE, TypefaceManager.getTypeface(app, "Monospace"));
        // An unknown name falls back to Typeface.DEFAULT, while a .ttf name that cannot be loaded
        // gives null, so callers must handle both.
        assertEquals(Typeface.DEFAULT, TypefaceManager.getTypeface(app, "Unknown"));
        assertNull(TypefaceManager.getTypeface(app, "missing.ttf"));
    }

    @Test
    public void checkableAdapterChecksAllNoneAndWhatIsTapped() {
        CheckableAdapter adapter = new CheckableAdapter(app);
        for (String text : new String[] { "a", "b", "c" }) adapter.addItem(new CheckableItem(text, false));
        adapter.checkAll();
        // Positions come back in order, [0, 1, 2] for three items.
        assertEquals(Arrays.asList(0, 1, 2), adapter.getCheckedPositions());
        adapter.uncheckAll();
        assertTrue(adapter.getCheckedPositions().isEmpty());
        CheckableItemView row = (CheckableItemView) adapter.getView(1, null, new FrameLayout(app));
        // Clicking the row's first child checks item 1, the only checked one after uncheckAll.
        row.getChildAt(0).performClick();
        assertEquals(Arrays.asList(1), adapter.getCheckedPositions());
    }

    @Test
    public void checkableItemsSortByText() {
        List<CheckableItem> items = new ArrayList<CheckableItem>(Arrays.asList(
                new CheckableItem("pear", false), new CheckableItem("apple", true), new CheckableItem("fig", false)));
        // The natural order is by text, apple, fig, pear, whatever the checked flag; apple is the
        // one checked.
        Collections.sort(items);
        assertEquals("apple", items.get(0).getText());
        assertEquals("pear", items.get(2).getText());
        try {
            // A null text must throw IllegalArgumentException; reaching the next line means it did
            // not.
            new CheckableItem(null, false).compareByText(items.get(0));
            throw new AssertionError("a null text compares");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void backupFilterTakesBackupsAndFoldersButNotHiddenOrOtherFiles() throws Exception {
        File dir = app.getFilesDir();
        // One backup file, one plain text file, and one hidden file with the same .epb ending.
        for (String name : new String[] { "backup_1.epb", "notes.txt", ".backup_2.epb" }) new File(dir, name).createNewFile();
        new File(dir, "folder").mkdir();
        // The filter keeps the .epb file and the folder but not notes.txt or the dot-prefixed
        // file; sorting removes any dependence on the order dir.list gives.
        List<String> accepted = Arrays.asList(dir.list(BackupFiles.backupFilter));
        Collections.sort(accepted);
        assertEquals(Arrays.asList("backup_1.epb", "folder"), accepted);
    }

    @Test
    public void noteDaoSearchesWithAQuoteAndDeletes() {
        NoteDao dao = new NoteDao(app).open();
        // Note 1 has 1 in the sixth argument, notes 2 and 3 have 0; deleteNonWidgetNotes relies on
        // that later.
        dao.saveNote(1, "it's here", 0, 0, 0, 1, 0, 1);
        dao.saveNote(2, "say \"hi\"", 0, 0, 0, 0, 0, 1);
        dao.saveNote(3, "other", 0, 0, 0, 0, 0, 1);
        dao.updateTag(3, "it's tagged");
        // The query is padded with spaces and holds an apostrophe, yet must find note 1 by text
        // and note 3 by tag, 2 rows, so the padding takes no part in the match.
        Cursor c = dao.searchNotes("Oldest first", " it's ");
        assertEquals(2, c.getCount());
        c.close();
        c = dao.searchNotes("Oldest first", "\"hi\"");
        assertEquals(1, c.getCount());
        c.close();
        // deleteNote returns the rows removed: 1 the first time, 0 for an id already gone.
        assertEquals(1, dao.deleteNote(1));
        assertEquals(0, dao.deleteNote(1));
        // Notes 2 and 3 remain, both saved with 0 in the sixth argument, so both go and the table
        // ends empty.
        assertEquals(2, dao.deleteNonWidgetNotes());
        c = dao.queryNotesSorted("Newest first");
        assertEquals(0, c.getCount());
        c.close();
        dao.close();
    }
}
