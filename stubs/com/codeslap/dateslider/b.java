// Stand-in for the date slider library's date and time dialog under its shipped, shortened name.
package com.codeslap.dateslider;

import android.content.Context;

import java.util.Calendar;

public class b extends a_2 {

    public b(Context context, a_2.b listener, Calendar initial, int minuteStep) {
        super(context, listener, initial, minuteStep);
    }
}
