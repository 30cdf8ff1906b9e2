// Stand-in for the colour picker dialog library, which no registry here serves: a plain
// AlertDialog with red, green, blue and alpha sliders. Only the members the app calls exist.
package afzkl.development.mColorPicker;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class ColorPickerDialog extends AlertDialog implements SeekBar.OnSeekBarChangeListener {

    private final SeekBar[] bars = new SeekBar[4];
    private final View preview;

    /** A picker that starts at the given colour. */
    public ColorPickerDialog(Context context, int initialColor, String title) {
        super(context);
        setTitle(title);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        preview = new View(context);
        layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 96));
        int[] parts = { Color.red(initialColor), Color.green(initialColor), Color.blue(initialColor), Color.alpha(initialColor) };
        for (int i = 0; i < bars.length; i++) {
            bars[i] = new SeekBar(context);
            bars[i].setMax(255);
            bars[i].setProgress(parts[i]);
            bars[i].setOnSeekBarChangeListener(this);
            layout.addView(bars[i]);
        }
        preview.setBackgroundColor(getColor());
        setView(layout);
    }

    /** Shows or hides the alpha slider. */
    public void setAlphaSliderVisible(boolean showAlpha) {
        bars[3].setVisibility(showAlpha ? View.VISIBLE : View.GONE);
    }

    /** The chosen colour. */
    public int getColor() {
        return Color.argb(bars[3].getProgress(), bars[0].getProgress(), bars[1].getProgress(), bars[2].getProgress());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        preview.setBackgroundColor(getColor());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
