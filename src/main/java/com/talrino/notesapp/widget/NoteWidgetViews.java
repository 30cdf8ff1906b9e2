/*
 * Builds the RemoteViews for one note widget. It picks a layout by note color, fills in the page
 * text and font color, and makes a tap on the text open QuickNote with the widget id and display
 * settings as extras.
 */
package com.talrino.notesapp.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.talrino.notesapp.QuickNote;
import com.talrino.notesapp.R;
import com.talrino.notesapp.util.NoteUtils;

public class NoteWidgetViews {
    public static RemoteViews buildViews(Context context, int widgetId, int note_color, int font_size,
                                         int text_align, int font_color, int current_page, String text) {
        Intent intent = new Intent(context, QuickNote.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intent.putExtra("EXTRA_NOTE_LAYOUT", note_color);
        intent.putExtra("EXTRA_FONT_SIZE", font_size);
        intent.putExtra("EXTRA_TEXT_ALIGN", text_align);
        intent.putExtra("EXTRA_CURRENT_PAGE", current_page);
        // Using the widget id as the request code keeps each widget's PendingIntent separate.
        // FLAG_CANCEL_CURRENT drops an earlier one for the same id, so the new extras take effect.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, widgetId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        RemoteViews widgetViews = new RemoteViews(context.getPackageName(), NoteUtils.getWidgetLayouts().get(note_color));
        widgetViews.setTextViewText(R.id.widget_tv_note, text);
        widgetViews.setTextColor(R.id.widget_tv_note, font_color);
        widgetViews.setOnClickPendingIntent(R.id.widget_tv_note, pendingIntent);
        return widgetViews;
    }
}
