/*
 * Plain record of one homework in the list, with its status, key times and the assigned content.
 */
package com.zenvaro.submithomeworkstudent.bean;

import java.io.Serializable;

/**
 * 作业列表中的一项
 */
public class HomeWorkBean implements Serializable {
	public String homeworkId;
	/** ready, submitted, timeout, finished, partCorrect, notCorrect */
	public String status;
	public String createdTime;
	public String latestSubmitTime;
	public String submittedTime;
	public String correctTime;
	/** 当前用户是否为主题表达者 */
	public boolean isThemeProvider;
	/**
	 * Starts as an empty Origin so reading it never hits null unless it is later set to null.
	 */
	public HomeWorkDetailBean.Origin origin = new HomeWorkDetailBean.Origin();
}
