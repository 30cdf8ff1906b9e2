package com.talrino.notesapp;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import com.talrino.billing.BillingActivity;
import com.talrino.billing.PremiumSettings;
import com.talrino.notesapp.lock.PinLock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The PIN lock, the billing nag and the premium-only parts. */
@RunWith(RobolectricTestRunner.class)
public class GateTest extends AppTestCase {

    private static void enterPin(AlertDialog dialog, String pin) {
        ((EditText) shadowOf(dialog).getView()).setText(pin);
        press(BUTTON_POSITIVE);
    }

    @Test
    public void pinLockLetsTheRightPinInKeepsAWrongOneOutAndIsSkippedFromTheList() {
        prefs().edit().putBoolean("pref_enable_pincode", true).putString("pref_pincode_value", "1234").commit();
        Activity editor = start(QuickNote.class, tapWidget(addWidget())).get();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.enter_pin), shadowOf(ask).getTitle().toString());
        enterPin(ask, "0000");
        assertEquals(app.getString(R.string.wrong_pin), ShadowToast.getTextOfLatestToast());
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(ask, again);
        assertTrue(again.isShowing());
        enterPin(again, "1234");
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(PinLock.isPinRequested());
        assertFalse(editor.isFinishing());

        // hidden screens ask again; cancelling closes the editor
        new com.talrino.notesapp.util.PinLockCallbacks().onTrimMemory(android.content.ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        assertTrue(PinLock.isPinRequested());
        Activity locked = start(QuickNote.class, tapWidget(addWidget())).get();
        press(BUTTON_NEGATIVE);
        assertTrue(locked.isFinishing());

        ShadowAlertDialog.reset();
        start(QuickNoteList.class, new Intent(app, QuickNoteList.class));
        assertEquals(app.getString(R.string.enter_pin),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.reset();
        Intent fromList = tapWidget(addWidget()).putExtra("EXTRA_EDIT_FROM_LIST", true);
        start(QuickNote.class, fromList);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void billingScreenOpensOnThe25thRunNotThe26th() {
        prefs().edit().putInt("num_execs", 23).commit();
        int widgetId = addWidget();
        start(QuickNote.class, tapWidget(widgetId));
        assertNull(shadowOf(app).getNextStartedActivity());
        start(QuickNote.class, tapWidget(widgetId));
        assertEquals(BillingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        start(QuickNote.class, tapWidget(widgetId));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(50, prefs().getInt("next_message", 0));
    }

    private void assertPremiumPartsShown(boolean shown) {
        int visibility = shown ? View.VISIBLE : View.GONE;
        QuickNote editor = start(QuickNote.class, tapWidget(addWidget())).get();
        Menu menu = new RoboMenu(editor);
        editor.onCreateOptionsMenu(menu);
        assertEquals(shown, menu.findItem(R.id.save_in_evernote).isVisible());

        Intent configure = new Intent(app, QuickNoteWidgetConfigure.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 99);
        Activity config = start(QuickNoteWidgetConfigure.class, configure).get();
        assertEquals(visibility, config.findViewById(R.id.radio_text_extra_large).getVisibility());
        int[] rows = { R.id.tr_pro_colors1, R.id.tr_pro_colors2, R.id.tr_pro_colors3,
                R.id.tr_pro_colors4, R.id.tr_pro_colors5, R.id.tr_pro_colors6 };
        for (int row : rows) {
            assertEquals(visibility, config.findViewById(row).getVisibility());
        }
    }

    @Test
    public void premiumPartsAreHiddenUnlessPremium() {
        assertPremiumPartsShown(false);
        PremiumSettings.setPremiumForTest(true);
        assertPremiumPartsShown(true);
    }

    @Test
    public void evernoteTellsTheUserWithoutTheAppAndGetsTheTextOnScreenWithIt() {
        PremiumSettings.setPremiumForTest(true);
        QuickNote editor = start(QuickNote.class, tapWidget(addWidget())).get();
        shadowOf(editor).clickMenuItem(R.id.save_in_evernote);
        assertEquals(app.getString(R.string.evernote_not_installed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        Intent evernote = new Intent("com.evernote.action.CREATE_NEW_NOTE");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.evernote";
        info.activityInfo.name = "NewNote";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(evernote, info);
        ((EditText) editor.findViewById(R.id.edit_note)).setText("Fresh idea");
        shadowOf(editor).clickMenuItem(R.id.save_in_evernote);
        assertEquals("Fresh idea", shadowOf(app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }
}
