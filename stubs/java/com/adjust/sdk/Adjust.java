// Stand-in for the Adjust SDK (com.adjust.sdk.Adjust): logs what it is given and keeps each call in calls.
package com.adjust.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Adjust {

    public static final List<String> calls = new ArrayList<>();

    static void log(String s) {
        Log.i("Adjust", s);
        calls.add(s);
    }

    /**
     * Only logs and records the config here; the real SDK starts tracking with it.
     */
    public static void onCreate(AdjustConfig config) {
        log("onCreate " + config.appToken + " " + config.environment + " " + config.logLevel + " "
                + Arrays.toString(config.appSecret));
    }

    public static void onResume() {
        log("onResume");
    }

    public static void onPause() {
        log("onPause");
    }

    public static void trackEvent(AdjustEvent event) {
        log("trackEvent " + event.token
                + (event.revenue == null ? "" : " " + event.revenue + " " + event.currency + " " + event.orderId));
    }
}
