package com.zenvaro.submithomeworkstudent.config;

/**
 * 常量
 */
public class Constant {

	/** 科目名称，下标 = 科目编号 - 1（1 语文，2 数学，3 英语，4 物理，5 化学 ...） */
	public static final String[] SUBJECTS = { "语文", "数学", "英语", "物理", "化学", "生物", "政治", "历史", "地理" };
}
