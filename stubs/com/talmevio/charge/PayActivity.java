package com.talmevio.charge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for Huan pay's pay screen (a billing service): it calls none of the URLs it is handed and
 * answers unpaid (RESULT_OK, state 0). Only a test may set sAnswerPaid to have it answer paid.
 */
public class PayActivity extends Activity {
	public static boolean sAnswerPaid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, new Intent().putExtra("state", sAnswerPaid ? 1 : 0));
		finish();
	}
}
