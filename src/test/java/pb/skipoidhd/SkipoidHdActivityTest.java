/*
 * Drives the activity under Robolectric through its start-up prompts, its bridge to the game page
 * and its store links. Each start() builds a new activity, and default shared preferences persist
 * across starts within a test, so start counts, consent and rating choices carry over. The tests
 * read the latest dialog's message to tell which prompt came up. Store links open only once some
 * activity accepts market: views, which registerStore adds to the shadow package manager. Facebook
 * calls are checked through the log lines the stubs write.
 */
package pb.skipoidhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SkipoidHdActivityTest {

    private static final String PAGE = "file:///android_asset/web/skipoid_hd.html";

    private SkipoidHdActivity start() {
        return Robolectric.buildActivity(SkipoidHdActivity.class).setup().get();
    }

    /**
     * Throws if no alert dialog was created and fails if the latest one is no longer showing, so a
     * dismissed prompt cannot pass for a new one.
     */
    private static AlertDialog shownDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * The looper is idled after the click so that anything the click queued on the main thread has
     * run before the test checks.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Without this no activity resolves market: links; the DEFAULT category is needed because
     * implicit startActivity calls only match filters that have it.
     */
    private static void registerStore() throws Exception {
        ComponentName store = new ComponentName("store.app", "store.app.Details");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addActivityIfNotPresent(store);
        packageManager.addIntentFilterForActivity(store, filter);
    }

    @Test
    public void startLoadsThePageAndBridgesItToTheActivity() {
        SkipoidHdActivity activity = start();
        assertEquals(PAGE, shadowOf(activity.webview).getLastLoadedUrl());
        // The page reaches the activity's methods through the JavaScript name Android.
        assertSame(activity, shadowOf(activity.webview).getJavascriptInterface("Android"));
    }

    @Test
    public void consentPromptShowsUntilOkIsTapped() {
        SkipoidHdActivity activity = start();
        // On a first start the consent prompt is the dialog shown.
        AlertDialog consent = shownDialog();
        assertEquals(activity.getString(R.string.user_consent), message(consent));
        click(consent, AlertDialog.BUTTON_POSITIVE);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("user_consent", false));

        // Once consent is stored, a second start shows no new dialog, so only one dialog has ever
        // been shown.
        start();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void moreInformationOpensThePolicyWithoutConsent() {
        SkipoidHdActivity activity = start();
        // The neutral button opens the privacy policy but stores no consent, so the next start
        // asks again and two dialogs have been shown.
        click(shownDialog(), AlertDialog.BUTTON_NEUTRAL);
        assertEquals("https://games.example/privacy-policy.html",
                shadowOf(activity).getNextStartedActivity().getDataString());
        start();
        assertEquals(activity.getString(R.string.user_consent), message(shownDialog()));
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void ratePromptFromTheThirdStartUntilRatedOrDeclined() {
        start();
        start();
        SkipoidHdActivity third = start();
        // Consent is never given in this test, yet on the third start the rate prompt is shown
        // instead.
        AlertDialog rate = shownDialog();
        assertEquals(third.getString(R.string.please_rate_app), message(rate));
        // The neutral button puts the prompt off: starts four and five show consent, and the sixth
        // asks to rate again.
        click(rate, AlertDialog.BUTTON_NEUTRAL);

        start();
        start();
        assertEquals(third.getString(R.string.user_consent), message(shownDialog()));
        start();
        rate = shownDialog();
        assertEquals(third.getString(R.string.please_rate_app), message(rate));
        // Declining means the seventh start shows consent rather than the rate prompt.
        click(rate, AlertDialog.BUTTON_NEGATIVE);
        start();
        assertEquals(third.getString(R.string.user_consent), message(shownDialog()));
    }

    @Test
    public void rateNowStopsThePromptAndOpensTheStorePage() throws Exception {
        registerStore();
        start();
        start();
        SkipoidHdActivity third = start();
        // Accepting the third start's rate prompt opens this package's store page, and the next
        // start shows consent.
        click(shownDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=pb.skipoidhd", shadowOf(third).getNextStartedActivity().getDataString());
        start();
        assertEquals(third.getString(R.string.user_consent), message(shownDialog()));
    }

    @Test
    public void backKeyIsHandedToThePage() {
        SkipoidHdActivity activity = start();
        // Back is handed to the page's onBackPressed function by loading a javascript: URL, and
        // the activity stays open.
        activity.onBackPressed();
        assertEquals("javascript:onBackPressed()", shadowOf(activity.webview).getLastLoadedUrl());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void exitFinishes() {
        SkipoidHdActivity activity = start();
        activity.exit();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storePagesOpenOnlyWhenSomeAppHandlesThem() throws Exception {
        SkipoidHdActivity activity = start();
        // With no store app registered, both links are dropped without starting anything or
        // throwing.
        activity.rateApp();
        activity.showSkido2();
        assertNull(shadowOf(activity).getNextStartedActivity());

        registerStore();
        activity.rateApp();
        assertEquals("market://details?id=pb.skipoidhd", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.showSkido2();
        assertEquals("market://details?id=pb.skipoidhd.adfree", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void scriptErrorEndsTheAppWithItsMessage() {
        SkipoidHdActivity activity = start();
        // The page's error text comes back as the message of the thrown RuntimeException.
        RuntimeException error = assertThrows(RuntimeException.class, () -> activity.onJavascriptError("x is undefined"));
        assertEquals("x is undefined", error.getMessage());
    }

    @Test
    public void pageLoadErrorToastsAndFinishes() {
        SkipoidHdActivity activity = start();
        // The client's error callback is called directly, as the web view would call it when the
        // page fails to load.
        shadowOf(activity.webview).getWebViewClient().onReceivedError(activity.webview, -2, "net::ERR_FILE_NOT_FOUND", PAGE);
        assertEquals("Oh no! net::ERR_FILE_NOT_FOUND", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void destroyBlanksThePageAndEmptiesTheLayout() {
        ActivityController<SkipoidHdActivity> controller = Robolectric.buildActivity(SkipoidHdActivity.class).setup();
        SkipoidHdActivity activity = controller.get();
        // The layout is fetched before destroy; afterwards it has no children and the web view was
        // last sent to about:blank.
        ViewGroup layout = activity.findViewById(R.id.webviewScreen);
        controller.pause().stop().destroy();
        assertEquals("about:blank", shadowOf(activity.webview).getLastLoadedUrl());
        assertEquals(0, layout.getChildCount());
    }

    @Test
    public void appInviteCarriesTheAppLink() {
        start().sendFacebookAppInvite();
        // The stub dialog logs the invite's app link, so the first AppInviteDialog line ends with
        // the link the activity set.
        assertTrue(ShadowLog.getLogsForTag("AppInviteDialog").get(0).msg.endsWith("https://fb.me/YOUR_APP_LINK_ID"));
    }

    @Test
    public void appEventsFollowResumeAndPause() {
        ActivityController<SkipoidHdActivity> controller = Robolectric.buildActivity(SkipoidHdActivity.class).setup();
        // setup() resumes the activity and the activation is logged; pausing adds the deactivation
        // as the next entry.
        assertEquals("activateApp pb.skipoidhd", ShadowLog.getLogsForTag("AppEventsLogger").get(0).msg);
        controller.pause();
        assertEquals("deactivateApp pb.skipoidhd", ShadowLog.getLogsForTag("AppEventsLogger").get(1).msg);
    }
}
