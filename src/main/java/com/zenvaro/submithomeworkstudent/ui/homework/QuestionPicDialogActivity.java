/*
 * Dialog-style screen that takes homeworkId and workBook from its intent. On confirm it returns
 * both unchanged with RESULT_OK; cancel finishes without setting a result. These are the same two
 * extras that HomeWorkListActivity reads from a request-code 1 result.
 */
package com.zenvaro.submithomeworkstudent.ui.homework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenvaro.submithomeworkstudent.R;
import com.zenvaro.submithomeworkstudent.ui.ActivitySupport;

public class QuestionPicDialogActivity extends ActivitySupport implements
		View.OnClickListener {

	private String homeworkId, workBook;

	private TextView confirmTv, interact_cancel_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_pic_dialog);
		initView();
		initData();
	}

	@Override
	public void initView() {
		confirmTv = (TextView) findViewById(R.id.confirm_tv);
		confirmTv.setOnClickListener(this);
		interact_cancel_btn = (TextView) findViewById(R.id.interact_cancel_btn);
		interact_cancel_btn.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// An extra that is missing comes back as null and is returned as null on confirm.
		homeworkId = getIntent().getStringExtra("homeworkId");
		workBook = getIntent().getStringExtra("workBook");
	}

	@Override
	public void getDataFromServer() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.interact_cancel_btn:
			finish();
			break;
		case R.id.confirm_tv:
			Intent intent = new Intent();
			intent.putExtra("homeworkId", homeworkId);
			intent.putExtra("workBook", workBook);
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}
}
