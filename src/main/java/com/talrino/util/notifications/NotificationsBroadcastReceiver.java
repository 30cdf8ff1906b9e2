/*
 * Broadcast receiver that, on any intent it gets, reposts each of the app's notifications the user
 * has switched on in default shared preferences.
 */
package com.talrino.util.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.talrino.billing.PremiumSettings;

public class NotificationsBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (preferences.getBoolean("enable_notif", false)) {
            NotificationHelper.showQuickNoteNotification(context);
        }

        // Both preferences default to false. The new-note notification also needs premium, and the
        // two checks are independent of each other.
        if (PremiumSettings.isPremium(context) && preferences.getBoolean("enable_notif_new", false)) {
            NotificationHelper.showNewNoteNotification(context);
        }
    }
}
