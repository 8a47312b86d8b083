/*
 * Plain record of one homework in the pending or recently corrected list, carrying the assigned
 * workbook and questions with creation, submission and correction times.
 */
package com.zenvaro.submithomeworkstudent.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 待交作业、最新批改列表中的一项
 */
public class HomeWorkInfoBean implements Serializable {
	public String homeworkId;
	public HomeWorkDetailBean.Workbook workbook;
	public List<NewObjective> objective;
	public List<NewSubjective> subjective;
	public String createdTime;
	public String submittedTime;
	public String correctTime;
}
