package com.zenvaro.submithomeworkstudent.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 作业本名称等文字的显示控件。
 */
public class JustifyTextView extends TextView {

	public JustifyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
