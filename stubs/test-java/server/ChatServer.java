// Stand-in for the LorreRel chat server (socket.io on port 4001): logs what it is given,
// keeps the auth_token of each connection, puts a client in the room of a channel on
// `subscribe` {channel}, takes it out on `unsubscribe`, and relays a `message` to the members
// of its channel as {"message": <the message>}.
package server;

import android.util.Log;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChatServer {
    private static final String TAG = "LorreRelChat";
    private static ChatServer instance;

    public final List<String> tokens = new CopyOnWriteArrayList<>();

    public static synchronized ChatServer get() {
        if (instance == null) {
            instance = new ChatServer();
        }
        return instance;
    }

    private ChatServer() {
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(4001);
        // Reuse the port while connections of an earlier run still wait (TIME_WAIT).
        config.getSocketConfig().setReuseAddress(true);
        final SocketIOServer server = new SocketIOServer(config);
        server.addConnectListener(client -> {
            String token = client.getHandshakeData().getSingleUrlParam("auth_token");
            Log.i(TAG, "connect auth_token=" + token);
            tokens.add(token);
        });
        server.addEventListener("subscribe", Map.class, (client, data, ack) -> {
            Log.i(TAG, "subscribe " + data);
            client.joinRoom(String.valueOf(data.get("channel")));
        });
        server.addEventListener("unsubscribe", Map.class, (client, data, ack) -> {
            Log.i(TAG, "unsubscribe " + data);
            client.leaveRoom(String.valueOf(data.get("channel")));
        });
        server.addEventListener("message", Map.class, (client, data, ack) -> {
            Log.i(TAG, "message " + data);
            server.getRoomOperations(String.valueOf(data.get("channel")))
                    .sendEvent("message", Collections.singletonMap("message", data));
        });
        server.start();
    }
}
