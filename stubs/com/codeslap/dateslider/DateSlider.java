// Stand-in for the date slider dialog library, which no registry here serves: a plain
// AlertDialog with the framework's date and time pickers. Only the members the app calls exist.
package com.codeslap.dateslider;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;

public class DateSlider extends AlertDialog {

    /** Gets the time the user set. */
    public interface OnDateSetListener {
        void onDateSet(DateSlider slider, Calendar calendar);
    }

    private final DatePicker datePicker;
    private final TimePicker timePicker;

    /** A dialog that starts at the given time; the chosen minute is rounded down to the step. */
    public DateSlider(Context context, final OnDateSetListener listener, Calendar initial, final int minuteStep) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        datePicker = new DatePicker(context);
        datePicker.updateDate(initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH));
        timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        timePicker.setHour(initial.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(initial.get(Calendar.MINUTE));
        layout.addView(datePicker);
        layout.addView(timePicker);
        setView(layout);
        setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Calendar chosen = Calendar.getInstance();
                int minute = timePicker.getMinute();
                chosen.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                        timePicker.getHour(), minute - minute % Math.max(1, minuteStep), 0);
                chosen.set(Calendar.MILLISECOND, 0);
                listener.onDateSet(DateSlider.this, chosen);
            }
        });
        setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), (DialogInterface.OnClickListener) null);
    }
}
