/*
 * HttpUtils.execute calls onStart, then onLoading once per chunk, then one of onSuccess or
 * onFailure. All of them are skipped once the handler is cancelled.
 */
package com.zenvaro.submithomeworkstudent.xutils.http.callback;

import com.zenvaro.submithomeworkstudent.xutils.exception.HttpException;
import com.zenvaro.submithomeworkstudent.xutils.http.ResponseInfo;

/**
 * 请求回调，均在主线程执行
 */
public abstract class RequestCallBack<T> {

	/** 请求开始前 */
	public void onStart() {
	}

	/** 接收进度，total 未知时为 -1 */
	public void onLoading(long total, long current, boolean isUploading) {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
