// Stand-in for Facebook app events (com.facebook.appevents.AppEventsLogger): logs what it is given and
// keeps each event in calls.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.TreeMap;

public class AppEventsLogger {

    /**
     * The SDK keeps no such list; entries stay here until something clears it.
     */
    public static final List<String> calls = new ArrayList<>();

    private static void log(String s) {
        Log.i("AppEventsLogger", s);
        calls.add(s);
    }

    private static String str(Bundle params) {
        TreeMap<String, Object> map = new TreeMap<>();
        for (String key : params.keySet()) {
            map.put(key, params.get(key));
        }
        return map.toString();
    }

    public static AppEventsLogger newLogger(Context context) {
        Log.i("AppEventsLogger", "newLogger " + context);
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        log("logEvent " + eventName);
    }

    public void logEvent(String eventName, Bundle params) {
        log("logEvent " + eventName + " " + str(params));
    }

    public void logPurchase(BigDecimal amount, Currency currency, Bundle params) {
        log("logPurchase " + amount + " " + currency + " " + str(params));
    }
}
