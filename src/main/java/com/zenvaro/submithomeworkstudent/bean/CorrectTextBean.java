/*
 * Read-only record holding the text of one written annotation.
 */
package com.zenvaro.submithomeworkstudent.bean;

import java.io.Serializable;

/**
 * 文字批注
 */
public class CorrectTextBean implements Serializable {
	private String content;

	public String getContent() {
		return content;
	}
}
