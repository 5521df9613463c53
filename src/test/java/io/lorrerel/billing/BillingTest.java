/*
 * Tests purchases end to end on the Google store through NpcSdkHelper and on the ONE store through
 * LorreRelBillingOnestore. setUp resets the server's key and item lists, registers BillingClient
 * and PurchaseClient products and points a new helper at a new NpcServer. It then runs init, waits
 * for initializeData and logs in as guest, waiting for both Google products. Google tests read
 * each result from the last "pay " line logged under SdkInvoker, the /purchase requests the server
 * recorded, the NpcServer's 3002 params and the count of purchases still owned. ONE store tests
 * answer the store's started screen themselves and collect one line per result in got through the
 * record listener.
 */
package io.lorrerel.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.onestore.iap.api.PurchaseClient;
import com.zenravio.agent.NpcSdkHelper;

import io.lorrerel.common.LorreRel;
import io.lorrerel.common.LorreRelBillingOnestore;
import io.lorrerel.common.LorreRelError;
import io.lorrerel.common.LorreRelPurchaseDetailList;
import io.lorrerel.common.LorreRelPurchaseInfo;
import io.lorrerel.common.LorreRelPurchaseListener;

import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import server.LorreRelServer;
import server.NpcServer;
import testutil.Wait;

/** Pays through NpcSdkHelper on the Google store, and through the ONE store module as LorreRel creates it. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * KEYS is the pair whose public half the server holds; purchases signed with OTHER fail
     * signature checks.
     */
    static final KeyPair KEYS = keys(), OTHER = keys();
    final LorreRelServer lr = LorreRelServer.get();
    final List<String> got = new ArrayList<>();
    NpcServer npc;
    Activity activity;
    NpcSdkHelper helper;

    /**
     * Wraps the checked exception so the method can initialize static fields.
     */
    static KeyPair keys() {
        try {
            return KeyPairGenerator.getInstance("RSA").generateKeyPair();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Before
    public void setUp() throws Exception {
        lr.reset();
        lr.publicKey = Base64.getEncoder().encodeToString(KEYS.getPublic().getEncoded());
        // Skus the server accepts; a paid sku left out of this list is refused with 403, as the
        // gem3 case shows.
        lr.googleItems = Arrays.asList("gem1", "gem2");
        lr.oneItems = Arrays.asList("one1");
        BillingClient.reset();
        // The price is in micros: 1100000000 appears as ₩1100 in the first test.
        BillingClient.setProduct("gem1", 1100000000L, "Gem");
        BillingClient.setProduct("gem2", 2200000000L, "Gem 2");
        PurchaseClient.reset();
        PurchaseClient.setProduct("one1", "1100", "Gem");
        npc = new NpcServer(0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        helper = new NpcSdkHelper();
        for (String[] f : new String[][]{{"ip", "127.0.0.1"}, {"port", "" + npc.getPort()}}) {
            Field field = NpcSdkHelper.class.getDeclaredField(f[0]);
            field.setAccessible(true);
            field.set(helper, f[1]);
        }
        // Cleared so the wait below passes only once this test's init has filled it again.
        LorreRel.getInstance().initializeData = null;
        LorreRel.getInstance().onDestroy(); // a billing module kept from an earlier test's login
        helper.onCreate(activity);
        AtomicBoolean ready = new AtomicBoolean();
        helper.init(activity, (s, p) -> ready.set(true));
        Wait.until(() -> ready.get() && LorreRel.getInstance().initializeData != null);
        login();
    }

    @After
    public void tearDown() throws Exception {
        npc.close();
    }

    void login() {
        AtomicBoolean in = new AtomicBoolean();
        helper.doPlatformAction(activity, "guestLogin", "", ",", (s, p) -> in.set(true));
        // Two entries mean both gem1 and gem2 have been listed after login.
        Wait.until(() -> in.get() && LorreRel.getInstance().getPurchaseDetailList().size() == 2);
    }

    void logout() {
        AtomicBoolean out = new AtomicBoolean();
        helper.logout(activity, (s, p) -> out.set(true));
        Wait.until(out::get);
    }

    /** Pays for sku as a game does; returns the agent's last purchase result line. */
    String pay(String sku) {
        // Clears earlier logs so the loop below sees only this payment's lines.
        ShadowLog.clear();
        AtomicBoolean done = new AtomicBoolean();
        helper.pay(activity, "s1", "server1", "r1", "role1", "p1", "desc", "x", "1100", "1", sku, (s, p) -> done.set(true));
        Wait.until(done::get);
        String line = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SdkInvoker")) {
            // Keeps the last "pay " line, so a later result replaces an earlier one; if there is
            // no such line the method returns "".
            line = item.msg.startsWith("pay ") ? item.msg : line;
        }
        return line;
    }

    List<String> posted(String type) {
        List<String> list = new ArrayList<>();
        for (String r : lr.requests) {
            // Matches the JSON type field exactly, e.g. "\"type\":\"GOOGLE\"", among the server's
            // /purchase requests.
            if (r.startsWith("/purchase") && r.contains("\"type\":\"" + type + "\"")) {
                list.add(r);
            }
        }
        return list;
    }

    int owned() {
        // Counts purchases BillingClient still holds; 0 means every paid purchase was consumed.
        return BillingClient.newBuilder(activity).build().queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().size();
    }

    @Test
    public void paidPurchaseIsVerifiedConsumedAndItsOrderChecked() throws Exception {
        LorreRelPurchaseDetailList items = LorreRel.getInstance().getPurchaseDetailList();
        assertEquals("gem1 ₩1100 Gem, gem2 ₩2200 Gem 2", items.get(0).getProductId() + " " + items.get(0).getPrice() + " "
                + items.get(0).getTitle() + ", " + items.get(1).getProductId() + " " + items.get(1).getPrice() + " " + items.get(1).getTitle());

        BillingClient.setPaid("gem1", KEYS.getPrivate(), "GPA.1");
        String line = pay("gem1");
        // Strips the "pay success:" prefix and parses the rest as JSON.
        JSONObject info = new JSONObject(line.substring("pay success:".length()));
        assertEquals("P100001_google_release_x GPA.1 gem1 Gem KRW 1100", info.getString("uniqueId") + " " + info.getString("orderId")
                + " " + info.getString("productId") + " " + info.getString("productName") + " " + info.getString("currency") + " " + info.getString("price"));
        assertTrue(posted("GOOGLE").get(0).contains("\"productId\":\"gem1\""));
        // The first 3002 call's fifth parameter is the P100001 that prefixes the uniqueId above.
        assertEquals("P100001", npc.params(3002).get(0).getString(4));
        assertTrue(ShadowLog.getLogsForTag("SdkInvoker").stream().anyMatch(l -> l.msg.equals("订单校验成功")));
        assertEquals(0, owned());
    }

    @Test
    public void unpaidBadSignatureUnavailableAndRefusedEndThePay() {
        // Without setPaid the store gives no purchase, and the agent reports onCancel.
        assertEquals("pay onCancel", pay("gem1"));
        BillingClient.setPaid("gem1", OTHER.getPrivate(), "GPA.2");
        // Signed with OTHER, so verification fails with code 6 and nothing is posted to the
        // server.
        assertTrue(pay("gem1").contains("code(6)"));
        // gem3 has no BillingClient product yet.
        assertTrue(pay("gem3").contains("해당 아이템이 존재 하지 않습니다."));
        assertTrue(posted("GOOGLE").isEmpty());

        BillingClient.setProduct("gem3", 3300000000L, "Gem 3");
        BillingClient.setPaid("gem3", KEYS.getPrivate(), "GPA.3");
        // Paid and correctly signed, but gem3 is not in googleItems, so the server answers 403.
        assertTrue(pay("gem3").contains("\"code\":403"));
        // Two purchases are still unconsumed after the refusals.
        assertEquals(2, owned());
        assertTrue(npc.params(3002).isEmpty());
    }

    @Test
    public void afterLogoutPayIsNotSignedInAndNothingIsCharged() {
        logout();
        BillingClient.setPaid("gem1", KEYS.getPrivate(), "GPA.6");
        // After logout the pay ends as not signed in, and the paid gem1 is neither consumed nor
        // posted.
        assertTrue(pay("gem1").contains("not signed in"));
        assertEquals(0, owned());
        assertTrue(posted("GOOGLE").isEmpty());
    }

    @Test
    public void unconsumedPurchaseIsFinishedByNextPurchaseAndOnceAtNextLogins() throws Exception {
        // An empty list makes the server refuse both purchases below, so both stay owned.
        lr.googleItems = new ArrayList<>();
        BillingClient.setPaid("gem1", KEYS.getPrivate(), "GPA.4");
        pay("gem1");
        BillingClient.setPaid("gem2", KEYS.getPrivate(), "GPA.5");
        pay("gem2");
        assertEquals(2, owned());
        lr.googleItems = Arrays.asList("gem1", "gem2");

        // The list is restored, and a new gem2 purchase succeeds; its 3002 call is P100002.
        assertTrue(pay("gem2").startsWith("pay success:"));
        assertEquals("P100002", npc.params(3002).get(0).getString(4));
        logout();
        AtomicBoolean again = new AtomicBoolean();
        // helper.login runs from inside guestLogin's callback, which gives a second login right
        // after the first.
        helper.doPlatformAction(activity, "guestLogin", "", ",", (s, p) -> helper.login(activity, (s2, p2) -> again.set(true)));
        Wait.until(() -> again.get() && npc.params(3002).size() == 2 && owned() == 0);
        // Sleeps, then runs pending main-looper tasks, so any extra restore would have run before
        // the counts below are checked.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals("P100001", npc.params(3002).get(1).getString(4));
        // GPA.4 is posted twice: refused once at its own pay, then accepted once at the next
        // logins.
        assertEquals(2, posted("GOOGLE").stream().filter(r -> r.contains("GPA.4")).count());
        assertEquals(2, npc.params(3002).size());
    }

    /**
     * Appends one line per result: "uniqueId orderId price productName", "code message" or
     * "cancel".
     */
    final LorreRelPurchaseListener<LorreRelPurchaseInfo> record = new LorreRelPurchaseListener<LorreRelPurchaseInfo>() {
        public void onSuccess(LorreRelPurchaseInfo info) {
            got.add(info.getUniqueId() + " " + info.getOrderId() + " " + info.getPrice() + " " + info.getProductName());
        }

        public void onFailure(LorreRelError error) {
            got.add(error.getCode() + " " + error.getMessage());
        }

        public void onCancel() {
            got.add("cancel");
        }
    };

    LorreRelBillingOnestore one() {
        LorreRelBillingOnestore one = new LorreRelBillingOnestore(activity, lr.publicKey, record);
        // Runs the tasks the constructor posted to the main looper before the module is used.
        ShadowLooper.idleMainLooper();
        return one;
    }

    /** Buys productId on the ONE store; the store's screen answers as the stand-in decided. */
    String buy(LorreRelBillingOnestore one, String productId, String uniqueId) {
        // The result count before the purchase; the new line is read at this index.
        int n = got.size();
        one.purchase(productId, uniqueId);
        // Runs main-looper tasks so the store screen is started before answer looks for it.
        ShadowLooper.idleMainLooper();
        answer(one);
        Wait.until(() -> got.size() > n);
        return got.get(n);
    }

    void answer(LorreRelBillingOnestore one) {
        // Returns RESULT_OK with the screen's own intent under its request code.
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        one.onActivityResult(screen.requestCode, Activity.RESULT_OK, screen.intent);
    }

    @Test
    public void oneStorePurchaseBadSignatureAndRestoreAtNextStart() {
        LorreRelBillingOnestore one = one();
        // No setPaid, so the result is a cancel.
        assertEquals("cancel", buy(one, "one1", "u1"));
        PurchaseClient.setPaid("one1", OTHER.getPrivate(), "ONE.1");
        assertEquals("5000 Signature 정보가 유효하지 않습니다.", buy(one, "one1", "u2"));
        PurchaseClient.setPaid("one1", KEYS.getPrivate(), "ONE.2");
        // The uniqueId passed to purchase comes back on success.
        assertEquals("u3 ONE.2 1100 Gem", buy(one, "one1", "u3"));
        assertTrue(posted("ONE").get(0).contains("\"price\":1100"));

        // For an unknown product no screen is answered; the failure arrives on its own as the
        // fourth line.
        one.purchase("nosuch", "u4");
        Wait.until(() -> got.size() == 4);
        assertEquals("5000 The item is not for sale", got.get(3));

        // An empty list makes the server refuse ONE.3, leaving the purchase to be restored after
        // the list is restored.
        lr.oneItems = new ArrayList<>();
        PurchaseClient.setPaid("one1", KEYS.getPrivate(), "ONE.3");
        assertTrue(buy(one, "one1", "u5").startsWith("403 "));
        lr.oneItems = Arrays.asList("one1");
        one.onDestroy();
        // two modules restore the same purchase: the second finds it already provided and consumes it too
        new LorreRelBillingOnestore(activity, lr.publicKey, record);
        new LorreRelBillingOnestore(activity, lr.publicKey, record);
        Wait.until(() -> got.size() == 7);
        // Entries 5 and 6 come from the two restores; entry 4 is the 403.
        assertEquals(Arrays.asList("u5 ONE.3 1100 Gem", "u5 ONE.3 1100 Gem"), got.subList(5, 7));
        assertTrue(ShadowLog.getLogsForTag("LorreRel").stream().anyMatch(l -> l.msg.startsWith("provide item was failed in server")));
    }

    @Test
    public void oneStoreAsksForItsLoginFirst() {
        LorreRelBillingOnestore one = one();
        // With needLogin set, purchase shows a dialog first; clicking its positive button starts a
        // screen that answer returns.
        PurchaseClient.needLogin = true;
        one.purchase("one1", "u1");
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        answer(one);
        assertEquals("5000 로그인에 성공했습니다. 결제를 다시 시도해 주세요.", got.get(0));
        PurchaseClient.setPaid("one1", KEYS.getPrivate(), "ONE.4");
        assertEquals("u2 ONE.4 1100 Gem", buy(one, "one1", "u2"));
    }
}
