/*
 * Robolectric tests that drive NpcSdkHelper as a game would and check what reaches a loopback
 * NpcServer, LorreRelServer and the billing and agent classes. setUp gives each test fresh state:
 * a new RSA key pair, whose public half goes to LorreRelServer, one Google product gem1, an
 * NpcServer on a free port, and a new activity and helper pointed at that port. Helper answers
 * land in a Reply, which blocks in await until a state is set. The main evidence is the params the
 * server recorded for each protocol: 1001 handshake, 2001 tracking, 3001 to 3004 orders and pay,
 * and 4001 and 4002 binding.
 */
package com.zenravio.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.sdk.agent.Agent_impl;
import com.zenravio.sdk.view.WebDialog;

import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import io.lorrerel.common.LorreRel;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import platform.common.SharedPreferencesUtil;
import platform.network.MessageManager;
import server.LorreRelServer;
import server.NpcServer;
import testutil.Wait;

/** The jobs of the platform layer, run from NpcSdkHelper as a game calls it, against NpcServer on loopback. */
@RunWith(RobolectricTestRunner.class)
public class NpcSdkHelperTest {
    NpcServer server;
    Activity activity;
    NpcSdkHelper helper;
    /**
     * The public half goes to LorreRelServer in setUp; the private half is handed to
     * BillingClient.setPaid in payPaid.
     */
    KeyPair keys;

    /**
     * Collects one helper answer; both fields are volatile because the answer can arrive on a
     * thread other than the test's.
     */
    static class Reply implements HelperCallback {
        volatile Integer state;
        volatile Object params;

        @Override
        public void callback(int state, Object params) {
            // params is written before state, so once await sees a non-null state it also sees the
            // params of the same call.
            this.params = params;
            this.state = state;
        }

