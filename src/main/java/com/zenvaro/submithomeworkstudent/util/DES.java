package com.zenvaro.submithomeworkstudent.util;

import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 本地保存密码的加密解密：DES/ECB/PKCS5Padding，密钥取 key 的 UTF-8 前 8 个字节（不足补 0），
 * 密文为 Base64 文本（NO_WRAP）。每次加解密用调用时传入的 key。
 */
public class DES {

	private DES() {
	}

	public static DES getInstance(String key) {
		return new DES();
	}

	/** 加密，失败返回 "" */
	public String encrypt(String text, String key) {
		try {
			byte[] data = cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("UTF-8"));
			return Base64.encodeToString(data, Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	/** operation 为 "DECODE" 时解密，否则加密；失败返回 "" */
	public String authcode(String text, String operation, String key) {
		if (!"DECODE".equals(operation)) {
			return encrypt(text, key);
		}
		try {
			byte[] data = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text, Base64.NO_WRAP));
			return new String(data, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		byte[] keyBytes = Arrays.copyOf(key.getBytes("UTF-8"), 8);
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(keyBytes, "DES"));
		return cipher;
	}
}
