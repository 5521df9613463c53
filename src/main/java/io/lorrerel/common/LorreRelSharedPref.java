/*
 * Static get, set and remove of strings in a named app-private SharedPreferences file. Writes use
 * apply, so they return at once and reach disk in the background.
 */
package io.lorrerel.common;

import android.content.Context;

public class LorreRelSharedPref {

    /**
     * Returns def when the key is absent from that file.
     */
    public static String get(Context context, String name, String key, String def) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, def);
    }

    public static void set(Context context, String name, String key, String value) {
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static void remove(Context context, String name, String key) {
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().remove(key).apply();
    }
}
