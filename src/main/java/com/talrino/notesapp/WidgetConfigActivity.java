/*
 * Collects a widget's appearance (a color index, a font size and a text alignment) and returns it
 * to the calling activity as a result Intent. onCreate reads whether a widget is being configured,
 * checks its widget ID, and can return saved defaults at once; otherwise it builds the option
 * views and registers this activity as the click listener for each one. onClick updates the three
 * int fields that finishWithResult and saveDefaults read. The OK button can store those fields as
 * defaults, then returns them and, for a widget, asks QuickNoteWidget to redraw it. Non-premium
 * users get fewer color rows and no extra large font size.
 */
package com.talrino.notesapp;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.talrino.billing.PremiumSettings;
import com.talrino.notesapp.util.NoteUtils;
import com.talrino.notesapp.widget.QuickNoteWidget;

/**
 * This class allows to set the widget configuration. It shows different options and
 * sets the appearance of the note. The options are: color, font size and text alignment.
 * The user selects the desired options and presses the OK button.
 */
public abstract class WidgetConfigActivity extends Activity implements View.OnClickListener
{

    /** should set the widget as the default for new notes */
    private CheckBox setAsDefaultBox;
    /** color check boxes */
    private CheckBox colorDefault;
    /**
     * Each color box maps to a fixed layoutColor index in onClick, and that order differs from the
     * order of these fields. For example, colorBlue gives 7 while colorLight gives 1, and
     * colorPaper1 through colorPaper6 give 18 through 23.
     */
    private CheckBox colorBlue;
    private CheckBox colorGreen;
    private CheckBox colorLight;
    private CheckBox colorPink;
    private CheckBox colorSalmon;
    private CheckBox colorViolet;
    private CheckBox colorYellow;
    private CheckBox colorRed;
    private CheckBox colorWhite;
    private CheckBox colorAndroid;
    private CheckBox colorTransp;
    private CheckBox colorNote3d;
    private CheckBox colorPatch;
    private CheckBox colorPaper;
    private CheckBox colorDefaultClip;
    private CheckBox colorLightClip;
    private CheckBox colorPinkClip;
    private CheckBox colorPaper1;
    private CheckBox colorPaper2;
    private CheckBox colorPaper3;
    private CheckBox colorPaper4;
    private CheckBox colorPaper5;
    private CheckBox colorPaper6;
    /** ok button */
    private ImageButton okButton;
    /** font size and text alignment radio buttons */
    private RadioButton radioSmall;
    /**
     * In onClick, the size radios set fontSize from 0 (small) to 3 (extra large). The alignment
     * radios set textAlign to 1 for left, 0 for center and 2 for right, so center is the zero
     * value.
     */
    private RadioButton radioMedium;
    private RadioButton radioLarge;
    private RadioButton radioExtraLarge;
    private RadioButton radioLeft;
    private RadioButton radioCenter;
    private RadioButton radioRight;
    /** currently selected color checkbox */
    private CheckBox selectedColor;
    /** widget shared preferences */
    protected SharedPreferences prefs;
    /** indicates this activity configures a widget */
    private boolean isWidgetConfig = true;

    /** widget ID */
    int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    
    /** current widget settings */
    private int layoutColor = 0;
    /**
     * All three start at 0, which onClick reads as the default color, small text and centered
     * text. That matches colorDefault being the box checked in onCreate.
     */
    private int fontSize = 0;
    private int textAlign = 0;

    /** image view to display hint about scrolling the pages */
    private static ImageView hintImage;
    /** creates a handler to delay hiding of the hint image */
    private static Handler hintHandler = new Handler() {
        // The handler is static and shares the static hintImage, so it acts on whichever image
        // view the latest premium onCreate stored.
        @Override
        public void handleMessage(Message msg) {
            // The hint is hidden only if it is still visible when the delayed message arrives, so
            // an image that is already gone is left alone.
            if (hintImage != null && hintImage.getVisibility() == View.VISIBLE)
                hintImage.setVisibility(View.GONE);
        }
    };
    
