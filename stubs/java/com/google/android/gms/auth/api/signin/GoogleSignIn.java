// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin.GoogleSignIn): logs what it is
// given. The result Intent of the sign-in screen carries the account as extras ("id", "name",
// "email", "token", "photo"); a result without "id" fails with ApiException 12500 (sign-in failed).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    static final String TAG = "GoogleSignIn";
    /** The signed-in account; GoogleSignInClient.signOut clears it. */
    static GoogleSignInAccount account;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        Log.i(TAG, "getClient");
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return account;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        Log.i(TAG, "getSignedInAccountFromIntent " + (data == null ? null : data.getExtras()));
        if (data == null || data.getStringExtra("id") == null) {
            return Tasks.forException(new ApiException(12500));
        }
        account = new GoogleSignInAccount(data);
        return Tasks.forResult(account);
    }
}
