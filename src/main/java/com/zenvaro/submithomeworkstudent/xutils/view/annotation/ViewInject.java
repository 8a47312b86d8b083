/*
 * Retained at runtime so ViewUtils can read it by reflection; value is the view id passed to
 * findViewById.
 */
package com.zenvaro.submithomeworkstudent.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注要由 ViewUtils.inject 按 id 赋值的 View 字段
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	int value();
}