    /**
     * Finalizes the actions of this activity and returns the updated widget settings
     * to the parent.
     */
    private void finishWithResult() {        
        // update widget properties with updated settings
        int layout = NoteUtils.combineIndex(layoutColor, fontSize, textAlign);
        
        // return updated layout to the parent
        Intent intent = new Intent();
        // The caller gets the combined layout value and also the separate size and alignment
        // values, all taken from the current field values.
        intent.putExtra("EXTRA_NOTE_LAYOUT", layout);
        intent.putExtra("EXTRA_FONT_SIZE", fontSize);
        intent.putExtra("EXTRA_TEXT_ALIGN", textAlign);
        setResult(RESULT_OK, intent);
        // The widget ID extra and the widget redraw happen only when configuring a widget. When
        // EXTRA_IS_CONFIG_WIDGET was false, the caller receives only the appearance extras.
        if (isWidgetConfig) {
            // return widget ID to the parent
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // updates the widget layout
            QuickNoteWidget.requestUpdate(this, appWidgetId, layout, fontSize, textAlign);
        }
        // Finishing hands the stored result back to the activity that started this one.
        this.finish();
    }    
    /**
     * Make the currently selected properties as a default for the new widget notes.
     */
    private void saveDefaults()
    {
        // The flag and the three values are read back in onCreate under the same keys. Renaming a
        // key here without changing it there would stop new widgets from getting these defaults.
        SharedPreferences.Editor editPrefs = prefs.edit();
        editPrefs.putBoolean("default_note_config", true);
        editPrefs.putInt("PREF_DEFAULT_NOTE_CONFIG_LAYOUT", layoutColor);
        editPrefs.putInt("PREF_DEFAULT_NOTE_CONFIG_FONT_SIZE", fontSize);
        editPrefs.putInt("PREF_DEFAULT_NOTE_CONFIG_TEXT_ALIGN", textAlign);
        editPrefs.commit();
    }
    
