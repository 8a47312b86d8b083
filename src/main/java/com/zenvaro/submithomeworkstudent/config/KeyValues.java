/*
 * Process-wide mutable holders for third-party login data; every field starts as an empty string,
 * so reads return empty rather than null until assigned.
 */
package com.zenvaro.submithomeworkstudent.config;

/**
 * QQ、微信登录返回的用户信息，登录回调写入，绑定和完善资料界面读取
 */
public class KeyValues {

	public static String userName = "";
	public static String headimgurl = "";
	public static String qq_open_id = "";
	public static String qq_access_token = "";
	public static String wx_open_id = "";
	public static String wx_union_id = "";
	public static String province = "";
	public static String city = "";
}
