package com.talrino.notesapp;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.talrino.billing.PremiumSettings;

/**
 * Settings screen. The editor, the lists and the reminder screen read the changed values when
 * they resume.
 */
@SuppressWarnings("deprecation")
public class Preferences extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		// the new-note notification and the automatic backups are premium only
		if (!PremiumSettings.isPremium(getApplicationContext())) {
			findPreference("enable_notif_new").setEnabled(false);
			findPreference("enable_backup").setEnabled(false);
		}
	}

}
