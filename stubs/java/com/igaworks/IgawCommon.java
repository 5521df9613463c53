// Stand-in for IGAWorks' IgawCommon (com.igaworks.IgawCommon): logs what it is given and keeps each
// call in calls.
package com.igaworks;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class IgawCommon {

    public static final List<String> calls = new ArrayList<>();

    private static void log(String s) {
        Log.i("IgawCommon", s);
        calls.add(s);
    }

    public static void startSession(Activity activity) {
        log("startSession " + activity);
    }

    public static void endSession() {
        log("endSession");
    }

    public static void setUserId(Activity activity, String userId) {
        log("setUserId " + activity + " " + userId);
    }
}
