// 作业服务器替身的请求：查询串、表单（url 编码或 multipart/form-data）里的参数和上传的文件。
package stubserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Req {

	record Upload(String fileName, byte[] bytes) {
	}

	final String method;
	/** 请求的 Host 头，用来拼出返回给 App 的绝对地址。 */
	final String host;
	final Map<String, String> params = new HashMap<>();
	final Map<String, Upload> files = new HashMap<>();

	Req(HttpExchange ex) throws IOException {
		method = ex.getRequestMethod();
		String h = ex.getRequestHeaders().getFirst("Host");
		host = h != null ? h : "127.0.0.1:" + ex.getLocalAddress().getPort();
		form(ex.getRequestURI().getRawQuery());
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
		} else {
			form(new String(body, UTF_8));
		}
	}

	String get(String name) {
		return params.get(name);
	}

	private void form(String text) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int i = pair.indexOf('=');
			// A pair with no '=' or an empty name is dropped. A repeated name keeps its last
			// value, so body fields overwrite query fields of the same name.
			if (i > 0) {
				params.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
			}
		}
	}

	static String decode(String s) {
		return URLDecoder.decode(s, UTF_8);
	}

	/** 每段是 "--boundary\r\n头\r\n\r\n内容\r\n"，最后以 "--boundary--" 结束。 */
	private void multipart(byte[] body, String boundary) {
		byte[] delimiter = ("--" + boundary).getBytes(UTF_8);
		byte[] blank = "\r\n\r\n".getBytes(UTF_8);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length + 2;
			int next = indexOf(body, delimiter, start);
			int headEnd = indexOf(body, blank, start);
			if (next < 0 || headEnd < 0 || headEnd > next) {
				return;
			}
			String head = new String(body, start, headEnd - start, UTF_8);
			// The part content starts after the blank line. It ends two bytes before the next
			// delimiter, which drops the CRLF in front of it.
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
			String name = attribute(head, "name"), fileName = attribute(head, "filename");
			if (fileName != null) {
				files.put(name, new Upload(fileName, content));
			} else if (name != null) {
				params.put(name, new String(content, UTF_8));
			}
			pos = next;
		}
	}

	private static String attribute(String head, String key) {
		Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
			for (int j = 0; j < part.length; j++) {
				if (data[i + j] != part[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
