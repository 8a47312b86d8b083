/*
 * Answers two lifecycle questions: whether an activity of a given class is still alive among those
 * the app tracks, and whether the app's process is in the foreground.
 */
package com.zenvaro.submithomeworkstudent.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.zenvaro.submithomeworkstudent.MainApplication;

import java.util.List;

/**
 * 界面运行状态
 */
public class BackUtil {

	/** 应用记下的界面里是否有这个类的界面还活着（没有在结束、没有销毁） */
	public static boolean isActivityRunning(Context context, String className) {
		// The context argument is not used; only the app's own activity list is searched.
		for (Activity activity : MainApplication.getInstance().getActivityList()) {
			if (activity.getClass().getName().equals(className) && !activity.isFinishing()
					&& (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed())) {
				return true;
			}
		}
		return false;
	}

	/** 应用进程是否在前台 */
	public static boolean isRunningForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				// Matches only the process named after the package, and only full foreground
				// importance counts; a visible but background process returns false.
				if (info.processName.equals(context.getPackageName())) {
					return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}
}
