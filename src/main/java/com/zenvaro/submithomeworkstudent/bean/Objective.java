/*
 * Holds one saved objective answer: question id, display name and answer text.
 */
package com.zenvaro.submithomeworkstudent.bean;

import java.io.Serializable;

/**
 * 草稿箱中保存的客观题答案
 */
public class Objective implements Serializable {
	public String questionId;
	public String objectiveName;
	public String objectiveAnswer;
}
