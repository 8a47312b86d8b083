/*
 * A final-field holder for the value HttpUtils.execute passes to onSuccess.
 */
package com.zenvaro.submithomeworkstudent.xutils.http;

/**
 * 请求结果：String 请求为响应内容，下载为保存的文件
 */
public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
