/*
 * Holds one class as a read-only record: its number, name, subject, whether the user has joined,
 * and the teacher who created it in a nested Creator.
 */
package com.zenvaro.submithomeworkstudent.bean;

import java.io.Serializable;

/**
 * 班级信息
 */
public class ClassListBean implements Serializable {
	private String classNum;
	private String className;
	private String subjectName;
	/** 0：未加入，1：已加入 */
	private int isJoined;
	private Creator creator;

	public String getClassNum() {
		return classNum;
	}

	public String getClassName() {
		return className;
	}

	public String getSubjectName() {
		return subjectName;
	}

	/**
	 * Returns the raw 0 or 1 flag rather than a boolean, so callers compare with 1 to test for
	 * joined.
	 */
	public int getIsJoined() {
		return isJoined;
	}

	public Creator getCreator() {
		return creator;
	}

	/**
	 * 创建班级的老师
	 */
	public static class Creator implements Serializable {
		private String userName;
		private String portrait;
		private String school;
		private String createdTime;

		public String getUserName() {
			return userName;
		}

		public String getPortrait() {
			return portrait;
		}

		public String getSchool() {
			return school;
		}

		public String getCreatedTime() {
			return createdTime;
		}
	}
}
