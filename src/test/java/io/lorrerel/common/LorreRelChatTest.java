/*
 * Robolectric tests of the LorreRelChat singleton against local chat and game servers. Before each
 * test a fresh activity logs in as a guest through NpcSdkHelper. The test then waits until
 * join("lobby") succeeds, which these tests use as the sign of a live chat connection, and records
 * every incoming message as "channel:text". The cases cover the login token, activity stop and
 * start, logout during connect, channel membership and rejected input. The chat instance outlives
 * each test, so teardown stops the activity and waits until joining fails, leaving the next test
 * to start disconnected.
 */
package io.lorrerel.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.zenravio.agent.NpcSdkHelper;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import server.ChatServer;
import server.LorreRelServer;
import testutil.Wait;

@RunWith(RobolectricTestRunner.class)
public class LorreRelChatTest {
    /**
     * The same process-wide instance the SDK drives, so state set in one test is still there in
     * the next unless teardown clears it.
     */
    private final LorreRelChat chat = LorreRelChat.getInstance();
    /**
     * A thread-safe list, so additions from the chat listener need no locking whichever thread
     * delivers them while Wait polls it.
     */
    private final List<String> got = new CopyOnWriteArrayList<>();
    private Activity activity;
    private NpcSdkHelper helper;

    @Before
    public void loginAsGuest() {
        ChatServer.get();
        // Clears the game server's members and requests so each test logs in fresh.
        LorreRelServer.get().reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        helper = new NpcSdkHelper();
        helper.onCreate(activity);
        // The login callback is ignored; the Wait below, not the callback, marks the point where
        // the chat is usable.
        helper.doPlatformAction(activity, "guestLogin", "", ",", (state, params) -> { });
        // join returns true only while the chat is connected, so this loop ends once login has
        // also brought up the chat connection.
        Wait.until(() -> chat.join("lobby"));
        // Set after connecting; a message "hello" on room_1 is stored as "room_1:hello".
        chat.setListener(m -> got.add(m.getChannel() + ":" + m.getText()));
    }

    @After
    public void stopActivity() {
        helper.onStop(activity);
        // Waits for the disconnect so the singleton is not connected when the next test's setup
        // starts.
        Wait.until(() -> !chat.join("lobby"));
    }

    @Test
    public void loginConnectsChatWithItsToken() {
        String token = LorreRel.getInstance().getToken();
        assertNotNull(token);
        // The chat server keeps the tokens it was connected with, proving the chat used the
        // login's token.
        assertTrue(ChatServer.get().tokens.contains(token));

        chat.setup("https://127.0.0.1");
        assertTrue(ShadowLog.getLogsForTag("LorreRel").stream().anyMatch(l -> l.msg.equals("LorreRelChat init - https://127.0.0.1:4001")));
    }

    @Test
    public void chatStopsAndStartsWithTheActivity() {
        helper.onStop(activity);
        Wait.until(() -> !chat.join("lobby"));
        // While the activity is stopped, sending fails as well as joining.
        assertFalse(chat.send(new LorreRelChatMessage("lobby", "offline")));
        helper.onStart(activity);
        Wait.until(() -> chat.join("lobby"));
    }

    @Test
    public void logoutStopsTheChatEvenWhileItConnects() throws Exception {
        AtomicBoolean out = new AtomicBoolean();
        // Logout runs inside the login callback, so it races with the chat connection that this
        // login starts.
        helper.doPlatformAction(activity, "guestLogin", "", ",", (state, params) -> helper.logout(activity, (s, p) -> out.set(true)));
        Wait.until(out::get);
        // A fixed sleep gives any late connection time to appear, since Wait can only wait for
        // something to happen, not for its absence.
        Thread.sleep(1000);
        assertFalse(chat.join("lobby"));
        assertFalse(chat.send(new LorreRelChatMessage("lobby", "gone")));
        // The server's token count before the restart; an equal count afterwards shows the restart
        // opened no new connection.
        int connections = ChatServer.get().tokens.size();
        helper.onStop(activity);
        helper.onStart(activity);
        Thread.sleep(1000);
        assertFalse(chat.join("lobby"));
        assertFalse(chat.send(new LorreRelChatMessage("lobby", "ghost")));
        assertEquals(connections, ChatServer.get().tokens.size());
    }

    @Test
    public void eachMemberGetsTheMessageUntilLeaving() throws Exception {
        List<String> other = new CopyOnWriteArrayList<>();
        List<Object> joined = new CopyOnWriteArrayList<>();
        IO.Options opts = new IO.Options();
        // forceNew gives this socket its own socket.io Manager instead of one shared with other
        // sockets to the same address.
        opts.forceNew = true;
        Socket member = IO.socket("http://127.0.0.1:4001", opts);
        // Messages arrive as {"message":{"text":...}}, so only the text is kept.
        member.on("message", a -> other.add(((JSONObject) a[0]).optJSONObject("message").optString("text")));
        member.connect();
        Wait.until(member::connected);
        // The ack fills joined, and waiting on it ensures the server has subscribed the other
        // member before anything is sent.
        member.emit("subscribe", new JSONObject().put("channel", "room_1"), (Ack) a -> joined.add(a));
        assertTrue(chat.join("room_1"));
        Wait.until(() -> !joined.isEmpty());

        assertTrue(chat.send(new LorreRelChatMessage("room_1", "hello")));
        Wait.until(() -> got.contains("room_1:hello") && other.contains("hello"));

        // After leaving, send still succeeds and the other member still gets "bye", but the chat's
        // own listener must not.
        assertTrue(chat.leave("room_1"));
        assertTrue(chat.send(new LorreRelChatMessage("room_1", "bye")));
        // "mark" is sent after "bye"; once it arrives, the check that "room_1:bye" was not
        // received is made after a later delivery.
        assertTrue(chat.send(new LorreRelChatMessage("lobby", "mark")));
        Wait.until(() -> got.contains("lobby:mark") && other.contains("bye"));
        assertFalse(got.contains("room_1:bye"));
        member.close();
    }

    @Test
    public void badInputOrNoNetworkReturnsFalse() {
        // These channel names and the empty name are all expected to be refused.
        assertFalse(chat.join("abc"));
        assertFalse(chat.join("room 1!"));
        assertFalse(chat.join(""));
        assertFalse(chat.leave(""));
        assertFalse(chat.send(null));
        ConnectivityManager cm = (ConnectivityManager) LorreRel.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes join and send fail even for the valid "lobby" channel.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(chat.join("lobby"));
        assertFalse(chat.send(new LorreRelChatMessage("lobby", "x")));
    }
}
