// Stand-in for xUtils' LogUtils (xUtils is not served): writes to the Android log.
package com.lidroid.xutils.util;

import android.util.Log;

public final class LogUtils {
	private LogUtils() {
	}

	public static void e(String message) {
		Log.e("LogUtils", message);
	}
}