    /**
     * This method uniquely selects one color and one alignment option.
     */
    @Override
    public void onClick(View view) {
        // Each color case unchecks the box held in selectedColor, moves selectedColor to the
        // clicked box and checks it, so only one color box stays checked. If the box that is
        // already selected is clicked, the same box is unchecked and then rechecked, so it stays
        // checked. This relies on onCreate setting selectedColor before any click arrives.
        switch (view.getId()) {
        case R.id.cb_color_default:
            layoutColor = 0;
            selectedColor.setChecked(false);
            selectedColor = colorDefault;
            selectedColor.setChecked(true);
            break;
        case R.id.cb_color_light:
            layoutColor = 1;
            selectedColor.setChecked(false);
            selectedColor = colorLight;
            selectedColor.setChecked(true);
            break;
        case R.id.cb_color_pink:
            layoutColor = 2;
            selectedColor.setChecked(false);
            selectedColor = colorPink;
            selectedColor.setChecked(true);
            break;
        case R.id.cb_color_salmon:
            layoutColor = 3;
            selectedColor.setChecked(false);
            selectedColor = colorSalmon;
            selectedColor.setChecked(true);
            break;
        case R.id.cb_color_violet:
            layoutColor = 4;
            selectedColor.setChecked(false);
            selectedColor = colorViolet;
            selectedColor.setChecked(true);
            break;
        case R.id.cb_color_yellow:
            layoutColor = 5;
            selectedColor.setChecked(false);
            selectedColor = colorYellow;
            selectedColor.setChecked(true);
            break;
        case R.id.cb_color_green:
            layoutColor = 6;
            selectedColor.setChecked(false);
            selectedColor = colorGreen;
            selectedColor.setChecked(true);
            break;
        case R.id.cb_color_blue:
            layoutColor = 7;
            selectedColor.setChecked(false);
            selectedColor = colorBlue;
            selectedColor.setChecked(true);
            break;
        case R.id.cb_color_red:
            layoutColor = 8;
            selectedColor.setChecked(false);
            selectedColor = colorRed;
            selectedColor.setChecked(true);
            break;
        case R.id.cb_color_white:
            layoutColor = 9;
            selectedColor.setChecked(false);
            selectedColor = colorWhite;
            selectedColor.setChecked(true);
            break;
        case R.id.cb_color_android:
            layoutColor = 10;
            selectedColor.setChecked(false);
            selectedColor = colorAndroid;
            selectedColor.setChecked(true);
            break;
        case R.id.cb_color_transp:
            layoutColor = 11;
            selectedColor.setChecked(false);
            selectedColor = colorTransp;
            selectedColor.setChecked(true);
            break;
        case R.id.cb_color_note_3d:
            layoutColor = 12;
            selectedColor.setChecked(false);
            selectedColor = colorNote3d;
            selectedColor.setChecked(true);
            break;
        case R.id.cb_color_patch:
            layoutColor = 13;
            selectedColor.setChecked(false);
            selectedColor = colorPatch;
            selectedColor.setChecked(true);
            break;
        case R.id.cb_color_paper:
            layoutColor = 14;
            selectedColor.setChecked(false);
            selectedColor = colorPaper;
            selectedColor.setChecked(true);
            break;              
        case R.id.cb_color_default_clip:
            layoutColor = 15;
            selectedColor.setChecked(false);
            selectedColor = colorDefaultClip;
            selectedColor.setChecked(true);
            break;
        case R.id.cb_color_light_clip:
            layoutColor = 16;
            selectedColor.setChecked(false);
            selectedColor = colorLightClip;
            selectedColor.setChecked(true);
            break;
        case R.id.cb_color_pink_clip:
            layoutColor = 17;
            selectedColor.setChecked(false);
            selectedColor = colorPinkClip;
            selectedColor.setChecked(true);
            break;
        case R.id.cb_color_paper1:
            layoutColor = 18;
            selectedColor.setChecked(false);
            selectedColor = colorPaper1;
            selectedColor.setChecked(true);
            break;
        case R.id.cb_color_paper2:
            layoutColor = 19;
            selectedColor.setChecked(false);
            selectedColor = colorPaper2;
            selectedColor.setChecked(true);
            break;
        case R.id.cb_color_paper3:
            layoutColor = 20;
            selectedColor.setChecked(false);
            selectedColor = colorPaper3;
            selectedColor.setChecked(true);
            break;
        case R.id.cb_color_paper4:
            layoutColor = 21;
            selectedColor.setChecked(false);
            selectedColor = colorPaper4;
            selectedColor.setChecked(true);
            break;
        case R.id.cb_color_paper5:
            layoutColor = 22;
            selectedColor.setChecked(false);
            selectedColor = colorPaper5;
            selectedColor.setChecked(true);
            break;
        case R.id.cb_color_paper6:
            layoutColor = 23;
            selectedColor.setChecked(false);
            selectedColor = colorPaper6;
            selectedColor.setChecked(true);
            break;            
        // Defaults are saved before finishWithResult, so the stored defaults are the same values
        // that are returned for this widget.
        case R.id.button_ok:
            // save as a default for new widget notes
            if (setAsDefaultBox.isChecked())
                saveDefaults();
            // return the results to the parent activity
            finishWithResult();
            break;
        // The radio cases only change the fields. The checked state of the radio buttons
        // themselves is left to the views.
        case R.id.radio_text_small:
            fontSize = 0;
            break;
        case R.id.radio_text_medium:
            fontSize = 1;
            break;
        case R.id.radio_text_large:
            fontSize = 2;
            break;
        case R.id.radio_text_extra_large:
            fontSize = 3;
            break;
        // Left is 1 and center is 0, so a widget that never gets an alignment click is returned as
        // centered.
        case R.id.radio_text_left:
            textAlign = 1;
            break;
        case R.id.radio_text_center:
            textAlign = 0;
            break;
        case R.id.radio_text_right:
            textAlign = 2;
            break;
        // Clicks from any view ID not listed above change nothing.
        default:
            // do nothing
            break;
        }
    }
    
    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // prefs must be loaded before the default-config check below, which reads from it.
        super.onCreate(savedInstanceState);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        
        // indicates if the activity configures a widget
        isWidgetConfig = getIntent().getBooleanExtra("EXTRA_IS_CONFIG_WIDGET", true);
        // RESULT_CANCELED is set first so that leaving early, or finishing for lack of a widget
        // ID, reports a cancel. finish only schedules the close, so the rest of onCreate still
        // runs.
        if (isWidgetConfig) {
            // sets default return value in case the activity canceled prematurely
            setResult(RESULT_CANCELED);
            
            // tries to get the widget ID
            Bundle extras = getIntent().getExtras();
            // When the intent has no extras, appWidgetId keeps its INVALID_APPWIDGET_ID starting
            // value and the check below finishes the activity.
            if (extras != null)
                appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                        AppWidgetManager.INVALID_APPWIDGET_ID);
            
