/*
 * Carries only the message text the server returns with a failed request.
 */
package com.zenvaro.submithomeworkstudent.bean;

import java.io.Serializable;

/**
 * 服务器返回失败时的错误信息
 */
public class ErrorBean implements Serializable {
	public String message;
}
