package com.zenvaro.submithomeworkstudent.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具类
 */
public class DateUtil {

	public static String date2Str(Date date, String format) {
		return new SimpleDateFormat(format).format(date);
	}

	/** 按格式解析，解析不了返回 null */
	public static Calendar str2Calendar(String str, String format) {
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new SimpleDateFormat(format).parse(str));
			return calendar;
		} catch (ParseException e) {
			return null;
		}
	}
}
