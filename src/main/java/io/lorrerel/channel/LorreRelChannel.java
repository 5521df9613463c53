package io.lorrerel.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import io.lorrerel.common.LorreRel;
import io.lorrerel.common.LorreRelAppStatus;
import io.lorrerel.common.LorreRelCommonListener;
import io.lorrerel.common.LorreRelError;
import io.lorrerel.common.LorreRelListener;
import io.lorrerel.common.LorreRelLog;
import io.lorrerel.common.LorreRelSharedPref;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs a member in to the LorreRel server through a login channel (or as a guest) and links or
 * unlinks channel accounts to that member. All listeners are called on the main thread.
 */
public class LorreRelChannel {
    private static final LorreRelChannel ourInstance = new LorreRelChannel();

    public static LorreRelChannel getInstance() {
        return ourInstance;
    }

    private static final String PREF_NAME = "name_lorrerelchannel";
    private static final String KEY_LAST_LOGIN = "lastLoginType";
    private static final String KEY_GUEST_ID = "guestId";
    /**
     * A channel's sign-in screen is started with this plus the channel type's ordinal.
     */
    public static final int REQUEST_CODE_BASE = 39720;

    private final Map<LorreRelChannelType, LorreRelChannelInterface> mChannels = new EnumMap<>(LorreRelChannelType.class);
    /**
     * Channel types linked to the logged-in member, as the server last listed them.
     */
    private final Set<String> mLinks = new HashSet<>();

    public void addChannel(Activity activity, LorreRelChannelType type, LorreRelChannelInterface channel) {
        LorreRelLog.d("addChannel - " + type);
        mChannels.put(type, channel);
        channel.doInit(activity);
    }

    /**
     * The type of the last successful login; NONE before any login and after logout or deleteMember.
     */
    public LorreRelChannelType getLastLoginType() {
        return LorreRelChannelType.valueOf(LorreRelSharedPref.get(context(), PREF_NAME, KEY_LAST_LOGIN, LorreRelChannelType.NONE.name()));
    }

    public void login(final Activity activity, final LorreRelChannelType type, final LorreRelAppStatusChannelListener<LorreRelUserInfo> listener) {
        LorreRelLog.d("login - " + type);
        if (type == LorreRelChannelType.GUEST) {
            // The guest id lives as long as the install, so a guest gets the same member back.
            String guestId = LorreRelSharedPref.get(context(), PREF_NAME, KEY_GUEST_ID, "");
            if (TextUtils.isEmpty(guestId)) {
                guestId = UUID.randomUUID().toString();
                LorreRelSharedPref.set(context(), PREF_NAME, KEY_GUEST_ID, guestId);
            }
            serverLogin(activity, type, new LorreRelUserInfo(guestId, "", "", "", ""), listener);
            return;
        }
        LorreRelListener<LorreRelUserInfo> userListener = new LorreRelListener<LorreRelUserInfo>() {
            @Override
            public void onSuccess(LorreRelUserInfo user) {
                serverLogin(activity, type, user, listener);
            }

            @Override
            public void onFailure(LorreRelError error) {
                listener.onFailure(error);
            }
        };
        // An account still signed in to the channel here logs in without the sign-in screen.
        LorreRelChannelInterface channel = mChannels.get(type);
        if (channel != null && channel.doValidLogin(activity)) {
            channel.doLocalUser(activity, userListener);
            return;
        }
        signIn(activity, type, listener, userListener);
    }

