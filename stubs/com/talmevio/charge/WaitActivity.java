package com.talmevio.charge;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.talmevio.guesssound.R;

// Stand-in for Huan pay's wait screen after a payment: shows layout "wait" briefly and closes.
public class WaitActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wait);
		new Handler(getMainLooper()).postDelayed(new Runnable() {
			public void run() {
				finish();
			}
		}, 500);
	}
}
