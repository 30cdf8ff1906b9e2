/*
 * Posts and removes the app's two notifications: one opens the quick-note list and one opens the
 * new-note screen. Each show method reads its texts from string resources and wraps an Intent for
 * its activity in a PendingIntent. It then builds the notification on channel M_CH_ID, makes sure
 * the channel exists and posts under its fixed id; the matching cancel method removes that id.
 */
package com.talrino.util.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.talrino.notesapp.NewQuickNote;
import com.talrino.notesapp.QuickNoteList;
import com.talrino.notesapp.R;

/**
 * The quick-note notification is posted under id 1 and the new-note one under id 2, both on the
 * channel M_CH_ID.
 */
public class NotificationHelper {

    /**
     * Creates the channel M_CH_ID that the app's notifications are posted on. From Android 8 a
     * notification on a channel that does not exist is not shown.
     */
    public static void createChannel(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Calling this again with the same channel id does not add a second channel, so the show
        // methods can call it every time.
        manager.createNotificationChannel(new NotificationChannel("M_CH_ID", context.getText(R.string.app_name),
                NotificationManager.IMPORTANCE_DEFAULT));
    }

    public static void showQuickNoteNotification(Context context) {
        final CharSequence from = context.getText(R.string.app_name);

        long when = System.currentTimeMillis();
        Notification notification = new Notification(R.drawable.ic_stat_notes_list, from, when);
        notification.flags |= Notification.FLAG_ONGOING_EVENT;

        CharSequence contentTitle = context.getText(R.string.app_name);
        CharSequence contentText = context.getText(R.string.click_to_open_quicknote);
        Intent notificationIntent = new Intent(context, QuickNoteList.class);
        // The request code -1000 differs from the new-note one, so the two PendingIntents stay
        // separate; FLAG_CANCEL_CURRENT drops any earlier one with this code and intent and makes
        // a new one.
        PendingIntent contentIntent = PendingIntent.getActivity(context, -1000, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // This Builder constructor takes the channel id and, like NotificationChannel, needs
        // Android 8 or later.
        Notification.Builder mBuilder = new Notification.Builder(context, "M_CH_ID");
        // Auto-cancel removes the notification once the user taps it and the content intent fires.
        mBuilder.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_launcher)
                .setTicker("Hearty365")
                .setPriority(Notification.PRIORITY_MAX)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentInfo("Info")
                .setContentIntent(contentIntent);

        // Reusing id 1 updates the existing notification in place rather than adding a second one.
        createChannel(context);
        notificationManager.notify(1, mBuilder.build());
    }

    /**
     * Removes only the quick-note notification; nothing happens if it is not showing.
     */
    public static void cancelQuickNoteNotification(Context context) {
        NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNM.cancel(1);
    }

    public static void showNewNoteNotification(Context context) {
        final CharSequence from = context.getText(R.string.app_name);

        long when = System.currentTimeMillis();
        Notification notification = new Notification(R.drawable.ic_stat_new_note, from, when);
        notification.flags |= Notification.FLAG_ONGOING_EVENT;

        CharSequence contentTitle = context.getText(R.string.new_quicknote);
        CharSequence contentText = context.getText(R.string.click_to_create_new);
        Intent notificationIntent = new Intent(context, NewQuickNote.class);
        // Request code -1001 keeps this PendingIntent apart from the quick-note one.
        PendingIntent contentIntent = PendingIntent.getActivity(context, -1001, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder mBuilder = new Notification.Builder(context, "M_CH_ID");
        mBuilder.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_launcher)
                .setTicker("Hearty365")
                .setPriority(Notification.PRIORITY_MAX)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentInfo("Info")
                .setContentIntent(contentIntent);

        createChannel(context);
        // Posting under id 2 replaces any earlier new-note notification and leaves the quick-note
        // one under id 1 untouched.
        notificationManager.notify(2, mBuilder.build());

    }

    /**
     * Removes only id 2, so the quick-note notification stays.
     */
    public static void cancelNewNoteNotification(Context context) {
        NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNM.cancel(2);
    }
}
