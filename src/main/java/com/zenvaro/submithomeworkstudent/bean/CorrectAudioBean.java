/*
 * Read-only record of one voice annotation: the audio file reference and its length in seconds.
 */
package com.zenvaro.submithomeworkstudent.bean;

import java.io.Serializable;

/**
 * 语音批注：音频地址和时长（秒）
 */
public class CorrectAudioBean implements Serializable {
	private String file;
	private int timeLen;

	public String getFile() {
		return file;
	}

	public int getTimeLen() {
		return timeLen;
	}
}
