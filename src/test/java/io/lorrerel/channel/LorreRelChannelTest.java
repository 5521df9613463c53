/*
 * Tests sign-in flows through NpcSdkHelper and LorreRelChannel against LorreRelServer: guest,
 * Google and Facebook login, relogin by the last type, logout, app-status dialogs, bind and
 * unbind, a linking conflict, member deletion, and Play Games. Each helper call goes through
 * start, which returns a two-slot array its callback fills; done waits for the state slot and
 * returns the params. Sign-in screens are answered by answer, which returns the next started
 * activity's request code with id, name and token extras. setUp resets the server, signs out of
 * Google and Facebook and creates a new helper.
 */
package io.lorrerel.channel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.zenravio.agent.HelperCallback;
import com.zenravio.agent.HelperCode;
import com.zenravio.agent.NpcSdkHelper;

import io.lorrerel.channel.google.playgame.LorreRelGooglePlaygame;
import io.lorrerel.common.LorreRel;
import io.lorrerel.common.LorreRelAppStatus;
import io.lorrerel.common.LorreRelError;

import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import server.LorreRelServer;
import testutil.Wait;

@RunWith(RobolectricTestRunner.class)
public class LorreRelChannelTest {
    private Activity activity;
    private NpcSdkHelper helper;

    @Before
    public void setUp() {
        LorreRelServer.get().reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the sign-in stand-ins keep their account from an earlier test
        GoogleSignIn.getClient(activity, null).signOut();
        LoginManager.getInstance().logOut();
        helper = new NpcSdkHelper();
        helper.onCreate(activity);
    }

    /** Starts a helper call; the result is {state, params} once state is set. */
    private Object[] start(Consumer<HelperCallback> call) {
        Object[] r = new Object[2];
        call.accept((state, params) -> {
            // Params are stored before state, so once done sees a state the params are already in
            // place.
            r[1] = params;
            r[0] = state;
        });
        return r;
    }

    private Object[] action(String name, String params) {
        return start(cb -> helper.doPlatformAction(activity, name, params, ",", cb));
    }

    private Object done(Object[] r, int state) {
        // Waits for the callback, then checks its state.
        Wait.until(() -> r[0] != null);
        assertEquals(state, r[0]);
        return r[1];
    }

    /** Hands the started sign-in screen's result back as the device would; id null: no account. */
    private void answer(int resultCode, String id, String name) {
        IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        // The token is "t" plus id, so a null id still sends "tnull".
        Intent data = new Intent().putExtra("id", id).putExtra("name", name).putExtra("token", "t" + id);
        helper.onActivityResult(screen.requestCode, resultCode, data);
    }

    private String login(String action, String id, String name) {
        Object[] r = action(action, "");
        // A null id starts the call without answering a screen, as for guest login or a channel
        // already signed in.
        if (id != null) {
            answer(Activity.RESULT_OK, id, name);
        }
        String[] uidToken = (String[]) done(r, HelperCode.SUCCESS);
        // The callback's params must equal LorreRel's member id and token.
        assertArrayEquals(new String[]{LorreRel.getInstance().getMemberId(), LorreRel.getInstance().getToken()}, uidToken);
        return uidToken[0];
    }

    private Object relogin(int state) {
        // helper.login repeats the last login type; with none, it fails.
        return done(start(cb -> helper.login(activity, cb)), state);
    }

    @Test
    public void guestKeepsItsMemberAndLoginRepeatsTheLastType() {
        // Before any login there is no last type, so relogin fails.
        relogin(HelperCode.FAIL);
        String uid = login("guestLogin", null, null);
        assertEquals(LorreRelChannelType.GUEST, LorreRelChannel.getInstance().getLastLoginType());
        assertEquals(uid, ((String[]) relogin(HelperCode.SUCCESS))[0]);

        done(start(cb -> helper.logout(activity, cb)), HelperCode.SUCCESS);
        // Logout resets the last type to NONE.
        assertEquals(LorreRelChannelType.NONE, LorreRelChannel.getInstance().getLastLoginType());
        relogin(HelperCode.FAIL);
        // A new guest login after logout returns the same member.
        assertEquals(uid, login("guestLogin", null, null));
    }

