package com.zenvaro.submithomeworkstudent.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvaro.submithomeworkstudent.MainApplication;

/**
 * 本地配置：引导页、存储路径、作业提醒时间
 */
public class SharePreferenceUtil {

	private static final String NAME = "submithomework_config";
	private static final String KEY_GUIDE_SHOWN = "guideShown";
	private static final String KEY_STORAGE_PATH = "storagePath";
	private static final String KEY_SUBMITTED_TIME = "submittedTime";

	private final SharedPreferences sp;
	private final String filesDir;

	public SharePreferenceUtil(Context context) {
		sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		filesDir = context.getFilesDir().getAbsolutePath();
	}

	/** 是否首次启动（引导页还没显示过） */
	public boolean getisFirst() {
		return !sp.getBoolean(KEY_GUIDE_SHOWN, false);
	}

	/** 引导页显示后传 true，以后启动不再显示 */
	public void setIsFirst(boolean guideShown) {
		sp.edit().putBoolean(KEY_GUIDE_SHOWN, guideShown).commit();
	}

	/** 未设置时为应用的 files 目录 */
	public String getStoragePath() {
		return sp.getString(KEY_STORAGE_PATH, filesDir);
	}

	public void setStoragePath(String path) {
		sp.edit().putString(KEY_STORAGE_PATH, path).commit();
	}

	/** 语音缓存目录，以 / 结尾 */
	public String getRadioCachePath() {
		return getStoragePath() + MainApplication.CACHE_PATH_AUDIOS;
	}

	/** 作业提醒时间 "HH:mm"，未设置时为 "" */
	public String getSubmittedTime() {
		return sp.getString(KEY_SUBMITTED_TIME, "");
	}

	public void setSubmittedTime(String time) {
		sp.edit().putString(KEY_SUBMITTED_TIME, time).commit();
	}
}
