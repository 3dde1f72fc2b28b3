package com.umeng.analytics;

import android.content.Context;

// Stand-in for the Umeng analytics SDK: analytics are not rebuilt, so these record nothing.
public class MobclickAgent {
	public static void updateOnlineConfig(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
