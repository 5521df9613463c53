/*
 * Tests the ad-tracking layer in two ways. The first goes through NpcSdkHelper's lifecycle, game
 * and platform-action calls, checking the Glink, AdBrixRm and AppEventsLogger call lists and the
 * "update" lines logged under the LorreRel tag. The second drives the LorreRelAd singleton
 * directly with Adjust and IGAWorks modules added. setUp resets the LorreRelServer and
 * BillingClient, points the helper at a new NpcServer, clears every call list, restores plain
 * resources, empties LorreRelAd and then runs helper.onCreate. Tests that wait for an asynchronous
 * result share the done flag, which callback sets and await clears.
 */
package io.lorrerel.ad;

import static io.lorrerel.ad.LorreRelAdActions.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.adjust.sdk.Adjust;
import com.android.billingclient.api.BillingClient;
import com.facebook.appevents.AppEventsLogger;
import com.igaworks.IgawCommon;
import com.igaworks.adbrix.IgawAdbrix;
import com.igaworks.v2.core.AdBrixRm;
import com.naver.glink.android.sdk.Glink;
import com.zenravio.agent.*;

import io.lorrerel.ad.adjust.LorreRelAdAdjust;
import io.lorrerel.ad.builders.*;
import io.lorrerel.ad.igaworks.LorreRelAdIgaworks;
import io.lorrerel.common.*;

import java.lang.reflect.Field;
import java.security.*;
import java.util.*;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

import server.*;
import testutil.Wait;

/** Agent_impl's ad, AdBrix and Glink calls from NpcSdkHelper; Adjust and IGAWorks added as a game does. */
@RunWith(RobolectricTestRunner.class)
public class LorreRelAdTest {
    /**
     * Robolectric's setup() takes the activity through create, start and resume, so the helper
     * receives a running activity.
     */
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    NpcSdkHelper helper = new NpcSdkHelper();
    LorreRelAd ad;
    /**
     * Set by callback and cleared by await, so each await waits for the next callback rather than
     * an earlier one.
     */
    AtomicBoolean done = new AtomicBoolean();
    HelperCallback callback = (s, p) -> done.set(true);
    /**
     * A new RSA pair for each test: the public half goes to the server and the private half signs
     * the paid purchase.
     */
    KeyPair keys;
    NpcServer npc;

