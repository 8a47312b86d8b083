/*
 * Holds only the HttpMethod enum; the private constructor prevents instances.
 */
package com.zenvaro.submithomeworkstudent.xutils.http.client;

/**
 * 请求方式
 */
public final class HttpRequest {

	public enum HttpMethod {
		GET, POST
	}

	private HttpRequest() {
	}
}
