/*
 * Pairs a user id with a drafted homework, created empty here, and the answer text for the other
 * work.
 */
package com.zenvaro.submithomeworkstudent.bean;

import java.io.Serializable;

/**
 * 存入草稿箱的作业
 */
public class HomeworkDraftBean implements Serializable {
	public String userId;
	public DraftHomeWorkInfoBean homeWorkInfoBean = new DraftHomeWorkInfoBean();
	public String otherWorkAnswer;
}
