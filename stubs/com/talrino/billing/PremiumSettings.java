// Stand-in for the billing service's premium state: the billing service is not rebuilt here.
// It answers unpaid; only a test's own call to setPremiumForTest makes a user premium.
package com.talrino.billing;

import android.content.Context;

public class PremiumSettings {

    private static boolean premiumForTest = false;

    /** Whether the user bought premium: always false here unless a test said otherwise. */
    public static boolean isPremium(Context context) {
        return premiumForTest;
    }

    /** For tests only. */
    public static void setPremiumForTest(boolean premium) {
        premiumForTest = premium;
    }
}
