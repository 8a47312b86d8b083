/*
 * Runs HTTP requests on a shared three-thread daemon pool and reports through RequestCallBack on
 * the main thread, or synchronously as an Apache HttpResponse. Every path goes through open, which
 * rewrites the URL with toServer, adds query parameters and, for POST, writes the body. stream
 * then rejects non-2xx codes, and copy moves the bytes while reporting progress. execute pairs a
 * Call with an HttpHandler whose cancel flag is checked before each posted callback, so cancelling
 * stops delivery but not the background work.
 */
package com.zenvaro.submithomeworkstudent.xutils;

import android.os.Handler;
import android.os.Looper;

import com.zenvaro.submithomeworkstudent.xutils.exception.HttpException;
import com.zenvaro.submithomeworkstudent.xutils.http.HttpHandler;
import com.zenvaro.submithomeworkstudent.xutils.http.RequestParams;
import com.zenvaro.submithomeworkstudent.xutils.http.ResponseInfo;
import com.zenvaro.submithomeworkstudent.xutils.http.callback.RequestCallBack;
import com.zenvaro.submithomeworkstudent.xutils.http.client.HttpRequest.HttpMethod;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求：请求在后台线程执行，回调在主线程执行。所有地址都经过 {@link #toServer(String)}。
 */
public class HttpUtils {
	private static final HttpUtils INSTANCE = new HttpUtils();

	/** 请求和图片加载共用的后台线程 */
	static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, r -> {
		Thread thread = new Thread(r, "HttpUtils");
		thread.setDaemon(true);
		return thread;
	});

	private static final Progress NO_PROGRESS = (total, current) -> {
	};

	/**
	 * Used for both the connect and the read timeout in open; a new value applies only to
	 * connections opened afterwards.
	 */
	private int timeout = 15 * 1000;
	private String userAgent;

	/** 读取进度 */
	interface Progress {
		void update(long total, long current);
	}

	private interface Call<T> {
		T run(Progress progress) throws IOException, HttpException;
	}

	public static HttpUtils getInstance() {
		return INSTANCE;
	}

	/** 连接和读取超时（毫秒） */
	public HttpUtils configTimeout(int timeout) {
		this.timeout = timeout;
		return this;
	}

	public HttpUtils configUserAgent(String userAgent) {
		this.userAgent = userAgent;
		return this;
	}

	/**
	 * 唯一读取服务器设置的地方：http(s) 绝对地址的协议、主机和端口换成系统属性 homework.server
	 * （默认 http://127.0.0.1:8090），保留路径和查询串；其他字符串原样返回。
	 */
	public static String toServer(String url) {
		if (url == null || !url.matches("https?://.*")) {
			return url;
		}
		// The property is read on every call. Trailing slashes on the server are stripped. The
		// regex drops scheme, host and port up to the first slash, question mark or hash, so a URL
		// whose host is followed by /api/logon?x=1 becomes the server plus /api/logon?x=1.
		String server = System.getProperty("homework.server", "http://127.0.0.1:8090").replaceAll("/+$", "");
		return server + url.replaceFirst("^https?://[^/?#]*", "");
	}

	/** 异步请求，成功时 result 为响应内容（UTF-8） */
	public HttpHandler<String> send(final HttpMethod method, final String url, final RequestParams params,
			RequestCallBack<String> callBack) {
		return execute(callBack, progress -> {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			HttpURLConnection conn = open(method, url, params);
			copy(stream(conn), out, conn.getContentLength(), 0, progress);
			return out.toString("UTF-8");
		});
	}

	/**
	 * 下载到 target，成功时 result 为该文件。autoResume 时已有的部分文件用 Range 续传；
	 * autoRename 不支持（调用处都传 false），总是保存为 target。
	 */
	public HttpHandler<File> download(final String url, final String target, final boolean autoResume,
			boolean autoRename, RequestCallBack<File> callBack) {
		return execute(callBack, progress -> {
			File file = new File(target);
			// target must have a parent directory part, since getParentFile is null for a bare
			// name.
			file.getParentFile().mkdirs();
			long existing = autoResume && file.exists() ? file.length() : 0;
			HttpURLConnection conn = open(HttpMethod.GET, url, null);
			if (existing > 0) {
				// Setting the header after open works for GET, because nothing is sent until
				// stream calls getResponseCode.
				conn.setRequestProperty("Range", "bytes=" + existing + "-");
			}
			InputStream in = stream(conn);
			// Only a 206 reply appends to the file, starting from the existing length; any other
			// 2xx reply overwrites from 0. For example, 1000 bytes on disk and a 206 reply of
			// length 500 report progress from 1000 up to 1500.
			long start = conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL ? existing : 0;
			long length = conn.getContentLength();
			try (OutputStream out = new FileOutputStream(file, start > 0)) {
				copy(in, out, length < 0 ? -1 : start + length, start, progress);
			}
			return file;
		});
	}

	/** 同步 GET；flag 无作用（调用处传 false）。网络错误时返回 null */
	public HttpResponse sendHttpGet(String url, boolean flag) {
		return sendSync(HttpMethod.GET, url, null);
	}

	/** 同步 POST，map 为表单参数；flag 无作用（调用处传 false）。网络错误时返回 null */
	public HttpResponse sendHttpPost(String url, Map<String, String> map, boolean flag) {
		RequestParams params = new RequestParams();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			params.addBodyParameter(entry.getKey(), entry.getValue());
		}
		return sendSync(HttpMethod.POST, url, params);
	}

	private HttpResponse sendSync(HttpMethod method, String url, RequestParams params) {
		try {
			HttpURLConnection conn = open(method, url, params);
			int code = conn.getResponseCode();
			// A status of 400 or above reads the error stream, which may be null. The response is
			// still returned, so callers must check its status line.
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (in != null) {
				copy(in, out, -1, 0, NO_PROGRESS);
			}
			BasicHttpResponse response = new BasicHttpResponse(
					new BasicStatusLine(HttpVersion.HTTP_1_1, code, conn.getResponseMessage()));
			ByteArrayEntity entity = new ByteArrayEntity(out.toByteArray());
			entity.setContentType(conn.getContentType());
			response.setEntity(entity);
			return response;
		} catch (IOException e) {
			return null;
		}
	}

	private static <T> HttpHandler<T> execute(final RequestCallBack<T> callBack, final Call<T> call) {
		final HttpHandler<T> handler = new HttpHandler<T>();
		final Handler main = new Handler(Looper.getMainLooper());
		// On the main thread onStart runs before execute returns. Otherwise it is posted before
		// the work is queued, so it still comes ahead of every later callback on the main queue.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			callBack.onStart();
		} else {
			post(main, handler, callBack::onStart);
		}
		EXECUTOR.execute(() -> {
			try {
				T result = call.run((total, current) -> post(main, handler, () -> callBack.onLoading(total, current, false)));
				post(main, handler, () -> callBack.onSuccess(new ResponseInfo<T>(result)));
			} catch (IOException | HttpException e) {
				// IOExceptions are wrapped with code 0; an HttpException from stream keeps the
				// server's status code.
				HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
				post(main, handler, () -> callBack.onFailure(error, e.getMessage()));
			}
		});
		return handler;
	}

	private static void post(Handler main, final HttpHandler<?> handler, final Runnable callback) {
		main.post(() -> {
			// Checked at delivery time, so a cancel made after posting still suppresses the
			// callback.
			if (!handler.isCancelled()) {
				callback.run();
			}
		});
	}

	/** 建立连接：GET 的 Body 参数也拼在查询串上；POST 有文件时用 multipart/form-data，否则表单编码 */
	HttpURLConnection open(HttpMethod method, String url, RequestParams params) throws IOException {
		boolean get = method == HttpMethod.GET;
		Map<String, String> query = new LinkedHashMap<String, String>();
		if (params != null) {
			// For GET, a body param with the same name as a query param overwrites it here, since
			// putAll replaces existing keys.
			query.putAll(params.getQueryParams());
			if (get) {
				query.putAll(params.getBodyParams());
			}
		}
		String address = toServer(url);
		if (!query.isEmpty()) {
			address += (address.contains("?") ? "&" : "?") + encode(query);
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		if (userAgent != null) {
			conn.setRequestProperty("User-Agent", userAgent);
		}
		// writeBody opens the output stream, which connects, so no headers can be added to a POST
		// connection after open returns.
		if (!get) {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			writeBody(conn, params == null ? new RequestParams() : params);
		}
		return conn;
	}

	private static void writeBody(HttpURLConnection conn, RequestParams params) throws IOException {
		// Without files the body is one url-encoded string. With any file, every body param
		// becomes a text part, followed by one binary part per file.
		if (params.getFileParams().isEmpty()) {
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(encode(params.getBodyParams()).getBytes("UTF-8"));
			}
			return;
		}
		String boundary = UUID.randomUUID().toString();
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		try (OutputStream out = conn.getOutputStream()) {
			for (Map.Entry<String, String> entry : params.getBodyParams().entrySet()) {
				String value = entry.getValue() == null ? "" : entry.getValue();
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
						+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + value + "\r\n").getBytes("UTF-8"));
			}
			for (Map.Entry<String, File> entry : params.getFileParams().entrySet()) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
						+ "\"; filename=\"" + entry.getValue().getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				// copy closes each file stream after its part, while the connection stream stays
				// open for the closing boundary.
				copy(new FileInputStream(entry.getValue()), out, -1, 0, NO_PROGRESS);
				out.write("\r\n".getBytes("UTF-8"));
			}
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		}
	}

	/** name=value&...，UTF-8 URL 编码，null 值为空串 */
	private static String encode(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			// A null value yields the name and = alone, e.g. {a=1, b=null} encodes as a=1&b=.
			sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
			if (entry.getValue() != null) {
				sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		}
		return sb.toString();
	}

	/** 响应流；非 2xx 状态抛出带状态码的 HttpException */
	static InputStream stream(HttpURLConnection conn) throws IOException, HttpException {
		int code = conn.getResponseCode();
		// code/100 keeps the hundreds digit, so 200 to 299 pass while 304 or 404 throw, after
		// disconnect releases the connection.
		if (code / 100 != 2) {
			conn.disconnect();
			throw new HttpException(code, code + " " + conn.getResponseMessage());
		}
		return conn.getInputStream();
	}

	/** 复制后关闭 in，每读一块报告一次进度 */
	static void copy(InputStream in, OutputStream out, long total, long current, Progress progress) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				// current starts at the caller's offset, so a resumed download reports absolute
				// positions rather than the bytes read in this call.
				current += n;
				progress.update(total, current);
			}
		} finally {
			in.close();
		}
	}
}
