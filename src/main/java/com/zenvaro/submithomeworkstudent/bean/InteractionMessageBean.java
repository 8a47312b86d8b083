/*
 * Mutable record of one interaction message: answer id, sender name and portrait, content,
 * recommendation text and the action that triggered it. Every field has a getter and a setter, so
 * the object can be built up one field at a time.
 */
package com.zenvaro.submithomeworkstudent.bean;

import java.io.Serializable;

/**
 * 互动消息（推送下来并存入本地数据库）
 */
public class InteractionMessageBean implements Serializable {
	private String answerId;
	private String userName;
	private String portrait;
	private String content;
	private String recommendText;
	/**
	 * Stored as the raw string it was given; nothing here checks its value.
	 */
	private String triggerAction;

	public String getAnswerId() {
		return answerId;
	}

	public void setAnswerId(String answerId) {
		this.answerId = answerId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getRecommendText() {
		return recommendText;
	}

	public void setRecommendText(String recommendText) {
		this.recommendText = recommendText;
	}

	public String getTriggerAction() {
		return triggerAction;
	}

	public void setTriggerAction(String triggerAction) {
		this.triggerAction = triggerAction;
	}
}