    /** Gives LorreRel a context whose resources answer these id, value pairs (integers read 0). */
    public static void values(Object... idValue) {
        List<Object> kv = Arrays.asList(idValue);
        Resources r = RuntimeEnvironment.getApplication().getResources();
        Resources res = new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
            public String getString(int id) {
                // Only an id at an even position (a key) is answered from the list; for an id not
                // in the list indexOf gives -1, and -1 % 2 is -1 in Java, so the call falls
                // through to super. Example: kv [x, ""] and id x gives index 0, so "" is returned.
                return kv.indexOf(id) % 2 == 0 ? (String) kv.get(kv.indexOf(id) + 1) : super.getString(id);
            }

            public int getInteger(int id) {
                // Any listed id reads 0 here, whatever value was paired with it.
                return kv.contains(id) ? 0 : super.getInteger(id);
            }
        };
        // LorreRel is set up again with a context whose getResources returns res, so later reads
        // see the pairs.
        LorreRel.getInstance().setup(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            public Resources getResources() {
                return res;
            }
        }, null);
    }

    @Before
    public void setUp() throws Exception {
        keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        LorreRelServer lr = LorreRelServer.get();
        // Clears server state from earlier tests before the key and item list are set.
        lr.reset();
        // getEncoded gives the X.509 form of the public key, which is sent to the server as Base64
        // text.
        lr.publicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
        lr.googleItems = Arrays.asList("gem1");
        BillingClient.reset();
        // The price is given in micros; the other test file shows 1100000000 appearing as ₩1100.
        BillingClient.setProduct("gem1", 1100000000L, "Gem");
        npc = new NpcServer(0);
        // Writes the helper's ip and port fields by reflection (with setAccessible) so it talks to
        // the local NpcServer on the port that server reports.
        for (String[] f : new String[][]{{"ip", "127.0.0.1"}, {"port", "" + npc.getPort()}}) {
            Field field = NpcSdkHelper.class.getDeclaredField(f[0]);
            field.setAccessible(true);
            field.set(helper, f[1]);
        }
        // The call lists are shared across tests, so they are emptied to let each test's asserts
        // see only its own calls.
        Arrays.asList(AppEventsLogger.calls, AdBrixRm.calls, Glink.calls, Adjust.calls, IgawCommon.calls, IgawAdbrix.calls).forEach(List::clear);
        values();
        ad = LorreRelAd.getInstance();
        // Drops modules and the sandbox flag left on the singleton by an earlier test; the last
        // test relies on sandbox being off.
        ad.onDestroy();
        // onCreate records the three Glink init calls and the APPLICATION_START update that the
        // first test checks.
        helper.onCreate(activity);
    }

    @After
    public void tearDown() throws Exception {
        helper.onDestroy(activity);
        npc.close();
    }

    void await() {
        Wait.until(done::get);
        done.set(false);
    }

    @Test
    public void agentLifecycleEnterGameLevelUpAndForum() {
        // Recorded by helper.onCreate in setUp.
        assertEquals("[init example-naver-client example-naver-secret 28290504, setUseScreenshot false, setUseVideoRecord false]", "" + Glink.calls);
        helper.onResume(activity);
        helper.onPause(activity);
        helper.enterGame(activity, "s1", "sn", "r1", "rn", "12", "0", "u", "0", "t");
        helper.levelup(activity, "s1", "sn", "r1", "rn", "13", "0");
        // Each helper call maps to one tracking action logged as "update - ACTION"; enterGame
        // becomes EVENT and levelup becomes LEVEL, and the filter drops other LorreRel log lines.
        assertEquals("[update - APPLICATION_START, update - RESUME, update - PAUSE, update - EVENT, update - LEVEL]", Arrays.toString(
                ShadowLog.getLogsForTag("LorreRel").stream().map(l -> l.msg).filter(m -> m.startsWith("update")).toArray()));
        // levelup's level string "13" reaches Facebook as fb_level=13.
        assertEquals("[logEvent entergame, logEvent fb_mobile_level_achieved {fb_level=13}]", "" + AppEventsLogger.calls);
        helper.doPlatformAction(activity, "startNaverForum", "", ",", null);
        // Index 3, because the first three entries are the init calls.
        assertEquals("startHome", Glink.calls.get(3));
    }

    @Test
    public void agentAdBrixEventsByNameAndCreateRole() {
        // "gameLevelAchieved,7" carries its level after the "," separator, while plain
        // "gameLevelAchieved" adds no entry to the expected list.
        for (String name : new String[]{"gameCharacterCreated", "gameLevelAchieved,7", "gameLevelAchieved", "tutorialComplete",
                "stageCleared", "shop_open"}) {
            helper.doPlatformAction(activity, "AdBrixEvent", name, ",", null);
        }
        helper.createRole(activity, "s1", "sn", "r1", "rn");
        // The two interval settings come before any event in the body; createRole adds the last
        // characterCreated.
        assertEquals("[setEventUploadCountInterval MIN, setEventUploadTimeInterval MAX, characterCreated {}, levelAchieved level=7, "
                + "tutorialComplete isSkip=true, stageCleared stageName=1-1, event shop_open, characterCreated {}]", "" + AdBrixRm.calls);
    }

    @Test
    public void agentLoginAndPaidPurchase() {
        helper.init(activity, callback);
        await();
        helper.doPlatformAction(activity, "guestLogin", "", ",", callback);
        await();
        String member = LorreRel.getInstance().getMemberId();
        // Index 3 again, after the three init calls.
        assertEquals("syncGameUserId " + member, Glink.calls.get(3));
        // Removing the login entry puts the purchase entry checked at the end of the test at index
        // 2.
        assertEquals("login " + member, AdBrixRm.calls.remove(2));
        // googleItems holds only gem1, so one product means the list has loaded.
        Wait.until(() -> LorreRel.getInstance().getPurchaseDetailList().size() == 1);
        BillingClient.setPaid("gem1", keys.getPrivate(), "GPA.1");
        helper.pay(activity, "s1", "sn", "r1", "rn", "p1", "desc", "x", "1100", "1", "gem1", callback);
        await();
        // Only the purchase reaches AppEventsLogger; init and login add nothing to this list.
        assertEquals("[logPurchase 1100.0 KRW {fb_content_id=gem1, fb_content_type=Gem, fb_currency=KRW, fb_num_items=1}]",
                "" + AppEventsLogger.calls);
        assertEquals("purchase GPA.1 [{gem1 Gem 1100.0 1 0.0 KR_KRW Gem}] 0.0 0.0 MobilePayment", AdBrixRm.calls.get(2));
    }

    @Test
    public void eachActionReachesAdjustAndIgaworksUntilOnDestroy() {
        // Set before the modules are added; Adjust's onCreate records "sandbox VERBOSE" here, and
        // "production ERROR" in the last test, where sandbox is off.
        ad.setSandbox(true);
        ad.addAd(new LorreRelAdAdjust());
        ad.addAd(new LorreRelAdIgaworks());
        // Without an Adjust key, Adjust records nothing for this call, while IGAWorks still
        // records application_start; the keyed call below yields "trackEvent start".
        ad.tracking(APPLICATION_START);
        ad.tracking(APPLICATION_START, "start");
        ad.tracking(RESUME);
        ad.tracking(PAUSE);
        ad.tracking(LEVEL, new LorreRelAdLevelBuilder().setLevel(5).setAdjustKey("level").build());
        ad.tracking(EVENT, new LorreRelAdEventBuilder().setEvent("shop_open").setAdjustKey("event").build());
        ad.tracking(TUTORIAL_COMPLETE, new LorreRelAdTutorialBuilder().setContentId("intro").setAdjustKey("tutorial").build());
        // The key "buy" with price, currency and order id shows up as "trackEvent buy 1.5 KRW o1".
        LorreRelPurchaseInfo info = new LorreRelPurchaseInfo("u", "s", "r").setAdjustKey("buy");
        info.setOrderId("o1");
        info.setProductId("gem1");
        info.setProductName("Gem");
        info.setCurrency("KRW");
        info.setPrice("1.5");
        ad.tracking(BILLING, info);
        ad.setUserId("m1");
        // After onDestroy, sandbox is off and the PAUSE below reaches neither module: Adjust has
        // one onPause and IgawCommon one endSession.
        ad.onDestroy();
        assertFalse(ad.isSandbox());
        ad.tracking(PAUSE);
        assertEquals("[onCreate exampleadjusttoken sandbox VERBOSE [1, 11, 22, 33, 44], trackEvent start, onResume, onPause, "
                + "trackEvent level, trackEvent event, trackEvent tutorial, trackEvent buy 1.5 KRW o1]", "" + Adjust.calls);
        String both = "";
        // IGAWorks records firstTimeExperience then retention for each event, naming it from its
        // level ("level_5") or content id ("tutorial_complete_intro").
        for (String name : new String[]{"application_start", "application_start", "level_5", "shop_open", "tutorial_complete_intro"}) {
            both += "firstTimeExperience " + name + ", retention " + name + ", ";
        }
        assertEquals("[" + both + "purchase " + activity + " o1 {gem1 Gem 1.5 0.0 1 KRW category= null} MobilePayment]", "" + IgawAdbrix.calls);
        assertEquals("[startSession " + activity + ", endSession, setUserId " + activity + " m1]", "" + IgawCommon.calls);
    }

    @Test
    public void emptyKeysMissingActivityAndBadSignatures() {
        // Both modules are added while their keys read "", and neither records any call.
        values(R.string.lorrerel_adjust_apptoken, "", R.string.lorrerel_igaworks_hash_key, "");
        ad.addAd(new LorreRelAdAdjust());
        ad.addAd(new LorreRelAdIgaworks());
        values();
        // With no activity, the IGAWorks module added next records nothing for RESUME or
        // setUserId.
        ad.setActivity(null);
        ad.addAd(new LorreRelAdIgaworks());
        ad.tracking(RESUME);
        ad.setUserId("m1");
        assertEquals("[][]", Adjust.calls + "" + IgawCommon.calls);

        // A signature of three numbers makes the constructor throw.
        values(R.string.lorrerel_adjust_signature, "(1, 2, 3)");
        assertThrows(IllegalArgumentException.class, LorreRelAdAdjust::new);
        // Five entries with one non-numeric entry do not throw; onCreate then records a null
        // signature, and "production ERROR" because sandbox is off.
        values(R.string.lorrerel_adjust_signature, "(1, 2, x, 4, 5)");
        new LorreRelAdAdjust();
        assertEquals("[onCreate exampleadjusttoken production ERROR null]", "" + Adjust.calls);
    }
}
