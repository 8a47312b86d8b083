/*
 * Offers an optional update for the VersonBean passed as extra bean and reports the user's choice
 * back through the activity result.
 */
package com.zenvaro.submithomeworkstudent.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenvaro.submithomeworkstudent.R;
import com.zenvaro.submithomeworkstudent.bean.VersonBean;
import com.zenvaro.submithomeworkstudent.xutils.HttpUtils;

/**
 * 新版本提示：显示版本名和更新说明，“立即更新”用浏览器打开安装包地址，“以后再说”或返回键关闭。
 * 关闭时总是设置结果（更新为RESULT_OK，否则RESULT_CANCELED），欢迎界面据此继续。
 * 强制更新的版本交给强制更新界面（不能以后再说），本界面不关闭，欢迎界面也就不会继续。
 */
public class VersionUpdateActivity extends ActivitySupport implements View.OnClickListener {

	private VersonBean bean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version_update);
		// initData must run first because initView reads bean.
		initData();
		initView();
	}

	@Override
	public void initData() {
		// The bean extra is required; without it the next check throws.
		bean = (VersonBean) getIntent().getSerializableExtra("bean");
		// Cancelled is the default, so closing by back key or later returns it with no extra code.
		setResult(RESULT_CANCELED);
		if (bean.isForcedUpdate()) {
			// The forced screen opens on top while this one stays open underneath.
			startActivity(new Intent(this, ForceUpdateActivity.class).putExtra("message", bean.getUpdateInfo()));
		}
	}

	@Override
	public void initView() {
		((TextView) findViewById(R.id.version_tv)).setText(bean.getVersionName());
		((TextView) findViewById(R.id.message_tv)).setText(bean.getUpdateInfo());
		findViewById(R.id.yes_update_btn).setOnClickListener(this);
		findViewById(R.id.no_update_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.yes_update_btn) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(HttpUtils.toServer(bean.getApkUrl()))));
			// Set before finish so the caller receives RESULT_OK.
			setResult(RESULT_OK);
		}
		finish();
	}

	@Override
	public void getDataFromServer() {

	}
}
