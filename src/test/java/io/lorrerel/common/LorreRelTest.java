/*
 * Robolectric tests of LorreRel platform actions, run through NpcSdkHelper against the local
 * LorreRelServer. They cover initialize data and app-status popups, push settings, the agreement
 * dialog, coupons, web pages, local push notifications and releasing billing. Before each test the
 * server is reset and given two Google items and a public key. The LorreRel singleton is also
 * logged out and its initialize data cleared, and a new activity is created so setup runs again.
 * Actions answer asynchronously: action collects {state, params}, and done pumps the main looper
 * until the state is set, then checks it.
 */
package io.lorrerel.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.zenravio.agent.HelperCode;
import com.zenravio.agent.NpcSdkHelper;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import server.LorreRelServer;
import testutil.Wait;

@RunWith(RobolectricTestRunner.class)
public class LorreRelTest {
    /**
     * One server instance shared by all tests; setUp resets it.
     */
    private final LorreRelServer server = LorreRelServer.get();
    private Activity activity;
    private NpcSdkHelper helper;

    @Before
    public void setUp() {
        server.reset();
        // The second item, "gem50", is what the initialize test reads back.
        server.googleItems = Arrays.asList("gem10", "gem50");
        server.publicKey = "KEY";
        // The singleton survives between tests, so logout and the cleared initializeData make the
        // next Wait observe a load started by this test's activity.
        LorreRel.getInstance().onLogout();
        LorreRel.getInstance().initializeData = null;
        start();
    }

    @After
    public void tearDown() {
        // Releases what the activity set up; onDestroyReleasesTheBilling shows this clears the
        // purchase details.
        helper.onDestroy(activity);
    }

