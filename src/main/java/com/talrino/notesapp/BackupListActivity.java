package com.talrino.notesapp;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Base Activity for backup list sub-classes.
 */
public abstract class BackupListActivity extends ListActivity {
    /** contains all backup files */
    protected String[] backupFiles;

    /**
     * List the existing backup files.
     * 
     * @return backup files
     */
    protected String[] listBackupFiles() {
        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // This is a regular expression matched against the whole name. The '.' before epb
                // matches any character, so both backup_1.epb and backup_1xepb are accepted.
                return name.matches("backup_(.)*.epb");
            }
        };
        // Only the app's internal files directory is searched. File.list returns null if the
        // directory cannot be read.
        return getFilesDir().list(filter);
    }

    /**
     * Refreshes the list of backups.
     */
    protected void refreshBackups() {
        // get list of backups
        backupFiles = listBackupFiles();
    }
    
    /**
     * Called when the activity is starting.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // hide the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Window features must be requested before setContentView, so this line has to stay after
        // requestWindowFeature.
        setContentView(R.layout.backup_list);
    }
    
    /**
     * Listens for clicks on a list item.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
    }

}
