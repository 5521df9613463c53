// Stand-in for Google Sign-In's GoogleSignInOptions: logs what is requested.
package com.google.android.gms.auth.api.signin;

import android.util.Log;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions();

    public static final class Builder {
        public Builder(GoogleSignInOptions options) {
            Log.i(GoogleSignIn.TAG, "options " + (options == DEFAULT_SIGN_IN ? "DEFAULT_SIGN_IN" : "DEFAULT_GAMES_SIGN_IN"));
        }

        public Builder requestId() {
            return this;
        }

        public Builder requestEmail() {
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            Log.i(GoogleSignIn.TAG, "requestIdToken " + serverClientId);
            return this;
        }

        /**
         * Each requested option is dropped here, unlike Google Sign-In, whose options carry them.
         */
        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
