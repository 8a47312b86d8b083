/*
 * Record of one wrongly answered question: its type, question image, page, problem, the student's
 * answer, the correction and its time, plus the assigned homework and any voice or text
 * annotations.
 */
package com.zenvaro.submithomeworkstudent.bean;

import java.io.Serializable;

/**
 * 错题
 */
public class ErrorHomeworkBean implements Serializable {
	public String answerId;
	/** objective, subjective 或其他 */
	private String type;
	/** 题目图片 */
	private String theme;
	private String page;
	private String problem;
	private String answer;
	private String correct;
	private String correctTime;
	public HomeWorkDetailBean.Origin origin;
	/**
	 * Arrays rather than lists; each stays null unless filled.
	 */
	public CorrectAudioBean[] correctAudio;
	public CorrectTextBean[] correctText;

	public String getType() {
		return type;
	}

	public String getTheme() {
		return theme;
	}

	public String getPage() {
		return page;
	}

	public String getProblem() {
		return problem;
	}

	public String getAnswer() {
		return answer;
	}

	public String getCorrect() {
		return correct;
	}

	public String getCorrectTime() {
		return correctTime;
	}
}