    private void start() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        helper = new NpcSdkHelper();
        helper.onCreate(activity);
    }

    /** Runs a platform action; the result is {state, params} once state is set. */
    private Object[] action(String name, String params) {
        // r[0] holds the state and r[1] the params, both null until the callback runs.
        Object[] r = new Object[2];
        // The "," separator splits params, so "false,true,false" becomes three values.
        helper.doPlatformAction(activity, name, params, ",", (state, data) -> {
            // The data is stored before the state, so once done sees a non-null state, r[1] is
            // already filled.
            r[1] = data;
            r[0] = state;
        });
        return r;
    }

    private Object done(Object[] r, int state) {
        Wait.until(() -> r[0] != null);
        // The expected int is boxed, so the state must be an Integer equal to it.
        assertEquals(state, r[0]);
        return r[1];
    }

    private void guestLogin() {
        done(action("guestLogin", ""), HelperCode.SUCCESS);
    }

    private long pushes() {
        // Counts the server requests whose path starts with /push, e.g. sending push settings.
        return server.requests.stream().filter(s -> s.startsWith("/push")).count();
    }

    @Test
    public void setupKeepsInitializeDataAndStatusPopupFinishesTheGame() {
        Wait.until(() -> LorreRel.getInstance().initializeData != null);
        InitializeQuery.Initialize init = LorreRel.getInstance().initializeData.initialize();
        // The item order follows server.googleItems, so index 1 is "gem50".
        assertEquals("gem50", init.itemlist().google().get(1).store_item_id());
        assertEquals("KEY", init.public_key());
        // With the default app status, setup shows no popup.
        assertNull(ShadowDialog.getLatestDialog());

        for (String status : new String[]{"update", "maintenance"}) {
            // The status is set first; a new activity then runs setup, which reads it.
            server.appStatus = status;
            // Clears earlier dialogs so the latest one belongs to this round.
            ShadowDialog.reset();
            start();
            Wait.until(() -> ShadowDialog.getLatestDialog() != null);
            AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(shadowOf(popup).getMessage().toString().contains(status));
            // Pressing the positive button must finish the activity.
            popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Wait.until(activity::isFinishing);
        }
    }

    @Test
    public void pushSettingsKeptOnServerAndLocally() {
        // Not awaited. Before login the settings are kept locally only, which pushes() == 0 then
        // confirms.
        action("setPushEnable", "false,true,false");
        // The result is a flat key/value array with Boolean values here.
        assertArrayEquals(new Object[]{"enable", false, "night", true, "ad", false}, (Object[]) done(action("getPushStatus", ""), HelperCode.SUCCESS));
        assertEquals(0, pushes());

        guestLogin();
        action("setPushEnable", "true,false,true");
        LorreRelServer.Member member = server.members.get(LorreRel.getInstance().getMemberId());
        // The server receives the settings after the action returns, so the test waits for them.
        Wait.until(() -> member.push != null);
        assertEquals("{\"enable\":true,\"night\":false,\"ad\":true}", member.push.toString());
        assertArrayEquals(new Object[]{"enable", true, "night", false, "ad", true}, (Object[]) done(action("getPushStatus", ""), HelperCode.SUCCESS));
    }

    @Test
    public void agreeDialogReportsChoicesOnceAndTheyAreSentOnceAfterLogin() {
        Object[] r = action("showAgreeDialog", "");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        LinearLayout boxes = (LinearLayout) shadowOf(dialog).getView();
        // Three checkboxes: two required items and one optional night-push item.
        assertEquals(3, boxes.getChildCount());
        CheckBox term = (CheckBox) boxes.getChildAt(0);
        CheckBox privacy = (CheckBox) boxes.getChildAt(1);
        assertEquals("필수) 이용약관(광고성 푸시 수신 동의 포함)", term.getText().toString());
        assertEquals("필수)개인정보 수집 및 이용안내", privacy.getText().toString());
        assertEquals("선택) 야간 광고성 푸시 수신 동의", ((CheckBox) boxes.getChildAt(2)).getText().toString());
        // Only the two required boxes are checked; the night box stays unchecked.
        term.setChecked(true);
        privacy.setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // "ad" comes back as the String "true" while the others are Booleans; assertArrayEquals
        // compares with equals, so these types must match.
        assertArrayEquals(new Object[]{"enable", true, "night", false, "ad", "true"}, (Object[]) done(r, HelperCode.SUCCESS));

        // A second call shows no new dialog (the shown count stays 1) and returns the stored
        // choices, all as Strings.
        r = action("showAgreeDialog", "");
        assertArrayEquals(new Object[]{"enable", "true", "night", "false", "ad", "false"}, (Object[]) done(r, HelperCode.SUCCESS));
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        guestLogin();
        LorreRelServer.Member member = server.members.get(LorreRel.getInstance().getMemberId());
        // At login the stored choices reach the server as enable true, night false and ad false,
        // matching the second call's result.
        Wait.until(() -> member.push != null);
        assertEquals("{\"enable\":true,\"night\":false,\"ad\":false}", member.push.toString());
        // A second login, then an awaited coupon request that must fail. After that round trip,
        // one /push request means the choices were sent only once.
        guestLogin();
        done(action("discountCoupon", "X"), HelperCode.FAIL);
        assertEquals(1, pushes());
        // Changing the settings after agreeing changes what showAgreeDialog returns, still without
        // a dialog.
        action("setPushEnable", "false,false,true");
        r = action("showAgreeDialog", "");
        assertArrayEquals(new Object[]{"enable", "false", "night", "false", "ad", "true"}, (Object[]) done(r, HelperCode.SUCCESS));
    }

    @Test
    public void couponKnownAndUnknown() {
        server.coupons.put("WELCOME", "100 gems");
        // Even a known coupon fails before login.
        done(action("discountCoupon", "WELCOME"), HelperCode.FAIL);
        guestLogin();
        // The result's "msg" is the text stored for the code on the server.
        assertArrayEquals(new Object[]{"msg", "100 gems"}, (Object[]) done(action("discountCoupon", "WELCOME"), HelperCode.SUCCESS));
        done(action("discountCoupon", "NOPE"), HelperCode.FAIL);
    }

    @Test
    public void eachWebPageOpensItsOwnPage() {
        Wait.until(() -> LorreRel.getInstance().initializeData != null);
        for (String page : new String[]{"showTerms", "showPrivacy", "showCSWebView", "showNoticeWebView"}) {
            action(page, "");
        }
        // getNextStartedActivity returns the most recent intent first, so the pages are checked in
        // reverse of the order opened: showNoticeWebView gives "notice" first.
        for (String page : new String[]{"notice", "cs", "privacy", "terms"}) {
            assertEquals(LorreRelServer.URL + "/" + page, shadowOf(activity).getNextStartedActivity().getDataString());
        }
    }

    @Test
    public void localPushScheduledShownAndCancelled() throws Exception {
        String date = "2030-01-02 03:04:05";
        // The params are date, title and text split on commas; the result holds "pushid" and the
        // numeric id.
        Object[] r = (Object[]) done(action("localPushNotification", date + ",Hi,Come back"), HelperCode.SUCCESS);
        assertEquals("pushid", r[0]);
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        assertEquals(1, scheduled.size());
        // The date is parsed with the same pattern in the default time zone, so the alarm's
        // trigger time must equal that instant.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime(), scheduled.get(0).getTriggerAtMs());

        // The alarm does not fire in the test, so the PendingIntent's saved intent is handed
        // straight to the receiver.
        new LorreRelLocalPushReceiver().onReceive(activity, shadowOf(scheduled.get(0).operation).getSavedIntent());
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the push id returned when scheduling.
        Notification notification = shadowOf(nm).getNotification((int) r[1]);
        assertEquals("Hi", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", notification.extras.getString(Notification.EXTRA_TEXT));

        // Cancelling with that id as text must remove the scheduled alarm.
        action("cancelLocalPush", "" + r[1]);
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void onDestroyReleasesTheBilling() {
        guestLogin();
        // Login leaves a purchase details list to release.
        assertNotNull(LorreRel.getInstance().getPurchaseDetailList());
        helper.onDestroy(activity);
        assertNull(LorreRel.getInstance().getPurchaseDetailList());
    }
}
