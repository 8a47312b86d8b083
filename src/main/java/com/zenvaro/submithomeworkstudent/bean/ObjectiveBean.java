/*
 * Holds one objective question in a homework detail: its location, the student's answer, the
 * correction and its right status.
 */
package com.zenvaro.submithomeworkstudent.bean;

import java.io.Serializable;

/**
 * 作业详情中的客观题
 */
public class ObjectiveBean implements Serializable {
	public String questionId;
	public String page;
	public String problem;
	public String answer;
	public String correct;
	public String rightStatus;
}
