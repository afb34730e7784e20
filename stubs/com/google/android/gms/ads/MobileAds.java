// Stand-in for the Google Mobile Ads SDK, which no reachable registry serves: keeps the app id, reaches no network.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private static String appId;

    public static void initialize(Context context, String applicationId) {
        appId = applicationId;
    }
}
