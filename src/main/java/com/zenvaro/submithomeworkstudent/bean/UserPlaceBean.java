/*
 * Holds province, city, district and school name arrays; only school has a getter, so the other
 * arrays cannot be read through this class.
 */
package com.zenvaro.submithomeworkstudent.bean;

import java.io.Serializable;

/**
 * 省、市、区和学校列表
 */
public class UserPlaceBean implements Serializable {
	private String[] province;
	private String[] city;
	private String[] district;
	private String[] school;

	public String[] getSchool() {
		return school;
	}
}
