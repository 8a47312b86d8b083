/*
 * Blocks use of the app until the user updates: it shows the message passed in the intent and
 * offers only update or exit. Update runs a CheckVersionTask and, when the task reports a new
 * version, opens its package address in a viewer; exit and the back key both end the whole
 * application through MainApplication. A running task is cancelled when the screen is destroyed.
 */
package com.zenvaro.submithomeworkstudent.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenvaro.submithomeworkstudent.MainApplication;
import com.zenvaro.submithomeworkstudent.R;
import com.zenvaro.submithomeworkstudent.bean.VersonBean;
import com.zenvaro.submithomeworkstudent.task.CheckVersionTask;
import com.zenvaro.submithomeworkstudent.xutils.HttpUtils;

/**
 * 强制更新：服务器要求当前版本必须更新时显示其提示（extra "message"）。
 * “立即更新”重新检查版本并用浏览器打开新版本安装包；“退出”或返回键退出整个应用，不回到应用界面。
 */
public class ForceUpdateActivity extends ActivitySupport implements View.OnClickListener {

	private CheckVersionTask checkVersionTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version_update);
		initView();
	}

	@Override
	public void initView() {
		((TextView) findViewById(R.id.message_tv)).setText(getIntent().getStringExtra("message"));
		TextView exit = (TextView) findViewById(R.id.no_update_btn);
		// Reuses the shared update layout, relabelling its decline button as exit.
		exit.setText(R.string.exit);
		exit.setOnClickListener(this);
		findViewById(R.id.yes_update_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.yes_update_btn) {
			getDataFromServer();
		} else {
			MainApplication.getInstance().exit();
		}
	}

	@Override
	public void onBackPressed() {
		// super is not called, so back never just closes this screen.
		MainApplication.getInstance().exit();
	}

	/** 获取最新版本信息，有新版本时打开安装包地址 */
	@Override
	public void getDataFromServer() {
		// Without a connection the tap does nothing.
		if (hasInternetConnected()) {
			checkVersionTask = new CheckVersionTask(this, 1, new CheckVersionTask.CheckVersionListener() {
				@Override
				public void updateNewVersion(VersonBean bean) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(HttpUtils.toServer(bean.getApkUrl()))));
				}

				// Left empty, so this screen does not move on to the guide or login.
				@Override
				public void toGuidOrAutoLoginHandle() {
				}
			});
			checkVersionTask.execute();
		}
	}

	@Override
	public void onDestroy() {
		if (checkVersionTask != null) {
			checkVersionTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public void initData() {

	}
}
