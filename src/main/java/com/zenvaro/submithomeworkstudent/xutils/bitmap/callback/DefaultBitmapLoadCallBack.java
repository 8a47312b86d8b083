/*
 * Default main-thread callbacks for BitmapUtils.display. Completion wraps the bitmap in a
 * BitmapDrawable, and the loading, failure and completion drawables all pass through setDrawable.
 * Overriding setDrawable therefore changes how all three are shown.
 */
package com.zenvaro.submithomeworkstudent.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.zenvaro.submithomeworkstudent.xutils.bitmap.BitmapDisplayConfig;

/**
 * 图片加载回调（主线程）：默认把图片设到 ImageView 上，其他 View 设为背景
 */
public class DefaultBitmapLoadCallBack<T extends View> {

	/** 读取进度，total 未知时为 -1 */
	public void onLoading(T container, String uri, BitmapDisplayConfig config, long total, long current) {
	}

	public void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
		setDrawable(container, new BitmapDrawable(container.getResources(), bitmap));
	}

	/** drawable 为配置的加载失败图片 */
	public void onLoadFailed(T container, String uri, Drawable drawable) {
		setDrawable(container, drawable);
	}

	/** 显示图片；加载中图片也经此显示 */
	public void setDrawable(T container, Drawable drawable) {
		// A null drawable, as when no loading or failure image is configured, clears the image or
		// background.
		if (container instanceof ImageView) {
			((ImageView) container).setImageDrawable(drawable);
		} else {
			container.setBackground(drawable);
		}
	}
}
