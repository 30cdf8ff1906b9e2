/*
 * Keeps the set of note ids that have a reminder, stored in preferences as one separator-joined
 * string. The set is static and shared by every caller. The add and remove helpers reload it from
 * preferences, change it and write it back with a synchronous commit.
 */
package com.talrino.notesapp.alarm;

import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class AlarmRegistry 
{
	public static Set<String> alarmIds = new HashSet<String>();
	
	public static void addAlarmAndSave(SharedPreferences prefs, int noteId)
	{
		loadFromPrefs(prefs);
		addAlarmId(noteId);
		saveToPrefs(prefs);
	}
	
	public static void removeAlarmAndSave(SharedPreferences prefs, int noteId)
	{
		loadFromPrefs(prefs);
		removeAlarmId(noteId);
		saveToPrefs(prefs);
	}
	
	/**
	 * Appends each id plus the separator, then strips the last one: ids 3 and 7 give "3#SEP@#7" or
	 * "7#SEP@#3", since HashSet order is not fixed. An empty set gives "".
	 */
	public static String serialize()
	{
		if (alarmIds == null) return null;
        
		StringBuffer buffer = new StringBuffer();
        for (String id: alarmIds)
        {
        	buffer.append(id);
        	buffer.append("#SEP@#");
        }
        String ret = buffer.toString();
        if (ret.endsWith("#SEP@#"))
        	ret = ret.substring(0, ret.length() - "#SEP@#".length());
        
        return ret;
	}
	
	public static void loadFromPrefs(SharedPreferences prefs)
	{
		String alarmsString = prefs.getString("PREF_ALARM_LIST", "");
		parseIds(alarmsString);
	}
	
    public static void parseIds(String alarmsString)
    {
        // A fresh set replaces the old one, so loops still iterating the previous set are not
        // disturbed.
        alarmIds = new HashSet<String>();
        if (alarmsString == null || alarmsString.length() == 0) return;
        String[] alarmArray = alarmsString.split("#SEP@#");
        for (int i = 0; i < alarmArray.length; i++)
            alarmIds.add(alarmArray[i]);
    }
    
    public static void removeAlarmId(int id)
    {
    	alarmIds.remove(String.valueOf(id));
    }
    
    public static void addAlarmId(int id)
    {
    	alarmIds.add(String.valueOf(id));
    }
    
    public static void saveToPrefs(SharedPreferences prefs)
    {
    	SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString("PREF_ALARM_LIST", serialize());
    	prefsEditor.commit();
    }

}
