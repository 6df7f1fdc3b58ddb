/*
 * Static helpers that read or write one typed value in a named private preferences file. Each call
 * looks the file up again, so the stored values are the only state the callers share.
 */
package com.dorromex.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in SharedPreferences files by name ("dorromex", "splash"). A missing
 * key reads as -1 (int, long), null (String) or false (boolean).
 */
public class Pref {

	private static SharedPreferences prefs(Context context, String file) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	public static int getIntValue(Context context, String file, String key) {
		// A stored -1 reads the same as a missing key. For example, an unset count read here and
		// then incremented by 1 comes out as 0.
		return prefs(context, file).getInt(key, -1);
	}

	public static void setIntValue(Context context, String file, String key, int value) {
		// commit() writes to disk before it returns, in every setter here, and its boolean result
		// is dropped.
		prefs(context, file).edit().putInt(key, value).commit();
	}

	public static long getLongValue(Context context, String file, String key) {
		return prefs(context, file).getLong(key, -1);
	}

	public static void setLongValue(Context context, String file, String key, long value) {
		prefs(context, file).edit().putLong(key, value).commit();
	}

	public static String getStringValue(Context context, String file, String key) {
		return prefs(context, file).getString(key, null);
	}

	public static void setStringValue(Context context, String file, String key, String value) {
		prefs(context, file).edit().putString(key, value).commit();
	}

	public static boolean getBooleanValue(Context context, String file, String key) {
		return prefs(context, file).getBoolean(key, false);
	}

	public static void setBooleanValue(Context context, String file, String key, boolean value) {
		prefs(context, file).edit().putBoolean(key, value).commit();
	}

	public static void removeAllPreference(Context context, String file) {
		// clear() empties only the named file; other files such as "splash" keep their keys.
		prefs(context, file).edit().clear().commit();
	}
}
