/*
 * Static find and save of strings in a named app-private preferences file; find returns null for a
 * missing key, and save writes in the background.
 */
package platform.common;

import android.content.Context;

public class SharedPreferencesUtil {

	public static String find(Context context, String file, String key) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
	}

	public static void save(Context context, String file, String key, String value) {
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}
}
