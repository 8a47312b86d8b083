/*
 * Shows one class's details to the student and lets them leave it. onCreate builds the views and
 * the quit dialog, then initData reads the "classNum" extra and sends a GET for the class while a
 * looping frame animation plays. stopAnimation swaps that animation for the main layout on every
 * outcome. Errors cover the frame with showExceptionView, whose retry callback restarts the
 * animation and the fetch. Confirming the quit dialog POSTs the shown class number and, on
 * success, returns RESULT_OK and finishes so the caller can reload.
 */
package com.zenvaro.submithomeworkstudent.ui.user;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenvaro.submithomeworkstudent.MainApplication;
import com.zenvaro.submithomeworkstudent.R;
import com.zenvaro.submithomeworkstudent.bean.ClassListBean;
import com.zenvaro.submithomeworkstudent.ui.ActivitySupport;
import com.zenvaro.submithomeworkstudent.util.BitmapHelp;
import com.zenvaro.submithomeworkstudent.util.CustomToast;
import com.zenvaro.submithomeworkstudent.util.LogUtil;
import com.zenvaro.submithomeworkstudent.view.LodingDialog;
import com.zenvaro.submithomeworkstudent.xutils.BitmapUtils;
import com.zenvaro.submithomeworkstudent.xutils.HttpUtils;
import com.zenvaro.submithomeworkstudent.xutils.exception.HttpException;
import com.zenvaro.submithomeworkstudent.xutils.http.RequestParams;
import com.zenvaro.submithomeworkstudent.xutils.http.ResponseInfo;
import com.zenvaro.submithomeworkstudent.xutils.http.callback.RequestCallBack;
import com.zenvaro.submithomeworkstudent.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassDetailActivity extends ActivitySupport {

	private TextView headerTitle;
	private TextView headerBack;

	private ImageView avatar;
	private TextView classNum;
	private TextView teacherName;
	private TextView className;
	private TextView subject;
	private TextView school;
	private TextView createTime;

	private Button quitBtn;
	private Dialog alertDialog;
	private TextView okBtn;
	private TextView cancelBtn;

	private BitmapUtils headBitmapUtils;

	private String classNumString;

	/**
	 * Used only by the quit request: it is shown in that request's onStart and dismissed in
	 * onSuccess or onFailure. The detail fetch uses loadingLayout instead.
	 */
	private LodingDialog loadDialog = null; // 加载对话框
	private FrameLayout frameLayout;
	private LinearLayout mainLayout;
	private RelativeLayout loadingLayout;
	private ImageView loadingView;
	private AnimationDrawable animation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_detail);
		initView();
		initData();
	}

	@Override
	public void initView() {
		headerTitle = (TextView) findViewById(R.id.header_tv_title);
		headerBack = (TextView) findViewById(R.id.header_tv_back);
		quitBtn = (Button) findViewById(R.id.quit_btn);
		frameLayout = (FrameLayout) findViewById(R.id.frame);
		mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
		loadingLayout = (RelativeLayout) findViewById(R.id.loadingView);
		loadingView = (ImageView) findViewById(R.id.loadingImageView);
		// The loading image's background must be an AnimationDrawable or this cast throws.
		// Starting it here means the spinner already runs when initData sends the request.
		animation = (AnimationDrawable) loadingView.getBackground();
		animation.start();
		// Built here, before initData, so quitBtn's listener always has a ready alertDialog to
		// show.
		initDialog();

		avatar = (ImageView) findViewById(R.id.avatar);
		classNum = (TextView) findViewById(R.id.class_num);
		teacherName = (TextView) findViewById(R.id.class_teacher_name);
		className = (TextView) findViewById(R.id.class_name);
		subject = (TextView) findViewById(R.id.subject);
		school = (TextView) findViewById(R.id.school);
		createTime = (TextView) findViewById(R.id.create_time);

		headBitmapUtils = BitmapHelp.getHeadPortrait(this);
		loadDialog = LodingDialog.createDialog(this);
		loadDialog.setCancelable(false);
	}

	@Override
	public void initData() {
		// If the caller left out this extra, the value is null and is sent as the query parameter
		// as it is.
		classNumString = getIntent().getStringExtra("classNum");
		headerTitle.setText(R.string.class_detail_title);
		headerBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleBack();
			}
		});

		quitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.show();
			}
		});
		loadData();
	}

	private void initDialog() {
		alertDialog = new Dialog(this, R.style.ConfirmDialog);
		alertDialog.setContentView(R.layout.alert_dialog);
		alertDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		// The width is 90% of what getPhoneWith returns, truncated by the cast. For example, 1080
		// gives 972.
		alertDialog.getWindow().getAttributes().width = (int) (getPhoneWith() * 0.9);

		okBtn = (TextView) alertDialog.findViewById(R.id.ok_btn);
		cancelBtn = (TextView) alertDialog.findViewById(R.id.cancel_btn);
		final TextView title = (TextView) alertDialog
				.findViewById(R.id.alert_title);
		title.setText(R.string.quit_class_confirm);

		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before the network check, so when offline only the toast
				// remains.
				alertDialog.dismiss();
				HttpUtils httpUtils = HttpUtils.getInstance();
				httpUtils.configTimeout(10 * 1000);
				if (!hasInternetConnected()) {
					CustomToast.showToast(ClassDetailActivity.this,
							R.string.pull_to_refresh_network_error,
							Toast.LENGTH_SHORT);
				} else {
					RequestParams params = new RequestParams();
					params.addBodyParameter("token", MainApplication.token);
					// Reads the number from the classNum view, not classNumString. Until the
					// detail fetch succeeds, that view still holds its layout text.
					params.addBodyParameter("classNum", classNum.getText()
							.toString());
					httpUtils.send(HttpRequest.HttpMethod.POST,
							"http://homework.example/api/student/theClass/leave", params,
							new RequestCallBack<String>() {
								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									// Dismissed first so the spinner closes even when
									// validateToken fails or the JSON cannot be parsed.
									loadDialog.dismiss();
									String result = responseInfo.result;
									if (validateToken(result)) {
										JSONObject obj = null;
										try {
											obj = new JSONObject(
													responseInfo.result);
											boolean ret = obj
													.getBoolean("success");
											if (ret) {
												CustomToast
														.showToast(
																ClassDetailActivity.this,
																R.string.class_quit_success,
																Toast.LENGTH_SHORT);
												// ClassesListActivity reloads its list when it gets
												// RESULT_OK.
												setResult(RESULT_OK, null);
												finish();
											} else {
												// If "message" is missing, getString throws. The
												// catch below only prints the trace, so no toast
												// appears.
												String errorMsg = obj
														.getString("message");
												CustomToast.showToast(
														ClassDetailActivity.this,
														errorMsg,
														Toast.LENGTH_SHORT);
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									loadDialog.dismiss();
									LogUtil.e("SERVER_NET_ERROR", msg,
											error);
									CustomToast.showToast(
											ClassDetailActivity.this,
											R.string.server_net_error,
											Toast.LENGTH_SHORT);
								}

								@Override
								public void onStart() {
									loadDialog.show();
								}
							});
				}

			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}

	/**
	 * Also run again by the retry callback. With no connection it shows error type 1. A failed
	 * request, a false "success" or bad JSON shows type 0.
	 */
	private void loadData() {
		HttpUtils httpUtils = HttpUtils.getInstance();
		httpUtils.configTimeout(10 * 1000);
		if (!hasInternetConnected()) {
			stopAnimation();
			dataError(1);
		} else {
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("token", MainApplication.token);
			params.addQueryStringParameter("classNum", classNumString);
			httpUtils.send(HttpRequest.HttpMethod.GET, "http://homework.example/api/theClass/find",
					params, new RequestCallBack<String>() {

						@Override
						public void onStart() {

						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// Runs before the token check, so the main layout becomes visible even
							// when validateToken rejects the response.
							stopAnimation();
							String result = responseInfo.result;
							if (validateToken(result)) {
								JSONObject obj = null;
								try {
									obj = new JSONObject(responseInfo.result);
									boolean ret = obj.getBoolean("success");
									if (ret) {
										Gson gson = new Gson();
										TypeToken<ClassListBean> type = new TypeToken<ClassListBean>() {
										};
										JSONObject data = obj
												.getJSONObject("data");
										ClassListBean bean = gson.fromJson(
												data.toString(),
												type.getType());
										// Teacher name, school and creation time are all read from
										// the creator object, not from the class itself. So
										// createTime shows the creator's created time.
										headBitmapUtils.display(avatar, bean
												.getCreator().getPortrait());
										classNum.setText(bean.getClassNum());
										teacherName.setText(bean.getCreator()
												.getUserName());
										className.setText(bean.getClassName());
										subject.setText(bean.getSubjectName());
										school.setText(bean.getCreator()
												.getSchool());
										createTime.setText(bean.getCreator()
												.getCreatedTime());
									} else {
										// The server answered but refused, so the error view with
										// retry covers the frame.
										dataError(0);
									}
								} catch (JSONException e) {
									stopAnimation();
									dataError(0);
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							stopAnimation();
							dataError(0);
							LogUtil.e("SERVER_NET_ERROR", msg, error);
						}
					});
		}
	}

	@Override
	public void onBackPressed() {
		handleBack();
	}

	private void handleBack() {
		finish();
	}

	@Override
	public void onDestroy() {
		// Both dialogs are cancelled before super.onDestroy so neither stays open after the
		// activity is gone.
		if (alertDialog != null) {
			alertDialog.cancel();
		}
		if (loadDialog != null) {
			loadDialog.cancel();
		}
		super.onDestroy();
	}

	// 重新加载
	private SetText setText = new SetText() {
		@Override
		public void onClick() {
			// Undoes what stopAnimation and dataError did: it removes the error view, restarts the
			// animation and shows the loading layout, then fetches again.
			removeErrorView(frameLayout);
			animation.start();
			loadingLayout.setVisibility(View.VISIBLE);
			loadData();
		}
	};

	@Override
	public void getDataFromServer() {

	}

	/**
	 * Type 1 means no connection and type 0 means a server or data error, as the callers here pass
	 * them.
	 */
	private void dataError(int type) {
		showExceptionView(frameLayout, null, type, setText);
	}

	private void stopAnimation() {
		animation.stop();
		loadingLayout.setVisibility(View.GONE);
		mainLayout.setVisibility(View.VISIBLE);
	}

}
