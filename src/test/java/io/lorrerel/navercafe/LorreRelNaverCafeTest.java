/*
 * Tests LorreRelNaverCafe against a Glink that records each call as a string in Glink.calls and
 * keeps the last Context. values() with no arguments runs before each test; given resource ids and
 * values, it sets what init and initGlobal read. One test checks initialization with the example
 * ids and with empty ids. The other calls every set, start and show method by reflection with
 * placeholder arguments and compares the sorted log of what reached Glink.
 */
package io.lorrerel.navercafe;

import static io.lorrerel.ad.LorreRelAdTest.values;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;

import com.naver.glink.android.sdk.Glink;

import java.lang.reflect.*;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** LorreRelNaverCafe with the example's ids, with empty ids, and each call it passes on to Glink. */
@RunWith(RobolectricTestRunner.class)
public class LorreRelNaverCafeTest {
    /**
     * JUnit makes a new test object per test, so each test gets its own activity.
     */
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    LorreRelNaverCafe cafe = LorreRelNaverCafe.getInstance();

    @Before
    public void setUp() {
        values();
        // Clears the log so only this test's calls are compared.
        Glink.calls.clear();
    }

    @Test
    public void initWithTheExampleIdsAndWithEmptyIds() {
        cafe.init(activity);
        cafe.initGlobal(activity);
        assertEquals("[init example-naver-client example-naver-secret 28290504, initGlobal example-global-key example-global-secret 1013 56]",
                "" + Glink.calls);
        Glink.calls.clear();
        // With every id empty, neither init nor initGlobal calls Glink, and startHome then passes
        // nothing on either.
        values(R.string.lorrerel_naver_clientid, "", R.string.lorrerel_naver_secretid, "", R.integer.lorrerel_naver_cafeid, "",
                R.string.lorrerel_naver_global_consumerkey, "", R.string.lorrerel_naver_global_consumersecretkey, "",
                R.integer.lorrerel_naver_global_communityno, "", R.integer.lorrerel_naver_global_loungeno, "");
        cafe.init(activity);
        cafe.initGlobal(activity);
        cafe.startHome(activity);
        assertEquals("[]", "" + Glink.calls);
    }

    @Test
    public void eachStartSetAndListenerCallReachesGlinkWithItsArguments() throws Exception {
        cafe.init(activity);
        Glink.calls.clear();
        // Every declared method named set…, start… or show… is called, so a new method of that
        // form is covered without editing the test.
        for (Method m : LorreRelNaverCafe.class.getDeclaredMethods()) {
            if (m.getName().matches("(set|start|show).*")) {
                List<Object> args = new ArrayList<>();
                for (Class<?> t : m.getParameterTypes()) {
                    // Context gets the activity, boolean true, int 7 and String "s". Any other
                    // type gets a Proxy whose every method, toString included, returns "L", which
                    // is why listeners appear as "L" in the log.
                    args.add(t == Context.class ? activity : t == boolean.class ? true : t == int.class ? 7 : t == String.class ? "s"
                            : Proxy.newProxyInstance(t.getClassLoader(), new Class[]{t}, (p, method, a) -> "L"));
                }
                m.invoke(cafe, args.toArray());
            }
        }
        // The loop passed true; calling again with false puts both startWidget and stopWidget in
        // the expected log, which has no setWidgetEnable entry.
        cafe.setWidgetEnable(activity, false);
        // getDeclaredMethods has no fixed order, so the log is sorted before comparing.
        Collections.sort(Glink.calls);
        assertEquals("[setChannelCode s, setOnClickAppSchemeBannerListener L, setOnJoinedListener L, setOnPostedArticleListener L, "
                + "setOnPostedCommentListener L, setOnRecordFinishListener L, setOnSdkStartedListener L, "
                + "setOnSdkStoppedListener L, setOnVotedListener L, setOnWidgetScreenshotClickListener L, setTransparentable true, "
                + "setUseScreenshot true, setUseVideoRecord true, setWidgetStartPosition true 7, showWidgetWhenUnloadSdk true, "
                + "startAllImages, startAllVideos, startHome, startImageWrite s, startMenu 7, startVideoWrite s, startWidget, "
                + "startWrite, stopWidget, syncGameUserId s]", "" + Glink.calls);
        // The Context from the calls above is the one Glink holds.
        assertSame(activity, Glink.context);
    }
}
