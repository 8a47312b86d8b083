/*
 * Carries the HTTP status for non-2xx replies; wrapping a cause sets code 0, marking a failure
 * that has no status.
 */
package com.zenvaro.submithomeworkstudent.xutils.exception;

/**
 * 请求失败：exceptionCode 为服务器返回的状态码，网络错误时为 0
 */
public class HttpException extends Exception {
	private final int exceptionCode;

	public HttpException(int exceptionCode, String message) {
		super(message);
		this.exceptionCode = exceptionCode;
	}

	public HttpException(Throwable cause) {
		super(cause);
		this.exceptionCode = 0;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
