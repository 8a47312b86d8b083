/*
 * Plain record of one feedback entry: the message and reply with their times, plus the sender's
 * mobile number, app version and device details.
 */
package com.zenvaro.submithomeworkstudent.bean;

import java.io.Serializable;

/**
 * 意见反馈及回复
 */
public class FeedBackBean implements Serializable {
	public String message;
	public String createdTime;
	public String reply;
	public String replyTime;
	public String mobile;
	public String versionName;
	public String model;
	public String osVersion;
}
