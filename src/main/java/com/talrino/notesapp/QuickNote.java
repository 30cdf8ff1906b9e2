package com.talrino.notesapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.talrino.billing.BillingActivity;
import com.talrino.billing.PremiumSettings;
import com.talrino.notesapp.alarm.AlarmSettings;
import com.talrino.notesapp.alarm.ReminderActivity;
import com.talrino.notesapp.alarm.AlarmRegistry;
import com.talrino.notesapp.data.NoteDao;
import com.talrino.notesapp.lock.PinLock;
import com.talrino.notesapp.util.KeyboardWatcher;
import com.talrino.notesapp.util.KeyboardVisibilityListener;
import com.talrino.notesapp.util.PinLockCallbacks;
import com.talrino.notesapp.util.NoteUtils;
import com.talrino.notesapp.util.ShareUtils;
import com.talrino.notesapp.widget.NoteWidgetViews;
import com.talrino.util.fonts.TypefaceManager;
import com.talrino.util.notifications.NotificationHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

/**
 * Editing screen for widget notes
 */

@SuppressLint("NewApi")
public class QuickNote extends BaseActivity implements View.OnClickListener {

	/** Tag for the logger */
    private static String LOG_TAG = QuickNote.class.getSimpleName();

    /** The identifier of this note. This will be the appWidgetId */
	private int noteId = 0;

	/** A number to identify de predefined layout */
	private int noteLayout = 0;

	/** Size of the font formatting. */
	private int fontSize = 0;

	/** Formatting color of the content */
	private int textColor = Color.BLACK;

	/** Text alignment formatting. */
	private int textAlign = 0;

	/** Current page on this widget */
	private int currentPage = 1;

	/** Flag for the widget */
	private int isWidget = 0;

	/** Flag to check if we are editing from within the list */
	private boolean editFromList = false;

	/** Asks for the PIN again once the app is hidden; unregistered when this screen is destroyed */
	private PinLockCallbacks pinLockCallbacks;

	/** For showing the note contents, as the text itself */
	private EditText noteEditor;

	/** Simple image buttons for the widget buttons */
	private ImageButton okButton;
	private ImageButton clearButton;
	private ImageButton moreButton;
	private ImageButton nextButton;
	private ImageButton prevButton;

	/** The pages of this note, including the current page */
	private ArrayList<String> pages = new ArrayList<String>();

	/** Page indicator */
	private TextView pageIndicator;

	/** True until the note has been loaded from the database */
	private boolean firstLoad = true;

	/** True if the user changed the tag/title of this note */
	private boolean tagChanged = false;

	/** Original text of the note, used to know if the content has changed */
	private String originalText = "";

	/** Holds the animations for the page changes of this note */
	private ViewFlipper pageFlipper;

	/** The value of the alarm from the preferences for this note */
	private String savedAlarm = null;

	/** The text shared by other applications */
	private String shareText = null;

	/** Font name for formatting */
	private String fontName = null;

	/** The current value of the alarm for this note */
	private String alarmValue = null;

	/** Number of executions, used to show the billing screen */
	private int execCount = 0;

	/** The layout/view for the alarm data */
	private View alarmLayout;

	/** The textview for the date of the alarm */
	private TextView alarmText;

	private boolean pinChecked = false;

	/** Tries to get the tag/title for the current note */
    private String getNoteTag(NoteDao db) {

    	Cursor c = db.queryTag(noteId);

		// Returns "" when the note has no row. The column value itself may be null, which
		// showTagDialog turns into "".
		String tag = "";

		if (c.moveToFirst()) {

			tag = c.getString(c.getColumnIndex("note_tag"));

		}
		c.close();

		return tag;

    }

	/** Loads the intent data for this note */
	private void loadIntentExtras(Intent intent) {

		this.incrementActionCount();

		noteLayout = intent.getIntExtra("EXTRA_NOTE_LAYOUT", 0);
		fontSize = intent.getIntExtra("EXTRA_FONT_SIZE", 0);
		textAlign = intent.getIntExtra("EXTRA_TEXT_ALIGN", 0);

		applyStyle();
		// Saves to the database and pushes the new style to the widget without saving every page
		// state.
		refreshWidget(false, true);

	}

	/** Breaks the note into multiples pages by checking for matches of the separator */
	private void splitPages(String noteText) {

		String[] noteBreak = NoteUtils.splitRecords(noteText);

		for (int i = 0; i < noteBreak.length; i++) {

			pages.add(noteBreak[i]);

		}

	}

	/** Refresh the content of a widget with the current data of this page */
	private void refreshWidget(boolean saveAll, boolean update) {

		String pageText = currentPageText();

		// we need this to save the changes of the color
		textColor = noteEditor.getCurrentTextColor();

		// if an update to the database was issued
		if (update) {

			saveToDatabase(saveAll);

		}

		// A note that is not a widget (a new note, or one whose widget was removed) has nothing
		// to redraw.
		if (isWidget == 0) {

			return;

		}

		// The widget is addressed by noteId, which is the appWidgetId passed to this screen.
		RemoteViews views = NoteWidgetViews.buildViews(this, noteId, noteLayout, fontSize, textAlign, textColor, currentPage, pageText);

		AppWidgetManager manager = AppWidgetManager.getInstance(this);
		manager.updateAppWidget(noteId, views);

	}

