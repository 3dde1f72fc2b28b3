/*
 * Drives an unlock charge end to end under Robolectric. SdkHelper.chargePay starts a pay screen
 * for a result, and PayActivity answers at once with the paid flag the test sets. That result is
 * routed back through SdkHelper.callSdkMethod to the callback. The loop runs twice, unpaid and
 * then paid, checking the reported success and the callback's params each time.
 */
package com.talmevio.charge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.talmevio.library.charge.ChargePayCallback;
import com.talmevio.library.sdk.SdkHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ChargeHuanWangPayTest {
	@After
	public void tearDown() {
		// sAnswerPaid is static, so it is reset after each test to keep later tests from
		// inheriting a paid answer.
		PayActivity.sAnswerPaid = false;
	}

	@Test
	public void unlockChargeAnswersUnpaidUnlessTestPays() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Holds success and params written from inside the anonymous callback, which can only
		// reach effectively final locals.
		final Object[] got = new Object[2];
		for (boolean paid : new boolean[] { false, true }) {
			PayActivity.sAnswerPaid = paid;
			SdkHelper.chargePay(activity, "1000", false, new ChargePayCallback() {
				public void result(boolean success, JSONObject params) {
					got[0] = success;
					got[1] = params;
				}
			});
			// Runs the posted main-thread work so the pay intent has been started before it is
			// read.
			shadowOf(Looper.getMainLooper()).idle();
			Intent pay = shadowOf(activity).getNextStartedActivityForResult().intent;
			// Charge id 1000 is sent with price "2", which matches the price 2 checked in params
			// below.
			assertEquals("2", pay.getStringExtra("productPrice"));
			// Creating PayActivity runs its onCreate, which sets the result code and result intent
			// read on the next line.
			ShadowActivity payScreen = shadowOf(Robolectric.buildActivity(PayActivity.class, pay).create().get());
			// The lookup is by name and exact parameter types, so the class array must match the
			// target method's signature.
			SdkHelper.callSdkMethod("onActivityResult", new Class[] { Context.class, int.class, int.class, Intent.class },
					new Object[] { activity, 0, payScreen.getResultCode(), payScreen.getResultIntent() }, false);
			JSONObject params = (JSONObject) got[1];
			assertEquals(paid, got[0]);
			assertEquals("huanwangpay", params.getString("chargeType"));
			assertEquals("1000", params.getString("chargeID"));
			assertEquals(2, params.getInt("price"));
			assertEquals("解锁关卡", params.getString("goodName"));
			// Each pass also starts WaitActivity on the calling activity.
			assertEquals(WaitActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
