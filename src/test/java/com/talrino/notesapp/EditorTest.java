package com.talrino.notesapp;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.talrino.billing.PremiumSettings;
import com.talrino.notesapp.data.NoteDao;
import com.talrino.notesapp.util.NoteUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The editor opened by tapping a widget, and every menu item. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest extends AppTestCase {

    private int widgetId;
    private ActivityController<QuickNote> controller;
    private QuickNote editor;
    private EditText text;

    @Before
    public void openEditor() {
        widgetId = addWidget();
        controller = start(QuickNote.class, tapWidget(widgetId));
        editor = controller.get();
        text = editor.findViewById(R.id.edit_note);
    }

    private void menu(int item) {
        shadowOf(editor).clickMenuItem(item);
        idle();
    }

    private String stored(String column) {
        NoteDao dao = new NoteDao(app).open();
        Cursor c = dao.queryNote(widgetId);
        String value = c.moveToFirst() ? c.getString(c.getColumnIndex(column)) : null;
        c.close();
        dao.close();
        return value;
    }

    private Intent sharedIntent() {
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private String clip() {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void acceptStoresThePagesRedrawsTheWidgetAndCloses() {
        text.setText("one");
        menu(R.id.add_note_page);
        menu(R.id.add_note_page);
        text.setText("three");
        menu(R.id.accept);
        assertEquals("one" + SEP + " " + SEP + "three", stored("note"));
        assertEquals("three", widgetText(widgetId).getText().toString());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void acceptClosesForAPremiumUserWithBackupsOff() {
        PremiumSettings.setPremiumForTest(true);
        prefs().edit().putBoolean("enable_backup", false).commit();
        text.setText("kept");
        menu(R.id.accept);
        assertEquals("kept", stored("note"));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void backClosesAtOnceWithoutChangesAndAsksWithThem() {
        text.setText("unsaved");
        editor.onBackPressed();
        assertFalse(editor.isFinishing());
        assertEquals(app.getString(R.string.unsaved_changes),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        press(BUTTON_POSITIVE);
        assertTrue(editor.isFinishing());
        assertNull(stored("note"));

        QuickNote unchanged = start(QuickNote.class, tapWidget(addWidget())).get();
        unchanged.onBackPressed();
        assertTrue(unchanged.isFinishing());
    }

    @Test
    public void pagesAddMoveAndDeleteAfterAsking() {
        text.setText("p1");
        menu(R.id.add_note_page);
        text.setText("p2");
        assertEquals("2/2", editor.getActionBar().getTitle());
        editor.findViewById(R.id.button_prev).performClick();
        assertEquals("p1", text.getText().toString());
        assertEquals("1/2", editor.getActionBar().getTitle());
        editor.findViewById(R.id.button_next).performClick();
        assertEquals("p2", text.getText().toString());

        menu(R.id.delete_note_page);
        assertEquals("p2", text.getText().toString());
        press(BUTTON_POSITIVE);
        assertEquals("p1", text.getText().toString());
        assertEquals("", editor.getActionBar().getTitle());
    }

    @Test
    public void clearAsksFirst() {
        text.setText("abc");
        menu(R.id.clear);
        assertEquals("abc", text.getText().toString());
        press(BUTTON_POSITIVE);
        assertEquals("", text.getText().toString());
    }

    @Test
    public void tagDialogStoresTheTitle() {
        menu(R.id.tag_note);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText field = (EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
        field.setText("Shopping");
        press(BUTTON_POSITIVE);
        assertEquals("Shopping", stored("note_tag"));
    }

    @Test
    public void fillFromAnExistingNoteTakesItsText() {
        NoteDao dao = new NoteDao(app).open();
        dao.saveNote(42, "from" + SEP + "list", 0, 0, Color.BLACK, 0, 0, 1);
        dao.close();
        menu(R.id.fill_with_existing_note);
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        Activity list = start(SimpleQuickNoteList.class, request.intent).get();
        ListView listView = ((SimpleQuickNoteList) list).getListView();
        listView.performItemClick(listView.getAdapter().getView(0, null, listView), 0, 0);
        assertTrue(list.isFinishing());
        shadowOf(editor).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("from\n----------\nlist", text.getText().toString());
    }

    @Test
    public void restyleAppliesAndStoresTheConfigureScreensResult() {
        text.setText("styled");
        menu(R.id.config_note);
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        Activity config = start(QuickNoteWidgetConfigure.class, request.intent).get();
        config.findViewById(R.id.cb_color_green).performClick();
        config.findViewById(R.id.radio_text_large).performClick();
        config.findViewById(R.id.radio_text_left).performClick();
        config.findViewById(R.id.button_ok).performClick();
        shadowOf(editor).receiveResult(request.intent, shadowOf(config).getResultCode(), shadowOf(config).getResultIntent());
        idle();
        assertEquals(String.valueOf(NoteUtils.combineIndex(6, 2, 1)), stored("note_color"));
        assertEquals("2", stored("font_size"));
        assertEquals("1", stored("text_align"));
        assertEquals("styled", widgetText(widgetId).getText().toString());
        assertEquals(NoteUtils.getWidgetLayouts().get(6 + 24 + 144).intValue(), widgetText(widgetId).getSourceLayoutResId());
    }

    @Test
    public void textColourFromThePickerIsStored() {
        menu(R.id.font_color);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) ((ViewGroup) shadowOf(picker).getView()).getChildAt(1)).setProgress(255);
        press(BUTTON_POSITIVE);
        assertEquals(Color.RED, text.getCurrentTextColor());
        menu(R.id.accept);
        assertEquals(String.valueOf(Color.RED), stored("font_color"));
    }

    @Test
    public void copyCutAndPasteWithAndWithoutASelection() {
        text.setText("hello world");
        text.setSelection(3);
        menu(R.id.copy);
        assertEquals("hello world", clip());
        text.setSelection(5, 0);
        menu(R.id.cut);
        assertEquals("hello", clip());
        assertEquals(" world", text.getText().toString());
        text.setSelection(text.length());
        menu(R.id.paste);
        assertEquals(" worldhello", text.getText().toString());
    }

    @Test
    public void sendOnePageOrAllPages() {
        text.setText("p1");
        menu(R.id.send);
        assertEquals("p1", sharedIntent().getStringExtra(Intent.EXTRA_TEXT));
        menu(R.id.add_note_page);
        text.setText("p2");
        menu(R.id.send);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("p1\n----------\np2", sharedIntent().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void moreAppsOpensTheMarketAndFeedbackAsksThenEmails() {
        menu(R.id.more_apps);
        assertEquals("market://details?id=com.talrino.notesapp", shadowOf(app).getNextStartedActivity().getDataString());
        menu(R.id.feedback);
        assertNull(shadowOf(app).getNextStartedActivity());
        press(BUTTON_POSITIVE);
        assertEquals("feedback@example.com", sharedIntent().getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void changedFontAndSpellCheckApplyOnReturnFromSettings() {
        menu(R.id.settings);
        assertEquals(Preferences.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        prefs().edit().putString("pref_font", "Monospace").putBoolean("pref_spell_check", false).commit();
        controller.pause().resume();
        assertEquals(Typeface.MONOSPACE, text.getTypeface());
        assertTrue((text.getInputType() & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) != 0);
    }
}
