/*
 * Holds one saved subjective answer: question id, display name and answer text.
 */
package com.zenvaro.submithomeworkstudent.bean;

import java.io.Serializable;

/**
 * 草稿箱中保存的主观题答案
 */
public class Subjective implements Serializable {
	public String questionId;
	public String subjectiveName;
	public String subjectiveAnswer;
}
