package com.zenvaro.submithomeworkstudent.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 服务器时间的显示
 */
public class TimestampUtil {

	private static final String PATTERN = "yyyy-MM-dd HH:mm";

	/**
	 * 把服务器时间显示到分钟："yyyy-MM-dd HH:mm:ss" 这样的文字，或秒/毫秒时间戳，都转成
	 * "yyyy-MM-dd HH:mm"。null 返回 ""，认不出的原样返回。
	 */
	public static String formatDateToHHMM(String time) {
		if (time == null) {
			return "";
		}
		SimpleDateFormat format = new SimpleDateFormat(PATTERN);
		if (time.matches("\\d+")) {
			long value = Long.parseLong(time);
			return format.format(new Date(time.length() > 10 ? value : value * 1000));
		}
		try {
			return format.format(format.parse(time));
		} catch (ParseException e) {
			return time;
		}
	}
}
