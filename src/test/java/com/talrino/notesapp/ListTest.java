/*
 * Robolectric tests for the note list screen and the new-note launcher, all built on one data set:
 * before each test, three notes tagged beta, Alpha and gamma are stored with distinct creation and
 * update timestamps, plus an active reminder one hour ahead for note 3. Each test starts
 * QuickNoteList and reads rows through the adapter's getView, then compares tag titles, previews,
 * badges and alarm text. A preference change is only read back after the controller is paused and
 * resumed and the looper idled, so the tests repeat that sequence before reading the list again.
 */
package com.talrino.notesapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.talrino.notesapp.alarm.AlarmSettings;
import com.talrino.notesapp.data.NoteDao;
import com.talrino.notesapp.util.NoteUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** The note list and the new note. */
@RunWith(RobolectricTestRunner.class)
public class ListTest extends AppTestCase {

    /**
     * Seventy digits, then a hundred, 170 characters in all, so both the 50-character Short
     * preview and the 150-character Large preview must cut it and add an ellipsis.
     */
    private static final String LONG = "0123456789012345678901234567890123456789012345678901234567890123456789"
            + "0123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789";
    private final long future = System.currentTimeMillis() + 3600000;

    @Before
    public void storeNotes() {
        // PREF_IS_PRE_VC_16 set to false keeps the first load from rewriting the stored times; the
        // fresh-install test removes it to get the other path. "By name: A - Z" gives the default
        // order [Alpha, beta, gamma].
        prefs().edit().putBoolean("PREF_IS_PRE_VC_16", false).putString("pref_notes_preview", "Short")
                .putBoolean("pref_show_creation_time", true).putString("pref_notes_order", "By name: A - Z").commit();
        NoteDao dao = new NoteDao(app).open();
        // id, text, colour, tag, created, updated, widget
        dao.insertNote(1, LONG, 2, 0, Color.BLACK, "upd1", "cre1", 1, 0, 1, "beta", 1000, 6000);
        // The last two numbers act as creation and update times: Newest first sorts 3000, 2000,
        // 1000 into Alpha, gamma, beta, and Last update sorts 6000, 5000, 4000 into beta, Alpha,
        // gamma. SEP splits the text into two pages.
        dao.insertNote(2, "short" + SEP + "page", 30, 0, Color.BLACK, "upd2", "cre2", 0, 1, 1, "Alpha", 3000, 5000);
        // Note 3's third and ninth arguments, 5 and 2, come back in the editor intent as
        // EXTRA_NOTE_LAYOUT and EXTRA_TEXT_ALIGN when its row is tapped.
        dao.insertNote(3, "third", 5, 1, Color.BLACK, "upd3", "cre3", 1, 2, 1, "gamma", 2000, 4000);
        dao.close();
        AlarmSettings alarm = new AlarmSettings(3, 11);
        alarm.setNoteText("third");
        alarm.setAlarmTime(future);
        alarm.setActive(true);
        // The alarm goes under note 3's alarm key only, so gamma is the one row that shows a
        // reminder time.
        prefs().edit().putString(NoteUtils.getAlarmKey(3), alarm.toString()).commit();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Builds every row fresh, with a null convertView, and takes its top line, which holds the
     * tag, so the order reads as a string such as "[Alpha, beta, gamma]".
     */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(text(list.getAdapter().getView(i, null, list), R.id.text_top));
        }
        return titles;
    }

    @Test
    public void listShowsEveryNoteInTheSetOrderAndPreview() {
        ActivityController<QuickNoteList> controller = start(QuickNoteList.class, new Intent(app, QuickNoteList.class));
        ListView list = controller.get().getListView();
        assertEquals("[Alpha, beta, gamma]", titles(list).toString());
        View beta = list.getAdapter().getView(1, null, list);
        assertEquals(LONG.substring(0, 50) + '\u2026', text(beta, R.id.text_middle));
        assertEquals(app.getString(R.string.last_updated) + " upd1", text(beta, R.id.text_bottom));
        assertEquals(app.getString(R.string.created) + " cre1", text(beta, R.id.text_bottom2));
        // Beta was stored with 1 in the eighth argument and shows the widget badge; Alpha, with 0,
        // has it INVISIBLE rather than GONE.
        assertEquals(View.VISIBLE, beta.findViewById(R.id.tv_is_widget).getVisibility());
        assertEquals(View.GONE, beta.findViewById(R.id.layout_alarm).getVisibility());
        View alpha = list.getAdapter().getView(0, null, list);
        // The SEP between pages shows as a line break, ten dashes and another break.
        assertEquals("short\n----------\npage", text(alpha, R.id.text_middle));
        assertEquals(View.INVISIBLE, alpha.findViewById(R.id.tv_is_widget).getVisibility());
        View gamma = list.getAdapter().getView(2, null, list);
        assertEquals(NoteUtils.formatDateTime(future), text(gamma, R.id.tv_note_alarm));

        String[][] orders = { { "Newest first", "[Alpha, gamma, beta]" }, { "Oldest first", "[beta, gamma, Alpha]" },
                { "Last update", "[beta, Alpha, gamma]" }, { "By name: Z - A", "[gamma, beta, Alpha]" } };
        for (String[] order : orders) {
            prefs().edit().putString("pref_notes_order", order[0]).commit();
            controller.pause().resume();
            // idle() lets the reload after resume finish before the rows are read.
            idle();
            // order[0] is the failure message, naming the order that broke.
            assertEquals(order[0], order[1], titles(controller.get().getListView()).toString());
        }
        prefs().edit().putString("pref_notes_preview", "Large").commit();
        controller.pause().resume();
        idle();
        list = controller.get().getListView();
        // Large preview: 150 characters plus the ellipsis, cutting the last 20 of 170.
        assertEquals(LONG.substring(0, 150) + '\u2026', text(list.getAdapter().getView(1, null, list), R.id.text_middle));
    }

    @Test
    public void searchListsTheMatchingNotesAndAnEmptySearchListsAllAgain() {
        QuickNoteList screen = start(QuickNoteList.class, new Intent(app, QuickNoteList.class)).get();
        SearchView search = (SearchView) shadowOf(screen).getOptionsMenu().findItem(R.id.search).getActionView();
        // "r" matches Alpha through "short" and gamma through "third"; beta's digits and tag hold
        // no r.
        search.setQuery("r", true);
        idle();
        assertEquals("[Alpha, gamma]", titles(screen.getListView()).toString());
        ListView list = screen.getListView();
        // Position 1 of the filtered list is gamma, so the click must carry id 3, not the id of
        // beta, which is at position 1 of the full list.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(3, shadowOf(screen).getNextStartedActivityForResult().intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));

        search.setQuery("", false);
        idle();
        assertEquals("[Alpha, beta, gamma]", titles(screen.getListView()).toString());
    }

    @Test
    public void aRecycledRowShowsTheWidgetBadgeOfItsOwnNote() {
        ListView list = start(QuickNoteList.class, new Intent(app, QuickNoteList.class)).get().getListView();
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.INVISIBLE, row.findViewById(R.id.tv_is_widget).getVisibility());
        // Alpha's row goes back as convertView for position 1, so the adapter must set the badge
        // for beta instead of keeping the reused INVISIBLE state.
        row = list.getAdapter().getView(1, row, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_is_widget).getVisibility());
    }

    /**
     * Returns the creation_time_ts of the first note matching text; the text must match a stored
     * note, since the row is read without checking moveToFirst.
     */
    private long createdAt(NoteDao dao, String text) {
        Cursor c = dao.searchNotes("Newest first", text);
        c.moveToFirst();
        long created = c.getLong(c.getColumnIndex("creation_time_ts"));
        c.close();
        return created;
    }

    @Test
    public void aFreshInstallConvertsTheTextTimesOnlyOnTheFirstLoad() {
        // Without the flag this start acts as a first load and rewrites creation times, so note 3
        // no longer holds the 2000 stored in setup.
        prefs().edit().remove("PREF_IS_PRE_VC_16").commit();
        ActivityController<QuickNoteList> controller = start(QuickNoteList.class, new Intent(app, QuickNoteList.class));
        NoteDao dao = new NoteDao(app).open();
        assertTrue(createdAt(dao, "third") != 2000);

        // a note saved later in the same minute keeps its exact time on the next load
        String minute = NoteUtils.formatMediumDateTime(System.currentTimeMillis());
        // 12345 ms past the minute's start makes the timestamp differ from what the minute text
        // alone gives; equality after the reload shows it was not rebuilt from that text.
        long saved = NoteUtils.parseDateTime(minute) + 12345;
        dao.insertNote(4, "later", 0, 0, Color.BLACK, minute, minute, 0, 0, 1, "delta", saved, saved);
        prefs().edit().putString("pref_notes_order", "Oldest first").commit();
        controller.pause().resume();
        idle();
        assertEquals(saved, createdAt(dao, "later"));
        dao.close();
    }

    @Test
    public void aTapOpensTheNoteInTheEditorAndTheListReloadsOnReturn() {
        QuickNoteList screen = start(QuickNoteList.class, new Intent(app, QuickNoteList.class)).get();
        ListView list = screen.getListView();
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        ShadowActivity.IntentForResult open = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(QuickNote.class.getName(), open.intent.getComponent().getClassName());
        assertEquals(3, open.intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        // 5 and 2 are the layout and alignment stored for note 3.
        assertEquals(5, open.intent.getIntExtra("EXTRA_NOTE_LAYOUT", 0));
        assertEquals(2, open.intent.getIntExtra("EXTRA_TEXT_ALIGN", 0));
        assertTrue(open.intent.getBooleanExtra("EXTRA_EDIT_FROM_LIST", false));

        QuickNote editor = start(QuickNote.class, open.intent).get();
        assertEquals("third", ((EditText) editor.findViewById(R.id.edit_note)).getText().toString());
        NoteDao dao = new NoteDao(app).open();
        // The tag changes straight in the database; the list shows delta only if it reloads when
        // receiveResult delivers the editor's return.
        dao.updateTag(3, "delta");
        dao.close();
        shadowOf(screen).receiveResult(open.intent, 0, null);
        idle();
        assertEquals("[Alpha, beta, delta]", titles(screen.getListView()).toString());
    }

    @Test
    public void newNoteOpensTheEditorOnAFreshIdAndSavesItAsNoWidget() {
        NewQuickNote launcher = start(NewQuickNote.class, new Intent(app, NewQuickNote.class)).get();
        assertTrue(launcher.isFinishing());
        // The launcher has already finished, so the editor intent is taken from the application's
        // started activities.
        Intent open = shadowOf(app).getNextStartedActivity();
        int noteId = open.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        // A new note gets an id below 1, apart from the ids 1 to 3 used in setup.
        assertTrue(noteId < 1);
        QuickNote editor = start(QuickNote.class, open).get();
        ((EditText) editor.findViewById(R.id.edit_note)).setText("fresh");
        shadowOf(editor).clickMenuItem(R.id.accept);
        assertTrue(editor.isFinishing());
        NoteDao dao = new NoteDao(app).open();
        Cursor c = dao.queryNotesSorted("Newest first");
        // Four rows: the three from setup plus the new one.
        assertEquals(4, c.getCount());
        c.close();
        c = dao.searchNotes("Newest first", "fresh");
        assertTrue(c.moveToFirst());
        // widget_id keeps the launcher's id while is_widget 0 marks the note as list-only.
        assertEquals(noteId, c.getInt(c.getColumnIndex("widget_id")));
        assertEquals(0, c.getInt(c.getColumnIndex("is_widget")));
        c.close();
        dao.close();
    }
}
