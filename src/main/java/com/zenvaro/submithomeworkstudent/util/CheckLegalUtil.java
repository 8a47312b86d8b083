/*
 * Checks that a phone number is a 1 followed by ten digits.
 */
package com.zenvaro.submithomeworkstudent.util;

/**
 * 输入合法性检查
 */
public class CheckLegalUtil {

	/** 手机号：1 开头的 11 位数字 */
	public static boolean checkTelephone(String telephone) {
		// Whole-string match: 13812345678 passes, +8613812345678 fails, null throws.
		return telephone.matches("1\\d{10}");
	}
}
