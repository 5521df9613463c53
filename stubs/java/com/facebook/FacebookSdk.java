// Stand-in for the Facebook SDK's FacebookSdk (login part): logs what it is given.
package com.facebook;

import android.util.Log;

public final class FacebookSdk {
    static final String TAG = "FacebookSdk";

    public static void setApplicationId(String applicationId) {
        Log.i(TAG, "setApplicationId " + applicationId);
    }

    /** The request code Facebook's login screen is started with. */
    public static int getCallbackRequestCodeOffset() {
        return 0xface;
    }
}
