package com.zenvaro.submithomeworkstudent.view;

import android.app.Dialog;
import android.content.Context;

import com.zenvaro.submithomeworkstudent.R;

/**
 * 加载中对话框：居中的转圈进度和提示文字，点击外部不消失。
 */
public class LodingDialog extends Dialog {

	private LodingDialog(Context context) {
		super(context, R.style.LodingDialog);
	}

	public static LodingDialog createDialog(Context context) {
		LodingDialog dialog = new LodingDialog(context);
		dialog.setContentView(R.layout.dialog_loding);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
