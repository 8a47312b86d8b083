/*
 * Describes one homework in two parts: Data holds the student's answered questions with status and
 * right rate, while Origin holds what was assigned, as page and topic pairs plus a workbook title
 * and free text.
 */
package com.zenvaro.submithomeworkstudent.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 作业详情
 */
public class HomeWorkDetailBean implements Serializable {
	public Data data;

	public static class Data implements Serializable {
		public String homeworkId;
		/** ready, submitted, timeout, finished, partCorrect, notCorrect */
		public String status;
		public String createdTime;
		public String latestSubmitTime;
		/** 正确率 */
		public String rightRate;
		public Origin origin;
		/**
		 * Answered questions with answers and corrections; the assigned versions live in origin as
		 * NewObjective and NewSubjective.
		 */
		public List<ObjectiveBean> objective;
		public List<SubjectiveBean> subjective;
		public OtherWorkBean otherWork;
	}

	/**
	 * 老师布置的作业内容：作业本、客观题、主观题和其他作业
	 */
	public static class Origin implements Serializable {
		public Workbook workbook;
		public ArrayList<NewObjective> objective;
		public ArrayList<NewSubjective> subjective;
		public String otherWork;
	}

	/**
	 * 作业本
	 */
	public static class Workbook implements Serializable {
		public String title;
	}
}
