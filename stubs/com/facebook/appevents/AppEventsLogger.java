// Stand-in for the Facebook SDK's app events: no server here, so activation is written to the log.
package com.facebook.appevents;

import android.app.Activity;
import android.util.Log;

public class AppEventsLogger {

    static final String TAG = "AppEventsLogger";

    public static void activateApp(Activity activity) {
        Log.i(TAG, "activateApp " + activity.getPackageName());
    }

    public static void deactivateApp(Activity activity) {
        Log.i(TAG, "deactivateApp " + activity.getPackageName());
    }
}