	/** Saves the current data of the note to the database */
	private void saveToDatabase(boolean saveAll) {

		NoteDao db = new NoteDao(this);
		db.open();
		db.saveNote(noteId, joinPages(), noteLayout, fontSize, textColor, isWidget, textAlign, currentPage);
		db.close();

		this.incrementActionCount();

		this.maybeBackup(saveAll);

	}

	/** Applies the current style parameters of the note and loads the current content */
	private void applyStyle() {

		int appearance = NoteUtils.getTextAppearance(fontSize);
		int i = NoteUtils.noteIndexOf(noteLayout);
		int noteBackground = NoteUtils.getNoteBackgrounds().get(i);

		noteEditor.setTextAppearance(this, appearance);
		noteEditor.setGravity(NoteUtils.getGravity(textAlign));
		noteEditor.setBackgroundResource(noteBackground);
		// This replaces whatever the editor holds with the stored current page. Callers must write
		// editor text into pages first or it is lost.
		noteEditor.setText(currentPageText());
		// The color is set after setTextAppearance because a text appearance can carry its own
		// color and would otherwise replace the note's color.
		noteEditor.setTextColor(textColor);
		noteEditor.setTypeface(TypefaceManager.getTypeface(getApplicationContext(), fontName));

		NoteUtils.applyPadding(noteEditor, noteLayout);

	}

	/** Implements the copy/cut of note content into the clipboard */
	private void copyOrCut(boolean isCut) {

		// An empty note leaves the clipboard untouched.
		if (noteEditor.getText().length() == 0) {

			return;

		}

		int selStart = noteEditor.getSelectionStart();
		int selEnd = noteEditor.getSelectionEnd();

		// The selection can run backwards. Swapping keeps start below end, as subSequence and
		// delete need.
		if (selStart > selEnd) {

			int aux = selStart;
			selStart = noteEditor.getSelectionEnd();
			selEnd = aux;

		}

		ClipboardManager manager = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);

		// no selection, copy the whole text
		if (selStart == selEnd) {

			ClipData clip = ClipData.newPlainText("Easypad", noteEditor.getText());
			manager.setPrimaryClip(clip);

			if (isCut) {

				noteEditor.setText("");

			}

			return;

		}

		CharSequence selection = noteEditor.getText().subSequence(selStart, selEnd);
		ClipData clip = ClipData.newPlainText("Easypad", selection);
		manager.setPrimaryClip(clip);

