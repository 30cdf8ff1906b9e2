package com.talrino.notesapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talrino.notesapp.util.NoteUtils;
import com.talrino.notesapp.widget.QuickNoteWidget4x2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The start path as a phone runs it: the launcher opens the note list; a widget is added through
 * its configure screen and tapped, which opens the editor on its note. Prints what they show.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestCase {

    @Test
    public void launcherListThenWidgetOpensEditor() {
        // the launcher starts the MAIN/LAUNCHER activity of the package
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(QuickNoteList.class.getName(), launch.getComponent().getClassName());
        QuickNoteList list = Robolectric.buildActivity(QuickNoteList.class, launch).setup().get();
        idle();
        ListView listView = list.getListView();
        System.out.println("[launcher] " + list.getTitle() + ": " + listView.getCount() + " notes");

        // the home screen adds a widget and opens its configure screen
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widgetId = widgets.createWidget(QuickNoteWidget4x2.class, R.layout.main_widget);
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(app, QuickNoteWidgetConfigure.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        Activity config = Robolectric.buildActivity(QuickNoteWidgetConfigure.class, configure).setup().get();
        config.findViewById(R.id.cb_color_pink).performClick();
        config.findViewById(R.id.radio_text_large).performClick();
        config.findViewById(R.id.button_ok).performClick();
        idle();
        assertTrue(config.isFinishing());
        System.out.println("[configure] pink, large, centre: layout " + NoteUtils.combineIndex(2, 2, 0));

        // the widget shows the note and a tap opens the editor
        View widgetView = widgets.getViewFor(widgetId);
        TextView note = widgetView.findViewById(R.id.widget_tv_note);
        note.performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(QuickNote.class.getName(), open.getComponent().getClassName());
        assertEquals(widgetId, open.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        QuickNote editor = Robolectric.buildActivity(QuickNote.class, open).setup().get();
        idle();
        EditText text = editor.findViewById(R.id.edit_note);
        System.out.println("[editor] note " + widgetId + ", layout " + open.getIntExtra("EXTRA_NOTE_LAYOUT", -1)
                + ", text \"" + text.getText() + "\"");
        assertEquals(NoteUtils.combineIndex(2, 2, 0), open.getIntExtra("EXTRA_NOTE_LAYOUT", -1));
    }
}
