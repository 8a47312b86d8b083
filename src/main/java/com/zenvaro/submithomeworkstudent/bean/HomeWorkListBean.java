/*
 * Wraps the homework list; data starts as an empty list so it can be iterated before being filled.
 */
package com.zenvaro.submithomeworkstudent.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 作业列表
 */
public class HomeWorkListBean implements Serializable {
	public List<HomeWorkBean> data = new ArrayList<HomeWorkBean>();
}
