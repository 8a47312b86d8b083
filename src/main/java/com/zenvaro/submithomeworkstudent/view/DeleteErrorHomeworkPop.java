package com.zenvaro.submithomeworkstudent.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.zenvaro.submithomeworkstudent.R;

/**
 * 底部弹出的删除确认：点删除以RESULT_OK返回"delete"=true，取消则直接关闭。
 */
public class DeleteErrorHomeworkPop extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delete_error_homework_dialog);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.BOTTOM);
		findViewById(R.id.delete_btn).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.delete_btn) {
			setResult(RESULT_OK, new Intent().putExtra("delete", true));
		}
		finish();
	}
}
