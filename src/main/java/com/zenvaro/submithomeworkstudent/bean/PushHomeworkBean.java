/*
 * Record of a newly pushed homework, including its deadline and theme provider id.
 */
package com.zenvaro.submithomeworkstudent.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 推送下来的新作业
 */
public class PushHomeworkBean implements Serializable {
	public String homeworkId;
	public String title;
	public String subjectName;
	public String otherWork;
	public String createdTime;
	public String latestSubmitTime;
	public String themeProviderId;
	/**
	 * The workbook and both question lists start non-null and empty, so readers can iterate them
	 * without null checks.
	 */
	public HomeWorkDetailBean.Workbook workbook = new HomeWorkDetailBean.Workbook();
	public ArrayList<NewObjective> objective = new ArrayList<NewObjective>();
	public ArrayList<NewSubjective> subjective = new ArrayList<NewSubjective>();
}
