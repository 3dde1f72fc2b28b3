/*
 * Initializes SdkHelper when the application process starts, before any activity runs.
 */
package com.talmevio.guesssound;

import android.app.Application;

import com.talmevio.library.sdk.SdkHelper;

public class App extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		SdkHelper.init(this);
	}
}