            // cancels if the intent contained no valid widget ID
            if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
                finish();
        }

        // indicates if an existing configuration is edited
        boolean isConfigExisting = getIntent().getBooleanExtra("EXTRA_IS_CONFIG_EXISTING", false);
        
        // checks if one already saved as default for new notes
        if (prefs.getBoolean("default_note_config", false) && !isConfigExisting) {
            // reads the default properties
            layoutColor = prefs.getInt("PREF_DEFAULT_NOTE_CONFIG_LAYOUT", 0);
            // With defaults saved and a new configuration (EXTRA_IS_CONFIG_EXISTING false), the
            // stored values replace the zero fields and finishWithResult returns them at once. A
            // user who ticked the default box therefore skips the choices for later widgets.
            fontSize = prefs.getInt("PREF_DEFAULT_NOTE_CONFIG_FONT_SIZE", 0);
            textAlign = prefs.getInt("PREF_DEFAULT_NOTE_CONFIG_TEXT_ALIGN", 0);
            finishWithResult();
        }
        
        // set activity layout
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature is called just before this because window features have to be
        // requested before content is set.
        setContentView(R.layout.appwidget_configure);
        
        // save as default checkbox
        setAsDefaultBox = (CheckBox)findViewById(R.id.cb_set_as_default);
        // initialize widget colors and their listeners
        colorDefault = (CheckBox)findViewById(R.id.cb_color_default);
        // colorDefault starts checked and becomes selectedColor just below, which matches
        // layoutColor 0. onClick unchecks whatever selectedColor holds, so it has to be set before
        // any click arrives.
        colorDefault.setOnClickListener(this);
        colorDefault.setChecked(true);

        // initialize other widget options (color, alignment, ...)
        selectedColor = colorDefault;
        // Every other color box registers this activity as its listener. A box without a listener
        // would never reach onClick, so its color could not be picked.
        colorLight = (CheckBox)findViewById(R.id.cb_color_light);
        colorLight.setOnClickListener(this);
        colorPink = (CheckBox)findViewById(R.id.cb_color_pink);
        colorPink.setOnClickListener(this);
        colorSalmon = (CheckBox)findViewById(R.id.cb_color_salmon);
        colorSalmon.setOnClickListener(this);

        colorViolet = (CheckBox)findViewById(R.id.cb_color_violet);
        colorViolet.setOnClickListener(this);
        colorYellow = (CheckBox)findViewById(R.id.cb_color_yellow);
        colorYellow.setOnClickListener(this);
        colorGreen = (CheckBox)findViewById(R.id.cb_color_green);
        colorGreen.setOnClickListener(this);
        
        colorBlue = (CheckBox)findViewById(R.id.cb_color_blue);
        colorBlue.setOnClickListener(this);
        colorRed = (CheckBox)findViewById(R.id.cb_color_red);
        colorRed.setOnClickListener(this);
        colorWhite = (CheckBox)findViewById(R.id.cb_color_white);
        colorWhite.setOnClickListener(this);
 
        colorAndroid = (CheckBox)findViewById(R.id.cb_color_android);
        colorAndroid.setOnClickListener(this);
        colorTransp = (CheckBox)findViewById(R.id.cb_color_transp);
        colorTransp.setOnClickListener(this);
        colorNote3d = (CheckBox)findViewById(R.id.cb_color_note_3d);
        colorNote3d.setOnClickListener(this);
        
        colorPatch = (CheckBox)findViewById(R.id.cb_color_patch);
        colorPatch.setOnClickListener(this);
        colorPaper = (CheckBox)findViewById(R.id.cb_color_paper);
        colorPaper.setOnClickListener(this);
        
        colorDefaultClip = (CheckBox)findViewById(R.id.cb_color_default_clip);
        colorDefaultClip.setOnClickListener(this);
        colorLightClip = (CheckBox)findViewById(R.id.cb_color_light_clip);
        colorLightClip.setOnClickListener(this);
        colorPinkClip = (CheckBox)findViewById(R.id.cb_color_pink_clip);
        colorPinkClip.setOnClickListener(this);
            
        // These six boxes give layoutColor 18 through 23 in onClick. For non-premium users they
        // are hidden, along with the other rows below.
        colorPaper1 = (CheckBox) findViewById(R.id.cb_color_paper1);
        colorPaper1.setOnClickListener(this);
        colorPaper2 = (CheckBox) findViewById(R.id.cb_color_paper2);
        colorPaper2.setOnClickListener(this);
        colorPaper3 = (CheckBox) findViewById(R.id.cb_color_paper3);
        colorPaper3.setOnClickListener(this);
        colorPaper4 = (CheckBox) findViewById(R.id.cb_color_paper4);
        colorPaper4.setOnClickListener(this);
        colorPaper5 = (CheckBox) findViewById(R.id.cb_color_paper5);
        colorPaper5.setOnClickListener(this);
        colorPaper6 = (CheckBox) findViewById(R.id.cb_color_paper6);
        colorPaper6.setOnClickListener(this);
        
        // The OK button goes through the same onClick, which saves the defaults if asked and then
        // returns the result.
        okButton = (ImageButton)findViewById(R.id.button_ok);
        okButton.setOnClickListener(this);
        
        // No radio is checked by this code, so fontSize and textAlign stay at 0 until a radio is
        // clicked.
        radioSmall = (RadioButton)findViewById(R.id.radio_text_small);
        radioSmall.setOnClickListener(this);
        radioMedium = (RadioButton)findViewById(R.id.radio_text_medium);
        radioMedium.setOnClickListener(this);
        radioLarge = (RadioButton)findViewById(R.id.radio_text_large);
        radioLarge.setOnClickListener(this);
        radioExtraLarge = (RadioButton)findViewById(R.id.radio_text_extra_large);    
        radioExtraLarge.setOnClickListener(this);
        radioLeft = (RadioButton)findViewById(R.id.radio_text_left);
        radioLeft.setOnClickListener(this);
        radioCenter = (RadioButton)findViewById(R.id.radio_text_center);
        radioCenter.setOnClickListener(this);
        radioRight = (RadioButton)findViewById(R.id.radio_text_right);
        radioRight.setOnClickListener(this);
        
        // Premium users see the scrolling hint, while other users lose the extra color rows and
        // the extra large size.
        if (PremiumSettings.isPremium(getApplicationContext())) {
            // shows the hint for scrolling the notes
            hintImage = (ImageView) findViewById(R.id.img_hint_scroll);
            // findViewById returns null when the layout has no such view, so the hint is skipped
            // in that case. Otherwise the hint shows for 5000 ms and then the static handler hides
            // it.
            if (hintImage != null) {
                hintImage.setVisibility(View.VISIBLE);
                hintHandler.sendEmptyMessageDelayed(0, 5000);
            }
        }
        else {
            // hide pro options
            View proRow1 = findViewById(R.id.tr_pro_colors1);
            // Each row is hidden only if it was found, because findViewById returns null for an ID
            // that is missing from the layout.
            View proRow2 = findViewById(R.id.tr_pro_colors2);
            View proRow3 = findViewById(R.id.tr_pro_colors3);
            View proRow4 = findViewById(R.id.tr_pro_colors4);
            View proRow5 = findViewById(R.id.tr_pro_colors5);
            View proRow6 = findViewById(R.id.tr_pro_colors6);
            
            if (proRow1 != null)
                proRow1.setVisibility(View.GONE);
            
            if (proRow2 != null)
                proRow2.setVisibility(View.GONE);
            
            if (proRow3 != null)
                proRow3.setVisibility(View.GONE);
            
            if (proRow4 != null)
                proRow4.setVisibility(View.GONE);
            
            if (proRow5 != null)
                proRow5.setVisibility(View.GONE);

            if (proRow6 != null)
                proRow6.setVisibility(View.GONE);
            
            // hide extra large option
            radioExtraLarge.setVisibility(View.GONE);
            // The text next to the extra large radio is hidden along with the radio, so neither
            // the radio nor its label is shown.
            View extraLargeText = findViewById(R.id.tv_text_extra_large);
            extraLargeText.setVisibility(View.GONE);
            
        }  
        
        // When configuring a widget, the widget ID is read and checked again after the views are
        // set up. A missing ID finishes the activity with the RESULT_CANCELED set earlier.
        if (isWidgetConfig) {
            // tries to get the widget ID
            Bundle extras = getIntent().getExtras();
            if (extras != null)
                appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                        AppWidgetManager.INVALID_APPWIDGET_ID);
            
            // cancels if the intent contained no valid widget ID
            if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
                finish();
        }
        
    }
    
}
