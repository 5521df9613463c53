/*
 * Connects Facebook Login to the LorreRel channel contract. doInit sets the app id and registers
 * one login callback on a callback manager. doLogin stores the listener and starts the login with
 * public_profile and email permissions. doActivityResult passes the activity result to the
 * callback manager, which fires that callback, and the callback reports to the stored listener.
 * doLocalUser then builds the user from the SDK's current access token and profile. doLogin,
 * doLocalUser, doLogout and doUnregister do nothing but toast until doInit has succeeded.
 */
package io.lorrerel.channel.facebook;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import io.lorrerel.channel.LorreRelChannelInterface;
import io.lorrerel.channel.LorreRelChannelListener;
import io.lorrerel.channel.LorreRelUserInfo;
import io.lorrerel.common.LorreRel;
import io.lorrerel.common.LorreRelError;
import io.lorrerel.common.LorreRelListener;
import io.lorrerel.common.LorreRelLog;

import java.util.Arrays;

public class LorreRelFacebook implements LorreRelChannelInterface {
    /**
     * Listener of the latest doLogin; the one registered callback reports to whichever listener is
     * set when a result arrives, and it is not reset after a result.
     */
    private LorreRelChannelListener mLoginListener;
    /**
     * Created in doInit only once the app id is present; a non-null value is what isInit and
     * doActivityResult treat as initialized.
     */
    private CallbackManager mCallbackManager;

    /**
     * The callback manager stays null if doInit was never called or returned early.
     */
    private boolean isInit() {
        // The toast is posted through LorreRel's main-thread handler, so this check can run from
        // any thread.
        if(mCallbackManager == null) {
            LorreRel.getInstance().safetyToast("LorreRelFacebook failed to initialize. Please check the log.");
            return false;
        }
        return true;
    }

    public LorreRelFacebook() {
        // Reads the context that LorreRel.setup stores, so setup must have run before this channel
        // is constructed.
        Log.i("version", "LorreRelFacebook : " + LorreRel.getInstance().getApplicationContext().getResources().getString(R.string.lorrerel_channelfacebook_version));
    }

    @Override
    public void doInit(final Activity activity) {
        LorreRelLog.d("doInit");
        String appId = activity.getResources().getString(R.string.facebook_app_id);
        // An empty resource ends doInit before the callback manager exists, so every later isInit
        // check stays false.
        if(TextUtils.isEmpty(appId)) {
            LorreRel.getInstance().safetyToast("LorreRelFacebook initialization failed. Please set facebook_app_id.");
            return;
        }
        FacebookSdk.setApplicationId(appId);
        mCallbackManager = CallbackManager.Factory.create();
        // The login result reaches this callback through mCallbackManager in doActivityResult.
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Success carries no user data; doLocalUser supplies it.
                if(mLoginListener != null) {
                    mLoginListener.onSuccess("");
                }
            }

            @Override
            public void onCancel() {
                if(mLoginListener != null) {
                    mLoginListener.onCancel();
                }
            }

            @Override
            public void onError(FacebookException e) {
                if(mLoginListener != null) {
                    // Every SDK error maps to code 2003 and carries the exception's message.
                    mLoginListener.onFailure(new LorreRelError(2003, e.getMessage()));
                }
            }
        });
    }

    /**
     * Facebook starts its login screen with its own request code, so requestCode is not used;
     * the callback manager recognises the result.
     */
    @Override
    public void doLogin(final Activity activity, final int requestCode, @NonNull final LorreRelChannelListener listener) {
        LorreRelLog.d("doLogin - " + requestCode);
        if(isInit()) {
            mLoginListener = listener;
            // The login result comes back to the host activity, and the callback fires only once
            // the host forwards it to doActivityResult.
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
        }
    }

    @Override
    public void doLocalUser(final Activity activity, @NonNull LorreRelListener listener) {
        LorreRelLog.d("doLocalUser");
        // Without a listener there is nowhere to deliver the user, so nothing is read.
        if(isInit() && listener != null) {
            AccessToken token = AccessToken.getCurrentAccessToken();
            if(token != null) {
                Profile profile = Profile.getCurrentProfile();
                // User id and token come from the access token; the name falls back to empty when
                // the SDK has no profile yet, and profile and email are always left empty.
                LorreRelUserInfo userInfo = new LorreRelUserInfo(
                        token.getUserId()
                        , profile != null ? profile.getName() : ""
                        , ""
                        , ""
                        , token.getToken());
                listener.onSuccess(userInfo);
            } else {
                // 2000 means no current access token, e.g. before login or after logout.
                listener.onFailure(new LorreRelError(2000, "not logined. Did you call login api?"));
            }
        }
    }

    @Override
    public void doLogout(final Activity activity, LorreRelListener listener) {
        LorreRelLog.d("doLogout");
        if(isInit()) {
            // The SDK logout clears its current access token, so doValidLogin turns false and
            // doLocalUser fails with 2000 afterwards.
            LoginManager.getInstance().logOut();
            if(listener != null) {
                listener.onSuccess("");
            }
        }
    }

    @Override
    public void doUnregister(final Activity activity) {
        LorreRelLog.d("doUnregister");
        if(isInit()) {
            // The same SDK logout as doLogout, with no listener to notify.
            LoginManager.getInstance().logOut();
        }
    }

    @Override
    public boolean doValidLogin(final Activity activity) {
        LorreRelLog.d("doValidLogin");
        // Needs no doInit: it checks only whether the SDK holds a current access token.
        return AccessToken.getCurrentAccessToken() != null;
    }

    @Override
    public boolean doActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LorreRelLog.d("onActivityResult - requestCode : " + requestCode + ", resultCode : " + resultCode);
        // Every channel sees every result, so a failed init only declines it, without a toast.
        return mCallbackManager != null && mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
