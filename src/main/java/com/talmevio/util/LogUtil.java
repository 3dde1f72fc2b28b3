/*
 * Writes error-level log lines under one fixed tag.
 */
package com.talmevio.util;

import android.util.Log;

public class LogUtil {
	private static final String TAG = "guesssound";

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
