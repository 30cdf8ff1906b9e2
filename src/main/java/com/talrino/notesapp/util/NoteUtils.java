/*
 * Holds the static tables and helpers behind the note widgets and the note editor. Four parallel
 * lists, each filled once by the static block, hold 24 entries per style: widget layouts (in 12
 * blocks), full and mini backgrounds, and padding specs. A widget style is addressed by one int
 * that combineIndex builds from a background, an alignment and a size code. noteIndexOf and
 * miniNoteIndexOf reduce that int back to the background position modulo 24, which is also how
 * applyPadding picks its spec. The rest formats and parses dates, sends or shares text (optionally
 * writing it to a UTF-8 file first), shows dialogs and builds backup file names.
 */
package com.talrino.notesapp.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.EditText;

import com.talrino.billing.PremiumSettings;
import com.talrino.notesapp.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Every member is static and the class keeps no per-instance state, so all callers share the same
 * lists, formats and helpers.
 */
public class NoteUtils {

	/**
	 * Date and time both use the SHORT style, so output has no seconds; the locale is fixed to
	 * whatever default was in effect when the class was initialized, and later locale changes do
	 * not affect it.
	 */
	public static final DateFormat shortDateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());
	/**
	 * DEFAULT date style paired with a SHORT time style; formatMediumDateTime and parseDateTime
	 * both use this one instance, so strings produced by the first can be read back by the second.
	 */
	public static final DateFormat mediumDateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.DEFAULT, DateFormat.SHORT, Locale.getDefault());

	/**
	 * Holds 288 ids: 24 styles times 3 alignments (centered, left, right) times 4 sizes, laid out
	 * so that combineIndex gives the position directly; reordering any block breaks every stored
	 * index.
	 */
	private static List<Integer> widgetLayouts = new ArrayList<Integer>();
	/**
	 * Position i here is the same style as position i of each 24-entry block in widgetLayouts and
	 * of miniNoteBackgrounds and paddingSpecs.
	 */
	private static List<Integer> noteBackgrounds = new ArrayList<Integer>();
	private static List<Integer> miniNoteBackgrounds = new ArrayList<Integer>();
	/**
	 * One spec per background position; applyPadding looks these up with noteIndexOf, so the list
	 * must keep exactly as many entries as noteBackgrounds.
	 */
	private static List<PaddingSpec> paddingSpecs = new ArrayList<PaddingSpec>();
	
	static {
		// Runs once at class initialization, before any static method can execute, so the lists
		// are never empty when read; modulo by their size in noteIndexOf would throw
		// ArithmeticException on an empty list. The init methods are public and only append, so a
		// second call would add another 24 entries and shift every size-based lookup.
		initWidgetLayouts();
		initNoteBackgrounds();
		initMiniNoteBackgrounds();
		initPaddingSpecs();
	}
	
	/**
	 * Get widget layouts
	 * @return widgetLayouts
	 */
	public static List<Integer> getWidgetLayouts() {
		// Returns the shared list object itself, so any change a caller makes is seen by every
		// later lookup.
		return widgetLayouts;
	}

	/**
	 * Get note backgrounds
	 * @return noteBackgrounds
	 */
	public static List<Integer> getNoteBackgrounds() {
		// Same shared list object as used by noteIndexOf; its size (24) is the modulus for every
		// index reduction in this class.
		return noteBackgrounds;
	}

	/**
	 * Get mini note backgrounds
	 * @return miniNoteBackgrounds
	 */
	public static List<Integer> getMiniNoteBackgrounds() {
		// Shared list object, parallel to noteBackgrounds; miniNoteIndexOf uses its size, which is
		// also 24.
		return miniNoteBackgrounds;
	}

	/**
	 * Initialize widget layouts
	 */
	public static void initWidgetLayouts() {
		// Centered, small block: positions 0 to 23. The order of the 24 styles here is repeated in
		// every later block and in the background and padding lists.
		widgetLayouts.add(R.layout.main_widget);
		widgetLayouts.add(R.layout.main_widget_light);
		widgetLayouts.add(R.layout.main_widget_pink);
		widgetLayouts.add(R.layout.main_widget_salmon);
		widgetLayouts.add(R.layout.main_widget_violet);
		widgetLayouts.add(R.layout.main_widget_yellow);
		widgetLayouts.add(R.layout.main_widget_green);
		widgetLayouts.add(R.layout.main_widget_blue);
		widgetLayouts.add(R.layout.main_widget_red);
		widgetLayouts.add(R.layout.main_widget_white);
		widgetLayouts.add(R.layout.main_widget_android);
		widgetLayouts.add(R.layout.main_widget_transp);
		widgetLayouts.add(R.layout.main_widget_3d);
		widgetLayouts.add(R.layout.main_widget_patch);
		widgetLayouts.add(R.layout.main_widget_paper);
		widgetLayouts.add(R.layout.main_widget_clip);
		widgetLayouts.add(R.layout.main_widget_light_clip);
		widgetLayouts.add(R.layout.main_widget_pink_clip);
		widgetLayouts.add(R.layout.main_widget_paper1);
		widgetLayouts.add(R.layout.main_widget_paper2);
		widgetLayouts.add(R.layout.main_widget_paper3);
		widgetLayouts.add(R.layout.main_widget_paper4);
		widgetLayouts.add(R.layout.main_widget_paper5);
		widgetLayouts.add(R.layout.main_widget_paper6);

		// Left-aligned small block: positions 24 to 47 (alignment 1 adds 24).
		widgetLayouts.add(R.layout.main_widget_left);
		widgetLayouts.add(R.layout.main_widget_light_left);
		widgetLayouts.add(R.layout.main_widget_pink_left);
		widgetLayouts.add(R.layout.main_widget_salmon_left);
		widgetLayouts.add(R.layout.main_widget_violet_left);
		widgetLayouts.add(R.layout.main_widget_yellow_left);
		widgetLayouts.add(R.layout.main_widget_green_left);
		widgetLayouts.add(R.layout.main_widget_blue_left);
		widgetLayouts.add(R.layout.main_widget_red_left);
		widgetLayouts.add(R.layout.main_widget_white_left);
		widgetLayouts.add(R.layout.main_widget_android_left);
		widgetLayouts.add(R.layout.main_widget_transp_left);
		widgetLayouts.add(R.layout.main_widget_3d_left);
		widgetLayouts.add(R.layout.main_widget_patch_left);
		widgetLayouts.add(R.layout.main_widget_paper_left);
		widgetLayouts.add(R.layout.main_widget_clip_left);
		widgetLayouts.add(R.layout.main_widget_light_clip_left);
		widgetLayouts.add(R.layout.main_widget_pink_clip_left);
		widgetLayouts.add(R.layout.main_widget_paper1_left);
		widgetLayouts.add(R.layout.main_widget_paper2_left);
		widgetLayouts.add(R.layout.main_widget_paper3_left);
		widgetLayouts.add(R.layout.main_widget_paper4_left);
		widgetLayouts.add(R.layout.main_widget_paper5_left);
		widgetLayouts.add(R.layout.main_widget_paper6_left);

		// Right-aligned small block: positions 48 to 71 (alignment 2 adds 48).
		widgetLayouts.add(R.layout.main_widget_right);
		widgetLayouts.add(R.layout.main_widget_light_right);
		widgetLayouts.add(R.layout.main_widget_pink_right);
		widgetLayouts.add(R.layout.main_widget_salmon_right);
		widgetLayouts.add(R.layout.main_widget_violet_right);
		widgetLayouts.add(R.layout.main_widget_yellow_right);
		widgetLayouts.add(R.layout.main_widget_green_right);
		widgetLayouts.add(R.layout.main_widget_blue_right);
		widgetLayouts.add(R.layout.main_widget_red_right);
		widgetLayouts.add(R.layout.main_widget_white_right);
		widgetLayouts.add(R.layout.main_widget_android_right);
		widgetLayouts.add(R.layout.main_widget_transp_right);
		widgetLayouts.add(R.layout.main_widget_3d_right);
		widgetLayouts.add(R.layout.main_widget_patch_right);
		widgetLayouts.add(R.layout.main_widget_paper_right);
		widgetLayouts.add(R.layout.main_widget_clip_right);
		widgetLayouts.add(R.layout.main_widget_light_clip_right);
		widgetLayouts.add(R.layout.main_widget_pink_clip_right);
		widgetLayouts.add(R.layout.main_widget_paper1_right);
		widgetLayouts.add(R.layout.main_widget_paper2_right);
		widgetLayouts.add(R.layout.main_widget_paper3_right);
		widgetLayouts.add(R.layout.main_widget_paper4_right);
		widgetLayouts.add(R.layout.main_widget_paper5_right);
		widgetLayouts.add(R.layout.main_widget_paper6_right);
		
		// medium
		widgetLayouts.add(R.layout.main_widget_medium);
		// The medium centered block began on the line above at position 72 (size 1 adds 72), so
		// this entry is 73.
		widgetLayouts.add(R.layout.main_widget_light_medium);
		widgetLayouts.add(R.layout.main_widget_pink_medium);
		widgetLayouts.add(R.layout.main_widget_salmon_medium);
		widgetLayouts.add(R.layout.main_widget_violet_medium);
		widgetLayouts.add(R.layout.main_widget_yellow_medium);
		widgetLayouts.add(R.layout.main_widget_green_medium);
		widgetLayouts.add(R.layout.main_widget_blue_medium);
		widgetLayouts.add(R.layout.main_widget_red_medium);
		widgetLayouts.add(R.layout.main_widget_white_medium);
		widgetLayouts.add(R.layout.main_widget_android_medium);
		widgetLayouts.add(R.layout.main_widget_transp_medium);
		widgetLayouts.add(R.layout.main_widget_3d_medium);
		widgetLayouts.add(R.layout.main_widget_patch_medium);
		widgetLayouts.add(R.layout.main_widget_paper_medium);
		widgetLayouts.add(R.layout.main_widget_clip_medium);
		widgetLayouts.add(R.layout.main_widget_light_clip_medium);
		widgetLayouts.add(R.layout.main_widget_pink_clip_medium);
		widgetLayouts.add(R.layout.main_widget_paper1_medium);
		widgetLayouts.add(R.layout.main_widget_paper2_medium);
		widgetLayouts.add(R.layout.main_widget_paper3_medium);
		widgetLayouts.add(R.layout.main_widget_paper4_medium);
		widgetLayouts.add(R.layout.main_widget_paper5_medium);
		widgetLayouts.add(R.layout.main_widget_paper6_medium);

		// Left-aligned medium block: positions 96 to 119, that is 72 for the size plus 24 for the
		// alignment.
		widgetLayouts.add(R.layout.main_widget_left_medium);
		widgetLayouts.add(R.layout.main_widget_light_left_medium);
		widgetLayouts.add(R.layout.main_widget_pink_left_medium);
		widgetLayouts.add(R.layout.main_widget_salmon_left_medium);
		widgetLayouts.add(R.layout.main_widget_violet_left_medium);
		widgetLayouts.add(R.layout.main_widget_yellow_left_medium);
		widgetLayouts.add(R.layout.main_widget_green_left_medium);
		widgetLayouts.add(R.layout.main_widget_blue_left_medium);
		widgetLayouts.add(R.layout.main_widget_red_left_medium);
		widgetLayouts.add(R.layout.main_widget_white_left_medium);
		widgetLayouts.add(R.layout.main_widget_android_left_medium);
		widgetLayouts.add(R.layout.main_widget_transp_left_medium);
		widgetLayouts.add(R.layout.main_widget_3d_left_medium);
		widgetLayouts.add(R.layout.main_widget_patch_left_medium);
		widgetLayouts.add(R.layout.main_widget_paper_left_medium);
		widgetLayouts.add(R.layout.main_widget_clip_left_medium);
		widgetLayouts.add(R.layout.main_widget_light_clip_left_medium);
		widgetLayouts.add(R.layout.main_widget_pink_clip_left_medium);
		widgetLayouts.add(R.layout.main_widget_paper1_left_medium);
		widgetLayouts.add(R.layout.main_widget_paper2_left_medium);
		widgetLayouts.add(R.layout.main_widget_paper3_left_medium);
		widgetLayouts.add(R.layout.main_widget_paper4_left_medium);
		widgetLayouts.add(R.layout.main_widget_paper5_left_medium);
		widgetLayouts.add(R.layout.main_widget_paper6_left_medium);

		// Right-aligned medium block: positions 120 to 143.
		widgetLayouts.add(R.layout.main_widget_right_medium);
		widgetLayouts.add(R.layout.main_widget_light_right_medium);
		widgetLayouts.add(R.layout.main_widget_pink_right_medium);
		widgetLayouts.add(R.layout.main_widget_salmon_right_medium);
		widgetLayouts.add(R.layout.main_widget_violet_right_medium);
		widgetLayouts.add(R.layout.main_widget_yellow_right_medium);
		widgetLayouts.add(R.layout.main_widget_green_right_medium);
		widgetLayouts.add(R.layout.main_widget_blue_right_medium);
		widgetLayouts.add(R.layout.main_widget_red_right_medium);
		widgetLayouts.add(R.layout.main_widget_white_right_medium);
		widgetLayouts.add(R.layout.main_widget_android_right_medium);
		widgetLayouts.add(R.layout.main_widget_transp_right_medium);
		widgetLayouts.add(R.layout.main_widget_3d_right_medium);
		widgetLayouts.add(R.layout.main_widget_patch_right_medium);
		widgetLayouts.add(R.layout.main_widget_paper_right_medium);
		widgetLayouts.add(R.layout.main_widget_clip_right_medium);
		widgetLayouts.add(R.layout.main_widget_light_clip_right_medium);
		widgetLayouts.add(R.layout.main_widget_pink_clip_right_medium);
		widgetLayouts.add(R.layout.main_widget_paper1_right_medium);
		widgetLayouts.add(R.layout.main_widget_paper2_right_medium);
		widgetLayouts.add(R.layout.main_widget_paper3_right_medium);
		widgetLayouts.add(R.layout.main_widget_paper4_right_medium);
		widgetLayouts.add(R.layout.main_widget_paper5_right_medium);
		widgetLayouts.add(R.layout.main_widget_paper6_right_medium);
		
		// large
		widgetLayouts.add(R.layout.main_widget_large);
		// The large centered block began on the line above at 144 (size 2 adds 144), so this entry
		// is 145.
		widgetLayouts.add(R.layout.main_widget_light_large);
		widgetLayouts.add(R.layout.main_widget_pink_large);
		widgetLayouts.add(R.layout.main_widget_salmon_large);
		widgetLayouts.add(R.layout.main_widget_violet_large);
		widgetLayouts.add(R.layout.main_widget_yellow_large);
		widgetLayouts.add(R.layout.main_widget_green_large);
		widgetLayouts.add(R.layout.main_widget_blue_large);
		widgetLayouts.add(R.layout.main_widget_red_large);
		widgetLayouts.add(R.layout.main_widget_white_large);
		widgetLayouts.add(R.layout.main_widget_android_large);
		widgetLayouts.add(R.layout.main_widget_transp_large);
		widgetLayouts.add(R.layout.main_widget_3d_large);
		widgetLayouts.add(R.layout.main_widget_patch_large);
		widgetLayouts.add(R.layout.main_widget_paper_large);
		widgetLayouts.add(R.layout.main_widget_clip_large);
		widgetLayouts.add(R.layout.main_widget_light_clip_large);
		widgetLayouts.add(R.layout.main_widget_pink_clip_large);
		widgetLayouts.add(R.layout.main_widget_paper1_large);
		widgetLayouts.add(R.layout.main_widget_paper2_large);
		widgetLayouts.add(R.layout.main_widget_paper3_large);
		widgetLayouts.add(R.layout.main_widget_paper4_large);
		widgetLayouts.add(R.layout.main_widget_paper5_large);
		widgetLayouts.add(R.layout.main_widget_paper6_large);

		// Left-aligned large block: positions 168 to 191.
		widgetLayouts.add(R.layout.main_widget_left_large);
		widgetLayouts.add(R.layout.main_widget_light_left_large);
		widgetLayouts.add(R.layout.main_widget_pink_left_large);
		widgetLayouts.add(R.layout.main_widget_salmon_left_large);
		widgetLayouts.add(R.layout.main_widget_violet_left_large);
		widgetLayouts.add(R.layout.main_widget_yellow_left_large);
		widgetLayouts.add(R.layout.main_widget_green_left_large);
		widgetLayouts.add(R.layout.main_widget_blue_left_large);
		widgetLayouts.add(R.layout.main_widget_red_left_large);
		widgetLayouts.add(R.layout.main_widget_white_left_large);
		widgetLayouts.add(R.layout.main_widget_android_left_large);
		widgetLayouts.add(R.layout.main_widget_transp_left_large);
		widgetLayouts.add(R.layout.main_widget_3d_left_large);
		widgetLayouts.add(R.layout.main_widget_patch_left_large);
		widgetLayouts.add(R.layout.main_widget_paper_left_large);
		widgetLayouts.add(R.layout.main_widget_clip_left_large);
		widgetLayouts.add(R.layout.main_widget_light_clip_left_large);
		widgetLayouts.add(R.layout.main_widget_pink_clip_left_large);
		widgetLayouts.add(R.layout.main_widget_paper1_left_large);
		widgetLayouts.add(R.layout.main_widget_paper2_left_large);
		widgetLayouts.add(R.layout.main_widget_paper3_left_large);
		widgetLayouts.add(R.layout.main_widget_paper4_left_large);
		widgetLayouts.add(R.layout.main_widget_paper5_left_large);
		widgetLayouts.add(R.layout.main_widget_paper6_left_large);

		// Right-aligned large block: positions 192 to 215.
		widgetLayouts.add(R.layout.main_widget_right_large);
		widgetLayouts.add(R.layout.main_widget_light_right_large);
		widgetLayouts.add(R.layout.main_widget_pink_right_large);
		widgetLayouts.add(R.layout.main_widget_salmon_right_large);
		widgetLayouts.add(R.layout.main_widget_violet_right_large);
		widgetLayouts.add(R.layout.main_widget_yellow_right_large);
		widgetLayouts.add(R.layout.main_widget_green_right_large);
		widgetLayouts.add(R.layout.main_widget_blue_right_large);
		widgetLayouts.add(R.layout.main_widget_red_right_large);
		widgetLayouts.add(R.layout.main_widget_white_right_large);
		widgetLayouts.add(R.layout.main_widget_android_right_large);
		widgetLayouts.add(R.layout.main_widget_transp_right_large);
		widgetLayouts.add(R.layout.main_widget_3d_right_large);
		widgetLayouts.add(R.layout.main_widget_patch_right_large);
		widgetLayouts.add(R.layout.main_widget_paper_right_large);
		widgetLayouts.add(R.layout.main_widget_clip_right_large);
		widgetLayouts.add(R.layout.main_widget_light_clip_right_large);
		widgetLayouts.add(R.layout.main_widget_pink_clip_right_large);
		widgetLayouts.add(R.layout.main_widget_paper1_right_large);
		widgetLayouts.add(R.layout.main_widget_paper2_right_large);
		widgetLayouts.add(R.layout.main_widget_paper3_right_large);
		widgetLayouts.add(R.layout.main_widget_paper4_right_large);
		widgetLayouts.add(R.layout.main_widget_paper5_right_large);
		widgetLayouts.add(R.layout.main_widget_paper6_right_large);
		
		// extra large
		widgetLayouts.add(R.layout.main_widget_extra_large);
		// The extra large centered block began on the line above at 216 (size 3 adds 216).
		widgetLayouts.add(R.layout.main_widget_light_extra_large);
		widgetLayouts.add(R.layout.main_widget_pink_extra_large);
		widgetLayouts.add(R.layout.main_widget_salmon_extra_large);
		widgetLayouts.add(R.layout.main_widget_violet_extra_large);
		widgetLayouts.add(R.layout.main_widget_yellow_extra_large);
		widgetLayouts.add(R.layout.main_widget_green_extra_large);
		widgetLayouts.add(R.layout.main_widget_blue_extra_large);
		widgetLayouts.add(R.layout.main_widget_red_extra_large);
		widgetLayouts.add(R.layout.main_widget_white_extra_large);
		widgetLayouts.add(R.layout.main_widget_android_extra_large);
		widgetLayouts.add(R.layout.main_widget_transp_extra_large);
		widgetLayouts.add(R.layout.main_widget_3d_extra_large);
		widgetLayouts.add(R.layout.main_widget_patch_extra_large);
		widgetLayouts.add(R.layout.main_widget_paper_extra_large);
		widgetLayouts.add(R.layout.main_widget_clip_extra_large);
		widgetLayouts.add(R.layout.main_widget_light_clip_extra_large);
		widgetLayouts.add(R.layout.main_widget_pink_clip_extra_large);
		widgetLayouts.add(R.layout.main_widget_paper1_extra_large);
		widgetLayouts.add(R.layout.main_widget_paper2_extra_large);
		widgetLayouts.add(R.layout.main_widget_paper3_extra_large);
		widgetLayouts.add(R.layout.main_widget_paper4_extra_large);
		widgetLayouts.add(R.layout.main_widget_paper5_extra_large);
		widgetLayouts.add(R.layout.main_widget_paper6_extra_large);

		// Left-aligned extra large block: positions 240 to 263.
		widgetLayouts.add(R.layout.main_widget_left_extra_large);
		widgetLayouts.add(R.layout.main_widget_light_left_extra_large);
		widgetLayouts.add(R.layout.main_widget_pink_left_extra_large);
		widgetLayouts.add(R.layout.main_widget_salmon_left_extra_large);
		widgetLayouts.add(R.layout.main_widget_violet_left_extra_large);
		widgetLayouts.add(R.layout.main_widget_yellow_left_extra_large);
		widgetLayouts.add(R.layout.main_widget_green_left_extra_large);
		widgetLayouts.add(R.layout.main_widget_blue_left_extra_large);
		widgetLayouts.add(R.layout.main_widget_red_left_extra_large);
		widgetLayouts.add(R.layout.main_widget_white_left_extra_large);
		widgetLayouts.add(R.layout.main_widget_android_left_extra_large);
		widgetLayouts.add(R.layout.main_widget_transp_left_extra_large);
		widgetLayouts.add(R.layout.main_widget_3d_left_extra_large);
		widgetLayouts.add(R.layout.main_widget_patch_left_extra_large);
		widgetLayouts.add(R.layout.main_widget_paper_left_extra_large);
		widgetLayouts.add(R.layout.main_widget_clip_left_extra_large);
		widgetLayouts.add(R.layout.main_widget_light_clip_left_extra_large);
		widgetLayouts.add(R.layout.main_widget_pink_clip_left_extra_large);
		widgetLayouts.add(R.layout.main_widget_paper1_left_extra_large);
		widgetLayouts.add(R.layout.main_widget_paper2_left_extra_large);
		widgetLayouts.add(R.layout.main_widget_paper3_left_extra_large);
		widgetLayouts.add(R.layout.main_widget_paper4_left_extra_large);
		widgetLayouts.add(R.layout.main_widget_paper5_left_extra_large);
		widgetLayouts.add(R.layout.main_widget_paper6_left_extra_large);

		// Right-aligned extra large block: positions 264 to 287, the last valid index that
		// combineIndex can produce for codes in range.
		widgetLayouts.add(R.layout.main_widget_right_extra_large);
		widgetLayouts.add(R.layout.main_widget_light_right_extra_large);
		widgetLayouts.add(R.layout.main_widget_pink_right_extra_large);
		widgetLayouts.add(R.layout.main_widget_salmon_right_extra_large);
		widgetLayouts.add(R.layout.main_widget_violet_right_extra_large);
		widgetLayouts.add(R.layout.main_widget_yellow_right_extra_large);
		widgetLayouts.add(R.layout.main_widget_green_right_extra_large);
		widgetLayouts.add(R.layout.main_widget_blue_right_extra_large);
		widgetLayouts.add(R.layout.main_widget_red_right_extra_large);
		widgetLayouts.add(R.layout.main_widget_white_right_extra_large);
		widgetLayouts.add(R.layout.main_widget_android_right_extra_large);
		widgetLayouts.add(R.layout.main_widget_transp_right_extra_large);
		widgetLayouts.add(R.layout.main_widget_3d_right_extra_large);
		widgetLayouts.add(R.layout.main_widget_patch_right_extra_large);
		widgetLayouts.add(R.layout.main_widget_paper_right_extra_large);
		widgetLayouts.add(R.layout.main_widget_clip_right_extra_large);
		widgetLayouts.add(R.layout.main_widget_light_clip_right_extra_large);
		widgetLayouts.add(R.layout.main_widget_pink_clip_right_extra_large);
		widgetLayouts.add(R.layout.main_widget_paper1_right_extra_large);
		widgetLayouts.add(R.layout.main_widget_paper2_right_extra_large);
		widgetLayouts.add(R.layout.main_widget_paper3_right_extra_large);
		widgetLayouts.add(R.layout.main_widget_paper4_right_extra_large);
		widgetLayouts.add(R.layout.main_widget_paper5_right_extra_large);
		widgetLayouts.add(R.layout.main_widget_paper6_right_extra_large);

	}

	/**
	 * Initialize note backgrounds
	 */
	public static void initNoteBackgrounds() {
		// 24 entries; the six paper drawables take positions 18 to 23, matching the paper1 to
		// paper6 layouts in each widget block.
		noteBackgrounds.add(R.drawable.note);
		noteBackgrounds.add(R.drawable.note_light);
		noteBackgrounds.add(R.drawable.note_pink);
		noteBackgrounds.add(R.drawable.note_salmon);
		noteBackgrounds.add(R.drawable.note_violet);
		noteBackgrounds.add(R.drawable.note_yellow);
		noteBackgrounds.add(R.drawable.note_green);
		noteBackgrounds.add(R.drawable.note_blue);
		noteBackgrounds.add(R.drawable.note_red);
		noteBackgrounds.add(R.drawable.note_white);
		noteBackgrounds.add(R.drawable.note_android);
		noteBackgrounds.add(R.drawable.note_transp);
		noteBackgrounds.add(R.drawable.note_3d);
		noteBackgrounds.add(R.drawable.note_patch);
		noteBackgrounds.add(R.drawable.note_paper);
		noteBackgrounds.add(R.drawable.note_clip);
		noteBackgrounds.add(R.drawable.note_light_clip);
		noteBackgrounds.add(R.drawable.note_pink_clip);
		noteBackgrounds.add(R.drawable.paper1);
		noteBackgrounds.add(R.drawable.paper2);
		noteBackgrounds.add(R.drawable.paper3);
		noteBackgrounds.add(R.drawable.paper4);
		noteBackgrounds.add(R.drawable.paper5);
		noteBackgrounds.add(R.drawable.paper6);
	}

	/**
	 * Initialize mini note backgrounds
	 */
	public static void initMiniNoteBackgrounds() {
		// Same 24-style order as noteBackgrounds, so a style keeps the same position in both
		// lists.
		miniNoteBackgrounds.add(R.drawable.note_mini);
		miniNoteBackgrounds.add(R.drawable.note_light_mini);
		miniNoteBackgrounds.add(R.drawable.note_pink_mini);
		miniNoteBackgrounds.add(R.drawable.note_salmon_mini);
		miniNoteBackgrounds.add(R.drawable.note_violet_mini);
		miniNoteBackgrounds.add(R.drawable.note_yellow_mini);
		miniNoteBackgrounds.add(R.drawable.note_green_mini);
		miniNoteBackgrounds.add(R.drawable.note_blue_mini);
		miniNoteBackgrounds.add(R.drawable.note_red_mini);
		miniNoteBackgrounds.add(R.drawable.note_white_mini);
		miniNoteBackgrounds.add(R.drawable.note_android_mini);
		miniNoteBackgrounds.add(R.drawable.note_transp_mini);
		miniNoteBackgrounds.add(R.drawable.note_3d_mini);
		miniNoteBackgrounds.add(R.drawable.note_patch_mini);
		miniNoteBackgrounds.add(R.drawable.note_paper_mini);
		miniNoteBackgrounds.add(R.drawable.note_clip_mini);
		miniNoteBackgrounds.add(R.drawable.note_light_clip_mini);
		miniNoteBackgrounds.add(R.drawable.note_pink_clip_mini);
		miniNoteBackgrounds.add(R.drawable.paper1_mini);
		miniNoteBackgrounds.add(R.drawable.paper2_mini);
		miniNoteBackgrounds.add(R.drawable.paper3_mini);
		miniNoteBackgrounds.add(R.drawable.paper4_mini);
		miniNoteBackgrounds.add(R.drawable.paper5_mini);
		miniNoteBackgrounds.add(R.drawable.paper6_mini);
	}

	/**
	 * Initialize padding specs, one per note background
	 */
	public static void initPaddingSpecs() {
		// The first 18 specs follow the order of the first 18 backgrounds. The values are raw
		// pixel amounts that applyPadding scales down by density before use.
		paddingSpecs.add(new PaddingSpec(30, 80, 80, 80));
		paddingSpecs.add(new PaddingSpec(50, 100, 60, 36));
		paddingSpecs.add(new PaddingSpec(50, 100, 50, 60));
		paddingSpecs.add(new PaddingSpec(30, 60, 30, 36));
		paddingSpecs.add(new PaddingSpec(40, 100, 40, 50));
		paddingSpecs.add(new PaddingSpec(40, 100, 50, 50));
		paddingSpecs.add(new PaddingSpec(40, 100, 40, 50));
		paddingSpecs.add(new PaddingSpec(30, 60, 40, 50));
		paddingSpecs.add(new PaddingSpec(30, 60, 40, 50));
		paddingSpecs.add(new PaddingSpec(30, 280, 40, 50));
		paddingSpecs.add(new PaddingSpec(30, 180, 30, 36));
		paddingSpecs.add(new PaddingSpec(100, 190, 70, 70));
		paddingSpecs.add(new PaddingSpec(105, 30, 50, 36));
		paddingSpecs.add(new PaddingSpec(30, 60, 40, 70));
		paddingSpecs.add(new PaddingSpec(40, 40, 40, 36));
		paddingSpecs.add(new PaddingSpec(40, 90, 40, 60));
		paddingSpecs.add(new PaddingSpec(30, 60, 40, 50));
		paddingSpecs.add(new PaddingSpec(60, 60, 90, 80));
		
		// The six paper styles at positions 18 to 23 all use 30 on every side.
		paddingSpecs.add(new PaddingSpec(30, 30, 30, 30));
		paddingSpecs.add(new PaddingSpec(30, 30, 30, 30));
		paddingSpecs.add(new PaddingSpec(30, 30, 30, 30));
		paddingSpecs.add(new PaddingSpec(30, 30, 30, 30));
		paddingSpecs.add(new PaddingSpec(30, 30, 30, 30));
		paddingSpecs.add(new PaddingSpec(30, 30, 30, 30));
	}

	public static String getAlarmKey(int alarmId) {
		// Builds a key from the id, so alarm 7 gives "ALARM_7"; distinct ids always give distinct
		// keys.
		return "ALARM_" + alarmId;
	}
	
	/**
	 * Returns the screen density factor.
	 * 
	 * @param dm
	 *            the screen metrics
	 * @return scale factor
	 */
	public static double getDensityFactor(DisplayMetrics dm) {
		// Any density not listed below, such as extra-high, keeps 0.0, which leaves padding at the
		// full spec value. The result is the fraction that applyPadding subtracts, so a larger
		// factor means less padding: at medium density a 30 becomes 30 - 18 = 12.
		double scale = 0.0;
		switch(dm.densityDpi) {
			case DisplayMetrics.DENSITY_MEDIUM:
				scale = 0.6;
				break;
			case DisplayMetrics.DENSITY_HIGH:
				scale = .23;
				break;
			case DisplayMetrics.DENSITY_TV:
				scale = .1;
				break;
			case DisplayMetrics.DENSITY_LOW:
				scale = .7;
				break;
		}
		return scale;
	}


	
	public static final int getVersionCode(Activity act) {
		PackageManager manager = act.getPackageManager();
		// Stays -1 when the package lookup throws, so callers can treat a negative result as
		// unknown.
		int versionCode = -1;
		try {
			versionCode = manager.getPackageInfo(act.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}


	/**
	 * Get next notification id and update its value
	 * @param prefs
	 * @return id
	 */
	public static int nextNotificationId(SharedPreferences prefs) {
		// When nothing is stored yet, the counter starts at 10, so the first call returns 11.
		int notifID = prefs.getInt("PREF_NOTIF_ID_COUNTER", 10);

		// The value is incremented before it is saved, so the stored counter always equals the
		// last id returned and the next call continues from there.
		++notifID;
		
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("PREF_NOTIF_ID_COUNTER", notifID);
		// commit writes the preference before returning, so the new counter is persisted before
		// the id is handed out.
		editor.commit();
		
		// Past Integer.MAX_VALUE the increment wraps to Integer.MIN_VALUE, since int arithmetic
		// overflows silently.
		return notifID;
	}
	
	public static Uri saveBackupFile(Context context, String emailBody, String fileName) {
		Writer output = null;
		Uri uri = null;
		try {
			// Backups go into a fixed subfolder of the app's external cache directory, which
			// mkdirs creates on first use.
			File backupDir = new File(context.getExternalCacheDir() + "/Easypad_Backup/");

			if (!backupDir.exists())
				backupDir.mkdirs();

			File backupFile = new File(backupDir + "/" + fileName);
			// FileOutputStream truncates an existing file with the same name, so a repeated name
			// replaces the earlier backup. Text is encoded as UTF-8.
			output = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(backupFile), "UTF-8"));
			output.write(emailBody);
			// to make sure all necessary buffered contents are committed
			output.flush();

			// The Uri is only assigned after the write and flush succeed, so any exception before
			// this point leaves the result null.
			uri = Uri.fromFile(backupFile);
		} catch (Exception e) {
			// Every exception is caught and printed here, so a failed write never reaches the
			// caller; it only shows up as a null return.
			e.printStackTrace();
		} finally {
			if (output != null) {
				try {
					// Closing in finally releases the file handle whether or not the write
					// succeeded; a close failure is printed and does not change the returned Uri.
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return uri;
	}

	public static String formatDateTime(long mills) {
		Date date = new Date(mills);
		// Formats with the SHORT date and time style, so the result drops seconds and
		// milliseconds.
		return shortDateTimeFormat.format(date);
	}
	
	public static long parseDateTime(String date) {
		// Starts at 0 but is always overwritten, either by the parsed value or by the current
		// time.
		long mills = 0;
		try {
			// Expects the medium date-and-time format. Since its time part has no seconds, a value
			// written by formatMediumDateTime comes back truncated to the minute. For example,
			// 90,500 ms past a minute boundary parses back to exactly that minute.
			mills = mediumDateTimeFormat.parse(date).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			// no date, return current time 
			mills = Calendar.getInstance().getTimeInMillis();
		}
		return mills;
	}

	public static String formatMediumDateTime(long mills) {
		Date date = new Date(mills);
		// Produces the string form that parseDateTime reads back.
		return mediumDateTimeFormat.format(date);
	}

	/**
	 * Formats a date time for backup file names: / becomes -, : and spaces become _
	 * @param mills
	 * @return formatted date time
	 */
	public static String formatFileSafeDateTime(long mills) {
		Date date = new Date(mills);
		// Uses the short format, then swaps the three characters, so a formatted "a/b c:d" becomes
		// "a-b_c_d". Other characters the locale may produce are left as they are.
		return shortDateTimeFormat.format(date).replace('/', '-').replace(':', '_').replace(' ', '_');
	}
	
	/**
	 * Set action bar title and hide the home icon
	 * 
	 * @param activity
	 * @param title
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void setActionBarTitle(Activity activity, String title) {
		// The annotation only marks API level 11 for lint checks; callers still need to run this
		// on a device and activity where getActionBar returns a bar.
		activity.getActionBar().setTitle(title);
		activity.getActionBar().setDisplayShowHomeEnabled(false);
	}

	/**
	 * Send an email using intent, optionally attaching the contents as a file
	 * 
	 * @param context
	 * @param email
	 * @param title
	 * @param contents
	 * @param fileName
	 */
	public static void sendEmail(Context context, String email, String title, String contents, String fileName) {
		// Email path: subject and recipient are set, and a non-null fileName also writes the
		// contents to a file and attaches it.
		sendIntent(context, true, email, title, contents, fileName);
	}
	
	/**
	 * Share plain text using intent
	 * 
	 * @param context
	 * @param contents
	 */
	public static void shareText(Context context, String contents) {
		// Share path: plain text only, with no subject, recipient or attachment.
		sendIntent(context, false, null, null, contents, null);
	}

	/**
	 * Send contents using a chooser, as email or plain text, optionally attaching them as a file
	 * 
	 * @param context
	 * @param isEmail
	 * @param email
	 * @param title
	 * @param contents
	 * @param fileName
	 */
	private static void sendIntent(Context context, boolean isEmail, String email, String title, String contents, String fileName) {

		// An ACTION_SEND intent, so any app that accepts sends of the chosen type can receive it.
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);

		if (isEmail) {
			// Email uses the text/html type and carries the subject; the recipient array is added
			// only for a non-null address.
			intent.setType("text/html");

			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
			if (email != null)
				intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { email });

		} else {
			// Non-email sharing is typed as plain text.
			intent.setType("text/plain");
		}
		

		if (fileName != null) {
			// The contents are first written to a backup file; if that write fails, the stream
			// extra is null and the intent goes out without a usable attachment.
			intent.putExtra(android.content.Intent.EXTRA_STREAM, saveBackupFile(context, contents, fileName));
		} 
		
		// The contents always go in the body as well, so with a fileName set the receiver gets
		// them both inline and as a file.
		intent.putExtra(android.content.Intent.EXTRA_TEXT, contents);

		// Wraps the intent in a chooser titled with the send string, so the user picks the target
		// app each time.
		context.startActivity(Intent.createChooser(intent, context.getText(R.string.send).toString()));
	}
	
	/**
	 * Display dialog to notify user to send feedback
	 * 
	 * @param context
	 */
	public static void showFeedbackDialog(Context context) {
		String subject;
		
		// The body opens with two blank lines, then a dash line, the manufacturer, model and
		// brand, and the OS release. The version name and the flags below are appended after that.
		String text = "\n\n"+"---------------" +"\n" 
				+ android.os.Build.MANUFACTURER + " - " + android.os.Build.MODEL + " - " + android.os.Build.BRAND+"\n" 
				+ "Android version: " + android.os.Build.VERSION.RELEASE + "\n";
		PackageManager manager = context.getPackageManager();
		try {
			// The version name is appended after the app label; if the lookup fails, the text
			// simply lacks it and the dialog still opens.
			text = text + "Easypad " + manager.getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// When isPremium returns true, the subject switches to the pro string and " PRO" is
		// appended to the body.
		if (PremiumSettings.isPremium(context)) {
			subject = context.getText(R.string.feedback_email_subject_pro).toString();
			text = text + " PRO";
		} else 
			subject = context.getText(R.string.feedback_email_subject).toString();
		
		// A boolean in the default preferences adds " APG" to the body; it defaults to false, so
		// nothing is added when the key is absent.
		if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PREF_IS_APPGRATIS", false))
			text = text + " APG";

		final String feedbackEmail = context.getText(R.string.feedback_email).toString();
		
		// These copies are final so the anonymous click listener below can capture them; subject
		// and text are reassigned above, so they cannot be captured directly.
		final String subjectFinal = subject;
		final String textFinal = text;
		final Context contextFinal = context;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The dialog cannot be dismissed with back or an outside tap, so the user must choose yes
		// or no.
		builder.setMessage(context.getString(R.string.feedback_email_contents)).setCancelable(false)
				.setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Passes a null fileName, so the feedback goes out as an email body only,
						// with no attachment.
						sendEmail(contextFinal, feedbackEmail, subjectFinal, textFinal, null);
					}
				}).setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// cancel simply closes the dialog; nothing is sent.
						dialog.cancel();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}


	/**
	 * Display dialog
	 * 
	 * @param context
	 * @param resourceId
	 */
	public static void showMessageDialog(Context context, int resourceId) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Shows the given string id with a single OK button, and like the feedback dialog it
		// cannot be cancelled by back or an outside tap.
		builder.setMessage(context.getString(resourceId)).setCancelable(false)
				.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	public static int getTextAppearance(int size) {
		// SMALL, MEDIUM, LARGE, EXTRA_LARGE
		switch(size) {
			// Codes 0 to 2 map to the platform's small, medium and large text appearances and 3 to
			// the app's extra large style. Any other value falls back to small, so a bad stored
			// code never fails.
			case 0:
				return android.R.style.TextAppearance_Small;
			case 1:
				return android.R.style.TextAppearance_Medium;
			case 2:
				return android.R.style.TextAppearance_Large;
			case 3:
				return R.style.text_extra_large;
			default:
				return android.R.style.TextAppearance_Small;
		}
	}
	
	public static int getGravity(int alignment) {
		switch(alignment) {
			// Codes 0, 1 and 2 match the centered, left and right widget blocks and keep text at
			// the top. Any other code centers both ways.
			case 0:
				return Gravity.CENTER_HORIZONTAL | Gravity.TOP;
			case 1:
				return Gravity.LEFT | Gravity.TOP;
			case 2:
				return Gravity.RIGHT | Gravity.TOP;
			default:
				return Gravity.CENTER;
		}
	}

	public static int noteIndexOf(int bg) {
		// Strips the alignment and size parts that combineIndex added, because each adds a
		// multiple of 24. For example, 173 % 24 = 5. A negative argument gives a negative
		// remainder, which is not a valid list position.
		return bg % noteBackgrounds.size(); 
	}

	public static int miniNoteIndexOf(int bg) {
		// Same reduction as noteIndexOf; both lists have 24 entries, so for the same input both
		// return the same position.
		return bg % miniNoteBackgrounds.size(); 
	}
	
	/**
	 * Packs background, alignment and size into one widgetLayouts index. The alignment code runs
	 * from 0 to 2 and the size code from 0 to 3. For bg 5, alignment 1, size 2 the result is
	 * 5 + 24 + 144 = 173, the left-aligned large layout of background 5.
	 */
	public static int combineIndex(int bg, int size, int alignment) {
		// Alignment steps by 24 and size by 72, so the codes never collide while alignment stays
		// in 0 to 2. Background 0, size 3 and alignment 2 gives 0 + 48 + 216 = 264, the first
		// extra large right-aligned layout. No range check is done, so out-of-range codes give
		// indexes past 287.
		bg = bg + (alignment*noteBackgrounds.size()) + (size*noteBackgrounds.size()*3);
		return bg; 
	}
	
	public static void applyPadding(EditText editText, int index) {
		// Accepts either a plain background index or a combined widget index, since both reduce to
		// the same spec position.
		PaddingSpec pspec = paddingSpecs.get(NoteUtils.noteIndexOf(index));
		DisplayMetrics dm = editText.getResources().getDisplayMetrics();
		
		// The density factor and the orientation are both read from the EditText's own resources,
		// so the result follows the current configuration.
		double densityFactor = getDensityFactor(dm);
		int orientation = editText.getResources().getConfiguration().orientation;
		
		// The cast truncates toward zero. At high density (factor 0.23), a 30 becomes 30 - 6.9 =
		// 23.1, which gives 23.
		int left = (int) (pspec.left - (pspec.left*densityFactor));
		// in landscape, widen the left padding by a density dependent factor
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			final double landscapeFactor = getLandscapeFactor(dm);
			// Only the left edge gets the landscape boost. Continuing the high-density example, 23
			// + 23 * 0.2 = 27.6, which gives 27.
			left = (int) (left + (left*landscapeFactor));
		}
		
		// Top, right and bottom get the density reduction only. With factor 0.0 they keep their
		// full spec values.
		int top = (int) (pspec.top - (pspec.top*densityFactor));
		int right = (int) (pspec.right -(pspec.right*densityFactor));
		int bottom = (int) (pspec.bottom - (pspec.bottom*densityFactor));

		// setPadding takes raw pixels, so these values are applied without any dp conversion.
		editText.setPadding(left, top, right, bottom);
	}

	/**
	 * Returns the extra left padding factor used in landscape
	 * 
	 * @param dm
	 *            the screen metrics
	 * @return scale factor
	 */
	public static double getLandscapeFactor(DisplayMetrics dm) {
		// Densities not listed, such as extra-high, use 0.3. The result is added as a fraction of
		// the already scaled left padding, so 0.3 turns 40 into 52.
		double result = 0.3;
		switch(dm.densityDpi) {
			case DisplayMetrics.DENSITY_LOW:
				result = 0.15;
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				result = 0.2;
				break;
			case DisplayMetrics.DENSITY_HIGH:
				result = 0.2;
				break;
			case DisplayMetrics.DENSITY_TV:
				result = .46;
				break;
		}
		return result;
	}

	/**
	 * Split for records strings
	 * 
	 * @param toSplit
	 * @return array
	 */
	public static String[] splitRecords(String toSplit) {
		// The separator has no regex metacharacters, so split matches it literally. Trailing empty
		// pieces are dropped, and input without the separator comes back as a one-element array
		// holding the whole string.
		return toSplit.split("@@@@@@@@@EASYPAD@@@@@@@@@");
	}

	/**
	 * Get backup file prefix
	 * @param context
	 * @return app name without spaces, followed by the backup label
	 */
	public static final String getBackupFilePrefix(Context context) {
		// Joins the two strings with underscores and ends with one, so a date or name can follow
		// directly. For example, "App" and "Backup" give "App_Backup_".
		return context.getString(R.string.app_name_no_space) + "_" + context.getString(R.string.backup) + "_";
	}
}
