/*
 * Loads an image for a View from an http(s) URL or a local file path. A loading drawable is shown
 * first, and progress, success or failure arrive through a DefaultBitmapLoadCallBack on the main
 * thread. display checks a shared LRU memory cache. On a miss it runs load on the HttpUtils
 * executor, which reads all bytes, picks a power-of-two sample size from the screen size, and
 * decodes. A per-View token in PENDING lets only the latest request for a reused View deliver
 * callbacks.
 */
package com.zenvaro.submithomeworkstudent.xutils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;

import com.zenvaro.submithomeworkstudent.xutils.bitmap.BitmapDisplayConfig;
import com.zenvaro.submithomeworkstudent.xutils.bitmap.callback.BitmapLoadFrom;
import com.zenvaro.submithomeworkstudent.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.zenvaro.submithomeworkstudent.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 图片加载：http(s) 地址（经 HttpUtils.toServer）或本地文件路径，后台解码（不超过屏幕大小），
 * 主线程显示；解码结果放在内存缓存中。
 */
public class BitmapUtils {
	/**
	 * Sized in bytes, with a cap of one eighth of the maximum heap, e.g. 32 MB for a 256 MB heap,
	 * measured per bitmap with getByteCount.
	 */
	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private static final BitmapDisplayConfig DEFAULT_CONFIG = new BitmapDisplayConfig();
	/** 每个 View 最近一次请求的标记，复用的 View 只显示最后一次请求的图片（仅主线程访问） */
	private static final Map<View, Object> PENDING = new WeakHashMap<View, Object>();

	private final Resources resources;
	private int loadingImage;
	private int loadFailedImage;

	public BitmapUtils(Context context) {
		resources = context.getApplicationContext().getResources();
	}

	public BitmapUtils configDefaultLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		loadFailedImage = resId;
		return this;
	}

	public <T extends View> void display(T container, String uri) {
		display(container, uri, new DefaultBitmapLoadCallBack<T>());
	}

	public <T extends View> void display(final T container, final String uri, final DefaultBitmapLoadCallBack<T> callBack) {
		final Object token = new Object();
		// Recorded even on a cache hit, so an older load still running for this View finds a
		// different token and its callbacks are dropped.
		PENDING.put(container, token);
		Bitmap cached = uri == null ? null : CACHE.get(uri);
		if (cached != null) {
			callBack.onLoadCompleted(container, uri, cached, DEFAULT_CONFIG, BitmapLoadFrom.MEMORY_CACHE);
			return;
		}
		// A loadingImage of 0 gives a null drawable, which clears the image or background.
		callBack.setDrawable(container, drawable(loadingImage));
		final Handler main = new Handler(Looper.getMainLooper());
		HttpUtils.EXECUTOR.execute(() -> {
			Bitmap loaded = null;
			try {
				loaded = load(uri, (total, current) -> post(main, container, token,
						() -> callBack.onLoading(container, uri, DEFAULT_CONFIG, total, current)));
			} catch (Exception e) {
				// 地址为空、网络错误或非 2xx，按加载失败处理
			}
			final Bitmap bitmap = loaded;
			post(main, container, token, () -> {
				// Reached only while this request's token still matches, because post skips the
				// block otherwise.
				PENDING.remove(container);
				if (bitmap == null) {
					callBack.onLoadFailed(container, uri, drawable(loadFailedImage));
				} else {
					CACHE.put(uri, bitmap);
					callBack.onLoadCompleted(container, uri, bitmap, DEFAULT_CONFIG, BitmapLoadFrom.URI);
				}
			});
		});
	}

	/** 只在 container 没有更新的请求时执行 */
	private static void post(Handler main, final View container, final Object token, final Runnable callback) {
		main.post(() -> {
			if (PENDING.get(container) == token) {
				callback.run();
			}
		});
	}

	private Drawable drawable(int resId) {
		return resId == 0 ? null : resources.getDrawable(resId);
	}

	/** 读取并解码，无法解码时返回 null */
	private Bitmap load(String uri, HttpUtils.Progress progress) throws Exception {
		InputStream in;
		long total = -1;
		// Network URLs go through HttpUtils.open, which rewrites them with toServer; anything else
		// is opened as a file path. A null uri throws here and ends as a load failure.
		if (uri.matches("https?://.*")) {
			HttpURLConnection conn = HttpUtils.getInstance().open(HttpMethod.GET, uri, null);
			in = HttpUtils.stream(conn);
			total = conn.getContentLength();
		} else {
			in = new FileInputStream(uri);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HttpUtils.copy(in, out, total, 0, progress);
		byte[] data = out.toByteArray();

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		DisplayMetrics metrics = resources.getDisplayMetrics();
		options.inSampleSize = 1;
		// Doubles the sample size while the next halving would still exceed the screen. A
		// 4000x3000 image on a 1080x1920 screen stops at 2, because 4000/4 = 1000 fits, and
		// decodes to 2000x1500.
		while (options.outWidth / (options.inSampleSize * 2) > metrics.widthPixels
				|| options.outHeight / (options.inSampleSize * 2) > metrics.heightPixels) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
