/*
 * Parses from index 0 with leniency off and demands that the parse consume every character, so
 * month 13 or trailing text gives false.
 */
package com.zenvaro.submithomeworkstudent.view.time;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 判断字符串是否完整符合给定的日期格式。
 */
public class JudgeDate {

	public static boolean isDate(String date, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
		format.setLenient(false);
		ParsePosition position = new ParsePosition(0);
		return format.parse(date, position) != null && position.getIndex() == date.length();
	}
}
