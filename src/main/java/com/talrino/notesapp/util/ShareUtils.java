package com.talrino.notesapp.util;

import android.app.Activity;
import android.content.Intent;

import com.talrino.notesapp.R;

/**
 * Hands notes to other applications.
 */
public class ShareUtils {

	/**
	 * Hands the note to the Evernote app; tells the user when no app takes it.
	 */
	public static void saveInEvernote(Activity activity, String title, String text) {
		Intent intent = new Intent("com.evernote.action.CREATE_NEW_NOTE");
		intent.putExtra(Intent.EXTRA_TITLE, title);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		if (intent.resolveActivity(activity.getPackageManager()) != null) {
			activity.startActivity(intent);
		} else {
			NoteUtils.showMessageDialog(activity, R.string.evernote_not_installed);
		}
	}

}
