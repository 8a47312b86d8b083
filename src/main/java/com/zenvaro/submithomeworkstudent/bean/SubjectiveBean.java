/*
 * Holds one subjective question: its location, answer and correction images, right status, and any
 * voice or text annotations as arrays.
 */
package com.zenvaro.submithomeworkstudent.bean;

import java.io.Serializable;

/**
 * 作业详情中的主观题：答案图片、批改图片和批注
 */
public class SubjectiveBean implements Serializable {
	public String questionId;
	public String page;
	public String problem;
	public String answer;
	public String correct;
	public String rightStatus;
	public CorrectAudioBean[] correctAudio;
	public CorrectTextBean[] correctText;
}
