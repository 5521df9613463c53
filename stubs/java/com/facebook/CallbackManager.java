// Stand-in for the Facebook SDK's CallbackManager: hands the login screen's result to LoginManager.
package com.facebook;

import android.content.Intent;
import android.util.Log;

import com.facebook.login.LoginManager;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    Log.i(FacebookSdk.TAG, "onActivityResult " + requestCode + " " + resultCode);
                    // The SDK runs only callbacks registered here; this stub hands login results
                    // to LoginManager.
                    return requestCode == FacebookSdk.getCallbackRequestCodeOffset()
                            && LoginManager.getInstance().onActivityResult(resultCode, data);
                }
            };
        }
    }
}
