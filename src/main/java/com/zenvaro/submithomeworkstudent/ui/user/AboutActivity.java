/*
 * Shows the installed app version and checks for a newer one with CheckVersionTask. onCreate
 * injects the annotated header views, sets up the text views and runs a silent check. When that
 * check reports a newer version, the hint text is enabled; tapping it runs a second check that
 * opens VersionUpdateActivity with the returned bean. Only one task runs at a time, and onDestroy
 * cancels whichever task is held.
 */
package com.zenvaro.submithomeworkstudent.ui.user;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvaro.submithomeworkstudent.R;
import com.zenvaro.submithomeworkstudent.bean.VersonBean;
import com.zenvaro.submithomeworkstudent.task.CheckVersionTask;
import com.zenvaro.submithomeworkstudent.ui.ActivitySupport;
import com.zenvaro.submithomeworkstudent.ui.VersionUpdateActivity;
import com.zenvaro.submithomeworkstudent.util.BackUtil;
import com.zenvaro.submithomeworkstudent.util.CustomToast;
import com.zenvaro.submithomeworkstudent.xutils.ViewUtils;
import com.zenvaro.submithomeworkstudent.xutils.view.annotation.ViewInject;

/**
 * 关于页面
 */
public class AboutActivity extends ActivitySupport implements View.OnClickListener {

	private TextView tv_version_name;
	private TextView versionTv;
	/**
	 * Filled by ViewUtils.inject in onCreate, and initView uses them, so injection has to come
	 * first.
	 */
	@ViewInject(R.id.header_tv_back)
	private TextView header_tv_back;
	@ViewInject(R.id.header_tv_title)
	private TextView header_tv_title;
	private CheckVersionTask checkVersionTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_about_activity);
		ViewUtils.inject(this);
		initView();
		checkVersion(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_tv_back:
			finish();
			break;
		case R.id.version_update_hint_tv:
			checkVersion(false);
			break;
		default:
			break;
		}
	}

	/**
	 * start is true for the automatic check from onCreate and false for the check that runs when
	 * the hint is tapped.
	 */
	private void checkVersion(final boolean start) {
		// A task still RUNNING blocks a new one and shows a toast; a finished or never-started
		// task is replaced.
		if (checkVersionTask != null && checkVersionTask.getStatus() == AsyncTask.Status.RUNNING) {
			CustomToast.showToast(this, "请不要重复检查", Toast.LENGTH_SHORT);
		} else if (hasInternetConnected()) {
			checkVersionTask = new CheckVersionTask(AboutActivity.this, 1, new CheckVersionTask.CheckVersionListener() {
				@Override
				public void updateNewVersion(final VersonBean bean) {
					// The first check only enables the hint; opening the update screen waits for
					// the user's tap.
					if (start) {
						tv_version_name.setText("发现最新版本");
						tv_version_name.setBackgroundResource(R.drawable.fillet_white_baground_normal);
						tv_version_name.setEnabled(true);
					} else {
						// VersionUpdateActivity is not started when BackUtil reports it already
						// running, so repeated taps don't stack copies.
						boolean istart = BackUtil.isActivityRunning(AboutActivity.this, VersionUpdateActivity.class.getName());
						if (AboutActivity.this != null && !istart) {
							Intent in = new Intent(AboutActivity.this, VersionUpdateActivity.class);
							in.putExtra("bean", bean);
							startActivity(in);
						}
					}
				}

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
			checkVersionTask = null;
		}
		super.onDestroy();
	}

	@Override
	public void initView() {
		header_tv_back.setOnClickListener(this);
		header_tv_title.setText(R.string.user_center_homework_about);
		versionTv = (TextView) findViewById(R.id.version_tv);
		tv_version_name = (TextView) findViewById(R.id.version_update_hint_tv);
		tv_version_name.setOnClickListener(this);
		versionTv.setText("Android版V" + getApkVersion());
		// Disabled until a check reports a newer version, so taps on the hint do nothing before
		// then.
		tv_version_name.setEnabled(false);
	}

	@Override
	public void initData() {

	}

	@Override
	public void getDataFromServer() {

	}

}
