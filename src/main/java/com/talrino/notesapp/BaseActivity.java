package com.talrino.notesapp;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.talrino.billing.PremiumSettings;
import com.talrino.notesapp.util.BackupUtil;

/**
 * Activity base class, used only internally in the application.
 */
public abstract class BaseActivity extends Activity {

    /** widget shared preferences */
    protected SharedPreferences preferences;
    /** Android SDK version number */
    protected int sdkVersion;
    
    /**
     * Creates a new activity and stores the SDK version.
     */
    protected BaseActivity() {
        super();
        // The SDK version is read once, when the object is constructed.
        sdkVersion = Build.VERSION.SDK_INT;
    }

    /**
     * Increments the widget action count. The automatic backup is performed after
     * a certain number of actions is reached.
     */
    protected void incrementActionCount() {
        // Only premium users accumulate actions. Other users never reach an automatic backup
        // through this counter.
        if (PremiumSettings.isPremium(getApplicationContext())) {
            int count = preferences.getInt("actionCount", 0);
            SharedPreferences.Editor editPrefs = preferences.edit();
            editPrefs.putInt("actionCount", count + 1);
            editPrefs.commit();
        }
    }
    
    /**
     * Performs automatic backup if the setting is enabled.
     * 
     * @param force if this parameter is <code>TRUE</code>, the activity is finished
     * when no backup is started, and by the backup when one is started
     */
    protected void maybeBackup(boolean force) {
        // Non-premium users get no backup. With force set, the activity finishes here.
        if (!PremiumSettings.isPremium(getApplicationContext())) {
            if (force)
                finish();
            return;
        }
        
        // With backups disabled, no backup is made. With force set, the activity finishes here.
        if (!preferences.getBoolean("enable_backup", true)) {
            if (force)
                finish();
            return;
        }

        int count = preferences.getInt("actionCount", 0);
        String freq = preferences.getString("backup_freq", "5").trim();
        int iFreq;
        try {
            // A non-numeric frequency falls back to 5.
            iFreq = Integer.parseInt(freq);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            iFreq = 5;
        }
        // Example: with a frequency of 5, counts 0, 5 and 10 trigger a backup, but 7 does not. A
        // count of 0 matches, so an unused counter backs up on the first call.
        if (count % iFreq == 0) {
            // force is passed on here, and this branch does not call finish itself.
            BackupUtil.createAutomaticBackup(this, force, 
                    preferences.getString("pref_notes_order", "Newest first"));
            return;
        }
        
        if (force)
            finish();
    }
    
    /**
     * Called when the activity is starting.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // preferences is null until this line runs, so subclasses must call super.onCreate before
        // reading it.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

}
