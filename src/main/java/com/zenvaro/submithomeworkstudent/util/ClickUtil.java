/*
 * Throttles clicks app-wide with one shared timestamp.
 */
package com.zenvaro.submithomeworkstudent.util;

import android.os.SystemClock;

/**
 * 防止连续点击
 */
public class ClickUtil {

	private static long lastClickTime;

	/** 距上一次有效点击不到 500 毫秒时返回 true */
	public static boolean isFastClick() {
		long time = SystemClock.elapsedRealtime();
		if (time - lastClickTime < 500) {
			return true;
		}
		// Only accepted clicks move the window: taps at 0, 300 and 600 ms give accept, reject,
		// accept.
		lastClickTime = time;
		return false;
	}
}
