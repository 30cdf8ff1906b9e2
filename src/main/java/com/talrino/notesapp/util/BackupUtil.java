/*
 * Moves notes between the database and backup files in two formats. exportToText writes a readable
 * text dump and hands it to an email intent. createAutomaticBackup writes one line per note under
 * a version header; restoreAutomaticBackup loads such a file back into the database, and readNotes
 * parses it into records. Database and file work runs in AsyncTask background steps, with a
 * progress dialog shown before and dismissed after. The DAO and any cursor are fields of each
 * task, so its onPostExecute can close them; writeBackupFile names and stores both kinds of file,
 * and readLines does the shared reading and splitting.
 */
package com.talrino.notesapp.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.Toast;

import com.talrino.data.model.NoteRecord;
import com.talrino.notesapp.R;
import com.talrino.notesapp.data.NoteDao;
import com.talrino.util.backup.BackupFiles;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackupUtil {
	

	/**
	 * Joins the notes held in one note column, split at the separator marker, into text with a
	 * dashed line between them; null gives an empty string. For example "a", marker, "b" gives
	 * "a\n----------\nb". String.split drops trailing empty pieces, so a trailing marker adds no
	 * divider.
	 */
	public static String formatNotes(String notes) {
		if (notes == null)
			return "";
		
		StringBuilder builder = new StringBuilder();

		String notesList[] = notes.split("@@@@@@@@@EASYPAD@@@@@@@@@");
		for (int i = 0; i < notesList.length; i++) {
			builder.append(notesList[i]);
			if (i < notesList.length - 1) {
				builder.append("\n");
				builder.append("----------");
				builder.append("\n");
			}
		}
		return builder.toString();
	}

	/**
	 * Builds a plain-text dump of the notes returned for noteTag, writes it as a .txt file and
	 * offers it by email. Each note appears as the app name, its 1-based position, its tag and its
	 * formatted text, followed by a ### line.
	 */
	public static void exportToText(final Activity activity, final String noteTag) {
		new AsyncTask<Void, Void, String>() {
			
			// Set in doInBackground and read in onPostExecute; AsyncTask orders these callbacks,
			// so the UI thread sees the values.
			private NoteDao dao;
			private ProgressDialog progressDialog;
			private Cursor cursor;
			private String content;

			@Override
			protected String doInBackground(Void... params) {
				dao = new NoteDao(activity);
				dao.open();
				cursor = dao.queryNotesSorted(noteTag);

				Date date = new Date();		
				content = activity.getString(R.string.app_name) + " "
						+ activity.getString(R.string.backup) + " "
						+ date.toString() + "\n\n";

				// moveToFirst is false for an empty result, which leaves only the header in
				// content.
				if (cursor.moveToFirst()) {
					int i = 1;
					while (cursor.isAfterLast() == false) {
						String notes = cursor.getString(cursor
								.getColumnIndex("note"));
						content += activity.getString(R.string.app_name) + " "
								+ (i) + ": "
								+ cursor.getString(cursor.getColumnIndex("note_tag")) 
								+ "\n "
								+ BackupUtil.formatNotes(notes) + "\n\n ### \n\n";
						cursor.moveToNext();
						i++;
					}

				}
				// Gives the stored file name, or null if writing failed; either value goes on to
				// the email.
				return writeBackupFile(activity, content, date, NoteUtils.getBackupFilePrefix(activity), ".txt");
			}

			@Override
			protected void onPostExecute(String fileName) {
				// Cursor and DAO are closed here, after the background step has finished with
				// them.
				cursor.close();
				dao.close();
				progressDialog.dismiss();
				String title = activity.getString(R.string.backup) + " " + activity.getString(R.string.app_name);
				NoteUtils.sendEmail(activity, null, title, content, fileName);
			}

			@Override
			protected void onPreExecute() {
				// Indeterminate and not cancelable, so the user waits for the task to end.
				progressDialog = ProgressDialog.show(activity, null,
						activity.getString(R.string.performing_backup), true,
						false);
			}
			
			
		}.execute();
	}

	/**
	 * Replaces all stored notes with those in an automatic backup file. fileName is either a bare
	 * name in app-private storage or a path containing a separator. A file that cannot be read, or
	 * a line that does not parse, leaves the stored notes as they were and is told in a toast.
	 */
	public static void restoreAutomaticBackup(final Activity activity, final String fileName, final boolean finishActivity) {
		new AsyncTask<Void, Void, Void>() {

			private NoteDao dao;
			private ProgressDialog progressDialog;
			/** set when the file cannot be read or a line does not parse */
			private boolean failed;

			@Override
			protected Void doInBackground(Void... params) {
				ArrayList<String[]> lines = readLines(activity, fileName);
				// The DAO is opened even when reading failed, so onPostExecute can always close
				// it.
				dao = new NoteDao(activity);
				dao.open();
				if (lines == null) {
					failed = true;
					return null;
				}
				
				// The current app version is the default when the header is missing or does not
				// parse.
				int version = NoteUtils.getVersionCode(activity);
				// first line holds the "version=<code>" header
				if (lines.size() > 0) {
					String[] lineArray = lines.get(0);
					if (lineArray.length == 1) {
						// E.g. "version=17" splits into two parts and gives 17; any other shape
						// keeps the default.
						String[] headerParts = lineArray[0].split("=");
						if (headerParts.length == 2) {
							try {
								version = Integer.valueOf(headerParts[1]);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					// The first line is dropped whether or not it was a valid header.
					lines.remove(0);
				}
				
				dao.beginTransaction();
				try {
					// One transaction: a line that does not parse rolls back the deletion and the notes
					// inserted before it, so the stored notes stay as they were.
					dao.deleteAll();				
					for (String[] lineArray : lines) {
						// Fields after splitting: 0 widget id, 1 note, 2 note colour, 3 font size,
						// 4 font colour, 5 and 6 creation and update text, 7 widget flag, 8
						// alignment, 9 page, 10 tag, 11 and 12 epoch timestamps. A bad number or a
						// short line throws a RuntimeException, caught below.
						int widgetId = Integer.parseInt(lineArray[0]);
						// Strips the two markers, then restores newlines and semicolons:
						// =@@SEP@@=a=@@SC@@=b=@@SEP@@= becomes a;b.
						String note = lineArray[1].replaceFirst("=@@SEP@@=", "").replaceFirst("=@@SEP@@=", "");			
						note = note.replaceAll("=@@NEW_LINE@@=", "\n");
						note = note.replaceAll("=@@SC@@=", ";");
						int noteColor = Integer.parseInt(lineArray[2]);
						int fontSize = Integer.parseInt(lineArray[3]);
						int fontColor = Integer.parseInt(lineArray[4]);
						String creationTime = lineArray[5];
						String lastUpdate = lineArray[6];
						int isWidget = Integer.parseInt(lineArray[7]);
						int textAlign = Integer.parseInt(lineArray[8]);
						int currentPage = Integer.parseInt(lineArray[9]);
						String noteTag = "";
						// A line that ends after the page field gives an empty tag.
						if (lineArray.length >= 11) {
							noteTag = lineArray[10].replaceFirst("=@@SEP@@=", "").replaceFirst("=@@SEP@@=", "");
							noteTag = noteTag.replaceAll("=@@SC@@=", ";");
						}
					
						long creationTimeTs;
						long lastUpdateTs;
					
						// Files from version 16 on carry epoch timestamps; for older ones the text
						// dates are parsed instead.
						if (version >= 16) {
							creationTimeTs = Long.parseLong(lineArray[11]);
							lastUpdateTs = Long.parseLong(lineArray[12]);						
						} else {
							creationTimeTs = NoteUtils.parseDateTime(creationTime);
							lastUpdateTs = NoteUtils.parseDateTime(lastUpdate);						
						}					
						dao.insertNote(widgetId, note, noteColor, fontSize,	fontColor, lastUpdate, creationTime, isWidget, textAlign, currentPage, noteTag, creationTimeTs, lastUpdateTs);
					}
					// Reached only when every line parsed, so only then are the deletion and
					// inserts committed.
					dao.setTransactionSuccessful();
				} catch (RuntimeException e) {
					e.printStackTrace();
					failed = true;
				} finally {
					// Runs in every case; without setTransactionSuccessful the transaction rolls
					// back.
					dao.endTransaction();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void nothing) {
				dao.close();
				progressDialog.dismiss();
				if (failed)
					Toast.makeText(activity, R.string.restore_failed, Toast.LENGTH_LONG).show();
				if (finishActivity)
					activity.finish();
			}

			@Override
			protected void onPreExecute() {
				progressDialog = ProgressDialog.show(activity, null,
						activity.getString(R.string.restoring_automatic_backup), true,
						false);
			}
		}.execute();			
	}

	/**
	 * Writes every note returned for noteTag as one line under a version header, then finishes the
	 * activity if asked. When there are no notes, no file is written.
	 */
	public static void createAutomaticBackup(final Activity activity, final boolean finishActivity, final String noteTag) {

		new AsyncTask<Void, Void, String>() {

			private NoteDao dao;
			private ProgressDialog progressDialog;
			private Cursor cursor;

			@Override
			protected String doInBackground(Void... params) {
				dao = new NoteDao(activity);
				dao.open();
				cursor = dao.queryNotesSorted(noteTag);

				Date date = new Date();

				int count = 0;
				// restoreAutomaticBackup and readNotes read this header to choose how timestamps
				// are parsed.
				String lines = "version=" + NoteUtils.getVersionCode(activity) + "\n";
				if (cursor.moveToFirst()) {
					while (cursor.isAfterLast() == false) {
						int widgetId = cursor.getInt(cursor.getColumnIndex("widget_id"));
						String notes = cursor.getString(cursor.getColumnIndex("note"));
						// Newlines are escaped so each note stays on one line, since readLines
						// reads line by line.
						notes = notes.replaceAll("\n", "=@@NEW_LINE@@=");
						int noteColor = cursor.getInt(cursor.getColumnIndex("note_color"));
						int fontSize = cursor.getInt(cursor.getColumnIndex("font_size"));
						int fontColor = cursor.getInt(cursor.getColumnIndex("font_color"));
						String creationTime = cursor.getString(cursor.getColumnIndex("creation_time"));
						String lastUpdate = cursor.getString(cursor.getColumnIndex("last_update"));
						int isWidget = cursor.getInt(cursor.getColumnIndex("is_widget"));
						int textAlign = cursor.getInt(cursor.getColumnIndex("text_align"));
						int currentPage = cursor.getInt(cursor.getColumnIndex("current_page"));
						String noteTag = cursor.getString(cursor.getColumnIndex("note_tag"));
						long creationTimeTs = cursor.getLong(cursor.getColumnIndex("creation_time_ts"));
						long lastUpdateTs = cursor.getLong(cursor.getColumnIndex("last_update_ts"));
						// Note and tag are wrapped in =@@SEP@@= markers so readLines can escape
						// semicolons inside them before splitting on ;. A note "a;b" with id 5
						// starts its line as 5;=@@SEP@@=a;b=@@SEP@@=;
						String line = widgetId + ";=@@SEP@@=" + notes + "=@@SEP@@=;" + noteColor + ";" + fontSize + ";"
						 + fontColor + ";" + creationTime + ";"
						 + lastUpdate + ";" + isWidget + ";" + textAlign
						 + ";" + currentPage + ";=@@SEP@@=" + noteTag + "=@@SEP@@=;" + creationTimeTs + ";" + lastUpdateTs + "\n";
						lines = lines + line;
						cursor.moveToNext();
						count++;
					}
				}
				// Closed here in the background, since onPostExecute does not use them.
				cursor.close();
				dao.close();
				
				if (count > 0)
					writeBackupFile(activity, lines, date, "backup_", ".epb");
				
				return null;
			}

			@Override
			protected void onPostExecute(String fileName) {
				// Dismissed before finish, so the dialog is not left on the closing activity.
				progressDialog.dismiss();
				if (finishActivity)
					activity.finish();
			}

			@Override
			protected void onPreExecute() {
				progressDialog = ProgressDialog.show(activity, null,
						activity.getString(R.string.performing_automatic_backup), true,
						false);
			}
		}.execute();

	}

	/**
	 * The name is prefix + formatted date + extension in MODE_PRIVATE storage, replacing any file
	 * of that name. On a write error null is returned and nothing is copied to backup.
	 */
	private static String writeBackupFile(Activity activity, String content, Date date, String namePrefix, String extension) {
		// The date is formatted by NoteUtils for use in a file name; the prefix tells export files
		// from automatic backups.
		String fileName = namePrefix + NoteUtils.formatFileSafeDateTime(date.getTime()) + extension;
		FileOutputStream fos = null;
		try {
			fos = activity.openFileOutput(fileName, Context.MODE_PRIVATE);
			fos.flush();
			fos.write(content.getBytes());			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (fos != null)
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		
		// Reached only after the write succeeded.
		BackupFiles.copyToBackup(activity, fileName);		
		return fileName;
	}

	/**
	 * Same parsing as restoreAutomaticBackup, but it returns records without touching the
	 * database. A file that cannot be read gives no records.
	 */
	public static List<NoteRecord> readNotes(Activity activity, String fileName) {
		List<NoteRecord> notes = new ArrayList<NoteRecord>();
		
		ArrayList<String[]> lines = readLines(activity, fileName);
		// An unreadable file gives an empty list, as does a file holding only a header.
		if (lines == null)
			return notes;
		
		int version = NoteUtils.getVersionCode(activity);
		
		// first line holds the "version=<code>" header
		if (lines.size() > 0) {
			String[] lineArray = lines.get(0);
			if (lineArray.length == 1) {
				String[] headerParts = lineArray[0].split("=");
				if (headerParts.length == 2) {
					try {
						version = Integer.valueOf(headerParts[1]);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			lines.remove(0);
		}
		
		// No catch here: a bad number or a short line throws to the caller, and no list is
		// returned.
		for (String [] lineArray : lines) {
			NoteRecord note = new NoteRecord();
			note.widgetId = Integer.parseInt(lineArray[0]);
			note.note = lineArray[1].replaceFirst("=@@SEP@@=", "").replaceFirst("=@@SEP@@=", "");			
			note.note = note.note.replaceAll("=@@NEW_LINE@@=", "\n");
			note.note = note.note.replaceAll("=@@SC@@=", ";");
			note.noteColor = Integer.parseInt(lineArray[2]);
			note.fontSize = Integer.parseInt(lineArray[3]);
			note.fontColor = Integer.parseInt(lineArray[4]);
			note.creationTime = lineArray[5];
			note.lastUpdate = lineArray[6];
			note.isWidget = Integer.parseInt(lineArray[7]);
			note.textAlign = Integer.parseInt(lineArray[8]);
			note.currentPage = Integer.parseInt(lineArray[9]);
			note.noteTag = "";
			if (lineArray.length >= 11) {
				note.noteTag = lineArray[10].replaceFirst("=@@SEP@@=", "").replaceFirst("=@@SEP@@=", "");
				note.noteTag = note.noteTag.replaceAll("=@@SC@@=", ";");
			}
			
			if (version >= 16) {
				note.creationTimeTs = Long.parseLong(lineArray[11]);
				note.lastUpdateTs = Long.parseLong(lineArray[12]);			
			} else {
				note.creationTimeTs = NoteUtils.parseDateTime(note.creationTime);
				note.lastUpdateTs = NoteUtils.parseDateTime(note.lastUpdate);
			}
			
			notes.add(note);
		}
		return notes;
	}

	private static ArrayList<String[]> readLines(Activity activity, String fileName) {
		ArrayList<String[]> lines = new ArrayList<String[]>();

		InputStream is = null;
 		InputStreamReader isr = null;
 		BufferedReader br = null;
 		try {
 			// A name with a separator is opened as a filesystem path; a bare name is opened in
 			// app-private storage.
 			if (fileName.contains(File.separator)) {
 				is = new FileInputStream(fileName);
 			} else {
 				is = activity.openFileInput(fileName);
 			}
 			
 			if (is != null) {
 				isr = new InputStreamReader(is);
 				br = new BufferedReader(isr);
 			 			
 				String line = null;
 				while ((line = br.readLine()) != null) {
 					// escape semicolons inside the first two delimited fields so the split keeps them whole
 					Pattern p = Pattern.compile("=@@SEP@@=(.*?)=@@SEP@@=");
 					Matcher m = p.matcher(line);
 					// The first find locates the note between its markers; the second, searching
 					// on after it, locates the tag. E.g. 5;=@@SEP@@=a;b=@@SEP@@=;... becomes
 					// 5;=@@SEP@@=a=@@SC@@=b=@@SEP@@=;... so a full line splits into 13 fields.
 					if (m.find()) {
 						String notes = m.group(1);
 						notes = notes.replaceAll(";", "=@@SC@@=");
 						line = line.replace(m.group(1), notes);
 					}
 					if (m.find()) {
 						String notes = m.group(1);
 						notes = notes.replaceAll(";", "=@@SC@@=");
 						line = line.replace(m.group(1), notes);
 					}
 					String[] lineArray = line.split(";");
 					lines.add(lineArray);
 				}
 			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure discards the lines already read.
			lines = null;
		} finally {
			// Each close is tried on its own, so a failure in one does not skip the others.
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			
			if (isr != null)
				try {
					isr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (br != null)
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return lines;
	}
}
