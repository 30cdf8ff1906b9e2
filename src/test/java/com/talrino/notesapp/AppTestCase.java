package com.talrino.notesapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.os.Looper;
import android.widget.TextView;

import com.talrino.billing.PremiumSettings;
import com.talrino.notesapp.widget.QuickNoteWidget;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Shared set-up: the app, a non-premium user, and background tasks run in line. */
public abstract class AppTestCase {

    protected Application app;

    @Before
    public void setUpApp() {
        app = RuntimeEnvironment.getApplication();
        PremiumSettings.setPremiumForTest(false);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** The separator of a note's pages in the database. */
    protected static final String SEP = "@@@@@@@@@EASYPAD@@@@@@@@@";

    protected ShadowAppWidgetManager widgets() {
        return shadowOf(AppWidgetManager.getInstance(app));
    }

    /** Adds a widget of the base size to the home screen, as the launcher does. */
    protected int addWidget() {
        int widgetId = widgets().createWidget(QuickNoteWidget.class, R.layout.main_widget);
        idle();
        return widgetId;
    }

    /** Taps a widget and returns the intent it starts. */
    protected Intent tapWidget(int widgetId) {
        widgetText(widgetId).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    /** Starts a screen and lets its background loading finish. */
    protected <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        idle();
        return controller;
    }

    /** Presses a button of the dialog shown last. */
    protected static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    protected SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** The note text view of a widget as the home screen shows it. */
    protected TextView widgetText(int widgetId) {
        return widgets().getViewFor(widgetId).findViewById(R.id.widget_tv_note);
    }

    /** Runs what the main thread has queued, such as the end of a background task. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
