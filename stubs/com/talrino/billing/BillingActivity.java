// Stand-in for the billing screen: the billing service is not rebuilt here, so this plain screen
// only says that premium cannot be bought in this build.
package com.talrino.billing;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.talrino.notesapp.R;

public class BillingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(R.string.premium_unavailable);
        setContentView(text);
    }
}
