/*
 * Robolectric tests for reminders: a time chosen in ReminderActivity is stored in shared
 * preferences under NoteUtils.getAlarmKey, its id is listed in the static AlarmRegistry.alarmIds,
 * and it is scheduled with AlarmManager. The fired intent goes to AlarmReceiver, boot reschedules
 * alarms, and two persistent notifications follow enable_notif and enable_notif_new. Alarms are
 * checked through the shadow AlarmManager and notifications through the shadow
 * NotificationManager. Firings and notification taps are replayed by taking the saved intent out
 * of the PendingIntent and passing it on by hand.
 */
package com.talrino.notesapp.alarm;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.talrino.billing.PremiumSettings;
import com.talrino.notesapp.AppTestCase;
import com.talrino.notesapp.NewQuickNote;
import com.talrino.notesapp.QuickNote;
import com.talrino.notesapp.QuickNoteList;
import com.talrino.notesapp.R;
import com.talrino.notesapp.data.NoteDao;
import com.talrino.notesapp.util.NoteUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Reminders, their alarms and notifications, boot, persistent notifications. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest extends AppTestCase {

    /**
     * Shadow of the system AlarmManager, which lists scheduled alarms and their trigger times.
     */
    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The notification posted under an id, or null if none.
     */
    private Notification posted(int id) {
        return shadowOf(notifications()).getNotification(id);
    }

    /**
     * Depth-first search of a view tree, the view itself first, for the first view of the given
     * type; null if none. It finds the pickers inside the dialog without ids.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Stores an alarm for note 5 as the reminder screen does, and registers it. */
    private AlarmSettings storeAlarm(int noteId, long time, boolean active) {
        AlarmSettings alarm = new AlarmSettings(noteId, 20 + noteId);
        alarm.setNoteText("call back");
        alarm.setAlarmTime(time);
        alarm.setActive(active);
        prefs().edit().putString(NoteUtils.getAlarmKey(noteId), alarm.toString()).commit();
        // The alarm is stored and its id listed, but nothing is scheduled with AlarmManager here,
        // so any scheduled alarm a test sees comes from the screens or receivers.
        AlarmRegistry.addAlarmAndSave(prefs(), noteId);
        return alarm;
    }

    /**
     * Opens the reminder screen from the editor, turns it on, picks 10:07 in two days on the date
     * slider and returns the screen; the time is taken as 10:05, the five-minute step below.
     */
    private ReminderActivity chooseInTwoDays(QuickNote editor) {
        // The alarm menu item starts the reminder screen; its intent is captured and started here.
        shadowOf(editor).clickMenuItem(R.id.alarm);
        ReminderActivity reminder = start(ReminderActivity.class, shadowOf(app).getNextStartedActivity()).get();
        reminder.findViewById(R.id.tb_active).performClick();
        reminder.findViewById(R.id.img_calendar).performClick();
        View slider = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        Calendar chosen = inTwoDays();
        find(slider, DatePicker.class).updateDate(chosen.get(Calendar.YEAR), chosen.get(Calendar.MONTH), chosen.get(Calendar.DAY_OF_MONTH));
        find(slider, TimePicker.class).setHour(10);
        find(slider, TimePicker.class).setMinute(7);
        // Confirms the date and time dialog with its positive button.
        press(BUTTON_POSITIVE);
        return reminder;
    }

    /**
     * The expected time: two days ahead at 10:05:00.000. Calendar.add rolls over month and year
     * ends, and zeroed seconds and milliseconds allow an exact comparison with the stored time.
     */
    private static Calendar inTwoDays() {
        Calendar chosen = Calendar.getInstance();
        chosen.add(Calendar.DAY_OF_MONTH, 2);
        chosen.set(Calendar.HOUR_OF_DAY, 10);
        chosen.set(Calendar.MINUTE, 5);
        chosen.set(Calendar.SECOND, 0);
        chosen.set(Calendar.MILLISECOND, 0);
        return chosen;
    }

    @Test
    public void acceptSchedulesTheChosenTimeAndTheEditorShowsIt() {
        int widgetId = addWidget();
        ActivityController<QuickNote> editor = start(QuickNote.class, tapWidget(widgetId));
        ((TextView) editor.get().findViewById(R.id.edit_note)).setText("call mom");
        ReminderActivity reminder = chooseInTwoDays(editor.get());
        // Turns sound on; vibrate is left alone and must read false.
        reminder.findViewById(R.id.tb_sound).performClick();
        Calendar chosen = inTwoDays();

        shadowOf(reminder).clickMenuItem(R.id.accept);
        assertTrue(reminder.isFinishing());
        AlarmSettings stored = AlarmSettings.fromString(prefs().getString(NoteUtils.getAlarmKey(widgetId), null));
        // 10:07 was picked, so matching 10:05 shows the time is rounded down to the five-minute
        // step.
        assertEquals(chosen.getTimeInMillis(), stored.getAlarmTime());
        assertEquals("call mom", stored.getNoteText());
        assertTrue(stored.isActive() && stored.isSound() && !stored.isVibrate());
        assertTrue(AlarmRegistry.alarmIds.contains(String.valueOf(widgetId)));
        // The AlarmManager must hold an alarm at the same instant as the stored one.
        assertEquals(chosen.getTimeInMillis(), alarms().getNextScheduledAlarm().triggerAtTime);

        // On resume the editor shows the stored reminder, formatted.
        editor.pause().resume();
        assertEquals(View.VISIBLE, editor.get().findViewById(R.id.layout_alarm).getVisibility());
        assertEquals(NoteUtils.formatDateTime(chosen.getTimeInMillis()),
                ((TextView) editor.get().findViewById(R.id.tv_note_alarm)).getText().toString());
    }

    @Test
    public void inactiveCancelsCancelDiscardsAndBackOnlyWarns() {
        storeAlarm(5, System.currentTimeMillis() + 3600000, true);
        Intent open = new Intent(app, ReminderActivity.class).putExtra("EXTRA_NOTE_ID", 5).putExtra("EXTRA_ALARM_NOTE_TEXT", "call back");
        ReminderActivity reminder = start(ReminderActivity.class, open).get();
        // Back shows a toast and keeps the screen open, leaving only accept or cancel.
        reminder.onBackPressed();
        assertFalse(reminder.isFinishing());
        assertEquals(app.getString(R.string.reminder_back_toast), ShadowToast.getTextOfLatestToast());
        reminder.findViewById(R.id.tb_active).performClick();
        shadowOf(reminder).clickMenuItem(R.id.cancel);
        assertTrue(reminder.isFinishing());
        // Turning it off and then cancelling leaves the stored alarm active.
        assertTrue(AlarmSettings.fromString(prefs().getString(NoteUtils.getAlarmKey(5), null)).isActive());

        reminder = start(ReminderActivity.class, open).get();
        reminder.findViewById(R.id.tb_active).performClick();
        shadowOf(reminder).clickMenuItem(R.id.accept);
        // Turning it off and accepting stores it inactive, drops id 5 from the registry and leaves
        // no scheduled alarm.
        assertFalse(AlarmSettings.fromString(prefs().getString(NoteUtils.getAlarmKey(5), null)).isActive());
        assertFalse(AlarmRegistry.alarmIds.contains("5"));
        assertNull(alarms().getNextScheduledAlarm());
    }

    @Test
    public void discardingANewReminderInTheEditorCancelsItAndKeepsAnEarlierOne() {
        int widgetId = addWidget();
        ActivityController<QuickNote> editor = start(QuickNote.class, tapWidget(widgetId));
        shadowOf(chooseInTwoDays(editor.get())).clickMenuItem(R.id.accept);
        editor.pause().resume();
        editor.get().onBackPressed();
        // Back in the editor asks to discard; the positive button discards the changes, including
        // the reminder just accepted.
        press(BUTTON_POSITIVE);
        assertTrue(editor.get().isFinishing());
        // With no earlier reminder, the key is removed and the alarm cancelled.
        assertNull(prefs().getString(NoteUtils.getAlarmKey(widgetId), null));
        assertNull(alarms().getNextScheduledAlarm());

        long kept = System.currentTimeMillis() + 3600000;
        storeAlarm(widgetId, kept, true);
        editor = start(QuickNote.class, tapWidget(widgetId));
        shadowOf(chooseInTwoDays(editor.get())).clickMenuItem(R.id.accept);
        editor.pause().resume();
        editor.get().onBackPressed();
        press(BUTTON_POSITIVE);
        assertEquals(kept, AlarmSettings.fromString(prefs().getString(NoteUtils.getAlarmKey(widgetId), null)).getAlarmTime());
        // Exactly one alarm remains, at the earlier time; storeAlarm never schedules, so the
        // discard put it back.
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(kept, alarms().getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void editorHidesAPastReminder() {
        int widgetId = addWidget();
        // One minute past: stored active, yet the editor keeps the reminder row hidden.
        storeAlarm(widgetId, System.currentTimeMillis() - 60000, true);
        QuickNote editor = start(QuickNote.class, tapWidget(widgetId)).get();
        assertEquals(View.GONE, editor.findViewById(R.id.layout_alarm).getVisibility());
    }

    @Test
    public void aFiredAlarmPostsItsNotificationAndIsRemoved() {
        AlarmSettings alarm = storeAlarm(5, System.currentTimeMillis() + 3600000, true);
        ReminderActivity.scheduleAlarm(app, alarm);
        // The PendingIntent's saved intent is what AlarmManager would broadcast; it is handed to a
        // new receiver directly.
        Intent fired = shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent();
        new AlarmReceiver().onReceive(app, fired);
        Notification notification = posted(alarm.getNotificationId());
        assertEquals("call back", notification.extras.getString(Notification.EXTRA_TEXT));
        // The notification uses channel M_CH_ID, which must exist after the firing.
        assertEquals("M_CH_ID", notification.getChannelId());
        assertNotNull(notifications().getNotificationChannel("M_CH_ID"));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("call back"));
        assertNull(prefs().getString(NoteUtils.getAlarmKey(5), null));

        // a second firing finds no stored alarm and posts nothing
        notifications().cancelAll();
        // Firing the same intent again finds no settings, so nothing is posted.
        new AlarmReceiver().onReceive(app, fired);
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void tappingAFiredReminderOpensTheNoteWithItsStoredAlignmentAndSize() {
        int widgetId = addWidget();
        NoteDao dao = new NoteDao(app).open();
        // The fourth and seventh arguments, 1 and 2, return as EXTRA_FONT_SIZE and
        // EXTRA_TEXT_ALIGN in the notification's tap intent.
        dao.saveNote(widgetId, "call back", 3, 1, 0, 1, 2, 1);
        dao.close();
        AlarmSettings alarm = storeAlarm(widgetId, System.currentTimeMillis() + 3600000, true);
        ReminderActivity.scheduleAlarm(app, alarm);
        new AlarmReceiver().onReceive(app, shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent());
        Intent tap = shadowOf(posted(alarm.getNotificationId()).contentIntent).getSavedIntent();
        assertEquals(2, tap.getIntExtra("EXTRA_TEXT_ALIGN", 0));
        assertEquals(1, tap.getIntExtra("EXTRA_FONT_SIZE", 0));

        QuickNote editor = start(QuickNote.class, tap).get();
        shadowOf(editor).clickMenuItem(R.id.accept);
        // Reopens the same NoteDao that was closed above.
        dao.open();
        Cursor row = dao.queryNote(widgetId);
        row.moveToFirst();
        assertEquals(2, row.getInt(row.getColumnIndex("text_align")));
        row.close();
        dao.close();
    }

    @Test
    public void bootReschedulesFutureRemindersDropsTheRestAndRestoresNotifications() {
        long future = System.currentTimeMillis() + 3600000;
        // Three cases: active and one hour ahead, active and one minute past, inactive and ahead.
        storeAlarm(1, future, true);
        storeAlarm(2, System.currentTimeMillis() - 60000, true);
        storeAlarm(3, future, false);
        prefs().edit().putBoolean("enable_notif", true).putBoolean("enable_notif_new", true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        // Only the first is scheduled, and after a reload the registry lists only note 1, so the
        // past and inactive alarms were dropped.
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(future, alarms().getNextScheduledAlarm().triggerAtTime);
        AlarmRegistry.loadFromPrefs(prefs());
        assertEquals(1, AlarmRegistry.alarmIds.size());
        assertTrue(AlarmRegistry.alarmIds.contains("1"));
        assertNotNull(posted(1));
        // Notification 1 comes from enable_notif; notification 2 is missing without premium even
        // though enable_notif_new is set.
        assertNull(posted(2));

        // With premium on, a second boot also posts notification 2.
        PremiumSettings.setPremiumForTest(true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertNotNull(posted(2));
    }

    @Test
    public void settingsShowAndRemoveEachNotificationAndEachOpensItsScreen() {
        prefs().edit().putBoolean("enable_notif", true).commit();
        ActivityController<QuickNote> editor = start(QuickNote.class, tapWidget(addWidget()));
        assertEquals(QuickNoteList.class.getName(),
                shadowOf(posted(1).contentIntent).getSavedIntent().getComponent().getClassName());
        assertNull(posted(2));

        // the reminder screen keeps the quick-note notification that is on
        start(ReminderActivity.class, new Intent(app, ReminderActivity.class).putExtra("EXTRA_NOTE_ID", 5));
        // Opening the reminder screen leaves notification 1 posted.
        assertNotNull(posted(1));

        prefs().edit().putBoolean("enable_notif", false).putBoolean("enable_notif_new", true).commit();
        // On resume the editor removes notification 1 and posts notification 2, which opens
        // NewQuickNote.
        editor.pause().resume();
        assertNull(posted(1));
        assertEquals(NewQuickNote.class.getName(),
                shadowOf(posted(2).contentIntent).getSavedIntent().getComponent().getClassName());
        prefs().edit().putBoolean("enable_notif_new", false).commit();
        editor.pause().resume();
        assertNull(posted(2));
    }

    @Test
    public void alarmSettingsAndRegistryRoundTrip() {
        AlarmSettings alarm = new AlarmSettings(4, 12);
        alarm.setNoteText("");
        alarm.setSticky(true);
        alarm.setTextAlign(2);
        // An empty text, the sticky flag and the alignment must survive toString then fromString,
        // and both strings must match.
        AlarmSettings back = AlarmSettings.fromString(alarm.toString());
        assertEquals("", back.getNoteText());
        assertEquals(alarm.toString(), back.toString());
        assertTrue(back.isSticky());

        // Gives ids 3 and 8, split on the separator string.
        AlarmRegistry.parseIds("3#SEP@#8");
        AlarmRegistry.addAlarmId(9);
        AlarmRegistry.removeAlarmId(3);
        AlarmRegistry.saveToPrefs(prefs());
        // An empty string clears the set, so the load that follows holds only what saveToPrefs
        // stored.
        AlarmRegistry.parseIds("");
        assertTrue(AlarmRegistry.alarmIds.isEmpty());
        AlarmRegistry.loadFromPrefs(prefs());
        // 3 removed and 9 added leave 8 and 9.
        assertEquals(2, AlarmRegistry.alarmIds.size());
        assertTrue(AlarmRegistry.alarmIds.contains("8") && AlarmRegistry.alarmIds.contains("9"));
    }
}
