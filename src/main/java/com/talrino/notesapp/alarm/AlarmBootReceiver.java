/*
 * Restores stored reminders: it reloads the alarm id set from the default shared preferences and
 * checks each stored AlarmSettings entry. A future, active entry is handed to
 * ReminderActivity.scheduleAlarm, and any other is dropped from the registry. Each id has its own
 * try block, so one unreadable entry does not stop the rest.
 */
package com.talrino.notesapp.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.talrino.notesapp.util.NoteUtils;

public class AlarmBootReceiver extends BroadcastReceiver 
{
    @Override
    public void onReceive(Context context, Intent intent) 
    {
        SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        AlarmRegistry.loadFromPrefs(sPrefs);
        
        // removeAlarmAndSave gives alarmIds a new set instead of editing this one, so the loop
        // keeps walking the set loaded above.
        for (String aIdStr: AlarmRegistry.alarmIds)
        {
        	int aId = Integer.parseInt(aIdStr);
        	String key = NoteUtils.getAlarmKey(aId);
        	
            try 
            {
                String alarmStr = sPrefs.getString(key, null);
                if (alarmStr == null) throw new Exception("Null alarm");

                AlarmSettings settings = AlarmSettings.fromString(alarmStr);
                if (settings.isActive() && (settings.getAlarmTime() > System.currentTimeMillis()))
                    ReminderActivity.scheduleAlarm(context, settings);
                else
                    AlarmRegistry.removeAlarmAndSave(sPrefs, settings.getNoteId()); 
            } catch (Exception e) { e.printStackTrace(); };
            
        }
        
    }

}
