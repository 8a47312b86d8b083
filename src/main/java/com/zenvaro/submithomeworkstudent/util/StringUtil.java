package com.zenvaro.submithomeworkstudent.util;

import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class StringUtil {

	private static final Pattern CN = Pattern.compile("[\u4e00-\u9fa5]");

	/** null、"" 以及服务器返回的 "null" 都算空；其他对象（如列表）只要不为 null 就不算空 */
	public static boolean notEmpty(Object o) {
		return o != null && !"".equals(o) && !"null".equals(o);
	}

	public static boolean isEmpty(String s) {
		return !notEmpty(s);
	}

	/** null 转成 "" */
	public static String doEmpty(String s) {
		return s == null ? "" : s;
	}

	/** 是否含有中文 */
	public static boolean isCN(String s) {
		return CN.matcher(s).find();
	}

	/** 把地址中的空格换成 %20 */
	public static String replaceSpace(String s) {
		return s.replace(" ", "%20");
	}

	/** 大写转小写 */
	public static String BigConvertSmall(String s) {
		return s.toLowerCase();
	}
}
