// Stand-in for the Facebook SDK's app invite dialog: with no vendor app or server to send the
// invite to, it can always show, and showing writes the invite's app link to the log.
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {

    static final String TAG = "AppInviteDialog";

    public static boolean canShow() {
        return true;
    }

    public static void show(Activity activity, AppInviteContent content) {
        Log.i(TAG, "App invite from " + activity.getPackageName() + ": " + content.getApplinkUrl());
    }
}
