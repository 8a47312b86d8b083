package com.zenvaro.submithomeworkstudent.bean;

/**
 * 作业详情中的其他作业，字段同主观题
 */
public class OtherWorkBean extends SubjectiveBean {
}
