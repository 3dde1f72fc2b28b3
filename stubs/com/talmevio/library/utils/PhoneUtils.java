package com.talmevio.library.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

// Stand-in for the maker's SDK library's phone info: IMSI and IMEI from TelephonyManager, "" when unknown or not permitted.
public class PhoneUtils {
	private static Context sContext;

	public static PhoneUtils init(Context context) {
		sContext = context.getApplicationContext();
		return new PhoneUtils();
	}

	private TelephonyManager telephony() {
		return (TelephonyManager) sContext.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public String getImsi() {
		try {
			String s = telephony().getSubscriberId();
			return s == null ? "" : s;
		} catch (SecurityException e) {
			return "";
		}
	}

	public String getImei() {
		try {
			String s = telephony().getImei();
			return s == null ? "" : s;
		} catch (SecurityException e) {
			return "";
		}
	}
}
