package com.talrino.notesapp;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talrino.notesapp.util.BackupUtil;

/**
 * Lists the automatic backups. A tap restores the notes of that backup and closes the list.
 */
public class AutomaticBackupList extends BackupListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		refreshBackups();
		if (backupFiles == null) {
			backupFiles = new String[0];
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, backupFiles));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		BackupUtil.restoreAutomaticBackup(this, backupFiles[position], true);
	}

}
