/*
 * Confirmation screen opened after a report succeeds. It only sets its title and closes when the
 * header back text is tapped; its data and server hooks are empty.
 */
package com.zenvaro.submithomeworkstudent.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenvaro.submithomeworkstudent.R;

/**
* 类描述： 举报成功
*/
public class ReportSuccessActivity extends ActivitySupport implements View.OnClickListener {
	private TextView header_tv_back;
	private TextView header_tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_report_success);
        initView();
        initData();
    }
	@Override
	public void initView() {
		header_tv_back=(TextView) findViewById(R.id.header_tv_back);
		header_tv_back.setOnClickListener(this);
		header_tv_title=(TextView) findViewById(R.id.header_tv_title);
		header_tv_title.setText(R.string.report_success_title);
	}

	@Override
	public void onClick(View v) {
		// Only the header back view has this listener, so its id is the only case.
		switch (v.getId()) {
		case R.id.header_tv_back:
			finish();
			break;
		}
	}
	@Override
	public void initData() {
	}
	@Override
	public void getDataFromServer() {
	}
}