		if (isCut) {

			noteEditor.getText().delete(selStart, selEnd);

		}
		
	}

	/** Check if the note has unsaved changes, compared to what is on the backend */
	private boolean hasUnsavedChanges() {

		String noteText = joinPages();

		// an empty page is joined as a single space
		boolean emptyPageOnly = originalText.length() == 0 && noteText.equals(" ");
		boolean unchanged = originalText.equals(noteText);

		return emptyPageOnly ? false : !unchanged;

	}

	/** Deletes the temporary text files that match the backup file prefix */
	private void deleteTempFiles() {

		FilenameFilter filter = new FilenameFilter() {

			@Override
			public boolean accept(File dir, String filename) {

				// The backup prefix is put into a regular expression as is, so any regex
				// characters in it take their regex meaning.
				return filename.matches(NoteUtils.getBackupFilePrefix(QuickNote.this) + "(.)*.txt");

			}
		};

		String files[] = getFilesDir().list(filter);

		for (int i = 0; i < files.length; i++) {

			deleteFile(files[i]);

		}

	}

	/** Updates the notes so all changes are on the arrayList */
	private void saveCurrentPage() {

		if (pages.size() == 0) {

			pages.add(noteEditor.getText().toString());

		} else {

			if (currentPage > pages.size()) {

				currentPage = pages.size();

			}

			pages.set(currentPage - 1, noteEditor.getText().toString());

		}

	}

	/** Saves the current note and refresh the view */
	private void saveAndRefresh() {

		saveCurrentPage();
		refreshWidget(true, true);

	}

	/** Move next one page */
	private void nextPage() {

		clampPageIndex();

		// The editor text is written into its page before leaving it, or the edits would be lost.
		pages.set(currentPage - 1, noteEditor.getText().toString());

		if (pages.size() > currentPage) {

			// currentPage is 1-based, so pages.get(currentPage) is the following page. For
			// example, on page 2 of 3 this shows the third page and currentPage becomes 3. On the
			// last page nothing moves, but the animation still runs.
			noteEditor.setText(pages.get(currentPage));
			currentPage++;

		}

		pageFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.rail));
		pageFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
		pageFlipper.showNext();

		updatePageIndicator();

	}

	/** Move previous one page */
	private void previousPage() {

		clampPageIndex();

		pages.set(currentPage - 1, noteEditor.getText().toString());

		// only move back if we are not on the first page
		if (pages.size() > 1 && currentPage > 1) {

			currentPage--;
			// The page is decremented before it is read, so page 3 shows pages.get(1), which is
			// the second page.
			noteEditor.setText(pages.get(currentPage - 1));

		}

		pageFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.rail_reverse));
		pageFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
		pageFlipper.showPrevious();

		updatePageIndicator();

	}

	/** Checks that the current page is in the valid range */
	private void clampPageIndex() {

		// Keeps currentPage at least 1 and keeps one or more entries in pages, so the
		// pages.set(currentPage - 1, ...) calls that follow have a slot to write to.
		if (currentPage < 1) {

			currentPage = 1;

		}

		int size = pages.size();

		if (size == 0) {

			pages.add("");

		}

		if (size < currentPage) {

			currentPage = size;

		}

	}

	/** Updates the page indicator of this widget */
	private void updatePageIndicator() {

		// Both buttons start visible and the checks below hide them. A later check overrides an
		// earlier one. With fewer than two pages, next is always hidden.
		prevButton.setVisibility(View.VISIBLE);
		nextButton.setVisibility(View.VISIBLE);

		// For example, "2/3" on the second of three pages.
		String indicator = currentPage + "/" + pages.size();

		if (currentPage == 1) {

			prevButton.setVisibility(View.INVISIBLE);

		}

		if (currentPage == pages.size()) {

			nextButton.setVisibility(View.INVISIBLE);

		}

		if (currentPage > pages.size()) {

			prevButton.setVisibility(View.INVISIBLE);

		}

		if (pages.size() < 2) {

			// Below API 11 the count goes to the TextView. Newer versions use the action bar
			// title, which is cleared for single-page notes.
			if (Build.VERSION.SDK_INT < 11) {

				pageIndicator.setVisibility(View.INVISIBLE);

			} else {

				NoteUtils.setActionBarTitle(this, "");

			}

			nextButton.setVisibility(View.INVISIBLE);

		} else {

			if (Build.VERSION.SDK_INT < 11) {

				pageIndicator.setVisibility(View.VISIBLE);
				pageIndicator.setText(indicator);

			} else {

				NoteUtils.setActionBarTitle(this, indicator);

			}

		}

	}

	/** Joins all pages for saving the data */
	private String joinPages() {

		StringBuilder sb = new StringBuilder();

		int i = 0;

		for (String page : pages) {

			// An empty or null page is stored as a single space, so every page has text between
			// separators. For example, ["a", "", "b"] becomes "a", separator, " ", separator, "b".
			if (page == null || page.length() == 0) {

				page = " ";

			}

			sb.append(page);

			i++;
			if (i < pages.size()) {

				// The stored text is read back through NoteUtils.splitRecords in splitPages, so
				// this separator has to be the one that method splits on.
				sb.append("@@@@@@@@@EASYPAD@@@@@@@@@");

			}

		}

		return sb.toString();

	}

	/** Get the text from the current page */
	private String currentPageText() {

		// Returns "" when currentPage points past the list, for example before the note has loaded
		// and pages is still empty.
		if (pages.size() < currentPage) {

			return "";

		}

		return pages.get(currentPage - 1);

	}

	/** Asks the user for confirmation on delete page */
	private void confirmDeletePage() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.delete_page)).setCancelable(false)
			   .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

				   @Override
				   public void onClick(DialogInterface dialog, int id) {

					   // The menu shows delete only with two or more pages, so one page always
					   // remains. After deleting, the note returns to the first page.
					   pages.remove(currentPage - 1);
					   currentPage = 1;
					   clampPageIndex();

					   pageFlipper.setInAnimation(AnimationUtils.loadAnimation(QuickNote.this, R.anim.grow_from_bottom_long));
					   pageFlipper.setOutAnimation(AnimationUtils.loadAnimation(QuickNote.this, R.anim.shrink_from_top_long));
					   pageFlipper.showNext();

					   noteEditor.setText(pages.get(currentPage - 1));

					   updatePageIndicator();

					   //update the menu
					   if (Build.VERSION.SDK_INT >= 11) {

						   invalidateOptionsMenu();

					   }

				   }
			   }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {

				   @Override
				   public void onClick(DialogInterface dialog, int which) {

					   dialog.cancel();

				   }
			   });

		AlertDialog alert = builder.create();
		alert.show();

	}

	/** Asks the user for confirmation on reset note. */
	private void confirmClear() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.clear_dialog)).setCancelable(false)
			   .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {

						// Only the editor is cleared. pages and the database change on the next
						// save.
						noteEditor.setText("");

					}
			   }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.cancel();

					}
			   });

		AlertDialog alert = builder.create();
		alert.show();

	}

	/** Opens a new activity with the alarm for this note */
	private void openAlarm() {

		Intent intent = new Intent(this, ReminderActivity.class);
		intent.putExtra("EXTRA_NOTE_ID", noteId);
		intent.putExtra("EXTRA_ALARM_NOTE_TEXT", noteEditor.getText().toString());
		intent.putExtra("EXTRA_NOTE_LAYOUT", noteLayout);

		startActivity(intent);

	}

	/** Loads the note on an asynchronous task */
	private void loadNoteAsync() {

		AsyncTask<Void, Void, Void> loadNoteTask = new AsyncTask<Void, Void, Void>() {

			private NoteDao db;
			private Cursor c;

			@Override
			protected Void doInBackground(Void... arg0) {

				// On first load the database and cursor are opened in the background. After a
				// rotation, firstLoad comes from SavedState as false and only the indicator is
				// refreshed.
				if (firstLoad) {

					db = new NoteDao(QuickNote.this);
					db.open();
					c = db.queryNote(noteId);

				}

				return null;

			}

			@Override
			protected void onPostExecute(Void result) {

				if (firstLoad) {

					// No row means a new note. The fields keep their intent values, and pages
					// stays empty until the first save.
					if (c.moveToFirst()) {

						originalText = c.getString(c.getColumnIndex("note"));

						splitPages(originalText);

						noteLayout = c.getInt(c.getColumnIndex("note_color"));
						fontSize = c.getInt(c.getColumnIndex("font_size"));
						textColor = c.getInt(c.getColumnIndex("font_color"));
						currentPage = c.getInt(c.getColumnIndex("current_page"));

					}

					c.close();
					db.close();

					int i = NoteUtils.noteIndexOf(noteLayout);
					int noteBackground = NoteUtils.getNoteBackgrounds().get(i);
					int appearance = NoteUtils.getTextAppearance(fontSize);

					noteEditor.setBackgroundResource(noteBackground);
					noteEditor.setTextAppearance(QuickNote.this, appearance);
					noteEditor.setTypeface(TypefaceManager.getTypeface(getApplicationContext(), fontName));
					// The color goes after setTextAppearance for the same reason as in applyStyle.
					noteEditor.setTextColor(textColor);

					// text from share
					if (shareText != null) {

						noteEditor.setText(shareText);

					} else {

						noteEditor.setText(currentPageText());

					}

					noteEditor.setSelection(noteEditor.getText().length());

					// savedAlarm holds the alarm as stored when editing began. onBackPressed
					// compares it with alarmValue.
					savedAlarm = QuickNote.this.preferences.getString(NoteUtils.getAlarmKey(noteId), null);

					firstLoad = false;
				}

				updatePageIndicator();

			}
		};

		loadNoteTask.execute();

	}

	/** Pick a different text color for this note */
	private void pickFontColor() {

		final afzkl.development.mColorPicker.ColorPickerDialog p = new afzkl.development.mColorPicker.ColorPickerDialog(this, Color.BLACK, getString(R.string.font_color));
		p.setAlphaSliderVisible(false);

		p.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				textColor = p.getColor();
				noteEditor.setTextColor(textColor);

			}
		});

		p.setButton2(getString(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		p.show();

	}

	/** Paste the data from the clipboard into the note editor */
	private void pasteClipboard() {

		ClipboardManager manager = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);

		try {

			// If it does contain data, decide if you can handle the data.
			if (manager.hasPrimaryClip()) {

				// Inserts at the cursor and does not replace a selected range. Only the first clip
				// item is used.
				int startSel = noteEditor.getSelectionStart();

				ClipData.Item item = manager.getPrimaryClip().getItemAt(0);

				noteEditor.getText().insert(startSel, item.getText());

			}

		} catch (Exception e) {

			// Any exception while reading or inserting the clip is only printed.
			e.printStackTrace();

		}

	}

	/** Fill the widget with data from a previous note */
	private void fillFromExistingNote() {

		Intent intent = new Intent(this, SimpleQuickNoteList.class);
		startActivityForResult(intent, 6);

	}

	/** Go to the configuration dialog for this widget */
	private void openWidgetConfig() {

		// update the page before passing it
		if (pages.size() == 0) {

			pages.add(noteEditor.getText().toString());

		} else {

			if (currentPage > pages.size()) {

				currentPage = pages.size();

			}
			pages.set(currentPage - 1, noteEditor.getText().toString());

		}

		Intent intent = new Intent(this, QuickNoteWidgetConfigure.class);
		intent.putExtra("EXTRA_IS_CONFIG_WIDGET", false);
		intent.putExtra("EXTRA_IS_CONFIG_EXISTING", true);

		startActivityForResult(intent, 4);

	}

	/** Adds a new page to the note */
	private void addPage() {

		// update the page first
		if (pages.size() == 0) {

			pages.add(noteEditor.getText().toString());

		} else {

			if (currentPage > pages.size()) {

				currentPage = pages.size();

			}

			pages.set(currentPage - 1, noteEditor.getText().toString());

		}

		// The new empty page is appended and becomes current.
		pages.add("");
		currentPage = pages.size();
		noteEditor.setText("");

		pageFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.grow_from_top_long));
		pageFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.shrink_from_bottom_long));
		pageFlipper.showNext();
		updatePageIndicator();

		// notify the menu
		if (Build.VERSION.SDK_INT >= 11) {

			// The menu is rebuilt so the delete item appears once there are two pages.
			invalidateOptionsMenu();

		}

	}

	/** Refresh the view for the current alarm */
	private void refreshAlarmView() {

		alarmValue = this.preferences.getString(NoteUtils.getAlarmKey(noteId), null);

		if (alarmValue == null) {

			alarmLayout.setVisibility(View.GONE);

		} else {

			// check to see if the alarm has been triggered or not
			AlarmSettings alarm = AlarmSettings.fromString(alarmValue);
			// Only an active alarm whose time is still in the future is shown. alarmValue is
			// re-read on every resume, so changes made in ReminderActivity are picked up.
			if (alarm.isActive() && alarm.getAlarmTime() > System.currentTimeMillis()) {

				String formattedDate = NoteUtils.formatDateTime(alarm.getAlarmTime());

				alarmLayout.setVisibility(View.VISIBLE);
				alarmText.setText(formattedDate);

			} else {

				alarmLayout.setVisibility(View.GONE);

			}

		}

	}

	/** Sends this note to another application */
	private void sendNote() {

		// A single page is sent straight from the editor with no choice dialog.
		if (pages.size() < 2) {

			NoteUtils.shareText(this, noteEditor.getText().toString());
			return;

		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(getString(R.string.send));

		String[] options = { getString(R.string.current_page), getString(R.string.all_pages) };

		builder.setItems(options, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				switch (which) {

				case 0:
					//current page
					NoteUtils.shareText(QuickNote.this, noteEditor.getText().toString());
					break;
				case 1:
					//all pages with the separator
					NoteUtils.shareText(QuickNote.this, joinAllPages());
					break;
				}

			}
		});
		AlertDialog alert = builder.create();
		alert.show();

	}

	/** Joins all pages for this note */
	private String joinAllPages() {

		StringBuilder sb = new StringBuilder();

		// store the text of the editor in the current page first
		pages.set(currentPage - 1, noteEditor.getText().toString());

		int i = 0;
		for (String page : pages) {

			if (page == null || page.length() == 0) {

				page = " ";

			}

			sb.append(page);

			i++;
			if (i < pages.size()) {

				// This readable divider is used only for sending. The storage separator from
				// joinPages never reaches other applications.
				sb.append("\n----------\n");

			}

		}

		return sb.toString();

	}

	// recycle all views to help the GC and avoid leaking resources
	protected void recycleViews(View v) {

		if (v == null) {

			return;

		}

		if (v.getBackground() != null) {

			v.getBackground().setCallback(null);

		}

		if (v instanceof ViewGroup) {

			// Children are handled before removeAllViews so every background in the tree loses its
			// callback.
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {

				recycleViews(((ViewGroup) v).getChildAt(i));

			}

			((ViewGroup) v).removeAllViews();

		}

	}

	@Override
	public void onBackPressed() {

		Intent intent = getIntent();
		// set some values on the intent
        saveCurrentPage();
		// EXTRA_NOTHING_DONE is true unless the tag was changed. The result is set before any
		// dialog so it holds whichever way the screen closes.
		intent.putExtra("EXTRA_NOTHING_DONE", !tagChanged);

		//now report result ok
		this.setResult(Activity.RESULT_OK, intent);

		boolean showDialog = false;

		// The alarm counts as changed when it went from none to some value, or from a value to a
		// different one or none. Both being null counts as unchanged.
		if (savedAlarm == null && alarmValue != null) {

			showDialog = true;

		} else if (savedAlarm != null && !savedAlarm.equals(alarmValue)) {

			showDialog = true;

		}

		if (!hasUnsavedChanges() && !showDialog && !tagChanged) {

			finish();
			return;

		}

		final boolean saveChanges = showDialog;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(getString(R.string.unsaved_changes)).setCancelable(false)
					.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							// only save changes to the alarm if that was the reason to show the dialog
							if (saveChanges) {

								SharedPreferences.Editor editor = QuickNote.this.preferences.edit();

								String key = NoteUtils.getAlarmKey(noteId);

								if (savedAlarm == null) {

									editor.remove(key);

									AlarmRegistry.removeAlarmAndSave(preferences, noteId);

								} else {

									editor.putString(key, savedAlarm);

								}

								editor.commit();

								// the kept reminder is scheduled again; without an active one the
								// discarded reminder's alarm and notification are cancelled
								AlarmSettings kept = (savedAlarm == null) ? null : AlarmSettings.fromString(savedAlarm);

								if (kept != null && kept.isActive()) {

									ReminderActivity.scheduleAlarm(QuickNote.this, kept);

								} else if (alarmValue != null) {

									AlarmSettings alarm = AlarmSettings.fromString(alarmValue);
									ReminderActivity.cancelAlarm(QuickNote.this, alarm.getNotificationId(), alarm.getNoteId());

								}

							}

							finish();

						}
					}).setNegativeButton(getString(R.string.no), null);

		AlertDialog alert = builder.create();
		alert.show();

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.button_prev:
				previousPage();
				break;
			case R.id.button_next:
				nextPage();
				break;
			case R.id.button_ok:
				saveAndRefresh();
				break;
			case R.id.button_clear:
				confirmClear();
				break;
			case R.id.button_more:
				openOptionsMenu();
				break;

		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);

		if (preferences.getBoolean("pref_show_keyboard", false)) {

			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		}

		// fontName is read here before restoreSavedState runs because SavedState does not carry it.
		fontName = preferences.getString("pref_font", "Sans");

		noteEditor = (EditText) findViewById(R.id.edit_note);

		// setting spell check from pref
		if (preferences.getBoolean("pref_spell_check", true)) {

			noteEditor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

		} else {

			noteEditor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
					| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

		}

		SavedState data = (SavedState) getLastNonConfigurationInstance();

		// get extras from the intent
		Intent intent = getIntent();

		// A null value means a fresh start, so settings come from the intent. Otherwise this is a
		// configuration change and the retained SavedState is restored.
		if (data == null) {

			noteId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);

			noteLayout = intent.getIntExtra("EXTRA_NOTE_LAYOUT", 0);

			fontSize = intent.getIntExtra("EXTRA_FONT_SIZE", 0);
			isWidget = intent.getIntExtra("EXTRA_IS_WIDGET", 1);
			textAlign = intent.getIntExtra("EXTRA_TEXT_ALIGN", 0);
			currentPage = intent.getIntExtra("EXTRA_CURRENT_PAGE", 1);
			editFromList = intent.getBooleanExtra("EXTRA_EDIT_FROM_LIST", false);
			shareText = intent.getStringExtra("EXTRA_SHARE_TEXT");

			applyStyle();

		} else {

			restoreSavedState(data);

		}

		// password lock
		if (preferences.getBoolean("pref_enable_pincode", false)) {

			// on editing from the list? no password then
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
					WindowManager.LayoutParams.FLAG_SECURE);

			if (!editFromList) {

				pinLockCallbacks = new PinLockCallbacks();
				registerComponentCallbacks(pinLockCallbacks);

				// did it come from an existing instance, or a null/new instance ?
				if (getLastNonConfigurationInstance() == null || PinLock.isPinRequested()) {

					System.out.println(">>> NEW instance or requestPin!!");

					String currentPin = preferences.getString("pref_pincode_value", "");
					PinLock.showPinDialog(QuickNote.this, getString(R.string.enter_pin),
							currentPin);

				} else {

					System.out.println(">>> Previous instance!!");

				}

			}

		}

		// always start from the end of the text
		noteEditor.setSelection(noteEditor.getText().length());

		// fix for older android versions
		if (Build.VERSION.SDK_INT < 11) {

			okButton = (ImageButton) findViewById(R.id.button_ok);
			okButton.setOnClickListener(this);

			clearButton = (ImageButton) findViewById(R.id.button_clear);
			clearButton.setOnClickListener(this);

			moreButton = (ImageButton) findViewById(R.id.button_more);
			moreButton.setOnClickListener(this);

			pageIndicator = (TextView) findViewById(R.id.tv_current_page);
			pageIndicator.setVisibility(View.INVISIBLE);

		}

		nextButton = (ImageButton) findViewById(R.id.button_next);
		nextButton.setOnClickListener(this);
		nextButton.setVisibility(View.INVISIBLE);

		prevButton = (ImageButton) findViewById(R.id.button_prev);
		prevButton.setOnClickListener(this);
		prevButton.setVisibility(View.INVISIBLE);

		pageFlipper = (ViewFlipper) findViewById(R.id.vf_note);

		// increment execCount and show
		if (!PremiumSettings.isPremium(getApplicationContext())) {

			execCount = preferences.getInt("num_execs", 0);

			int nextMessage = preferences.getInt("next_message", 25);

			// adds 1 to number of executions
			SharedPreferences.Editor e = preferences.edit();
			e.putInt("num_execs", ++execCount);

			// Each run for non-premium users increments num_execs, and the billing screen opens
			// when the count is a multiple of next_message, which then doubles. With the default
			// of 25 it opens at 25, then the limit becomes 50 and it opens at 50, then at 100 and
			// 200. At 75 it stays closed because 75 % 50 is not 0.
			if (execCount % nextMessage == 0) {

				// reset next message count
				e.putInt("next_message", nextMessage * 2);

				// now show the message activity
				Intent messageIntent = new Intent(this, BillingActivity.class);
				startActivity(messageIntent);

			}

			e.commit();

            KeyboardWatcher.attachKeyboardListener(this, new KeyboardVisibilityListener() {

                @Override
                public void onVisibilityChanged(boolean visible) {
                }

            });

		}

		loadNoteAsync();

		// adds the alarm layout and binds it
		alarmLayout = findViewById(R.id.layout_alarm);
		alarmText = (TextView) findViewById(R.id.tv_note_alarm);

	}

	/** Load the arguments after a screen rotation occurs */
	public void restoreSavedState(SavedState data) {

		noteId = data.noteId;
		noteLayout = data.noteLayout;
		fontSize = data.fontSize;
		isWidget = data.isWidget;
		textAlign = data.textAlign;
		textColor = data.textColor;
		currentPage = data.currentPage;
		// pages is the clone retained in onRetainNonConfigurationInstance.
		pages = data.pages;
		firstLoad = data.firstLoad;
		originalText = data.originalText;
		savedAlarm = data.savedAlarm;

		// The stored resource ids are used as they are, with no recomputing from fontSize or
		// noteLayout.
		int appearance = data.textAppearance;
		int noteBackground = data.backgroundResource;

		// boolean argument for pin lock
		editFromList = data.editFromList;

		noteEditor.setBackgroundResource(noteBackground);
		noteEditor.setTextAppearance(this, appearance);
		noteEditor.setText(currentPageText());
		noteEditor.setTextColor(textColor);
		noteEditor.setGravity(NoteUtils.getGravity(textAlign));
		noteEditor.setTypeface(TypefaceManager.getTypeface(getApplicationContext(), fontName));

		NoteUtils.applyPadding(noteEditor, noteLayout);

	}

    /** Save the state of the activity so arguments are not lost after a screen rotates */
    private class SavedState {

        /** Identifier of this note, this will be a WidgetId */
        public int noteId;

        /** Background image index of the note, used to locate the correct background */
        public int noteLayout;

        /** Size of the font formatting, used to determine the correct text size */
        public int fontSize;

        /** Flag for the widget */
        public int isWidget;

        /** Text alignment formatting. */
        public int textAlign;

        /** Current page on this widget */
        public int currentPage;

        /** The style/textAppearance of this widget */
        public int textAppearance;

        /** The background resource for this widget */
        public int backgroundResource;

        /** The formatting color of this widget */
        public int textColor;

        /** True if the note has not been loaded from the database yet */
        public boolean firstLoad;

        /** The pages of this note */
        public ArrayList<String> pages;

        /** The original text of the note */
        public String originalText;

        /** The original value of the alarm of the note (unsaved) */
        public String savedAlarm;

        /** If we are editing from the list */
        public boolean editFromList;

    }

    /** Keeps the important variables of the note across a configuration change */
    @Override
    public Object onRetainNonConfigurationInstance() {

        // save edit text
        refreshWidget(false, false);

        int i = NoteUtils.noteIndexOf(noteLayout);

        if (pages.size() >= currentPage) {

            pages.set(currentPage - 1, noteEditor.getText().toString());

        }

        SavedState myData = new SavedState();

        myData.noteId = noteId;
        myData.noteLayout = noteLayout;
        myData.fontSize = fontSize;
        myData.isWidget = isWidget;
        myData.textAlign = textAlign;
        myData.currentPage = currentPage;
        myData.textAppearance = NoteUtils.getTextAppearance(fontSize);
        myData.backgroundResource = NoteUtils.getNoteBackgrounds().get(i);
        myData.textColor = textColor;
        myData.firstLoad = firstLoad;
        // A clone is retained, so later changes to this instance's list do not reach the new one.
        myData.pages = (ArrayList<String>) pages.clone();
        myData.originalText = originalText;
        myData.savedAlarm = savedAlarm;
        myData.editFromList = editFromList;

        return myData;

    }

	/** Shows a dialog with a textview to edit the title of this note */
	public void showTagDialog() {

		LinearLayout layout = new LinearLayout(this);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		layout.setPadding(10, 0, 10, 0);

		final NoteDao db = new NoteDao(this);
		// The database stays open while the dialog is up. Each button, back and a tap outside close it.
		db.open();

		String noteTag = getNoteTag(db);
		noteTag = (noteTag == null) ? "" : noteTag;

		final EditText textField = new EditText(this);
		textField.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		textField.setImeOptions(EditorInfo.IME_ACTION_DONE);
		textField.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		textField.append(noteTag);
		textField.setHint(R.string.untitled);
		textField.setMaxLines(1);

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.tag_note);
		alert.setIcon(R.drawable.ic_action_tag);

		layout.addView(textField);
		alert.setView(layout);

		alert.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {

						// cancel first
						db.close();

						dialog.cancel();

					}
		});

		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {

					public void onCancel(DialogInterface dialog) {

						db.close();

					}
		});

		alert.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {

                        // When updateTag returns 0, the note row is first saved through
                        // refreshWidget and the tag is written again.
                        if (db.updateTag(noteId, textField.getText().toString()) == 0) {

                            refreshWidget(false, true);
                            db.updateTag(noteId, textField.getText().toString());

                        }

                        tagChanged = true;
                        db.close();

					}
		});
		alert.show();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {

			switch (requestCode) {

			case 6:

				String contentFromExisting = data.getStringExtra("EXTRA_NOTE_CONTENTS");

				// Only the editor of the current page is replaced. pages takes the text on the
				// next save.
				noteEditor.setText(contentFromExisting);
				break;

			case 4:

				Log.d(LOG_TAG, "REQUEST_CONFIG_NOTE !!!! " + resultCode);
				loadIntentExtras(data);
				break;

			default:

				Log.e(LOG_TAG, "Unknown request code!");
				break;

			}
		} else {

			Log.d(LOG_TAG, "Result code = " + resultCode);

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.menu, menu);

		// if no premium: hide items
		if (!PremiumSettings.isPremium(getApplicationContext())) {

			menu.findItem(R.id.save_in_evernote).setVisible(false);

		}

		MenuItem item = menu.findItem(R.id.delete_note_page);

		// Deleting a page is offered only when at least two pages exist.
		if (pages.size() < 2) {

			item.setVisible(false);

		} else {

			item.setVisible(true);

		}

		return true;

	}

	@Override
	public void onDestroy() {

		// delete temp files
		deleteTempFiles();

		if (pinLockCallbacks != null) {

			unregisterComponentCallbacks(pinLockCallbacks);

		}

		recycleViews(findViewById(R.id.layout_main));

		System.gc();

		super.onDestroy();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case R.id.accept:
			saveAndRefresh();
			return true;

		case R.id.add_note_page:
			addPage();
			return true;

		case R.id.delete_note_page:
			confirmDeletePage();
			return true;

		case R.id.clear:
			confirmClear();
			return true;

		case R.id.settings:
			startActivity(new Intent(this, Preferences.class));
			return true;

		case R.id.feedback:
			NoteUtils.showFeedbackDialog(this);
			return true;

		case R.id.tag_note:
			showTagDialog();
			return true;

		case R.id.fill_with_existing_note:
			fillFromExistingNote();
			return true;

		case R.id.config_note:
			openWidgetConfig();
			return true;

		case R.id.font_color:
			pickFontColor();
			return true;

		case R.id.copy:
			copyOrCut(false);
			return true;

		case R.id.cut:
			copyOrCut(true);
			return true;

		case R.id.paste:
			pasteClipboard();
			return true;

		case R.id.alarm:
			openAlarm();
			return true;

		case R.id.send:
			sendNote();
			return true;

		case R.id.save_in_evernote:

			NoteDao db = new NoteDao(this);
			db.open();

			String noteTag = getNoteTag(db);

			db.close();

			if (pages.size() >= currentPage) {

				// The editor text is stored in its page. pages stays empty until the first save, so
				// the text on screen is what is sent.
				pages.set(currentPage - 1, noteEditor.getText().toString());

			}

			ShareUtils.saveInEvernote(this, noteTag, noteEditor.getText().toString());

			return true;

		case R.id.more_apps:
			Intent i = new Intent(Intent.ACTION_VIEW,
					Uri.parse(getText(R.string.android_market_link).toString()));
			startActivity(i);
			return true;
		}
		return super.onOptionsItemSelected(item);

	}

	@Override
	public void onPause() {

		super.onPause();

	}

	@Override
	public void onResume() {

		if (this.preferences != null) {

			refreshAlarmView();

			// bring back the settings here
			if (this.preferences.getBoolean("enable_notif", false)) {

				NotificationHelper.showQuickNoteNotification(getApplicationContext());

			} else {

				NotificationHelper.cancelQuickNoteNotification(getApplicationContext());

			}

			if (this.preferences.getBoolean("enable_notif_new", false)) {

				NotificationHelper.showNewNoteNotification(getApplicationContext());

			} else {

				NotificationHelper.cancelNewNoteNotification(getApplicationContext());

			}

			String newFont = preferences.getString("pref_font", "Sans");

			// A font changed in settings is applied on return, and the input type is reapplied for
			// the spell-check setting.
			if (fontName != null && noteEditor != null && !fontName.equals(newFont)) {

				fontName = newFont;

				noteEditor.setTypeface(TypefaceManager.getTypeface(getApplicationContext(), fontName));

			}

			// setting spell check from pref
			if (noteEditor != null) {

				if (preferences.getBoolean("pref_spell_check", true)) {

					noteEditor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

				} else {

					noteEditor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
							| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

				}

			}

		}

		super.onResume();

	}

	@Override
	public void onStart() {

		super.onStart();

	}

	@Override
	public void onStop() {

		super.onStop();

	}

}
