/*
 * Holds three insertion-ordered maps read by HttpUtils.open and writeBody: query params, text body
 * params and file parts. For GET, open moves body params onto the query string and leaves file
 * params unused.
 */
package com.zenvaro.submithomeworkstudent.xutils.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数：查询参数拼在 URL 上，Body 参数和文件放在 POST 请求体中
 */
public class RequestParams {
	private final Map<String, String> queryParams = new LinkedHashMap<String, String>();
	private final Map<String, String> bodyParams = new LinkedHashMap<String, String>();
	private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

	public void addQueryStringParameter(String name, String value) {
		queryParams.put(name, value);
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.put(name, value);
	}

	/**
	 * Files go to their own map; adding any file switches a POST body to multipart.
	 */
	public void addBodyParameter(String name, File file) {
		fileParams.put(name, file);
	}

	public Map<String, String> getQueryParams() {
		return queryParams;
	}

	public Map<String, String> getBodyParams() {
		return bodyParams;
	}

	public Map<String, File> getFileParams() {
		return fileParams;
	}
}
