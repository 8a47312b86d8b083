/*
 * Walks the target's class and its superclasses while their names stay in the app's package. Each
 * @ViewInject field is set to root.findViewById of its id, which is null when no view has that id.
 */
package com.zenvaro.submithomeworkstudent.xutils;

import android.app.Activity;
import android.view.View;

import com.zenvaro.submithomeworkstudent.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

/**
 * 把 @ViewInject 标注的字段赋为 findViewById 的结果（含本应用内的父类字段）
 */
public class ViewUtils {
	private static final String APP_PACKAGE = "com.zenvaro.submithomeworkstudent.";

	public static void inject(Activity activity) {
		inject(activity, activity.getWindow().getDecorView());
	}

	public static void inject(Object target, View root) {
		// Stopping at the first class outside the package means framework superclasses' fields are
		// never scanned.
		for (Class<?> c = target.getClass(); c != null && c.getName().startsWith(APP_PACKAGE); c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				field.setAccessible(true);
				try {
					field.set(target, root.findViewById(inject.value()));
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}
}
