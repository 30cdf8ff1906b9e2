/*
 * Exercises backups in Robolectric: automatic backups written when a note is saved, restore
 * through the note list and the backup list, reading version 15 and 16 backup files, export by
 * email, and removal of the exported text file. The helpers share two pieces of state, the app's
 * files directory and the notes database. Every test reads results back through files, rows and
 * NoteDao. PremiumSettings keeps its premium flag in a static field, so once a test sets it, it
 * stays set for later calls in the same process.
 */
package com.talrino.notesapp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceActivity;
import android.widget.EditText;
import android.widget.ListView;

import com.talrino.billing.PremiumSettings;
import com.talrino.data.model.NoteRecord;
import com.talrino.notesapp.AppTestCase;
import com.talrino.notesapp.AutomaticBackupList;
import com.talrino.notesapp.Preferences;
import com.talrino.notesapp.QuickNote;
import com.talrino.notesapp.QuickNoteList;
import com.talrino.notesapp.R;
import com.talrino.notesapp.data.NoteDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Automatic backups, restore, reading a backup, export, temporary files. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest extends AppTestCase {

    /**
     * Returns the names in the app's files directory that match regex. String.matches needs the
     * whole name to match, so ".*" lists every file.
     */
    private List<String> files(String regex) {
        List<String> names = new ArrayList<String>();
        for (String name : app.getFilesDir().list()) {
            if (name.matches(regex)) names.add(name);
        }
        return names;
    }

    /**
     * Saves the text "note" through an editor opened by tapping a new widget, with actionCount set
     * beforehand. Returns whether a backup_*.epb file appeared. Each call first deletes every
     * file, so only a backup made by this save is counted.
     */
    private boolean acceptInEditor(int actionCount) {
        for (String name : files(".*")) app.deleteFile(name);
        prefs().edit().putInt("actionCount", actionCount).commit();
        QuickNote editor = start(QuickNote.class, tapWidget(addWidget())).get();
        ((EditText) editor.findViewById(R.id.edit_note)).setText("note");
        shadowOf(editor).clickMenuItem(R.id.accept);
        idle();
        // Accepting must close the editor; otherwise the backup check below would come before the
        // save finished.
        assertTrue(editor.isFinishing());
        return !files("backup_.*\\.epb").isEmpty();
    }

    @Test
    public void automaticBackupIsWrittenWhenDueForPremiumUsersOnly() {
        // Without premium, no backup is written even though this save is due.
        assertFalse(acceptInEditor(4));
        PremiumSettings.setPremiumForTest(true);
        // saving counts one action: the 5th is due with the default frequency of 5
        assertTrue(acceptInEditor(4));
        // Trace: 5 stored actions plus this save makes the 6th action, which is not due under a
        // frequency of 5.
        assertFalse(acceptInEditor(5));
    }

    /**
     * Turns each note into one string of all its columns in oldest-first order, each followed by
     * '|'. Comparing two such lists checks every stored field at once.
     */
    private static List<String> rows(NoteDao dao) {
        List<String> rows = new ArrayList<String>();
        Cursor c = dao.queryNotesSorted("Oldest first");
        while (c.moveToNext()) {
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < c.getColumnCount(); i++) row.append(c.getString(i)).append('|');
            rows.add(row.toString());
        }
        c.close();
        return rows;
    }

    @Test
    public void restoreFromTheNoteListBringsBackEveryFieldToTheListAndTheWidgets() {
        prefs().edit().putBoolean("PREF_IS_PRE_VC_16", false).commit();
        int widgetId = addWidget();
        NoteDao dao = new NoteDao(app).open();
        // Gives the widget's note a newline, a semicolon and SEP, so the backup must keep all
        // three through a round trip. The second note uses id 8 and different values in every
        // field.
        dao.insertNote(widgetId, "two\nlines; and" + SEP + "page", 7, 2, -65536, "upd a", "cre a", 1, 2, 2, "t;ag", 1000, 9000);
        dao.insertNote(8, "plain", 0, 0, -16777216, "upd b", "cre b", 0, 0, 1, "", 2000, 3000);
        List<String> before = rows(dao);
        QuickNoteList notes = start(QuickNoteList.class, new Intent(app, QuickNoteList.class)).get();
        BackupUtil.createAutomaticBackup(notes, false, "Newest first");
        idle();
        // Replaces the notes with an unrelated one. The later equality with before then shows that
        // restore replaces the notes instead of merging them: note 99 must be gone.
        dao.deleteAll();
        dao.saveNote(99, "other", 0, 0, 0, 1, 0, 1);

        shadowOf(notes).clickMenuItem(R.id.restore_backup);
        // The menu starts the backup list for a result. The test starts that screen itself from
        // the same intent.
        Intent open = shadowOf(notes).getNextStartedActivityForResult().intent;
        AutomaticBackupList list = start(AutomaticBackupList.class, open).get();
        ListView listView = list.getListView();
        // Only the backup written above exists, because no other .epb file was created in this
        // test.
        assertEquals(1, listView.getCount());
        listView.performItemClick(null, 0, 0);
        idle();
        assertTrue(list.isFinishing());
        assertEquals(before, rows(dao));
        dao.close();

        // Even a cancelled result makes the list reload: it shows both restored notes. The widget
        // shows "page", the text after SEP.
        shadowOf(notes).receiveResult(open, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(2, notes.getListView().getCount());
        assertEquals("page", widgetText(widgetId).getText().toString());
    }

    private void write(String name, String content) throws IOException {
        FileOutputStream out = app.openFileOutput(name, 0);
        out.write(content.getBytes("UTF-8"));
        out.close();
    }

    /**
     * Built with the app's own formatter, so the expected date strings match whatever format
     * NoteUtils produces.
     */
    private final String created = NoteUtils.formatMediumDateTime(1500000000000L);
    private final String updated = NoteUtils.formatMediumDateTime(1600000000000L);
    /** A note line of a backup, without the timestamps that version 16 adds */
    private final String line = "3;=@@SEP@@=a;b=@@NEW_LINE@@=c=@@SEP@@=;5;1;-16777216;" + created + ";" + updated + ";1;2;1;=@@SEP@@=x;y=@@SEP@@=;";

    @Test
    public void readNotesReadsVersion15And16Backups() throws IOException {
        // The version 16 line is the same note line with two more fields, 111 and 222.
        write("backup_15.epb", "version=15\n" + line + "\n");
        write("backup_16.epb", "version=16\n" + line + "111;222\n");
        Activity activity = start(Preferences.class, new Intent(app, Preferences.class)).get();

        NoteRecord old = BackupUtil.readNotes(activity, "backup_15.epb").get(0);
        // The NEW_LINE marker becomes a real newline. The semicolons inside SEP-wrapped fields
        // survive as text.
        assertEquals("a;b\nc", old.note);
        assertEquals("x;y", old.noteTag);
        assertEquals(created, old.creationTime);
        // Version 15 has no numeric timestamps, so the reader parses them from the formatted date
        // fields.
        assertEquals(NoteUtils.parseDateTime(created), old.creationTimeTs);
        assertEquals(NoteUtils.parseDateTime(updated), old.lastUpdateTs);
        NoteRecord current = BackupUtil.readNotes(activity, "backup_16.epb").get(0);
        // Version 16 takes its timestamps from the trailing fields instead of the date strings.
        assertEquals(111, current.creationTimeTs);
        assertEquals(222, current.lastUpdateTs);
        assertEquals(5, current.noteColor);
        assertEquals(2, current.textAlign);
    }

    @Test
    public void exportOffersATextFileByEmailAndTheEditorDeletesItOnClose() {
        NoteDao dao = new NoteDao(app).open();
        // Title "Title" with two pages. The export asserted below prints the title, the first page
        // indented by one space, and a dashed line before the second page.
        dao.insertNote(4, "first" + SEP + "second", 0, 0, 0, "u", "c", 1, 0, 1, "Title", 1, 2);
        dao.close();
        PreferenceActivity settings = (PreferenceActivity) start(Preferences.class, new Intent(app, Preferences.class)).get();
        android.preference.Preference export = settings.getPreferenceScreen().findPreference("export_notes");
        export.getOnPreferenceClickListener().onPreferenceClick(export);
        idle();
        // The started activity carries the email intent inside EXTRA_INTENT.
        Intent email = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/html", email.getType());
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("Title\n first\n----------\nsecond"));
        Uri attached = email.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(attached.getPath()).exists());
        // The attachment is a single .txt file named with the backup prefix.
        List<String> temp = files(NoteUtils.getBackupFilePrefix(app) + ".*\\.txt");
        assertEquals(1, temp.size());

        ActivityController<QuickNote> editor = start(QuickNote.class, tapWidget(addWidget()));
        // Destroying any editor deletes the exported text file, even with no note edited.
        editor.pause().stop().destroy();
        assertTrue(files(NoteUtils.getBackupFilePrefix(app) + ".*\\.txt").isEmpty());
    }

    /** Opens the backup list from scratch and taps its first backup, after delete is gone. */
    private AutomaticBackupList tapBackup(String delete) {
        // Deleting after the list is built leaves the row visible while its file is missing.
        AutomaticBackupList list = start(AutomaticBackupList.class, new Intent(app, AutomaticBackupList.class)).get();
        if (delete != null) app.deleteFile(delete);
        list.getListView().performItemClick(null, 0, 0);
        idle();
        return list;
    }

    @Test
    public void restoreTakesTheTimesOfAnOldBackupAndKeepsTheNotesWhenABackupCannotBeRead() throws IOException {
        write("backup_15.epb", "version=15\n" + line + "\n");
        tapBackup(null);
        NoteDao dao = new NoteDao(app).open();
        Cursor c = dao.queryNotesSorted("Oldest first");
        assertTrue(c.moveToFirst());
        // The restored row keeps the formatted date strings and the timestamps parsed from them.
        assertEquals(created, c.getString(c.getColumnIndex("creation_time")));
        assertEquals(updated, c.getString(c.getColumnIndex("last_update")));
        assertEquals(NoteUtils.parseDateTime(created), c.getLong(c.getColumnIndex("creation_time_ts")));
        assertEquals(NoteUtils.parseDateTime(updated), c.getLong(c.getColumnIndex("last_update_ts")));
        c.close();
        List<String> before = rows(dao);

        // a truncated line after a good one
        app.deleteFile("backup_15.epb");
        // The first line is the good note with id 4 and timestamps 1 and 2; the second is cut off
        // after three fields. The whole restore must fail, leaving the notes as before and showing
        // the failure toast.
        write("backup_16.epb", "version=16\n" + "4" + line.substring(1) + "1;2\n5;=@@SEP@@=cut=@@SEP@@=;5\n");
        assertTrue(tapBackup(null).isFinishing());
        assertEquals(before, rows(dao));
        assertEquals(app.getString(R.string.restore_failed), ShadowToast.getTextOfLatestToast());

        // the file is gone when it is tapped
        ShadowToast.reset();
        Activity list = tapBackup("backup_16.epb");
        assertEquals(before, rows(dao));
        assertEquals(app.getString(R.string.restore_failed), ShadowToast.getTextOfLatestToast());
        // Reading a missing backup yields an empty list rather than an error.
        assertTrue(BackupUtil.readNotes(list, "backup_16.epb").isEmpty());
        dao.close();
    }
}
