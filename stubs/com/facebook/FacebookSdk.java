// Stand-in for the Facebook SDK, which does not resolve from the registry as it comes: there is no server to set up.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    /**
     * This does nothing here; the real call sets up the SDK for the app.
     */
    public static void sdkInitialize(Context context) {
    }
}
