/*
 * Handles an ended session by running SessionOutLoginTask to sign in again automatically, with a
 * progress bar shown meanwhile. On success the screen closes. On failure the bar is hidden and a
 * box appears whose buttons either quit the app or open LoginActivity. Back and other key presses
 * are swallowed, so the user leaves only through one of these paths. An optional "message" extra
 * replaces the prompt text.
 */
package com.zenvaro.submithomeworkstudent.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvaro.submithomeworkstudent.MainApplication;
import com.zenvaro.submithomeworkstudent.R;
import com.zenvaro.submithomeworkstudent.task.SessionOutLoginTask;
import com.zenvaro.submithomeworkstudent.ui.user.LoginActivity;

/**
 * class_describe:token失效需要在这个界面上进行处理 包括自动登录和如果自动登录失败直接完成不看了等操作
 */
public class TokenInvalidateActivity extends ActivitySupport implements
		View.OnClickListener {

	private TextView tv_message;// 弹框提示
	private SessionOutLoginTask autologin;// 处理登录验证
	private ProgressBar progressBar;
	private View loginBox;// 登录提示框
	private Button reLoginBtn;// 登录按钮
	private Button exitBtn;// 退出按钮
	protected MainApplication mainApplication;
	private Intent intent;
	private String message;
	private SessionOutLoginTask.SessionTimeOutLinster outLinster;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.session_time_out);
		if (!hasInternetConnected())// 如果当前网络不可用，不处理此界面
			finish();

		mainApplication = MainApplication.getInstance();
		// initData must run before initView, because initView displays the message that initData
		// reads from the intent.
		initData();
		initView();
		initLinster();
	}

	/**
	 * 方法描述：创建自动登录监听并启动自动登录任务
	 */
	private void initLinster() {
		outLinster = new SessionOutLoginTask.SessionTimeOutLinster() {

			@Override
			public void loginSuccess() {
				// 自动登录成功，需要finish自己
				finish();
			}

			@Override
			public void loginFaill() {// 自动登录失败，需要显示登录界面
				progressBar.setVisibility(View.GONE);
				loginBox.setVisibility(View.VISIBLE);
			}
		};
		// 处理自动登录
		if (autologin == null) {
			// The task is given a timestamp two seconds before now, the flag true and the
			// listener. Any task already held is cancelled first, so only one runs.
			autologin = new SessionOutLoginTask(TokenInvalidateActivity.this,
					System.currentTimeMillis() - 2000L, true, outLinster);
			autologin.execute();
		} else {
			autologin.cancel(true);
			autologin = new SessionOutLoginTask(TokenInvalidateActivity.this,
					System.currentTimeMillis() - 2000L, true, outLinster);
			autologin.execute();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling the superclass, so the activity's default key handling,
		// including for the back key, is skipped.
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Stops a login task that is still running when the screen is destroyed, and drops the
		// reference to it.
		if (autologin != null) {
			autologin.cancel(true);
		}
		autologin = null;
		super.onDestroy();
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.exit_btn:
			// Both buttons first call outCurrentClearNotiAndService on the application; this one
			// then calls exit instead of opening a screen.
			mainApplication.outCurrentClearNotiAndService();
			mainApplication.exit();
			break;
		case R.id.relogin_btn:
			mainApplication.outCurrentClearNotiAndService();
			Intent in = new Intent(TokenInvalidateActivity.this,
					LoginActivity.class);
			// If LoginActivity is already in the task, the screens above it are closed; this one
			// closes itself in any case, so that the next ended session opens it again.
			in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(in);
			finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// The empty body keeps the back button from closing this screen.
		return;
	}

	@Override
	public void getDataFromServer() {

	}

	@Override
	public void initView() {
		loginBox = findViewById(R.id.login_box);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		reLoginBtn = (Button) findViewById(R.id.relogin_btn);
		exitBtn = (Button) findViewById(R.id.exit_btn);
		reLoginBtn.setOnClickListener(this);
		exitBtn.setOnClickListener(this);

		tv_message = ((TextView) findViewById(R.id.message));
		// When the extra is missing or empty, the text from the layout stays.
		if (!TextUtils.isEmpty(message)) {
			tv_message.setText(message);
		}
	}

	@Override
	public void initData() {
		intent = getIntent();
		message = intent.getStringExtra("message");
	}
}
