/*
 * Keeps the display density once init() has run; until then it stays 1.0.
 */
package com.talmevio.util;

import android.content.Context;

public class DensityUtil {
	private static float sDensity = 1.0f;

	public static void init(Context context) {
		sDensity = context.getResources().getDisplayMetrics().density;
	}
}
