/*
 * Rejects a second click within 500 ms of the last accepted one, tracked app-wide in static
 * fields. inClick lets further calls in the same main-looper turn through, and the posted Runnable
 * clears it on the next pass.
 */
package com.briverex.nhzwt.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class CommonUtils {
	private static long lastClickTime;
	private static boolean inClick;

	/**
	 * 防止重复点击：距上次点击不足500毫秒时返回true。同一次点击里的再次调用不算重复。
	 */
	public static boolean isFastDoubleClick() {
		if (inClick) {
			return false;
		}
		long time = SystemClock.uptimeMillis();
		if (lastClickTime != 0 && time - lastClickTime < 500) {
			return true;
		}
		lastClickTime = time;
		inClick = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				inClick = false;
			}
		});
		return false;
	}
}
