package com.talrino.notesapp;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.talrino.billing.PremiumSettings;
import com.talrino.notesapp.util.BackupUtil;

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

		// exports all notes to a text file, in the list order
		findPreference("export_notes").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				BackupUtil.exportToText(Preferences.this, preference.getSharedPreferences()
						.getString("pref_notes_order", "Newest first"));
				return true;
			}
		});

		// the new-note notification and the automatic backups are premium only
		if (!PremiumSettings.isPremium(getApplicationContext())) {
			findPreference("enable_notif_new").setEnabled(false);
			findPreference("enable_backup").setEnabled(false);
		}
	}

}
