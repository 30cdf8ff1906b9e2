// Stand-in for the date slider library's date and time dialog, which no registry here serves.
package com.codeslap.dateslider;

import android.content.Context;

import java.util.Calendar;

public class DateTimeSlider extends DateSlider {

    public DateTimeSlider(Context context, DateSlider.OnDateSetListener listener, Calendar initial, int minuteStep) {
        super(context, listener, initial, minuteStep);
    }
}
