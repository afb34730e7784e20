// Stand-in for the Google Mobile Ads SDK's interstitial ad. No ad network is reached: a load with
// no ad unit id fails with error code 1 (invalid request), any other load succeeds, and show()
// closes the ad at once. Reports reach the listener on the main thread, as the real SDK's do.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private static final int ERROR_CODE_INVALID_REQUEST = 1;

    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener listener = new AdListener();
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        // Here success depends only on the ad unit id; the real SDK asks the ad network, so a load
        // there can also fail for lack of fill.
        loaded = adUnitId != null && !adUnitId.isEmpty();
        final AdListener target = listener;
        mainThread.post(loaded ? target::onAdLoaded : () -> target.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST));
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            loaded = false;
            mainThread.post(listener::onAdClosed);
        }
    }
}
