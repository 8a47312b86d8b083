/*
 * Reads the default display's metrics once, in the constructor, so getHeight returns the pixel
 * height as it was at construction.
 */
package com.zenvaro.submithomeworkstudent.view.time;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸信息（像素）。
 */
public class ScreenInfo {

	private final DisplayMetrics metrics = new DisplayMetrics();

	public ScreenInfo(Activity activity) {
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	}

	public int getHeight() {
		return metrics.heightPixels;
	}
}
