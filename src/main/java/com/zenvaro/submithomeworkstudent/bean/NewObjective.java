/*
 * Points to one assigned objective question by page and topic, both as strings.
 */
package com.zenvaro.submithomeworkstudent.bean;

import java.io.Serializable;

/**
 * 布置的客观题：页码和题号
 */
public class NewObjective implements Serializable {
	public String page;
	public String topic;
}
