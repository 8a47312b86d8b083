package com.zenvaro.submithomeworkstudent.util;

import android.util.Log;

import com.zenvaro.submithomeworkstudent.MainApplication;

import java.io.File;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志工具类
 */
public class LogUtil {

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	/**
	 * 把异常堆栈写到 存储路径/easytech/log/前缀+时间.log。应用还未初始化时不写。
	 */
	public static void saveLog(String prefix, Throwable ex) {
		MainApplication app = MainApplication.getInstance();
		if (app == null || app.spUtil == null) {
			return;
		}
		File dir = new File(app.spUtil.getStoragePath() + "/easytech/log/");
		dir.mkdirs();
		String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
		try {
			PrintWriter writer = new PrintWriter(new File(dir, prefix + time + ".log"), "UTF-8");
			ex.printStackTrace(writer);
			writer.close();
		} catch (Exception e) {
			Log.e("LogUtil", "saveLog", e);
		}
	}
}
