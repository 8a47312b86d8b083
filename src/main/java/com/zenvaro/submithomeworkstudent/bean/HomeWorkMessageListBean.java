/*
 * Holds two independent lists, data and drafData, each starting empty so either can be iterated
 * when only the other is filled.
 */
package com.zenvaro.submithomeworkstudent.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 待交作业、最新批改列表（data）及草稿箱列表（drafData）
 */
public class HomeWorkMessageListBean implements Serializable {
	public List<HomeWorkInfoBean> data = new ArrayList<HomeWorkInfoBean>();
	public List<DraftHomeWorkInfoBean> drafData = new ArrayList<DraftHomeWorkInfoBean>();
}
