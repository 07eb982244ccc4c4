// Stand-in for xUtils 2 LogUtils: plain android.util.Log.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {
	private static final String TAG = "LogUtils";

	public static void i(String msg) {
		// One fixed tag in this stub, unlike xUtils' LogUtils, which builds the tag from the
		// calling class and method.
		Log.i(TAG, String.valueOf(msg));
	}
}
