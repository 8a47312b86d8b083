/*
 * Plain data record of a drafted homework, with every field, including times and question
 * sections, kept as text.
 */
package com.zenvaro.submithomeworkstudent.bean;

import java.io.Serializable;

/**
 * 草稿箱中的作业，题目已拼成文字
 */
public class DraftHomeWorkInfoBean implements Serializable {
	public String homeworkId;
	public String workbook;
	public String objective;
	public String subjective;
	public String otherWork;
	public String createdTime;
	public String submittedTime;
	public String correctTime;
}
