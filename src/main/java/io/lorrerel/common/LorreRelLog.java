/*
 * Static wrappers over android.util.Log that tag every message "LorreRel", so the SDK's output can
 * be filtered by that one tag.
 */
package io.lorrerel.common;

import android.util.Log;

public class LorreRelLog {
    private static final String TAG = "LorreRel";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void v(String msg) {
        Log.v(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * Passing the throwable makes Log print its stack trace as well.
     */
    public static void e(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }
}
