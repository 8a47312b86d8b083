/*
 * Shows a standard Toast from text or a string resource; duration is Toast.LENGTH_SHORT or
 * Toast.LENGTH_LONG.
 */
package com.zenvaro.submithomeworkstudent.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息显示
 */
public class CustomToast {

	public static void showToast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}

	public static void showToast(Context context, int resId, int duration) {
		Toast.makeText(context, resId, duration).show();
	}
}
