/*
 * Reads and writes values in the app's private SharedPreferences file named after the package;
 * each getInstance call builds a new wrapper over that same file.
 */
package com.alderia.libs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's shared preferences.
 */
public class SharedUtil {
	private final SharedPreferences sp;

	private SharedUtil(Context context) {
		sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	public static SharedUtil getInstance(Context context) {
		return new SharedUtil(context);
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void saveLong(String key, long value) {
		// commit writes synchronously before returning; its boolean result is ignored.
		sp.edit().putLong(key, value).commit();
	}

	public long getLong(String key, long defValue) {
		return sp.getLong(key, defValue);
	}
}
