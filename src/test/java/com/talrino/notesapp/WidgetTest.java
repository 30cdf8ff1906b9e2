/*
 * Robolectric tests for note widgets. The configure screen's colour, size and alignment choices
 * must turn into a layout index and a drawn view, and a saved default lets a later configure
 * screen close at once. A redraw must come from the stored note, and a deleted widget must leave
 * its note as a non-widget note. Widgets come from addWidget or are bound by hand, and widgetText
 * reads the text view the widget manager holds for an id.
 */
package com.talrino.notesapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.talrino.notesapp.data.NoteDao;
import com.talrino.notesapp.util.NoteUtils;
import com.talrino.notesapp.widget.QuickNoteWidget;
import com.talrino.notesapp.widget.QuickNoteWidgetSmall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Adding, configuring, redrawing and removing note widgets. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest extends AppTestCase {

    /**
     * Opens the configure screen for one widget id and runs it through create, start and resume.
     */
    private Activity configure(int widgetId) {
        Intent intent = new Intent(app, QuickNoteWidgetConfigure.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        return Robolectric.buildActivity(QuickNoteWidgetConfigure.class, intent).setup().get();
    }

    @Test
    public void configureScreenDrawsTheChosenLayoutAndDefaultSkipsIt() {
        int widgetId = addWidget();
        Activity config = configure(widgetId);
        config.findViewById(R.id.cb_color_salmon).performClick();
        config.findViewById(R.id.radio_text_medium).performClick();
        config.findViewById(R.id.radio_text_right).performClick();
        config.findViewById(R.id.cb_set_as_default).performClick();
        config.findViewById(R.id.button_ok).performClick();
        idle();
        Intent result = shadowOf(config).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        // Salmon, medium and right give combineIndex(3, 1, 2), which comes back in the result
        // together with the widget id.
        assertEquals(NoteUtils.combineIndex(3, 1, 2), result.getIntExtra("EXTRA_NOTE_LAYOUT", -1));
        assertEquals(widgetId, result.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        TextView note = widgetText(widgetId);
        // For these choices the drawn view must use the layout list entry at 3 + 24 * 2 + 72 =
        // 123.
        assertEquals(NoteUtils.getWidgetLayouts().get(3 + 24 * 2 + 72).intValue(), note.getSourceLayoutResId());
        assertEquals(Gravity.RIGHT | Gravity.TOP, note.getGravity());

        // "set as default": the next widget's screen closes at once with the same choices
        int second = addWidget();
        Activity next = configure(second);
        // The second screen finishes during setup and returns the stored default layout without
        // any clicks.
        assertTrue(next.isFinishing());
        assertEquals(NoteUtils.combineIndex(3, 1, 2), shadowOf(next).getResultIntent().getIntExtra("EXTRA_NOTE_LAYOUT", -1));
    }

    @Test
    public void updateRedrawsFromTheStoredNoteAndAPagePastTheEndShowsPageOne() {
        NoteDao dao = new NoteDao(app).open();
        dao.saveNote(7, "first" + SEP + "second", 5, 2, Color.RED, 1, 1, 3);
        dao.close();
        // Binding tells the manager that id 7 belongs to QuickNoteWidgetSmall, so widgetText(7)
        // can find the drawn view after onUpdate.
        widgets().bindAppWidgetId(7, new android.content.ComponentName(app, QuickNoteWidgetSmall.class));
        new QuickNoteWidgetSmall().onUpdate(app, AppWidgetManager.getInstance(app), new int[] { 7 });
        idle();
        TextView note = widgetText(7);
        // The text holds two pages joined by SEP; the widget shows only "first".
        assertEquals("first", note.getText().toString());
        assertEquals(Color.RED, note.getCurrentTextColor());
        // Layout index 5 is the third saveNote argument.
        assertEquals(NoteUtils.getWidgetLayouts().get(5).intValue(), note.getSourceLayoutResId());
    }

    @Test
    public void removingAWidgetKeepsItsNoteAsNoWidget() {
        NoteDao dao = new NoteDao(app).open();
        dao.saveNote(9, "kept", 0, 0, Color.BLACK, 1, 0, 1);
        // The DELETED broadcast goes straight to onReceive, without the widget manager.
        new QuickNoteWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 9));
        Cursor c = dao.queryNotesSorted("Newest first");
        assertTrue(c.moveToFirst());
        assertEquals("kept", c.getString(c.getColumnIndex("note")));
        // The row keeps its text, and is_widget drops to 0 from the 1 it was saved with.
        assertEquals(0, c.getInt(c.getColumnIndex("is_widget")));
        c.close();
        dao.close();
    }
}
