package com.talrino.notesapp.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.talrino.notesapp.QuickNote;
import com.talrino.notesapp.R;
import com.talrino.notesapp.data.NoteDao;
import com.talrino.notesapp.util.NoteUtils;
import com.talrino.util.notifications.NotificationHelper;

/**
 * Posts the notification of a reminder under the alarm's notification id.
 */
public class AlarmNotifier {

	/**
	 * Shows the reminder. Before it fires a sticky reminder stays as an ongoing notification;
	 * once fired it plays the sound and vibration that were set.
	 */
	public static void showAlarmNotification(Context context, AlarmSettings alarm, boolean fired) {
		// the editor opens with the note's stored size and alignment, as from the list or widget
		int fontSize = alarm.getFontSize();
		int textAlign = alarm.getTextAlign();
		NoteDao dao = new NoteDao(context).open();
		Cursor note = dao.queryNote(alarm.getNoteId());
		if (note.moveToFirst()) {
			fontSize = note.getInt(note.getColumnIndex("font_size"));
			textAlign = note.getInt(note.getColumnIndex("text_align"));
		}
		note.close();
		dao.close();

		Intent intent = new Intent(context, QuickNote.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, alarm.getNoteId());
		intent.putExtra("EXTRA_NOTE_LAYOUT", alarm.getNoteLayout());
		intent.putExtra("EXTRA_FONT_SIZE", fontSize);
		intent.putExtra("EXTRA_TEXT_ALIGN", textAlign);
		PendingIntent contentIntent = PendingIntent.getActivity(context, alarm.getNoteId(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		int defaults = 0;
		if (fired && alarm.isSound()) defaults |= Notification.DEFAULT_SOUND;
		if (fired && alarm.isVibrate()) defaults |= Notification.DEFAULT_VIBRATE;

		NotificationHelper.createChannel(context);
		Notification.Builder builder = new Notification.Builder(context, "M_CH_ID")
				.setSmallIcon(R.drawable.ic_stat_notes_list)
				.setContentTitle(context.getText(R.string.reminder) + ": " + NoteUtils.formatDateTime(alarm.getAlarmTime()))
				.setContentText(alarm.getNoteText())
				.setWhen(alarm.getAlarmTime())
				.setDefaults(defaults)
				.setOngoing(alarm.isSticky() && !fired)
				.setAutoCancel(fired)
				.setContentIntent(contentIntent);

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(alarm.getNotificationId(), builder.build());
	}

	public static void cancelNotification(Context context, int notificationId) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(notificationId);
	}

}
