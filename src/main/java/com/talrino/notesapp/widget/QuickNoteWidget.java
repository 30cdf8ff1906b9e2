/*
 * Keeps home-screen note widgets in step with the notes stored through NoteDao. An update starts
 * in onUpdate or requestUpdate and goes through sendUpdate as an intent. The intent carries the
 * widget id plus fallback layout, font size and alignment, and reaches updateWidget in the nested
 * receiver or the nested service, depending on API level. Both updateWidget copies read the
 * widget's row, choose the page to show, and push the views from NoteWidgetViews to
 * AppWidgetManager. Deleting a widget sets its flag in the database to 0.
 */
package com.talrino.notesapp.widget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.talrino.notesapp.data.NoteDao;
import com.talrino.notesapp.util.NoteUtils;

public class QuickNoteWidget extends AppWidgetProvider {

    /**
     * Used below API 26 to run one widget update per start request and then stop itself. It offers
     * no binding.
     */
    public static class QuickNoteWidgetService extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        /**
         * The layout, fontSize and align arguments are only fallbacks: when a row exists for
         * appWidgetId, its stored values replace them, along with font color and current page.
         */
        private void updateWidget(AppWidgetManager appWidgetManager, Context context,
                                  int appWidgetId, int layout, int fontSize, int align) {
            int fontColor = Color.BLACK;
            int currentPage = 1;
            String pageText = "";
            NoteDao noteDao = new NoteDao(context);
            noteDao.open();
            final Cursor settings = noteDao.queryNote(appWidgetId);
            // With no row, the widget shows empty text in black on page 1, using the fallback
            // layout.
            if (settings.moveToFirst()) {
                fontColor = settings.getInt(settings.getColumnIndex("font_color"));
                layout = settings.getInt(settings.getColumnIndex("note_color"));
                fontSize = settings.getInt(settings.getColumnIndex("font_size"));
                align = settings.getInt(settings.getColumnIndex("text_align"));
                currentPage = settings.getInt(settings.getColumnIndex("current_page"));
                String noteText = settings.getString(settings.getColumnIndex("note"));
                String[] pages = NoteUtils.splitRecords(noteText);
                // A stored page past the end falls back to the first one; for example,
                // current_page 5 with a note split into 3 pages shows pages[0].
                if (currentPage > pages.length) currentPage = 1;
                pageText = pages[currentPage - 1];
            }
            settings.close();
            noteDao.close();
            RemoteViews remoteViews = NoteWidgetViews.buildViews(this, appWidgetId, layout,
                    fontSize, align, fontColor, currentPage, pageText);
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }

        void handleIntent(Intent intent, int startId) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            int layout = intent.getIntExtra("EXTRA_NOTE_LAYOUT", 0);
            int fontSize = intent.getIntExtra("EXTRA_FONT_SIZE", 0);
            int align = intent.getIntExtra("EXTRA_TEXT_ALIGN", 0);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
            updateWidget(appWidgetManager, this, appWidgetId, layout, fontSize, align);
            // The service handles a single intent and stops right after pushing the new views.
            stopSelf();
        }

        @Override
        public void onStart(Intent intent, int startId) {
            handleIntent(intent, startId);
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            handleIntent(intent, startId);
            // START_NOT_STICKY keeps the system from recreating the service after it is killed,
            // since each start finishes its own update.
            return START_NOT_STICKY;
        }
    }

    /**
     * Used from API 26 on, it does the same update as the service, synchronously inside onReceive.
     */
    public static class QuickNoteWidgetBroadcastReceiver extends BroadcastReceiver {
        /**
         * Same steps as the service's updateWidget, but the views are built with the Context
         * passed to onReceive.
         */
        private void updateWidget(AppWidgetManager appWidgetManager, Context context,
                                  int appWidgetId, int layout, int fontSize, int align) {
            int fontColor = Color.BLACK;
            int currentPage = 1;
            String pageText = "";
            NoteDao noteDao = new NoteDao(context);
            noteDao.open();
            final Cursor settings = noteDao.queryNote(appWidgetId);
            if (settings.moveToFirst()) {
                fontColor = settings.getInt(settings.getColumnIndex("font_color"));
                layout = settings.getInt(settings.getColumnIndex("note_color"));
                fontSize = settings.getInt(settings.getColumnIndex("font_size"));
                align = settings.getInt(settings.getColumnIndex("text_align"));
                currentPage = settings.getInt(settings.getColumnIndex("current_page"));
                String noteText = settings.getString(settings.getColumnIndex("note"));
                String[] pages = NoteUtils.splitRecords(noteText);
                if (currentPage > pages.length) currentPage = 1;
                pageText = pages[currentPage - 1];
            }
            settings.close();
            noteDao.close();
            RemoteViews remoteViews = NoteWidgetViews.buildViews(context, appWidgetId, layout,
                    fontSize, align, fontColor, currentPage, pageText);
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            handleIntent(context, intent);
        }

        void handleIntent(Context context, Intent intent) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            int layout = intent.getIntExtra("EXTRA_NOTE_LAYOUT", 0);
            int fontSize = intent.getIntExtra("EXTRA_FONT_SIZE", 0);
            int align = intent.getIntExtra("EXTRA_TEXT_ALIGN", 0);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            updateWidget(appWidgetManager, context, appWidgetId, layout, fontSize, align);
        }
    }

    /**
     * Requests an update for every id with zero layout, font size and alignment; these values
     * matter only for a widget that has no stored row.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        final int N = appWidgetIds.length;
        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];
            sendUpdate(context, appWidgetId, 0, 0, 0);
        }
    }

    /**
     * Entry point for refreshing one widget with given fallback settings; it forwards unchanged to
     * sendUpdate.
     */
    public static void requestUpdate(Context context, int appWidgetId, int layout, int fontSize, int align) {
        sendUpdate(context, appWidgetId, layout, fontSize, align);
    }

    public static void sendUpdate(Context context, int appWidgetId, int layout, int fontSize, int align) {
        // API 26 and later update through the broadcast receiver, older versions through the service
        final Intent intent;
        // Starting services from the background is restricted from API 26, which is why the
        // explicit broadcast is used there.
        if (Build.VERSION.SDK_INT >= 26) {
            intent = new Intent(context, QuickNoteWidgetBroadcastReceiver.class);
        } else {
            intent = new Intent(context, QuickNoteWidgetService.class);
        }
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra("EXTRA_NOTE_LAYOUT", layout);
        intent.putExtra("EXTRA_FONT_SIZE", fontSize);
        intent.putExtra("EXTRA_TEXT_ALIGN", align);
        if (Build.VERSION.SDK_INT >= 26) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.sendBroadcast(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Sets the widget flag to 0 on the row of each removed widget id, opening and closing the DAO
     * once for the whole batch.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        NoteDao noteDao = new NoteDao(context);
        noteDao.open();
        for (int i = 0; i < appWidgetIds.length; i++) {
            noteDao.setWidgetFlag(appWidgetIds[i], 0);
        }
        noteDao.close();
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        // A deletion broadcast is handled here by reading its single EXTRA_APPWIDGET_ID and
        // skipping the invalid id. Any other action goes to AppWidgetProvider, which dispatches to
        // onUpdate and the other callbacks.
        if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
            final Bundle extras = intent.getExtras();
            int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                this.onDeleted(context, new int[]{appWidgetId});
            }
        } else {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onDisabled(Context context) {

    }
}
