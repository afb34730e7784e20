/*
 * Hosts the game, a bundled HTML page in a full-screen landscape WebView, and exposes itself to
 * that page's JavaScript as Android for exiting, rating, ads and invites. onCreate sets up the ad
 * and social SDKs and the WebView, counts the launch, loads the page and starts the ad manager.
 * Each start shows either a rate-app prompt, once enough launches are counted, or a data-consent
 * prompt until the user accepts it. Most methods called from the page post their work to the UI
 * thread with runOnUiThread.
 */
package pb.skipoidhd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.google.android.gms.ads.MobileAds;

import java.util.List;

public class SkipoidHdActivity extends Activity {

    WebView webview;
    /**
     * Created with the activity but only started by init at the end of onCreate.
     */
    private AdManager2 adManager = new AdManager2();
    private ViewGroup layout;

    /**
     * Boolean preference set only by the consent dialog's OK button.
     */
    private final static String PREF_USER_CONSENT = "user_consent";

    /**
     * Set when the user picks rate now or no thanks; once it is true, the rate prompt never shows
     * again.
     */
    private static final String PREF_RATED = "rated_2";
    /**
     * Number of launches since install or since the user last chose later; incremented in each
     * onCreate.
     */
    private static final String PREF_RATE_COUNTER = "rate_counter_2";
    /**
     * The rate prompt appears when the counter is at least this value; on a fresh install it first
     * shows at the start of the third launch.
     */
    private static final int RATE_DIALOG_THRESHOLD_COUNTER = 3;

