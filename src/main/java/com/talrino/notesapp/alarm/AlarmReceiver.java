/*
 * Handles a fired reminder. It reads the alarm id extra and loads that note's AlarmSettings string
 * from the default shared preferences. It then posts a notification and a long toast with the
 * formatted time and note text, and deletes the stored entry.
 */
package com.talrino.notesapp.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.talrino.notesapp.R;
import com.talrino.notesapp.util.NoteUtils;

public class AlarmReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent) 
    {
        try
        {
        	// With no extras bundle this throws, and the catch only prints the trace, so nothing
        	// is shown.
        	String key = NoteUtils.getAlarmKey(intent.getExtras().getInt("PREF_ALARM_ID"));
            SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            String alarmStr = sPrefs.getString(key, null);
            if (alarmStr == null) throw new Exception("Null alarm");
            
            AlarmSettings alarm = AlarmSettings.fromString(alarmStr);
            String message = context.getText(R.string.reminder) + ": " + NoteUtils.formatDateTime(alarm.getAlarmTime()) + "\n";
            message += alarm.getNoteText();
            
            AlarmNotifier.showAlarmNotification(context, alarm, true);
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            
            // The id stays in the AlarmRegistry list; AlarmBootReceiver treats an id with no
            // stored entry as an error and skips it.
            SharedPreferences.Editor prefsEditor = sPrefs.edit();
            prefsEditor.remove(key);
            prefsEditor.commit();
            
        } catch (Exception e) { e.printStackTrace(); }
        
    }

}
