/*
 * Holds a push message's type code and payload, both as plain strings.
 */
package com.zenvaro.submithomeworkstudent.bean;

import java.io.Serializable;

/**
 * 极光推送自定义消息：推送类型编码和内容
 */
public class JpushBean implements Serializable {
	public String push_code;
	public String push_value;
}
