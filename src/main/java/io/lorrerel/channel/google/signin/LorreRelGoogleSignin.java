/*
 * Provides plain Google account sign-in as a login channel. doInit builds a client that requests
 * an ID token for the web client ID resource, doLogin starts the sign-in activity, and
 * doActivityResult reports the outcome to the listener that doLogin saved. Afterwards doLocalUser
 * reads the cached account into LorreRelUserInfo. Each method that uses the client first calls
 * isInit, which shows a toast and skips the work when doInit failed or was never called.
 */
package io.lorrerel.channel.google.signin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import io.lorrerel.channel.LorreRelChannel;
import io.lorrerel.channel.LorreRelChannelInterface;
import io.lorrerel.channel.LorreRelChannelListener;
import io.lorrerel.channel.LorreRelChannelType;
import io.lorrerel.channel.LorreRelUserInfo;
import io.lorrerel.common.LorreRel;
import io.lorrerel.common.LorreRelError;
import io.lorrerel.common.LorreRelListener;
import io.lorrerel.common.LorreRelLog;

public class LorreRelGoogleSignin implements LorreRelChannelInterface {
    /**
     * Saved by doLogin; doActivityResult matches the fixed code REQUEST_CODE_BASE +
     * GOOGLE.ordinal() instead of reading this.
     */
    private int mRequestCode;
    private LorreRelChannelListener mLoginListener;
    /**
     * Stays null when doInit returns early or was never called; isInit guards every use.
     */
    private GoogleSignInClient mGoogleSignInClient;

    /**
     * A false result means the caller's action is skipped, and the toast is the only signal.
     */
    private boolean isInit() {
        if(mGoogleSignInClient == null) {
            LorreRel.getInstance().safetyToast("LorreRelGoogleSignin failed to initialize. Please check the log.");
            return false;
        }
        return true;
    }

    public LorreRelGoogleSignin() {
        Log.i("version", "LorreRelGoogleSignin : " + LorreRel.getInstance().getApplicationContext().getResources().getString(R.string.lorrerel_googlesignin_version));
    }
    @Override
    public void doInit(final Activity activity) {
        LorreRelLog.d("doInit");
        // An empty default_web_client_id resource means no ID token can be requested, so init
        // stops and the client stays null.
        if(TextUtils.isEmpty(activity.getResources().getString(R.string.default_web_client_id))) {
            LorreRel.getInstance().safetyToast("LorreRelGoogleSignin initialization failed. Please apply the google-services.json file to your project.");
            return;
        }
		GoogleSignInOptions gso;
        // A builder failure also leaves the client null, so later calls fail isInit instead of
        // throwing.
        try {
            gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(activity.getResources().getString(R.string.default_web_client_id))
                    .build();
        }catch (Exception e) {
            LorreRelLog.e("init google singin fail!", e);
            LorreRel.getInstance().safetyToast("LorreRelGoogleSignin failed to initialize. Please check the log.");
            return;
        }
		mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
	}
	@Override
	public void doLogin(final Activity activity, final int requestCode, @NonNull final LorreRelChannelListener listener) {
		LorreRelLog.d("doLogin - " + requestCode);
        // Without a client, the listener is never called.
        if(isInit()) {
            mRequestCode = requestCode;
            mLoginListener = listener;
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            // The result is recognized only if requestCode equals REQUEST_CODE_BASE + 1, GOOGLE's
            // ordinal.
            activity.startActivityForResult(signInIntent, mRequestCode);
        }
	}
	@Override
	public void doLocalUser(final Activity activity, @NonNull LorreRelListener listener) {
		LorreRelLog.d("doLocalUser");
        // A missing client or a null listener skips the call. Otherwise a cached account yields
        // user info, and no account yields error 2000.
        if(isInit() && listener != null) {
            GoogleSignInAccount account= GoogleSignIn.getLastSignedInAccount(activity);
            if(account != null) {
                Uri photoUri = account.getPhotoUrl();
                // The options request only an ID token on top of DEFAULT_SIGN_IN, and a missing
                // photo becomes an empty string.
                LorreRelUserInfo userInfo = new LorreRelUserInfo(
                        account.getId()
                        , account.getDisplayName()
                        , photoUri != null ? photoUri.toString() : ""
                        , account.getEmail()
                        , account.getIdToken());
				listener.onSuccess(userInfo);
            } else {
                listener.onFailure(new LorreRelError(2000, "not logined. Did you call login api?"));
            }
        }
	}
	@Override
	public void doLogout(final Activity activity, LorreRelListener listener) {
		LorreRelLog.d("doLogout");
        if(isInit()) {
            // Success is reported as soon as sign-out is requested, not when it completes.
            mGoogleSignInClient.signOut();
            if(listener != null) {
                listener.onSuccess("");
            }
        }
	}
	@Override
	public void doUnregister(final Activity activity) {
		LorreRelLog.d("doUnregister");
        if(isInit()) {
            mGoogleSignInClient.signOut();
        }
	}
	@Override
	public boolean doValidLogin(final Activity activity) {
		LorreRelLog.d("doValidLogin");
		// Reads only the cached account, so it answers even when doInit failed.
		return GoogleSignIn.getLastSignedInAccount(activity) != null;
	}

	@Override
	public boolean doActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		LorreRelLog.e("onActivityResult - requestCode : " + requestCode + ", resultCode : " + resultCode);
		if(requestCode == LorreRelChannelType.GOOGLE.ordinal() + LorreRelChannel.REQUEST_CODE_BASE) {
            // The code is consumed (true) even when the client is missing, and in that case the
            // listener is not called.
            if(isInit()) {
                // Any result code but RESULT_CANCELED is parsed as a sign-in result.
                if(resultCode == Activity.RESULT_CANCELED) {
                    if(mLoginListener != null) {
                        mLoginListener.onCancel();
                    }
                } else {
                    try {
                        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                        // A failed sign-in throws ApiException, whose status code becomes the 2003
                        // message, so status 10 gives "10".
                        GoogleSignInAccount account = task.getResult(ApiException.class);
                        if(mLoginListener != null) {
                            if(account != null) {
                                LorreRelLog.v("account id - " + account.getId());
                                LorreRelLog.v("account email - " + account.getEmail());
                                // Success carries an empty string; the account is read later
                                // through doLocalUser.
                                mLoginListener.onSuccess("");
                            } else {
                                LorreRelLog.d("account is null");
                                mLoginListener.onFailure(new LorreRelError(2003, "account is null"));
                            }
                        } else {
                            LorreRelLog.d("login successful but did not set mLoginLister. so event was ignored!");
                        }
                    } catch (ApiException apiException) {
                        if(mLoginListener != null) {
                            mLoginListener.onFailure(new LorreRelError(2003, "" + apiException.getStatusCode()));
                        }
                    }
                }
            }
			return true;
		}
		return false;
	}
}
