/*
 * Points to one assigned subjective question by page and topic, both as strings.
 */
package com.zenvaro.submithomeworkstudent.bean;

import java.io.Serializable;

/**
 * 布置的主观题：页码和题号
 */
public class NewSubjective implements Serializable {
	public String page;
	public String topic;
}
