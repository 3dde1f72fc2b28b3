/*
 * Builds a coin-purchase dialog and runs the charge flow behind its buttons. create fills five
 * paid items from a table and adds a free item only when the remote video switch is on; it then
 * sizes and shows the dialog. Each button calls payment, which starts SdkHelper.chargePay and
 * dismisses the dialog. The charge callback moves to the UI thread through the stored
 * GameDelegate. For coin amounts over 10 it reports the result on a new thread, and on success it
 * credits the coins. payment relies on create having already set the static payDialog and
 * sceneCallback.
 */
package com.talmevio.guesssound;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.talmevio.library.charge.ChargePayCallback;
import com.talmevio.library.sdk.SdkHelper;
import com.talmevio.util.GameUtils;
import com.talmevio.util.SoundManager;

import org.json.JSONObject;

public class PaymentDialog extends BaseDialog {
	/**
	 * Set by each create and read later inside payment's charge callback, so a newer create also
	 * changes which delegate pending callbacks use.
	 */
	static GameDelegate sceneCallback;
	private static AlertDialog payDialog;

	private static View view;

	public static AlertDialog create(final Context context,
			GameDelegate sceneCallback1, boolean showCamnotice) {
		sceneCallback = sceneCallback1;

		view = LayoutInflater.from(context).inflate(R.layout.payment, null);

		// Each row holds base coins, bonus coins, an image string, price and item view id. For
		// example, row {120, 12, "", 6, ...} shows "120送12" and "6元", and its button charges 6 for
		// 132 coins.
		final Object[][] chargeInfo = new Object[][] {
		// coin,coinSendCount,块头像,价格,控件id
				{ 80, 0, "", 4, R.id.payitem2 },
				{ 120, 12, "", 6, R.id.payitem4 },
				{ 200, 50, "", 10, R.id.payitem6 },
				{ 300, 128, "", 15, R.id.payitem8 },
				{ 400, 400, "", 20, R.id.payitem10 } };
		for (int i = 0; i < chargeInfo.length; i++) {
			final int gold1 = (Integer) chargeInfo[i][0];
			final int gold2 = (Integer) chargeInfo[i][1];
			String image = (String) chargeInfo[i][2];
			final int price = (Integer) chargeInfo[i][3];
			int id = (Integer) chargeInfo[i][4];
			View item = view.findViewById(id);
			TextView iconText = (TextView) item.findViewById(R.id.iconText);
			if (gold2 > 0) {
				iconText.setText(gold1 + "送" + gold2);
			} else {
				iconText.setText(gold1 + "");
			}
			TextView amountText = (TextView) item.findViewById(R.id.amountText);
			TextView text_ok = (TextView) item.findViewById(R.id.text_ok);
			Button button = (Button) item.findViewById(R.id.buttonPay);

			amountText.setText("");
			amountText.setVisibility(View.GONE);
			text_ok.setText(price + "元");
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The coin amount credited is the base plus the bonus.
					payment(context, 0, price, gold1 + gold2);
				}
			});
		}
		// 广告开关：
		boolean no_adv = false; // 关闭广告
		String ad_spot_switch = SdkHelper.getConfigValueString(context,
				"ad_spot_switch"); // 插屏广告
		// A missing or "0" switch value turns the feature off; any other value counts as on.
		if (ad_spot_switch == null || "0".equals(ad_spot_switch)) {
			no_adv = true;
		}
		boolean no_video = false; // 关闭视频
		String ad_video_switch = SdkHelper.getConfigValueString(context,
				"ad_video_switch"); // 激励视频广告
		if (ad_video_switch == null || "0".equals(ad_video_switch)) {
			no_video = true;
		}

		// The ad info text is also hidden on a smart TV, whatever the switch says.
		if (no_adv || MainActivity.sIsSmartTV) {
			view.findViewById(R.id.textAdvInfo).setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.textAdvInfo).setVisibility(View.VISIBLE);
		}
		{
			View item = view.findViewById(R.id.payitemAli);
			View textFreeInfo = view.findViewById(R.id.textFreeInfo);
			// The free item passes 5 coins, which is not over 10. Its result is therefore not
			// reported to the server, and success only adds the coins and plays the sound, with no
			// saved flag or message.
			if (!no_video) { // 免费领取金币
				textFreeInfo.setVisibility(View.VISIBLE);
				item.setVisibility(View.VISIBLE);
				TextView iconText = (TextView) item.findViewById(R.id.iconText);
				TextView amountText = (TextView) item
						.findViewById(R.id.amountText);
				TextView text_ok = (TextView) item.findViewById(R.id.text_ok);
				amountText.setVisibility(View.GONE);
				iconText.setText("5");
				text_ok.setText("免费");
				Button button = (Button) item.findViewById(R.id.buttonPay);
				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						payment(context, 0, 333, 5);
					}
				});
			} else {
				textFreeInfo.setVisibility(View.GONE);
				item.setVisibility(View.GONE);
			}
		}

		payDialog = new AlertDialog.Builder(context).create();
		// Same show-before-configure order as for the other dialogs, with show failures ignored.
		try {
			payDialog.show();
		} catch (Exception e) {
		}
		LayoutParams params = payDialog.getWindow().getAttributes();
		params.gravity = Gravity.CENTER;
		params.width = LayoutParams.MATCH_PARENT;
		params.height = LayoutParams.MATCH_PARENT;

		// This fixed width overrides the MATCH_PARENT set just above.
		params.width = (int) context.getResources()
				.getDimension(R.dimen.size_288);
		params.height = LayoutParams.MATCH_PARENT;

		payDialog.getWindow().setAttributes(params);

		payDialog.getWindow().setContentView(view);

		payDialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); // 隐藏状态栏

		Button cancelButton = (Button) view.findViewById(R.id.bt3);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				payDialog.dismiss();

			}
		});
		// With the cancel button hidden, the dialog closes by touching outside it, by back, or
		// after a payment.
		cancelButton.setVisibility(View.GONE);
		payDialog.setCanceledOnTouchOutside(true);
		return payDialog;
	}

	/**
	 * Holds the coin count of the most recent payment call.
	 */
	private static int paycoin;

	public static void payment(final Context context, int payway, int price,
			final int coin) {
		paycoin = coin;

		// The price reaches the SDK as a decimal string. The dialog is dismissed as soon as this
		// call returns, without waiting for the result.
		SdkHelper.chargePay((Activity) context, price + "", false,
				new ChargePayCallback() {
					@Override
					public void result(final boolean success, final JSONObject params) {
						sceneCallback.runOnUIThread(new Runnable() {
							public void run() {
								{// 通知游戏服务器，只报告金币大于10的充值结果
									if (coin > 10) {
										// Fields missing from params fall back to empty strings or
										// 0. The price reported is the SDK's value, not the price
										// argument.
										final String chargeType = params.optString("chargeType", "");
										final String chargeID = params.optString("chargeID", "");
										final int price = params.optInt("price", 0);
										final String goodName = params.optString("goodName", "");
										final String msg = params.optString("msg", "");
										final String orderID = params.optString("orderID", "");
										// reportCharge runs on a new thread, so it stays off the
										// UI thread.
										GameUtils.runOnNewThread(new Runnable() {
											public void run() {
												ProtocolManager.getInstance().reportCharge(success, chargeType, chargeID, price,
														goodName, orderID, msg);
											}
										});
									}
								}
								if (success) {
									DataManager.getInstance().addScore(coin);
									SoundManager.playSound(context, 3, 0);
									// Only paid amounts over 10 coins save "data3" as "1" and show
									// the confirmation message.
									if (coin > 10) {
										DataManager.getInstance().saveData(
												"data3",
												"1");
										GameUtils.showOk(context, "充值成功，恭喜获得金币" + coin
												+ "个！");
									}
								}
							}

						});
					}

				});
		payDialog.dismiss();
	}

	/**
	 * Returns null for a null argument, an unknown package, an app without meta-data, or a missing
	 * key.
	 */
	public static String getMetaValue(Context context, String metaKey) {
		String apiKey = null;
		if (context == null || metaKey == null) {
			return null;
		}
		try {
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			if (null != ai) {
				Bundle bundle = ai.metaData;
				if (null != bundle) {
					apiKey = bundle.getString(metaKey);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return apiKey;
	}

	public static void showPay(Context context, GameDelegate sceneCallback1) {
		// In the free version no payment dialog appears.
		if (!MainActivity.sIsFreeVerswion) {
			AlertDialog dlg = PaymentDialog.create(context, sceneCallback1, true);
			// create has already shown the dialog, so this only retries when that show failed.
			if (!dlg.isShowing()) {
				dlg.show();
			}
		}

	}

	public static final String SERVER_URL = "http://report.sample.example/report/do";
	public static final String METHOD_CATE = "client";

}
