/*
 * Passed to onLoadCompleted to tell a cache hit from a fresh load.
 */
package com.zenvaro.submithomeworkstudent.xutils.bitmap.callback;

/**
 * 图片来源：内存缓存或原地址（网络/本地文件）
 */
public enum BitmapLoadFrom {
	MEMORY_CACHE, URI
}
