/*
 * Checks the ad chain with a fake provider that records every load and show. A root provider tries
 * its providers in order until one loads, and a show uses the loaded one and then reloads. The
 * manager builds providers from a JSON list of class name and ad unit pairs and skips entries it
 * cannot use. One test starts the real activity and counts the AdMob lines printed to the captured
 * console. Before each test the shared call log is cleared and System.out is swapped for a buffer,
 * and after it the console is restored.
 */
package pb.skipoidhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /** Loads when its ad unit is "ok", fails otherwise; shows and closes at once. */
    public static class FakeProvider extends AbstractAdProvider {
        /**
         * All fakes share this list, so a test sees loads and shows across every provider in one
         * order; because it is static, captureOutput must clear it before each test.
         */
        static final List<String> calls = new ArrayList<>();
        private String adUnit;

        @Override
        public void init(String adUnit, Activity activity) {
            this.adUnit = adUnit;
        }

        @Override
        public void loadAd(LoadListener listener) {
            calls.add("load " + adUnit);
            // init must come first, since a null ad unit would throw here; "ok", "ok1" and "ok2"
            // load, while "fail" or any other name reports no fill.
            if (adUnit.startsWith("ok"))
                listener.loadSuccess();
            else
                listener.loadFail("no fill");
        }

        @Override
        public void showAd(ShowListener listener) {
            calls.add("show " + adUnit);
            // The close is reported synchronously, so any reload it triggers runs inside this
            // showAd call.
            listener.adClosed();
        }

        @Override
        public void destroy() {
        }
    }

    private static FakeProvider provider(String adUnit) {
        FakeProvider provider = new FakeProvider();
        // The fake never touches the activity, so null is enough here.
        provider.init(adUnit, null);
        return provider;
    }

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream console;

    @Before
    public void captureOutput() {
        FakeProvider.calls.clear();
        console = System.out;
        // Autoflush makes each println reach the buffer before count reads it.
        System.setOut(new PrintStream(out, true));
    }

    @After
    public void restoreOutput() {
        System.setOut(console);
    }

    private int count(String line) {
        // The limit of -1 keeps trailing empty pieces, so pieces minus one equals matches: "aXbX"
        // split on "X" gives "a", "b", "" and a count of 2. The argument is a regex, and the
        // phrases passed contain no special characters.
        return out.toString().split(line, -1).length - 1;
    }

    @Test
    public void activityLoadsTheDefaultListAndShowsAfterGame() throws Exception {
        SkipoidHdActivity activity = Robolectric.buildActivity(SkipoidHdActivity.class).setup().get();
        // Loading finishes off this thread, so this polls up to 100 times, 50 ms apart (about five
        // seconds), running queued main-thread tasks until the first load is printed.
        for (int i = 0; i < 100 && count("AdMobProvider success to load Ad") == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(out.toString().contains("Loading default settings"));
        assertEquals(1, count("AdMobProvider success to load Ad"));

        // The stub closes a shown ad at once and the close starts a fresh load, so the success
        // line appears a second time.
        activity.showAfterGameInterstitial();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, count("AdMobProvider showing Ad"));
        assertEquals(2, count("AdMobProvider success to load Ad"));
    }

    @Test
    public void rootProviderFallsThroughToTheFirstThatLoads() {
        RootProvider root = new RootProvider(Arrays.asList(provider("fail"), provider("ok1"), provider("ok2")));
        root.loadAd();
        // Loading stops at the first provider that succeeds, so ok2 is never asked.
        assertEquals(Arrays.asList("load fail", "load ok1"), FakeProvider.calls);

        FakeProvider.calls.clear();
        root.showAd();
        // After ok1 is shown, the reload starts again from the first provider in the list.
        assertEquals(Arrays.asList("show ok1", "load fail", "load ok1"), FakeProvider.calls);
    }

    @Test
    public void showWithNothingLoadedStartsALoad() {
        new RootProvider(Arrays.asList(provider("ok"))).showAd();
        // With nothing loaded, a show only starts a load and shows nothing.
        assertEquals(Arrays.asList("load ok"), FakeProvider.calls);
    }

    private static AdManager2 managerWith(String json) throws Exception {
        AdManager2 manager = new AdManager2();
        // loadProviders is private, so it is reached by reflection to feed the JSON straight in.
        Method loadProviders = AdManager2.class.getDeclaredMethod("loadProviders", String.class);
        loadProviders.setAccessible(true);
        loadProviders.invoke(manager, json);
        return manager;
    }

    @Test
    public void managerSkipsBadEntriesAndKeepsTheRest() throws Exception {
        // The first entry names a class that does not exist and the second a class that is not a
        // provider; both are skipped, and only the nested fake, named with the $ binary form, is
        // kept.
        AdManager2 manager = managerWith("[[\"pb.skipoidhd.NoSuchProvider\", \"ok0\"],"
                + " [\"java.lang.String\", \"ok0\"], [\"pb.skipoidhd.AdsTest$FakeProvider\", \"ok1\"]]");
        manager.showAfterGameInterstitial();
        // One load, the show, then the reload that follows the close.
        assertEquals(Arrays.asList("load ok1", "show ok1", "load ok1"), FakeProvider.calls);
    }

    @Test
    public void listThatIsNotJsonLeavesNothingToShow() throws Exception {
        AdManager2 manager = managerWith("<html>not found</html>");
        Field rootProvider = AdManager2.class.getDeclaredField("rootProvider");
        rootProvider.setAccessible(true);
        // Text that is not JSON leaves rootProvider null, and the show that follows must return
        // without throwing.
        assertNull(rootProvider.get(manager));
        manager.showAfterGameInterstitial();
    }
}
