package com.talmevio.library.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.ViewGroup;

import com.talmevio.library.charge.ChargePayCallback;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the maker's SDK hub: reads assets/sdk_config.json (the SDK classes, their charge data,
 * the online config values) and calls the SDK classes by reflection. Ads and plug-ins are not
 * rebuilt: showAdv and runPlugin do nothing, showAdvSplash just opens the next activity.
 */
public class SdkHelper {
	private static JSONObject sConfig;
	private static List<Class<?>> sSdks = new ArrayList<Class<?>>();

	public static void init(Context context) {
		if (sConfig != null) return;
		try {
			InputStream in = context.getAssets().open("sdk_config.json");
			byte[] data = new byte[in.available()];
			in.read(data);
			in.close();
			sConfig = new JSONObject(new String(data, "UTF-8"));
			JSONArray sdks = sConfig.getJSONArray("sdks");
			for (int i = 0; i < sdks.length(); i++) {
				sSdks.add(Class.forName(sdks.getString(i)));
			}
		} catch (Exception e) {
			throw new RuntimeException("sdk_config.json", e);
		}
	}

	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			return bundle == null ? null : bundle.getString(metaKey);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static String getConfigValueString(Context context, String key) {
		JSONObject config = sConfig.optJSONObject("config");
		return config == null ? null : config.optString(key, null);
	}

	public static void callAllSdkInit(Activity activity) {
		callSdkMethod("init", new Class[] { Context.class, JSONObject.class },
				new Object[] { activity, sConfig.optJSONObject("chargeData") }, false);
	}

	public static void callSdkMethod(String name, Class[] types, Object[] args, boolean unused) {
		for (Class<?> sdk : sSdks) {
			Method m;
			try {
				m = sdk.getMethod(name, types);
			} catch (NoSuchMethodException e) {
				continue;
			}
			try {
				m.invoke(null, args);
			} catch (Exception e) {
				throw new RuntimeException(sdk.getName() + "." + name, e);
			}
		}
	}

	/** The SDK's name in the charge data: ChargeHuanWangPay -> "huanwangpay". */
	private static String sdkName(Class<?> sdk) {
		return sdk.getSimpleName().replaceFirst("^Charge", "").toLowerCase();
	}

	public static void chargePay(Activity activity, final String chargeID, boolean unused, final ChargePayCallback callback) {
		final JSONObject chargeData = sConfig.optJSONObject("chargeData");
		for (Class<?> sdk : sSdks) {
			final String name = sdkName(sdk);
			final JSONObject info = chargeData.optJSONObject(name).optJSONObject("chargeInfo").optJSONObject(chargeID);
			ChargePayCallback wrapped = new ChargePayCallback() {
				@Override
				public void result(boolean success, JSONObject params) {
					try {
						params.put("chargeType", name);
						params.put("chargeID", chargeID);
						params.put("price", Integer.parseInt(info.getString("price")));
						params.put("goodName", info.getString("goodName"));
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
					callback.result(success, params);
				}
			};
			try {
				sdk.getMethod("pay", Context.class, String.class, JSONObject.class, ChargePayCallback.class)
						.invoke(null, activity, chargeID, chargeData, wrapped);
			} catch (Exception e) {
				throw new RuntimeException(sdk.getName() + ".pay", e);
			}
		}
	}

	public static void showAdvSplash(Activity activity, ViewGroup container, Class<?> next) {
		activity.startActivity(new Intent(activity, next));
		activity.finish();
	}

	public static void showAdv(Activity activity) {
	}

	public static void runPlugin(Activity activity) {
	}
}