        /**
         * Blocks through Wait.until until some answer arrives, then returns the Reply so calls can
         * chain, e.g. init().state.
         */
        Reply await() {
            Wait.until(() -> state != null);
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // Resetting the shared server singleton keeps an earlier test's state from leaking into
        // this one.
        LorreRelServer.get().reset();
        LorreRelServer.get().publicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
        LorreRelServer.get().googleItems = Arrays.asList("gem1");
        // The price is in micros: 1100000000 is 1100 units, the price the order test sends.
        BillingClient.setProduct("gem1", 1100000000L, "Gem");
        LorreRel.getInstance().onDestroy(); // a billing module kept from an earlier test's login
        // Port 0 lets the server take any free port, which is read back through getPort below.
        server = new NpcServer(0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        helper = new NpcSdkHelper();
        helper.ip = "127.0.0.1";
        helper.port = "" + server.getPort();
        helper.onCreate(activity);
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /** The params of the tracked events named action. */
    List<JSONArray> tracked(String action) {
        List<JSONArray> list = new ArrayList<>();
        // Each tracking request's params begin with the action name, so index 0 selects the event.
        for (JSONArray p : server.params(2001)) {
            if (action.equals(p.optString(0))) {
                list.add(p);
            }
        }
        return list;
    }

    boolean logged(String tag, String text) {
        // Matches a substring of each message logged under the tag, so partial text is enough.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    Reply init() {
        Reply r = new Reply();
        helper.init(activity, r);
        return r.await();
    }

    Reply guestLogin() {
        return platformAction("guestLogin", "");
    }

    Reply platformAction(String action, String params) {
        Reply r = new Reply();
        helper.doPlatformAction(activity, action, params, ",", r);
        return r.await();
    }

    /**
     * Unlike init and platformAction it does not await: callers read the Reply at once, so
     * getSdkData has to answer before it returns.
     */
    Reply sdkData(String key) {
        Reply r = new Reply();
        helper.getSdkData(activity, key, r);
        return r;
    }

    @Test
    public void initConnectsAndTracksInitOnceAndFailsWithoutServer() throws Exception {
        // The first init connects and must succeed.
        assertEquals(HelperCode.SUCCESS, (int) init().state);
        // The init event is tracked asynchronously, so the test waits until there is exactly one.
        Wait.until(() -> tracked("init").size() == 1);
        // Tracking params run action, agent, channel and device id, then key, value pairs, here
        // point and success.
        assertEquals("[\"init\",\"lorrerel\",\"google\",\"" + helper.deviceid + "\",\"point\",\"success\"]",
                tracked("init").get(0).toString());
        // The handshake drops ip and port from the socket args, so index 0 is the app id and index
        // 1 the agent.
        assertEquals("lorrerel", server.params(1001).get(0).getString(1));

        // A second init still succeeds, but after a short pause there is still only one init
        // event.
        assertEquals(HelperCode.SUCCESS, (int) init().state);
        Thread.sleep(200);
        assertEquals(1, tracked("init").size());

        // A port where nothing listens makes the connect fail, so init reports FAIL.
        helper.port = "1";
        assertEquals(HelperCode.FAIL, (int) init().state);
    }

    @Test
    public void reportsAskedBeforeInitGoOutOnceItConnectsInOrder() throws Exception {
        // Reflection reaches the private static field, so the next getInstance builds a new,
        // unconnected manager.
        Field instance = MessageManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null); // a new process: not connected yet
        // onCreate runs again against the unconnected manager; the requests it makes wait in the
        // queue until init connects.
        helper.onCreate(activity);
        init();
        // The active event, asked for before any connection existed, goes out once init connects
        // and carries the device id at index 3.
        Wait.until(() -> tracked("active").size() > 0);
        assertEquals(helper.deviceid, tracked("active").get(0).getString(3));

        // Two reports made back to back must each arrive once, and in call order, because
        // MessageManager runs one request at a time.
        helper.dataTracking(activity, "first", true, "");
        helper.dataTracking(activity, "second", true, "");
        Wait.until(() -> tracked("second").size() == 1);
        assertEquals(1, tracked("first").size());
        List<JSONArray> all = server.params(2001);
        assertTrue(all.indexOf(tracked("first").get(0)) < all.indexOf(tracked("second").get(0)));
    }

    @Test
    public void loginLogoutAndRegisterOncePerUid() throws Exception {
        init();
        Reply none = new Reply();
        // A plain login before any guest login is expected to fail.
        helper.login(activity, none);
        assertEquals(HelperCode.FAIL, (int) none.await().state);

        // A guest login answers {uid, token}, and the token must equal the one the server holds
        // for that uid.
        String[] first = (String[]) guestLogin().params;
        assertEquals(LorreRelServer.get().members.get(first[0]).token, first[1]);
        // The first login of a uid is tracked as register, with key uid.
        Wait.until(() -> tracked("register").size() == 1);
        assertEquals("[\"register\",\"lorrerel\",\"google\",\"" + helper.deviceid + "\",\"uid\",\"" + first[0] + "\"]",
                tracked("register").get(0).toString());
        assertEquals(first[0], sdkData("uid").params);

        // Logging in again answers the same uid, and after a pause there is still only one
        // register event.
        Reply again = new Reply();
        helper.login(activity, again);
        assertEquals(first[0], ((String[]) again.await().params)[0]);
        Thread.sleep(200);
        assertEquals(1, tracked("register").size());

        Reply out = new Reply();
        // After logout the uid is gone, so sdkData("uid") reports FAIL.
        helper.logout(activity, out);
        assertEquals(HelperCode.SUCCESS, (int) out.await().state);
        assertEquals(HelperCode.FAIL, (int) sdkData("uid").state);
    }

    @Test
    public void payGeneratesOrdersAndPaysThroughTheAgent() throws Exception {
        init();
        guestLogin();
        Reply pay = new Reply();
        // The args are server, role, product, description, extra and price strings, then "2" and
        // the store product id gp.prod1.
        helper.pay(activity, "s1", "server1", "r1", "role1", "prod1", "desc", "extra", "600", "2", "gp.prod1", pay);
        assertEquals(HelperCode.FAIL, (int) pay.await().state); // the store answered unpaid
        JSONArray pre = server.params(3001).get(0);
        // The pre-order carries the app id, "release", agent, channel and uid, then server id,
        // role id, product and price, with the description second to last.
        assertEquals("[\"YOUR_APP_ID\",\"release\",\"lorrerel\",\"google\",\"" + helper.uid + "\",\"s1\",\"r1\",\"prod1\",\"600\",\"\",\"desc\",\"\"]",
                pre.toString());
        // The extra data reaching the agent joins the order number P100001, the channel, "release"
        // and the game's extra with underscores.
        assertTrue(logged("SdkInvoker", "pawy extra data:P100001_google_release_extra"));
        assertTrue(logged("BillingStandIn", "launchBillingFlow gp.prod1"));
        // Without AppNeedPayOrder no third-party order is requested.
        assertTrue(server.params(3003).isEmpty());

        // With AppNeedPayOrder set, the next pay also requests a third-party order for its new
        // pre-order P100002.
        helper.globalVarMap.put("AppNeedPayOrder", "true");
        Reply third = new Reply();
        helper.pay(activity, "s1", "server1", "r1", "role1", "prod1", "desc", "extra", "600", "2", "gp.prod1", third);
        third.await();
        assertEquals("P100002", server.params(3003).get(0).getString(4));
        // Order numbers come from one counter, so the third one issued, T100003, sits in agent
        // args 17 to 19 together with "1" and an empty string.
        assertEquals(Arrays.asList("T100003", "1", ""), Arrays.asList(helper.platform.curArgs).subList(17, 20));
    }

    /** A paid purchase of gem1 for the order, through the agent; returns the platform's verdict. */
    int payPaid(String order) {
        BillingClient.setPaid("gem1", keys.getPrivate(), "GPA." + order);
        // A 20-slot args array of empty strings; only the order number at index 15 and the store
        // product at index 19 are filled in.
        Object[] args = new Object[20];
        Arrays.fill(args, "");
        args[15] = order;
        args[19] = "gem1";
        Reply r = new Reply();
        // The verdict arrives through helperCallback, so that callback is replaced by this Reply
        // before paying.
        helper.helperCallback = r;
        helper.platform.doAction("Pay", args);
        return r.await().state;
    }

    @Test
    public void orderVerificationAcceptsOnlyIssuedOrders() {
        init();
        guestLogin();
        // Waits until the billing module holds gem1's details, so that Pay can find the product.
        Wait.until(() -> LorreRel.getInstance().getPurchaseDetailList() != null && LorreRel.getInstance().getPurchaseDetailList().size() == 1);
        Reply order = new Reply();
        helper.helperCallback = order;
        // Asks for a pre-order directly through Platform; the reply data is Object[]{order
        // number}.
        helper.platform.doAction("GeneratePreOrder", new Object[] { "YOUR_APP_ID", "release", "lorrerel", "google", helper.uid, "s1", "r1", "gem1", "1100", "", "", "" });
        String issued = (String) ((Object[]) order.await().params)[0];

        // An order number the server never issued is rejected, while the one it issued is
        // accepted.
        assertEquals(HelperCode.FAIL, payPaid("P999999"));
        assertEquals(HelperCode.SUCCESS, payPaid(issued));
        // Both verifications reach the server in call order, each with the order number at params
        // index 4.
        assertEquals(Arrays.asList("P999999", issued), Arrays.asList(server.params(3002).get(0).optString(4), server.params(3002).get(1).optString(4)));
    }

    @Test
    public void roleGameAndReportsReachAgentAndServer() throws Exception {
        init();
        guestLogin();
        helper.createRole(activity, "s1", "server1", "r1", "role1");
        // createRole reaches the agent with role name, role id, server id and server name, in that
        // order.
        assertEquals(Arrays.asList("role1", "r1", "s1", "server1"),
                Arrays.asList(((Agent_impl) helper.platform.sdk).createRoleArgs));
        helper.enterGame(activity, "s1", "server1", "r1", "role1", "10", "2", "union", "100", "1700000000");
        helper.levelup(activity, "s1", "server1", "r1", "role1", "12", "2");
        // levelup passes level 12 to the agent.
        assertTrue(logged("SdkInvoker", "onLevelUP:12"));
        helper.payEndSuccess(activity, "s1", "server1", "r1", "role1", "prod1", "desc", "600");
        helper.mobileBind(activity);
        helper.realnameAuth(activity);
        helper.dataTracking(activity, "tutorial", true, "step,3");

        // All of these reports travel asynchronously, so the test waits until each has arrived;
        // synroleinfo is expected exactly twice across the calls.
        Wait.until(() -> tracked("synroleinfo").size() == 2 && tracked("entergame").size() == 1
                && server.params(3004).size() == 1 && server.params(4001).size() == 1
                && server.params(4002).size() == 1 && tracked("tutorial").size() == 1);
        // payEndSuccess forwards its seven arguments unchanged as the pay-success params.
        assertEquals("[\"s1\",\"server1\",\"r1\",\"role1\",\"prod1\",\"desc\",\"600\"]", server.params(3004).get(0).toString());
        // mobileBind sends "phone" at params index 5.
        assertEquals("phone", server.params(4001).get(0).getString(5));
        // The "10" passed to enterGame lands at index 13 of the entergame event.
        assertEquals("10", tracked("entergame").get(0).getString(13));
        // "step,3" is split on the comma into a key, value pair, which puts "3" at index 5, after
        // the action, agent, channel, device id and "step".
        assertEquals("3", tracked("tutorial").get(0).getString(5));
    }

    @Test
    public void sdkDataAndBindInfo() throws Exception {
        // These keys are answered before any init, so they need no connection.
        assertEquals("lorrerel", sdkData("agent").params);
        assertEquals("google", sdkData("channel").params);
        assertEquals(helper.deviceid, sdkData("npcdev").params);
        assertEquals(Locale.getDefault().getLanguage(), sdkData("Language").params);
        assertEquals(Locale.getDefault().getCountry(), sdkData("Country").params);
        // shareCount is "0" until the fbshare preference is saved, and reflects the saved value
        // after that.
        assertEquals("0", sdkData("shareCount").params);
        SharedPreferencesUtil.save(activity, "fbshare", "shareCount", "3");
        assertEquals("3", sdkData("shareCount").params);
        // diskspace is an integer string, possibly negative.
        assertTrue(((String) sdkData("diskspace").params).matches("-?\\d+"));

        init();
        guestLogin();
        Reply bind = new Reply();
        // bind is read without await, so accountBindInfo must answer before it returns; for a
        // guest account, both this call and the platform action report FAIL.
        helper.accountBindInfo(activity, "Google", bind);
        assertEquals(HelperCode.FAIL, (int) bind.state);
        assertEquals(HelperCode.FAIL, (int) platformAction("accountBindInfo", "google").state);
    }

    @Test
    public void debugDialogsAnswerTheirButtons() {
        Reply tip = new Reply();
        // Clicking the tip's positive button answers SUCCESS.
        helper.showDebugInfoTip(activity, "info", "OK", tip);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets anything the click posted run before the check.
        ShadowLooper.idleMainLooper();
        assertEquals(HelperCode.SUCCESS, (int) tip.state);

        Reply cancel = new Reply();
        // Clicking the dialog's negative button answers FAIL.
        helper.showDebugDialog(activity, "info", "OK", "Cancel", cancel);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(HelperCode.FAIL, (int) cancel.state);
    }

    @Test
    public void platformActionsResultsAndUrlView() {
        // getSDCardAvailableSize answers a key, value pair whose value is an integer string.
        assertTrue(((String) ((Object[]) platformAction("getSDCardAvailableSize", "").params)[1]).matches("-?\\d+"));
        SharedPreferencesUtil.save(activity, "fbshare", "shareCount", "5");
        // shareCount as a platform action answers {"value", count}.
        assertEquals(Arrays.asList("value", "5"), Arrays.asList((Object[]) platformAction("shareCount", "").params));

        // RESULT_CANCELED is 0, and the agent logs both the request code and the result code.
        helper.onActivityResult(7, Activity.RESULT_CANCELED, new Intent());
        assertTrue(logged("SdkInvoker", "requestCode:7 resultCode:0"));

        // ShowUrlView has no case in Platform.doAction, so the agent handles it either way; the
        // dialog exists only after the main looper runs.
        helper.platform.doAction("ShowUrlView", new Object[] { "http://127.0.0.1/notice" });
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WebDialog);
        // The WebView is the first child of the dialog's content view.
        WebView web = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://127.0.0.1/notice", shadowOf(web).getLastLoadedUrl());
    }
}
