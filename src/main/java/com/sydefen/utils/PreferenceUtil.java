/*
 * Static wrappers over the private SharedPreferences file lt_push_config. Each call fetches the
 * preferences from the given context. Every write uses commit, so it reaches storage before
 * returning and blocks the calling thread meanwhile.
 */
package com.sydefen.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The push module's settings: app name, phone IMEI, broker addresses ("host:port" in url_list)
 * and whether the service runs.
 */
public class PreferenceUtil {
	private static final String NAME = "lt_push_config";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	public static boolean putBoolean(Context context, String key, boolean value) {
		// Returns commit's result, true once the write has reached storage; putString and
		// putSetList discard that result.
		return prefs(context).edit().putBoolean(key, value).commit();
	}

	public static String getString(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static void putString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	/** A copy, which the caller may change and put back. */
	public static Set<String> getSetList(Context context, String key, Set<String> defValue) {
		// Copying matters because the set getStringSet returns must not be changed. If the key is
		// missing, defValue must not be null, or the HashSet constructor throws.
		return new HashSet<String>(prefs(context).getStringSet(key, defValue));
	}

	public static void putSetList(Context context, String key, Set<String> value) {
		prefs(context).edit().putStringSet(key, value).commit();
	}
}
