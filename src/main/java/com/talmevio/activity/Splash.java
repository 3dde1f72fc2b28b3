/*
 * Shows a full-screen splash image and initializes the SDK helper. After two seconds it hands off
 * to the SDK's splash advertisement, with MainActivity as the screen that follows. Back presses
 * are ignored so the splash cannot be dismissed early.
 */
package com.talmevio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.talmevio.crazysound.huantv.R;
import com.talmevio.guesssound.MainActivity;
import com.talmevio.library.sdk.SdkHelper;

public class Splash extends Activity {
	/**
	 * Built as a field during construction on the main thread, so message 1 is handled on the UI
	 * thread.
	 */
	private Handler mMainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				SdkHelper.showAdvSplash(Splash.this, null, MainActivity.class);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		SdkHelper.init(this);
		ImageView home = new ImageView(this);
		home.setImageResource(R.drawable.splash);
		setContentView(home);
		// Waits 2000 ms before message 1 triggers the advertisement handoff.
		mMainHandler.sendEmptyMessageDelayed(1, 2000);
	}

	/**
	 * Deliberately empty: consuming back here keeps the user on the splash.
	 */
	@Override
	public void onBackPressed() {
	}
}
