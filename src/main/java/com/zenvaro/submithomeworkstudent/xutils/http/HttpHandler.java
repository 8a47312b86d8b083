/*
 * cancel only sets a volatile flag read before each callback; the request itself keeps running.
 */
package com.zenvaro.submithomeworkstudent.xutils.http;

/**
 * 一次请求的句柄：取消后不再回调
 */
public class HttpHandler<T> {
	private volatile boolean cancelled;

	public void cancel() {
		cancelled = true;
	}

	public void cancel(boolean mayInterruptIfRunning) {
		cancel();
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
