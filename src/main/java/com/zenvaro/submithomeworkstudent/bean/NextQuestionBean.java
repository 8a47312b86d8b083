/*
 * Wraps the next question to upload in data.
 */
package com.zenvaro.submithomeworkstudent.bean;

import java.io.Serializable;

/**
 * 下一道待上传题目
 */
public class NextQuestionBean implements Serializable {
	public Data data;

	public static class Data implements Serializable {
		public String homeworkId;
		public String questionId;
		public String status;
		public String page;
		public String problem;
		/**
		 * Counts arrive as strings, so callers must parse them before doing arithmetic.
		 */
		public String remainCount;
		public String subjectTotal;
	}
}
