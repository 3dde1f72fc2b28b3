/*
 * Keeps one shared instance holding the device model taken from Build.MODEL; init() replaces it
 * with a fresh instance.
 */
package com.talmevio.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

public class PhoneUtils {
	private static PhoneUtils sInfo = new PhoneUtils();

	private String mPhoneModel = Build.MODEL;

	public static void init(Context context, Activity activity) {
		sInfo = new PhoneUtils();
	}

	public static PhoneUtils getInfo() {
		return sInfo;
	}

	public String getPhoneModel() {
		return mPhoneModel;
	}
}