    static final String TAG = "SKIPoid";

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ad SDK is initialised here, before the ad manager builds any provider at the end of
        // this method.
        MobileAds.initialize( this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX" );
        FacebookSdk.sdkInitialize( getApplicationContext() );
        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
        setContentView(R.layout.webview_screen);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        layout = findViewById(R.id.webviewScreen);
        webview = findViewById(R.id.webview);
        // JavaScript must be enabled for the Android bridge added below to be callable from the
        // page.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setBuiltInZoomControls(false);
        webview.getSettings().setUseWideViewPort(false);
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.getSettings().setTextZoom(100);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            webview.getSettings().setAllowUniversalAccessFromFileURLs(true);
        webview.getSettings().setSupportZoom(false);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setDatabaseEnabled(true);
        webview.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        // Before API 19 the WebView is given an explicit path for its web database, here under the
        // app's files directory.
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT )
            webview.getSettings().setDatabasePath(getFilesDir() + "/databases/");
        // Every @JavascriptInterface method of this activity becomes callable from the page as
        // Android.methodName; WebView invokes them on a background thread, not the UI thread.
        webview.addJavascriptInterface(this, "Android");
        webview.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.i(TAG, consoleMessage.message());
                return true;
            }
        });
        final Activity activity = this;
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e(TAG, description);
                Toast toast = Toast.makeText(activity, "Oh no! " + description, Toast.LENGTH_SHORT);
                toast.show();
                SkipoidHdActivity.this.finish();
            }
        });
        // Counted here, before onStart reads it, so the third launch already reaches the
        // threshold.
        incrementStartCounter();
        loadGameUrl();
        adManager.init( this );
    }

    @Override
    public void onBackPressed() {

        // Back is handed to the page's onBackPressed function instead of the default behaviour, so
        // pressing back alone does not close the activity; the page decides, for example by
        // calling exit().
        webview.loadUrl("javascript:onBackPressed()");
    }

    /**
     * Shows nothing once consent is stored. The dialog cannot be cancelled, and only OK records
     * consent, so after the more-information button is used the prompt returns on the next start.
     */
    public void ShowUserConsentDialog(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (!prefs.getBoolean(PREF_USER_CONSENT, false)) {
            AlertDialog dialog = new AlertDialog.Builder(this).
                    setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // commit writes synchronously, so the flag is stored before the dialog
                            // closes.
                            prefs.edit().putBoolean(PREF_USER_CONSENT, true).commit();
                        }
                    }).
                    setNeutralButton(R.string.more_information, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://games.example/privacy-policy.html"));
                            startActivity(browserIntent);
                        }
                    }).
                    setMessage(R.string.user_consent).
                    setCancelable(false).
                    create();
            dialog.show();
        }
    }

    private void loadGameUrl(){
        String url = "file:///android_asset/web/skipoid_hd.html";
        Log.i(TAG, "Load url: " + url);
        webview.loadUrl(url);
    }

    @Override
    protected void onResume(){
        super.onResume();
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause(){
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    /**
     * Only one prompt per start: while the rate prompt is due, the consent prompt waits for a
     * later start.
     */
    @Override
    protected void onStart(){
        super.onStart();
        if(shouldShowRateAppDialog())
            showRateAppDialog();
        else
            ShowUserConsentDialog();
    }

    @Override
    protected void onStop(){
        super.onStop();
    }

    /**
     * The WebView is blanked and detached from its layout before destroy() is called on it, and ad
     * providers are released last.
     */
    @Override
    protected void onDestroy(){
        super.onDestroy();
        Log.i(TAG, "Destroing webview" );
        webview.loadUrl("about:blank");
        layout.removeAllViews();
        webview.removeAllViews();
        webview.destroy();
        adManager.destroy();
    }

    /**
     * Returns false if the user has already rated or declined, or if reading preferences throws.
     */
    private boolean shouldShowRateAppDialog() {
        boolean shouldShow = false;
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            boolean notShownBefore = !prefs.getBoolean(PREF_RATED, false);
            if (notShownBefore)
                shouldShow = isRateAppTresholdReached();
        }catch( Exception e ) {
            e.printStackTrace();
        }
        return shouldShow;
    }

    /**
     * Read-increment-write of the launch counter; for example, a stored 2 becomes 3. It returns 0
     * on any exception, and onCreate ignores the return value.
     */
    private int incrementStartCounter() {
        int result = 0;
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            result = prefs.getInt(PREF_RATE_COUNTER, 0);
            result++;
            prefs.edit().putInt(PREF_RATE_COUNTER, result).commit();
        }catch( Exception e ) {
            result = 0;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * True when the stored launch count is at least RATE_DIALOG_THRESHOLD_COUNTER; false if the
     * read throws.
     */
    private boolean isRateAppTresholdReached(){
        boolean result = false;
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            if (prefs.getInt(PREF_RATE_COUNTER, 0) >= RATE_DIALOG_THRESHOLD_COUNTER)
                result = true;
            else
                result = false;
        }catch( Exception e ) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * There are three outcomes. Rate now and no thanks both set PREF_RATED, so the prompt stops
     * for good. Later resets the launch counter to 0, which postpones the prompt by three more
     * launches.
     */
    private void showRateAppDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this).
                setTitle(R.string.rate_app).setMessage(R.string.please_rate_app).
                setPositiveButton(R.string.rate_now,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                                prefs.edit().putBoolean(PREF_RATED, true).commit();
                                dialog.dismiss();
                                rateApp();
                            }
                        }).
                setNeutralButton(R.string.later,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                prefs.edit().putInt(PREF_RATE_COUNTER, 0).commit();
                            }
                        }).
                setNegativeButton(R.string.no_thanks,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                                prefs.edit().putBoolean(PREF_RATED, true).commit();
                            }
                        }).create();
        dialog.show();
    }

    /**
     * Rethrows a page-reported error on the UI thread, so it surfaces as an uncaught
     * RuntimeException on the main thread with info as its message.
     */
    @JavascriptInterface
    public void onJavascriptError(final String info)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                throw new RuntimeException(info);
            }
        });
    }

    @JavascriptInterface
    public void exit()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SkipoidHdActivity.this.finish();
            }
        });
    }

    @JavascriptInterface
    public void rateApp() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Intent rateAppIntent = showApp(SkipoidHdActivity.this, SkipoidHdActivity.this.getApplicationContext().getPackageName());
                if (rateAppIntent != null) {
                    try {
                        SkipoidHdActivity.this.startActivityForResult(rateAppIntent, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Works like rateApp, but opens the store page of the package pb.skipoidhd.adfree.
     */
    @JavascriptInterface
    public void showSkido2()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Intent rateAppIntent = showApp(SkipoidHdActivity.this, "pb.skipoidhd.adfree");
                if (rateAppIntent != null) {
                    try {
                        SkipoidHdActivity.this.startActivityForResult(rateAppIntent, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Returns null rather than an intent nobody can handle, so callers must check the result.
     */
    public static Intent showApp(Activity activity, String packageName) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        final String url = "market://details?id=" + packageName;
        intent.setData(Uri.parse(url));
        return isIntentAvailable(activity, intent) ? intent : null;
    }

    /**
     * Queries activities matching the intent with MATCH_DEFAULT_ONLY; returns true if at least one
     * is found.
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Posts the ad to the UI thread, then blocks the calling bridge thread for 500 ms; an
     * interrupt just ends the wait early.
     */
    @JavascriptInterface
    public void showAfterGameInterstitial() {
        runOnUiThread( new Runnable() {
            @Override
            public void run() {
                adManager.showAfterGameInterstitial();
            }
        });
        try {
            Thread.sleep ( 500 );
        } catch ( InterruptedException e ) {
        }

    }

    /**
     * Callable from the page, but it does nothing.
     */
    @JavascriptInterface
    public void showInGameInterstitial()
    {

    }

    @JavascriptInterface
    public void sendFacebookAppInvite()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendFacebookAppInviteImpl();
            }
        });
    }

    /**
     * Shows the invite dialog only if the Facebook SDK reports that it can; otherwise the call has
     * no effect.
     */
    private void sendFacebookAppInviteImpl(){
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl("https://fb.me/YOUR_APP_LINK_ID")
                    .build();
            AppInviteDialog.show(this, content);
        }
    }
}
