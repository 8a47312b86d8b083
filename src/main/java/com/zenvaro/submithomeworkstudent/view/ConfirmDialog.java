package com.zenvaro.submithomeworkstudent.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.zenvaro.submithomeworkstudent.R;

/**
 * 确认对话框：标题、内容和两个按钮，按钮文字、颜色和点击事件由调用方设置。
 */
public class ConfirmDialog extends Dialog {

	public interface OnButton1ClickListener {
		void onClick(View view, DialogInterface dialog);
	}

	public interface OnButton2ClickListener {
		void onClick(View view, DialogInterface dialog);
	}

	private ConfirmDialog(Context context) {
		super(context, R.style.ConfirmDialog);
		setContentView(R.layout.dialog_confirm);
	}

	public static ConfirmDialog createDialog(Context context) {
		return new ConfirmDialog(context);
	}

	public void setDialogTitle(int resId) {
		((TextView) findViewById(R.id.alertTitle)).setText(resId);
	}

	public void setDialogMessage(int resId) {
		((TextView) findViewById(R.id.message)).setText(resId);
	}

	public void setDialogMessage(String message) {
		((TextView) findViewById(R.id.message)).setText(message);
	}

	public void setOnButton1ClickListener(int text, Integer color, final OnButton1ClickListener listener) {
		setButton(R.id.button1, text, color).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v, ConfirmDialog.this);
			}
		});
	}

	public void setOnButton2ClickListener(int text, Integer color, final OnButton2ClickListener listener) {
		setButton(R.id.button2, text, color).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v, ConfirmDialog.this);
			}
		});
	}

	/** 设置按钮文字，color为颜色资源id，为null时保持默认颜色 */
	private TextView setButton(int id, int text, Integer color) {
		TextView button = (TextView) findViewById(id);
		button.setText(text);
		if (color != null) {
			button.setTextColor(getContext().getResources().getColor(color));
		}
		return button;
	}
}
