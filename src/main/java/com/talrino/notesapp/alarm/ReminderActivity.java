/*
 * Edits one note's reminder and schedules or cancels it. onCreate takes the AlarmSettings from
 * saved instance state, the stored preferences entry, or a new object, then copies in the note
 * text and layout from the intent. setupViews binds controls that change that object directly.
 * Nothing persists until saveAndFinish writes the settings string, schedules or cancels the alarm
 * and updates AlarmRegistry. AlarmBootReceiver also calls the static scheduleAlarm.
 */
package com.talrino.notesapp.alarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.talrino.notesapp.Preferences;
import com.talrino.notesapp.R;
import com.talrino.notesapp.util.NoteUtils;
import com.talrino.util.notifications.NotificationHelper;

import java.util.Calendar;

public class ReminderActivity extends Activity 
{
	
	/**
	 * The settings being edited. Each control writes into it at once, but only saveAndFinish
	 * writes it to preferences.
	 */
	private AlarmSettings alarm = null;
	
	private SharedPreferences prefs;
	/**
	 * The font preference seen at creation; onResume rebuilds the views when it changes.
	 */
	private String fontName;
	
	private TextView dateText;
	private TextView warningText;
	private CheckBox soundBox;
	private CheckBox vibrateBox;
	private CheckBox stickyBox;
	private ToggleButton activeToggle;
	private View alarmLayout;
	private View calendarButton;
	
	private int noteId;
	private String noteText;
	private int noteLayout;
	
