/*
 * Hands out BitmapUtils loaders: a fresh unconfigured one on each call, or one of two shared
 * loaders built on first use with fixed placeholder images.
 */
package com.zenvaro.submithomeworkstudent.util;

import android.content.Context;

import com.zenvaro.submithomeworkstudent.R;
import com.zenvaro.submithomeworkstudent.xutils.BitmapUtils;

/**
 * 图片加载器
 */
public class BitmapHelp {

	private static BitmapUtils headPortrait;
	private static BitmapUtils photoBitmap;

	/** 每次一个新的加载器，调用处自己设置默认图 */
	public static BitmapUtils getBitmapUtils(Context context) {
		return new BitmapUtils(context.getApplicationContext());
	}

	/** 共用的头像加载器，加载中和失败时显示默认头像 */
	public static synchronized BitmapUtils getHeadPortrait(Context context) {
		// synchronized on the class, so two threads cannot both build the shared loader.
		if (headPortrait == null) {
			// The application context keeps the static loader from holding an Activity.
			headPortrait = new BitmapUtils(context.getApplicationContext());
			headPortrait.configDefaultLoadingImage(R.drawable.default_avatar);
			headPortrait.configDefaultLoadFailedImage(R.drawable.default_avatar);
		}
		return headPortrait;
	}

	/** 共用的作业图片加载器，加载中和失败时显示作业默认图 */
	public static synchronized BitmapUtils getPhotoBitmap(Context context) {
		if (photoBitmap == null) {
			photoBitmap = new BitmapUtils(context.getApplicationContext());
			photoBitmap.configDefaultLoadingImage(R.drawable.home_work_default);
			photoBitmap.configDefaultLoadFailedImage(R.drawable.home_work_default);
		}
		return photoBitmap;
	}
}
