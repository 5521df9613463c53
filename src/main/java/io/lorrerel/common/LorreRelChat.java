/*
 * Keeps one Socket.IO chat connection, built by setup from a base URL plus port 4001 and the
 * current LorreRel token. Incoming "message" events are parsed with Gson and passed to the
 * listener. send, join and leave emit only while the socket is connected and return whether they
 * emitted. start and stop reconnect or disconnect the same socket. close drops it, so setup must
 * run again before start can connect.
 */
package io.lorrerel.common;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LorreRelChat {
    /**
     * Shared instance returned by getInstance.
     */
    private static final LorreRelChat ourInstance = new LorreRelChat();

    private Socket socket;
    private LorreRelChatListener listener;
    private Gson gson;
    private final String EVENT_JOIN = "subscribe";
    private final String EVENT_LEAVE = "unsubscribe";

    /**
     * Empty until setup gets a non-empty base URL.
     */
    private String BASE_URL = "";


    public static LorreRelChat getInstance() {
        return ourInstance;
    }

    public LorreRelChat() {
        gson = new Gson();
    }

    /**
     * An empty baseurl only logs and leaves any existing socket as it is. Otherwise the old socket
     * is disconnected before being replaced, and forceNew makes IO.socket open a fresh connection
     * rather than reuse a cached one. The token is read at this moment, so a later token change
     * needs another setup.
     */
    void setup(String baseurl) {
        if (TextUtils.isEmpty(baseurl)) {
            LorreRelLog.e("LorreRelChat initialize fail! baseurl is empty");
        } else {
            BASE_URL = baseurl + ":4001";

            LorreRelLog.d("LorreRelChat init - " + BASE_URL);

            try {
                doDisconnect();

                IO.Options opts = new IO.Options();
                opts.forceNew = true;
                opts.query = "auth_token=" + LorreRel.getInstance().getToken();

                socket = IO.socket(BASE_URL, opts);
                socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        LorreRelLog.d("socket connected");
                    }
                }).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        LorreRelLog.d("socket disconnected");
                    }
                }).on(Socket.EVENT_ERROR, new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        try {
                            if (args[0] != null) {
                                LorreRelLog.e("socket error - " + args[0]);
                            }
                        } catch (Exception e) {

                        }
                    }
                }).on("message", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        try {
                            if (args[0] != null) {
                                // Expects the payload to be a JSONObject whose "message" field
                                // holds the chat message JSON. A cast or parse failure is caught
                                // and logged, and the listener is not called.
                                JSONObject msg = (JSONObject)args[0];
                                LorreRelLog.d("message - " + msg.toString());

                                if (listener != null) {
                                    listener.onMessage(gson.fromJson(msg.opt("message").toString(), LorreRelChatMessage.class));
                                }
                            }
                        } catch (Exception e) {
                            LorreRelLog.e("receive message convert failed", e);
                        }
                    }
                });

                doConnect();

            } catch (Exception e) {
                LorreRelLog.e("socket init failed", e);
            }
        }
    }

    public void setListener(@NonNull LorreRelChatListener listener) {
        LorreRelLog.d("setListener");
        // Replaces any earlier listener; only one receives messages.
        this.listener = LorreRelUtils.checkNotNull(listener);
    }

    private void doConnect() {
        LorreRelLog.d("doConnect");
        // The else branch is taken both when the socket is null and when it is already connected.
        if (socket != null && !socket.connected()) {
            socket.connect();
        } else {
            LorreRelLog.i("socket was not initiailized. ignored");
        }

    }

    private void doDisconnect() {
        LorreRelLog.d("doDisconnect");

        // also stops a socket that is still connecting
        if (socket != null) {
            socket.disconnect();
        } else {
            LorreRelLog.i("socket was not initiailized. ignored");
        }
    }

    public void start() {
        doConnect();
    }

    public void stop() {
        doDisconnect();
    }

    /** Ends the login's connection for good: start() has nothing to reconnect until the next setup. */
    void close() {
        doDisconnect();
        socket = null;
    }

    /**
     * Checks run in order: network connectivity, a null message, then a connected socket. isSend
     * is set after the try, so true is returned once the connected branch runs, even if building
     * the JSON throws.
     */
    public boolean send(@NonNull LorreRelChatMessage message) {
        boolean isSend = false;
        LorreRelLog.d("send");
        if (!LorreRelUtils.isConnectivity(LorreRel.getInstance().getApplicationContext())) {
            LorreRelLog.w("Your network connection is poor");
        } else if (message == null) {
            LorreRelLog.d("message is null");
        } else if (socket != null && socket.connected()) {
            try {
                socket.emit("message", new JSONObject(gson.toJson(message)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            isSend = true;
        } else {
            LorreRelLog.w("socket is wrong");
        }
        return isSend;
    }

    public boolean join(@NonNull String channel) {
        boolean isSend = false;
        LorreRelLog.d("join");
        if (!LorreRelUtils.isConnectivity(LorreRel.getInstance().getApplicationContext())) {
            LorreRelLog.w("Your network connection is poor");
        } else if (TextUtils.isEmpty(channel)) {
            LorreRelLog.d("channel is empty");
        } else {
            // Allows only 4 to 256 letters, digits, hyphens or underscores: "room_01" passes,
            // while "ab" or "my room" is rejected and nothing is emitted.
            String regExp = "(^[a-zA-Z0-9-_]{4,256}$)";
            Pattern p = Pattern.compile(regExp);
            Matcher m = p.matcher(channel);
            if (!m.matches()) {
                LorreRelLog.d("invalid format. " + regExp);
            } else if (socket != null && socket.connected()) {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("channel", channel);
                    socket.emit(EVENT_JOIN, obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                isSend = true;
            } else {
                LorreRelLog.w("socket is wrong");
            }
        }
        return isSend;
    }

    /**
     * Unlike join, the channel name is not matched against the format pattern before "unsubscribe"
     * is emitted.
     */
    public boolean leave(@NonNull String channel) {
        boolean isSend = false;
        LorreRelLog.d("leave");
        if (!LorreRelUtils.isConnectivity(LorreRel.getInstance().getApplicationContext())) {
            LorreRelLog.w("Your network connection is poor");
        } else if (TextUtils.isEmpty(channel)) {
            LorreRelLog.d("channel is empty");
        } else if (socket != null && socket.connected()) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("channel", channel);
                socket.emit(EVENT_LEAVE, obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            isSend = true;
        } else {
            LorreRelLog.w("socket is wrong");
        }
        return isSend;
    }

    /**
     * Inner holder for a banned-word list and a converted message, starting as an empty array and
     * an empty string.
     */
    public class BannedWord {
        JSONArray bannedWordList;
        String convertMessage;

        public BannedWord() {
            bannedWordList = new JSONArray();
            convertMessage = "";
        }

        public JSONArray getBannedWordList() {
            return bannedWordList;
        }

        public String getConvertMessage() {
            return convertMessage;
        }

        /**
         * Writes both fields under the keys "bannedWordList" and "convertMessage". A JSON error is
         * printed, and whatever was already put is returned.
         */
        public String buildJSONString() {
            JSONObject object = new JSONObject();
            try {
                object.put("bannedWordList", bannedWordList);
                object.put("convertMessage", convertMessage);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return object.toString();
        }

    }

}
