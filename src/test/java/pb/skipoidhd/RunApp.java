/*
 * Starts the activity under Robolectric, sends Android log output to the console and prints the
 * URL the web view loaded. It then turns the main looper for about five seconds so that work done
 * on other threads can post its results back.
 */
package pb.skipoidhd;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Starts the app as the launcher does (run with mvn test -Dtest=RunApp); not a test. */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        // This is set before the activity starts so that its start-up log lines are printed as
        // well.
        ShadowLog.stream = System.out;
        SkipoidHdActivity activity = Robolectric.buildActivity(SkipoidHdActivity.class).setup().get();
        System.out.println("Page loaded: " + shadowOf(activity.webview).getLastLoadedUrl());
        // Let the ad list be read (off the main thread) and the first ad load.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
