/*
 * Wraps the two counters in a nested Data object, so readers go through data, which stays null
 * until set.
 */
package com.zenvaro.submithomeworkstudent.bean;

import java.io.Serializable;

/**
 * 待交作业数和新消息数
 */
public class HomeWorkCountBean implements Serializable {
	public Data data;

	public static class Data implements Serializable {
		public int readyCount;
		public int messageCount;
	}
}