	/**
	 * Inflates the layout and fills every control from alarm, so alarm must be set first. onResume
	 * calls it again, which re-reads the unsaved values and rebinds the listeners.
	 */
	private void setupViews() 
    {
		setContentView(R.layout.reminder);
		
		dateText = (TextView)findViewById(R.id.txt_date);
		warningText = (TextView) findViewById(R.id.txt_date_warning);
		updateDateText(alarm.getAlarmTime());
		
		soundBox = (CheckBox)findViewById(R.id.tb_sound);
		soundBox.setChecked(alarm.isSound());
		
		vibrateBox = (CheckBox)findViewById(R.id.tb_vibrate);
		vibrateBox.setChecked(alarm.isVibrate());
		
		stickyBox = (CheckBox)findViewById(R.id.tb_sticky);
		stickyBox.setChecked(alarm.isSticky());
		
		activeToggle = (ToggleButton)findViewById(R.id.tb_active);
		activeToggle.setChecked(alarm.isActive());
		
		alarmLayout=findViewById(R.id.ll_alarm);
		calendarButton = findViewById(R.id.img_calendar);
		if (!alarm.isActive()) setAlarmLayoutVisible(false);
		
		soundBox.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				alarm.setSound(soundBox.isChecked());
			}
		});
		
		vibrateBox.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				alarm.setVibrate(vibrateBox.isChecked());
			}
		});
		
		stickyBox.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				alarm.setSticky(stickyBox.isChecked());
			}
		});
		
		activeToggle.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				alarm.setActive(activeToggle.isChecked());
				setAlarmLayoutVisible(alarm.isActive());
			}
		});
		
		calendarButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				Calendar calendar = Calendar.getInstance();
				// The preference is stored as a string; non-numeric text throws
				// NumberFormatException here.
				final int interval = Integer.parseInt(prefs.getString("pref_reminder_min_interval", "5"));
				calendar.setTimeInMillis(alarm.getAlarmTime());
				com.codeslap.dateslider.DateTimeSlider dateSlider = new com.codeslap.dateslider.DateTimeSlider(ReminderActivity.this, 
						new com.codeslap.dateslider.DateSlider.OnDateSetListener()
				{
					// With interval 5 the modulus is 300000 ms, measured from the epoch. A time
					// 150000 ms past such a step loses those 150000 ms and lands on the step.
					@Override
					public void onDateSet(com.codeslap.dateslider.DateSlider slider, Calendar calendar) 
					{
						// round the chosen time down to the minimum reminder interval
						alarm.setAlarmTime(calendar.getTimeInMillis() - 
											calendar.getTimeInMillis() % (interval * 60000));
						updateDateText(alarm.getAlarmTime());
					}
				}, calendar, interval);
				dateSlider.show();
			}
		});
		
		// Before API 11 there is no action bar menu, so the layout's own OK and Cancel buttons are
		// shown and wired instead.
		if (Build.VERSION.SDK_INT < 11)
		{
			View controls = findViewById(R.id.layout_controls);
			controls.setVisibility(View.VISIBLE);
			
			View okButton = findViewById(R.id.button_ok);
			okButton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					saveAndFinish();
				}
			});
			
			View cancelButton = findViewById(R.id.button_cancel);
			cancelButton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					finish();
				}
			});
		}
		
    }
	
	/**
	 * A past time shows the warning; scheduleAlarm sets nothing for such a time.
	 */
	private void updateDateText(long alarmTime)
	{
		dateText.setText(NoteUtils.formatMediumDateTime(alarmTime));
		if (alarmTime < System.currentTimeMillis())
			warningText.setVisibility(View.VISIBLE);
		else
			warningText.setVisibility(View.GONE);
	}
	
    /**
     * Looks up the PendingIntent by request code noteId and an AlarmReceiver intent. Intent
     * matching ignores extras, so this finds the one scheduleAlarm registered.
     */
    public static void cancelAlarm(Context context, int notificationId, int noteId)
    {
    	AlarmNotifier.cancelNotification(context, notificationId);
    	PendingIntent pi = PendingIntent.getBroadcast(
    			context, noteId, new Intent(context, AlarmReceiver.class), 
    			PendingIntent.FLAG_UPDATE_CURRENT);
    	
    	AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    	alarmManager.cancel(pi);
    }

    public static void scheduleAlarm(Context context, AlarmSettings alarm)
    {
    	// A time at or before now sets nothing: no notification, toast or alarm.
    	if (alarm.getAlarmTime() > System.currentTimeMillis())
    	{
    		// Sticky alarms post their notification when scheduled, passing false where
    		// AlarmReceiver passes true.
    		if (alarm.isSticky())
    			AlarmNotifier.showAlarmNotification(context, alarm, false);
    		
    		Toast toast = Toast.makeText(context, 
    				context.getString(R.string.alarm_has_been_scheduled) + ": " + 
    		NoteUtils.formatDateTime(alarm.getAlarmTime()), Toast.LENGTH_SHORT);
    		toast.show();
    		
    		Intent intent = new Intent(context, AlarmReceiver.class);
            intent.putExtra("PREF_ALARM_ID", alarm.getNoteId());
            // The request code is the note id, so each note has one pending alarm and rescheduling
            // replaces it. FLAG_UPDATE_CURRENT carries the new extra into it.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
	        		context, alarm.getNoteId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            
            AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP uses wall-clock time and wakes the device. AlarmManager drops alarms on
            // reboot, and AlarmBootReceiver reschedules stored ones.
            alarmManager.set(AlarmManager.RTC_WAKEUP, alarm.getAlarmTime(), pendingIntent);
    	}
    }
    
    private void setAlarmLayoutVisible(boolean visible)
    {
    	alarmLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
	
    private void saveAndFinish()
    {
    	// The settings are stored even when inactive, so reopening the screen restores them.
    	SharedPreferences.Editor prefsEditor = prefs.edit();
    	String key = NoteUtils.getAlarmKey(noteId);
		prefsEditor.putString(key, alarm.toString());
		prefsEditor.commit();
		
		if (alarm.isActive())
		{
			scheduleAlarm(ReminderActivity.this, alarm);
			// Only ids in the registry are rescheduled at boot.
			AlarmRegistry.addAlarmAndSave(prefs, alarm.getNoteId());
		}
		else
		{
			cancelAlarm(ReminderActivity.this, alarm.getNotificationId(), alarm.getNoteId());
			AlarmRegistry.removeAlarmAndSave(prefs, alarm.getNoteId());
		}
		
		finish();
    }
    
    /**
     * Back only shows a toast and does not finish, so the screen closes through accept or cancel.
     */
    @Override
    public void onBackPressed() 
    {
    	Toast toast = Toast.makeText(this, R.string.reminder_back_toast, Toast.LENGTH_LONG);
    	toast.show();
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT < 11) requestWindowFeature(Window.FEATURE_NO_TITLE);
		else NoteUtils.setActionBarTitle(this, getString(R.string.alarm));
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		fontName = prefs.getString("pref_font", "Sans");
		
	    noteId = getIntent().getIntExtra("EXTRA_NOTE_ID", -1);
	    noteText = getIntent().getStringExtra("EXTRA_ALARM_NOTE_TEXT");
	    noteLayout = getIntent().getIntExtra("EXTRA_NOTE_LAYOUT", 0);
	    
	    // On recreation the unsaved edits come from the bundle written by onSaveInstanceState, not
	    // from preferences.
	    if (savedInstanceState != null)
	    {
	    	String tmpSettings = savedInstanceState.getString("tmp_alarm");
	    	if (tmpSettings != null) alarm = AlarmSettings.fromString(tmpSettings);
	    }
	    else
	    {
	        // finish only requests closing; onCreate continues below with noteId -1.
	        if (noteId == -1)
			{
	        	try { throw new Exception("Unknown Note ID"); } 
				catch (Exception e) { e.printStackTrace(); finish(); }
	        	
			}
	        else
	        {
	        	String key = NoteUtils.getAlarmKey(noteId);
	        	String alarmStr = prefs.getString(key, null);
	        	if (alarmStr != null) alarm = AlarmSettings.fromString(alarmStr);
	        }
	    }
	    	
	    if (alarm == null) alarm = new AlarmSettings(noteId, NoteUtils.nextNotificationId(prefs));
	    
	    // Text and layout come from the intent on every creation and replace stored values; a
	    // missing text extra becomes empty.
	    alarm.setNoteText(noteText);
	    alarm.setNoteLayout(noteLayout);
	    setupViews();
	    
    }
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_accept_cancel, menu);
        return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        switch (item.getItemId()) 
        {
        
			case R.id.settings: Intent intent = new Intent(this, Preferences.class);
				startActivity(intent);
				return true;
				
    		case R.id.accept: saveAndFinish();
            	return true;
            
            case R.id.cancel: finish();
            	return true;
            	           
            default: return super.onOptionsItemSelected(item);
        }
    }
	
    @Override
    public void onResume()
    {
        if (prefs != null)
        {
        	// show/cancel quick note notification
            if (prefs.getBoolean("enable_notif", false))
            {
            	NotificationHelper.showQuickNoteNotification(getApplicationContext());
            }
            else
            {
            	NotificationHelper.cancelQuickNoteNotification(getApplicationContext());
            }
            
            // show/cancel new note notification
            if (prefs.getBoolean("enable_notif_new", false))
            {
        		NotificationHelper.showNewNoteNotification(getApplicationContext());
            }
            else
            {
            	NotificationHelper.cancelNewNoteNotification(getApplicationContext());
            }
            
            
            String newFontName = prefs.getString("pref_font", "Sans");
        	// Returning from Preferences with another font rebuilds the views from the current,
        	// unsaved alarm.
        	if (fontName != null && !fontName.equals(newFontName))
        	{
        		fontName = newFontName;
        		setupViews();
        	}
        }
    	
    	super.onResume();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
    	super.onSaveInstanceState(outState);
    	// Keeps unsaved edits in toString form; onCreate reads them back with fromString.
    	outState.putString("tmp_alarm", alarm.toString());
    }

}
