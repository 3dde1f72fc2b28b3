/*
 * Reads and writes booleans in one private SharedPreferences file; a key that was never set
 * returns the caller's default.
 */
package com.talmevio.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Cocos2dxHelper {
	private static final String PREFS_NAME = "Cocos2dxPrefsFile";

	public static boolean getBoolForKey(String key, boolean defaultValue, Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		return settings.getBoolean(key, defaultValue);
	}

	public static void setBoolForKey(String key, boolean value, Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		// commit() writes synchronously, so the value is stored when the method returns.
		settings.edit().putBoolean(key, value).commit();
	}
}
