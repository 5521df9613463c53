// Stand-in for Google Sign-In's GoogleSignInClient: logs what it is given.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    /** The sign-in screen; its result Intent carries the chosen account (see GoogleSignIn). */
    public Intent getSignInIntent() {
        Log.i(GoogleSignIn.TAG, "getSignInIntent");
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public Task<Void> signOut() {
        Log.i(GoogleSignIn.TAG, "signOut");
        GoogleSignIn.account = null;
        return Tasks.forResult(null);
    }
}