    /**
     * Signs the logged-in member in to another channel and links that channel's account to it.
     * The user info passed on carries the member's id and token with the channel account's name.
     */
    public void createLinking(final Activity activity, final LorreRelChannelType type, final LorreRelChannelListener<LorreRelUserInfo> listener) {
        LorreRelLog.d("createLinking - " + type);
        signIn(activity, type, listener, new LorreRelListener<LorreRelUserInfo>() {
            @Override
            public void onSuccess(final LorreRelUserInfo user) {
                LorreRel.getInstance().request("/link", body("token", LorreRel.getInstance().getToken(), "type", type.name(), "id", user.getMemberid()), new LorreRelListener<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        setLinks(data);
                        listener.onSuccess(new LorreRelUserInfo(LorreRel.getInstance().getMemberId(), user.getName(), user.getProfile(), user.getEmail(), LorreRel.getInstance().getToken()));
                    }

                    @Override
                    public void onFailure(LorreRelError error) {
                        listener.onFailure(error);
                    }
                });
            }

            @Override
            public void onFailure(LorreRelError error) {
                listener.onFailure(error);
            }
        });
    }

    public void deleteLinking(Activity activity, LorreRelChannelType type, final LorreRelCommonListener listener) {
        LorreRelLog.d("deleteLinking - " + type);
        LorreRel.getInstance().request("/unlink", body("token", LorreRel.getInstance().getToken(), "type", type.name()), new LorreRelListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                setLinks(data);
                listener.onSuccess();
            }

            @Override
            public void onFailure(LorreRelError error) {
                listener.onFailure(error);
            }
        });
    }

    public boolean isLinked(LorreRelChannelType type) {
        return mLinks.contains(type.name());
    }

    /**
     * Signs out of the channel of the last login. The server keeps the member, so the next login
     * with the same account returns it.
     */
    public void logout(Activity activity, LorreRelCommonListener listener) {
        LorreRelLog.d("logout");
        LorreRelChannelInterface channel = mChannels.get(getLastLoginType());
        if (channel != null) {
            channel.doLogout(activity, null);
        }
        clearLogin();
        listener.onSuccess();
    }

    /**
     * Deletes the member and its links on the server, then signs out of every channel.
     */
    public void deleteMember(final Activity activity, final LorreRelCommonListener listener) {
        LorreRelLog.d("deleteMember");
        LorreRel.getInstance().request("/delete", body("token", LorreRel.getInstance().getToken()), new LorreRelListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                for (LorreRelChannelInterface channel : mChannels.values()) {
                    channel.doUnregister(activity);
                }
                clearLogin();
                listener.onSuccess();
            }

            @Override
            public void onFailure(LorreRelError error) {
                listener.onFailure(error);
            }
        });
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (LorreRelChannelInterface channel : mChannels.values()) {
            if (channel.doActivityResult(activity, requestCode, resultCode, data)) {
                return;
            }
        }
    }

    public void onDestroy() {
        LorreRelLog.d("onDestroy");
        mChannels.clear();
    }

    /**
     * Shows the channel's sign-in screen, then reads the signed-in account; cancel goes straight
     * to the listener.
     */
    private void signIn(final Activity activity, LorreRelChannelType type, final LorreRelChannelListener<LorreRelUserInfo> listener, final LorreRelListener<LorreRelUserInfo> userListener) {
        final LorreRelChannelInterface channel = mChannels.get(type);
        if (channel == null) {
            listener.onFailure(new LorreRelError(LorreRelError.CODE_NOT_INITALIZE, type + " channel was not added"));
            return;
        }
        channel.doLogin(activity, REQUEST_CODE_BASE + type.ordinal(), new LorreRelChannelListener() {
            @Override
            public void onSuccess(Object data) {
                channel.doLocalUser(activity, userListener);
            }

            @Override
            public void onFailure(LorreRelError error) {
                listener.onFailure(error);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }
        });
    }

    /**
     * Logs the channel account in to the server; an update or maintenance status in the reply goes
     * to the listener instead of the login.
     */
    private void serverLogin(final Activity activity, final LorreRelChannelType type, final LorreRelUserInfo user, final LorreRelAppStatusChannelListener<LorreRelUserInfo> listener) {
        LorreRel.getInstance().request("/login", body("type", type.name(), "id", user.getMemberid(), "name", user.getName()), new LorreRelListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                JSONObject status = data.optJSONObject("status");
                LorreRelAppStatus appStatus = new LorreRelAppStatus(status.optString("message"));
                if ("update".equals(status.optString("type"))) {
                    listener.onNeedUpdate(appStatus);
                    return;
                }
                if ("maintenance".equals(status.optString("type"))) {
                    listener.onMainternance(appStatus);
                    return;
                }
                String memberid = data.optString("memberid");
                String token = data.optString("token");
                setLinks(data);
                LorreRelSharedPref.set(context(), PREF_NAME, KEY_LAST_LOGIN, type.name());
                LorreRel.getInstance().onLoginSuccess(activity, memberid, token);
                listener.onSuccess(new LorreRelUserInfo(memberid, user.getName(), user.getProfile(), user.getEmail(), token));
            }

            @Override
            public void onFailure(LorreRelError error) {
                listener.onFailure(error);
            }
        });
    }

    private void clearLogin() {
        LorreRelSharedPref.remove(context(), PREF_NAME, KEY_LAST_LOGIN);
        mLinks.clear();
        LorreRel.getInstance().onLogout();
    }

    private void setLinks(JSONObject data) {
        mLinks.clear();
        JSONArray links = data.optJSONArray("links");
        for (int i = 0; links != null && i < links.length(); i++) {
            mLinks.add(links.optString(i));
        }
    }

    private static JSONObject body(String... keyValues) {
        JSONObject body = new JSONObject();
        try {
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                body.put(keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            LorreRelLog.e("body fail!", e);
        }
        return body;
    }

    private static Context context() {
        return LorreRel.getInstance().getApplicationContext();
    }
}
