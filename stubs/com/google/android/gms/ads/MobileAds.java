// Stand-in for the Google Mobile Ads SDK, which no reachable registry serves: there is no ad network to set up.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /**
     * This does nothing here; the real call starts the ads SDK.
     */
    public static void initialize(Context context, String applicationId) {
    }
}