    @Test
    public void googleAndFacebookLogInWithTheAccountOfTheirScreen() {
        String google = login("googleLogin", "g1", "Gina");
        assertEquals("Gina", LorreRelServer.get().members.get(google).name);
        assertEquals("g1", LorreRelServer.get().members.get(google).links.get("GOOGLE"));

        assertEquals(google, ((String[]) relogin(HelperCode.SUCCESS))[0]);
        // Relogin by Google needed no new sign-in screen.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        done(start(cb -> helper.logout(activity, cb)), HelperCode.SUCCESS);
        assertEquals(google, login("googleLogin", "g1", "Gina"));

        String facebook = login("facebookLogin", "f1", "Fred");
        assertNotEquals(google, facebook);
        assertEquals(LorreRelChannelType.FACEBOOK, LorreRelChannel.getInstance().getLastLoginType());
    }

    @Test
    public void loginDuringUpdateOrMaintenanceShowsTheServersStatusInstead() {
        // Waits for the /initialize request before changing the status, so the login meets the new
        // status.
        Wait.until(() -> LorreRelServer.get().requests.stream().anyMatch(r -> r.startsWith("/initialize")));
        for (String status : new String[]{"update", "maintenance"}) {
            LorreRelServer.get().appStatus = status;
            // Reset so the latest dialog can only come from this login.
            ShadowDialog.reset();
            Object[] r = action("guestLogin", "");
            Wait.until(() -> ShadowDialog.getLatestDialog() != null);
            assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().contains(status));
            // The game's callback is never called while the status dialog is shown.
            assertNull(r[0]);
            assertEquals(LorreRelChannelType.NONE, LorreRelChannel.getInstance().getLastLoginType());
        }
    }

    @Test
    public void cancelledOrFailedSignInReachesTheGameAsFailure() {
        Object[] r = action("googleLogin", "");
        // A cancelled result fails even though it carries an account.
        answer(Activity.RESULT_CANCELED, "g1", "Gina");
        done(r, HelperCode.FAIL);
        r = action("googleLogin", "");
        // RESULT_OK with no account id also fails.
        answer(Activity.RESULT_OK, null, null);
        done(r, HelperCode.FAIL);
        r = action("facebookLogin", "");
        answer(Activity.RESULT_OK, null, null);
        done(r, HelperCode.FAIL);
        // No failed sign-in created a member.
        assertTrue(LorreRelServer.get().members.isEmpty());
        assertEquals(LorreRelChannelType.NONE, LorreRelChannel.getInstance().getLastLoginType());
    }

    private Object bindInfo(String key, int state) {
        return done(start(cb -> helper.accountBindInfo(activity, key, cb)), state);
    }

    @Test
    public void bindKeepsTheNicknameUntilUnbind() {
        String uid = login("guestLogin", null, null);
        // A guest with no Google bind has no bind info.
        bindInfo("google", HelperCode.FAIL);

        Object[] r = action("bindGoogle", "");
        answer(Activity.RESULT_OK, "g2", "Gus");
        // Bind success returns nickname and member id as alternating key, value params.
        assertArrayEquals(new Object[]{"nickname", "Gus", "memberid", uid}, (Object[]) done(r, HelperCode.SUCCESS));
        r = action("bindFacebook", "");
        answer(Activity.RESULT_OK, "f2", "Fay");
        done(r, HelperCode.SUCCESS);
        // The string form joins the pair with ",".
        assertEquals("nickname,Gus", bindInfo("google", HelperCode.SUCCESS));
        // The same query as a platform action, with the channel as its parameter.
        done(action("accountBindInfo", "facebook"), HelperCode.SUCCESS);

        done(action("unBindGoogle", ""), HelperCode.SUCCESS);
        bindInfo("google", HelperCode.FAIL);
        done(action("accountBindInfo", "google"), HelperCode.FAIL);
        assertEquals("nickname,Fay", bindInfo("facebook", HelperCode.SUCCESS));
        assertEquals(uid, login("facebookLogin", null, null)); // still signed in to Facebook by the bind
    }

    @Test
    public void linkingAnotherMembersAccountFailsWithTheServersError() {
        // f3 becomes its own Facebook member before the guest login.
        login("facebookLogin", "f3", "Flo");
        done(start(cb -> helper.logout(activity, cb)), HelperCode.SUCCESS);
        login("guestLogin", null, null);

        Res<LorreRelUserInfo> res = new Res<>();
        LorreRelChannel.getInstance().createLinking(activity, LorreRelChannelType.FACEBOOK, res);
        answer(Activity.RESULT_OK, "f3", "Flo");
        Wait.until(() -> res.error != null);
        // Linking f3 to the guest member fails with the server's 409.
        assertEquals(409, res.error.getCode());
        assertFalse(LorreRelChannel.getInstance().isLinked(LorreRelChannelType.FACEBOOK));
    }

    @Test
    public void deleteMemberRemovesItAndEndsTheLogin() {
        String uid = login("guestLogin", null, null);
        done(action("deleteMember", ""), HelperCode.SUCCESS);
        assertFalse(LorreRelServer.get().members.containsKey(uid));
        relogin(HelperCode.FAIL);
        // After deletion, a new guest login creates a new member.
        assertNotEquals(uid, login("guestLogin", null, null));
    }

    @Test
    public void playGamesAddedByTheGame() throws Exception {
        LorreRelGooglePlaygame games = new LorreRelGooglePlaygame();
        // Play Games is added by the game here.
        LorreRelChannel.getInstance().addChannel(activity, LorreRelChannelType.GOOGLEPLAY, games);
        Res<LorreRelUserInfo> login = new Res<>();
        LorreRelChannel.getInstance().login(activity, LorreRelChannelType.GOOGLEPLAY, login);
        answer(Activity.RESULT_OK, "p1", "Pia");
        Wait.until(() -> login.data != null);
        assertEquals(LorreRel.getInstance().getMemberId(), login.data.getMemberid());
        assertEquals("Pia", login.data.getName());

        AchievementsClient.ACHIEVEMENTS.clear();
        AchievementsClient.ACHIEVEMENTS.put("first", new int[]{0, 1});
        AchievementsClient.ACHIEVEMENTS.put("five", new int[]{0, 5});
        AchievementsClient.ACHIEVEMENTS.put("two", new int[]{0, 2});
        // After these calls only first and two load as true; five, incremented by 2, does not
        // appear.
        games.doAchievementUnlock(activity, "first");
        games.doAchievementIncrement(activity, "five", 2);
        games.doAchievementIncrement(activity, "two", 2);
        Res<JSONObject> loaded = new Res<>();
        games.doLoadAchievements(activity, loaded);
        assertEquals("{\"first\":true,\"two\":true}", loaded.data.toString());

        games.doAchievement(activity);
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shadowOf(activity).getNextStartedActivity().getAction());
        games.doLeaderboard(activity);
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", shadowOf(activity).getNextStartedActivity().getAction());
        games.doLeaderboardSubmitScore(activity, "stage", 50);
        // The lower score is submitted second and does not replace 50.
        games.doLeaderboardSubmitScore(activity, "stage", 30);
        assertEquals(50L, (long) LeaderboardsClient.SCORES.get("stage"));
    }

    /**
     * Keeps the last data or error; the cancel, update and maintenance callbacks are ignored.
     */
    static class Res<T> implements LorreRelAppStatusChannelListener<T> {
        T data;
        LorreRelError error;

        public void onSuccess(T data) {
            this.data = data;
        }

        public void onFailure(LorreRelError error) {
            this.error = error;
        }

        public void onCancel() {
        }

        public void onNeedUpdate(LorreRelAppStatus status) {
        }

        public void onMainternance(LorreRelAppStatus status) {
        }
    }
}
