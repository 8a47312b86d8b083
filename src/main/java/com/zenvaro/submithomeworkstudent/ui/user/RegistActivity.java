/*
 * Runs the student registration screen in two network steps. Requesting a code validates the phone
 * and sends a GET, and on success starts a 60-second countdown on the get-code label. Submitting
 * sends phone, code and password as a POST, and on success stores the token in MainApplication,
 * parses the returned user with Gson, saves it with a DES-encrypted password through UserManager,
 * and opens CompleteUserInfoActivity. onClick fills the telephone, verifyCode and pwd fields,
 * which the request and response methods read later. initData must run before a registration
 * response is handled, because handlerSuccess uses des and dao.
 */
package com.zenvaro.submithomeworkstudent.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenvaro.submithomeworkstudent.MainApplication;
import com.zenvaro.submithomeworkstudent.R;
import com.zenvaro.submithomeworkstudent.bean.UserBean;
import com.zenvaro.submithomeworkstudent.manager.UserManager;
import com.zenvaro.submithomeworkstudent.ui.ActivitySupport;
import com.zenvaro.submithomeworkstudent.util.CheckLegalUtil;
import com.zenvaro.submithomeworkstudent.util.CustomToast;
import com.zenvaro.submithomeworkstudent.util.DES;
import com.zenvaro.submithomeworkstudent.util.LogUtil;
import com.zenvaro.submithomeworkstudent.util.StringUtil;
import com.zenvaro.submithomeworkstudent.view.LodingDialog;
import com.zenvaro.submithomeworkstudent.xutils.HttpUtils;
import com.zenvaro.submithomeworkstudent.xutils.exception.HttpException;
import com.zenvaro.submithomeworkstudent.xutils.http.HttpHandler;
import com.zenvaro.submithomeworkstudent.xutils.http.RequestParams;
import com.zenvaro.submithomeworkstudent.xutils.http.ResponseInfo;
import com.zenvaro.submithomeworkstudent.xutils.http.callback.RequestCallBack;
import com.zenvaro.submithomeworkstudent.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

//注册页面
public class RegistActivity extends ActivitySupport implements
		View.OnClickListener {

	private TextView header_tv_back;
	private TextView header_tv_title;
	private EditText et_telephone, et_auth_code, et_pwd;
	private TextView tv_to_get_code;
	private Timer timer;
	/**
	 * timer and myTimerTask are null when no countdown is running; handlerSuccessCode sets both
	 * and the countdown or onDestroy clears both.
	 */
	private MyTimerTask myTimerTask = null;
	/**
	 * Both requests reuse this field, so it holds the dialog of the most recent request, which is
	 * the one onDestroy cancels.
	 */
	private LodingDialog lodingDialog = null;
	private String telephone;
	private String verifyCode;
	private String pwd;
	// 获取验证码的handler
	private HttpHandler<String> codeHandler = null;
	// 注册的handler
	private HttpHandler<String> registerHandler = null;
	private Button btn_submit;
	/**
	 * Seconds since the epoch when the code request last succeeded; the countdown measures the
	 * remaining time against it.
	 */
	private long starttime;
	private DES des = null;
	private UserManager dao = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_regist);
		initView();
		initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_tv_back:
			finish();
			break;

		case R.id.user_register_tv_get_code:// 获取验证码
			telephone = et_telephone.getText().toString().trim();
			if (CheckLegalUtil.checkTelephone(telephone)) {
				// 判断网络如果连接，才再去请求数据
				if (hasInternetConnected()) {
					getVerifyCode(telephone);
				}
			} else {
				CustomToast.showToast(this,
						R.string.register_hint_input_true_telephone,
						Toast.LENGTH_SHORT);
			}

			break;

		case R.id.user_register_ib_submit:// 提交
			telephone = et_telephone.getText().toString().trim();
			verifyCode = et_auth_code.getText().toString().trim();
			// Unlike the phone and code, the password is not trimmed, so its characters are sent
			// exactly as typed.
			pwd = et_pwd.getText().toString();

			// checkEmpty returns true when a field is missing, after it has already shown that
			// field's toast, so nothing more needs to happen here.
			if (!checkEmpty(telephone, verifyCode, pwd)) {

				// Only the length is checked, so any six characters pass this step and reach the
				// server.
				if (verifyCode.length() == 6) {
					// 判断网络如果连接，才再去请求数据
					if (hasInternetConnected()) {
						getDataFromServer();
					}
				} else {
					CustomToast.showToast(this,
							R.string.register_hint_verify_ilegal,
							Toast.LENGTH_SHORT);
				}
			}
			break;
		}
	}

	/**
	 * 检查相关信息是否缺失
	 */
	private boolean checkEmpty(String telephone, String verifyCode, String pwd) {
		// Checks run in a fixed order of telephone, code, then password, and stop at the first
		// empty one. For example, with phone and code both empty, only the phone hint is shown.
		if (TextUtils.isEmpty(telephone)) {
			CustomToast.showToast(this, R.string.register_hint_empty_telephone,
					Toast.LENGTH_SHORT);
			return true;
		} else if (TextUtils.isEmpty(verifyCode)) {
			CustomToast.showToast(this, R.string.register_hint_empty_verity,
					Toast.LENGTH_SHORT);
			return true;
		} else if (TextUtils.isEmpty(pwd)) {
			CustomToast.showToast(this, R.string.register_hint_empty_pwd,
					Toast.LENGTH_SHORT);
			return true;
		}
		return false;
	}

	/**
	 * 倒计时
	 */
	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			// TimerTask runs on the Timer's own thread, so all label changes are posted to the UI
			// thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// With starttime 1000 and a clock at 1003 seconds, havetime is 57 and the
					// label shows the before text, 57, then the after text. At 1060 or later,
					// havetime is 0 or less and the label is reset.
					long havetime = starttime + 60
							- (System.currentTimeMillis() / 1000);
					if (havetime > 0) {
						tv_to_get_code.setTextColor(getResources().getColor(
								R.color.step_undone));
						tv_to_get_code.setText(getResources().getString(
								R.string.register_again_authcode_before)
								+ havetime
								+ getResources().getString(
										R.string.register_again_authcode_after));
						tv_to_get_code.setClickable(false);
					} else {
						// The running task cancels its own timer and clears both fields, so
						// onDestroy later finds nothing to cancel. The label becomes clickable
						// again for a new request.
						if (timer != null) {
							timer.cancel();
						}
						if (myTimerTask != null) {
							myTimerTask.cancel();
						}
						timer = null;
						myTimerTask = null;

						tv_to_get_code
								.setTextColor(getResources().getColor(
										R.color.char_bg));
						tv_to_get_code.setClickable(true);
						tv_to_get_code
								.setText(R.string.user_register_get_code);

					}
				}
			});
		}
	}

	@Override
	public void initView() {
		header_tv_back = (TextView) findViewById(R.id.header_tv_back);
		header_tv_back.setOnClickListener(this);

		header_tv_title = (TextView) findViewById(R.id.header_tv_title);
		header_tv_title.setText(R.string.user_register_title);

		et_telephone = (EditText) findViewById(R.id.user_et_phone);
		et_auth_code = (EditText) findViewById(R.id.user_et_verify_code);
		tv_to_get_code = (TextView) findViewById(R.id.user_register_tv_get_code);
		tv_to_get_code.setOnClickListener(this);
		et_pwd = (EditText) findViewById(R.id.user_et_pwd);
		btn_submit = (Button) findViewById(R.id.user_register_ib_submit);
		btn_submit.setOnClickListener(this);
		// The LengthFilter caps the password at 20 characters. The second filter inspects each
		// inserted piece of text, and returning an empty string drops the edit.
		et_pwd.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20),
				new InputFilter() {

					@Override
					public CharSequence filter(CharSequence source, int start,
							int end, Spanned dest, int dstart, int dend) {
						// The whole inserted text is compared with a single space, so a typed
						// space is rejected and the cursor stays at the insertion point.
						if (source.toString().equals(" ")) {// 屏蔽空格
							CustomToast.showToast(RegistActivity.this,
									"密码不能含有空格", Toast.LENGTH_SHORT);
							et_pwd.setSelection(dstart);
							return "";
						} else if (StringUtil.isCN(source.toString())) {// 屏蔽中文
							et_pwd.setSelection(dstart);
							CustomToast.showToast(RegistActivity.this,
									"密码不能含有中文", Toast.LENGTH_SHORT);
							return "";
						}
						return source;
					}
				} });
	}

	@Override
	public void initData() {

		// des and dao are stored here only to be used later by handlerSuccess when a registration
		// response arrives.
		des = DES.getInstance("DES_KEY_PLACEHOLDER");
		dao = UserManager.getInstance(this);
	}

	@Override
	public void getDataFromServer() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("verifyCode", verifyCode);
		try {
			// The password is URL-encoded as UTF-8 before it is added. If the encoding threw, the
			// password parameter would simply be left out of the request.
			params.addBodyParameter("password", URLEncoder.encode(pwd, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		params.addBodyParameter("identity", "student");
		params.addBodyParameter("mobile", telephone);
		lodingDialog = LodingDialog.createDialog(this);
		// The handler is kept so onDestroy can cancel a request still in flight.
		registerHandler = HttpUtils.getInstance().send(HttpRequest.HttpMethod.POST,
				"http://api.school.example/api/register", params, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						lodingDialog.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						lodingDialog.dismiss();
						handlerSuccess(responseInfo);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						lodingDialog.dismiss();
						LogUtil.e("SERVER_NET_ERROR", msg, error);
						CustomToast.showToast(RegistActivity.this,
								R.string.server_net_error, Toast.LENGTH_SHORT);

					}
				});
	}

	/**
	 * 处理所有情况
	 */
	private void handlerSuccess(ResponseInfo<String> responseInfo) {
		// validateToken comes from ActivitySupport; when it returns false, nothing else happens
		// here and no toast is shown by this method.
		if (super.validateToken(responseInfo.result)) {
			try {
				JSONObject result = new JSONObject(responseInfo.result);
				// getBoolean throws JSONException if success is missing or is not a boolean, and
				// that lands in the catch below with a generic toast.
				if (result.getBoolean("success")) {
					// 注册成功以后，直接进入完善个人资料界面，并存储用户信息到本地
					CustomToast.showToast(this, R.string.register_success,
							Toast.LENGTH_SHORT);
					// 注册成功，把当前的token保存起来
					MainApplication.token = result.getString("token");

					// data is read as a JSON string and turned into a UserBean by Gson through the
					// TypeToken.
					String json = result.getString("data");
					TypeToken<UserBean> type = new TypeToken<UserBean>() {
					};
					Gson gson = new Gson();
					UserBean httpUserBean = gson.fromJson(json, type.getType());
					// 加密保存密码
					String enpsw = des.encrypt(pwd, "YOUR_DES_KEY");

					// 保存信息
					if (httpUserBean != null
							&& dao.query(httpUserBean.getUserId()) != null) {
						// An existing local record with the same user id is removed first, so the
						// add below leaves one record for that id.
						dao.delete(httpUserBean.getUserId());
					}
					// 更新本地用户表,登录
					dao.alterAllNotCurrent();
					// alterAllNotCurrent runs before the add, so it only touches records that
					// existed before this one. The saved login time is the current milliseconds
					// written as a decimal string.
					dao.add(httpUserBean.getUserId(),
							httpUserBean.getEasyId(), enpsw, telephone, 1,
							null, null, System.currentTimeMillis() + "",
							MainApplication.token, null, null);
					Intent intent = new Intent();
					intent.setClass(this, CompleteUserInfoActivity.class);
					intent.putExtra("from_login", false);
					startActivity(intent);
				} else {
					CustomToast.showToast(this, result.getString("message"),
							Toast.LENGTH_SHORT);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// This toast uses the inherited mainApplication context instead of the activity.
				CustomToast.showToast(mainApplication,
						R.string.gson_json_error, Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * 获取验证码
	 */
	private void getVerifyCode(String telephone) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("mobile", telephone);
		params.addQueryStringParameter("exist", "0");
		params.addQueryStringParameter("identity", "student");
		// A new dialog replaces the field on each request, and onStart shows it while the
		// callbacks dismiss it.
		lodingDialog = LodingDialog.createDialog(this);
		codeHandler = HttpUtils.getInstance().send(HttpRequest.HttpMethod.GET,
				"http://api.school.example/api/student/mobile/verifyCode", params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						lodingDialog.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						lodingDialog.dismiss();
						handlerSuccessCode(responseInfo);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtil.e("SERVER_NET_ERROR", msg, error);
						lodingDialog.dismiss();
						CustomToast.showToast(RegistActivity.this,
								R.string.server_net_error, Toast.LENGTH_SHORT);

					}
				});
	}

	/**
	 * 处理获取验证码成功后的情况
	 */
	protected void handlerSuccessCode(ResponseInfo<String> responseInfo) {
		if (super.validateToken(responseInfo.result)) {
			try {
				JSONObject result = new JSONObject(responseInfo.result);
				if (result.getBoolean("success")) {
					// Second resolution is used here so it matches the arithmetic in MyTimerTask.
					starttime = System.currentTimeMillis() / 1000;
					timer = new Timer();
					myTimerTask = new MyTimerTask();
					// Delay 0 means the first tick runs at once and shows 60. The label then stays
					// unclickable until the countdown ends, so a second code request can't be
					// started from it while one is running.
					timer.schedule(myTimerTask, 0, 1000);
				} else {
					CustomToast.showToast(this, result.getString("message"),
							Toast.LENGTH_SHORT);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				CustomToast.showToast(mainApplication,
						R.string.gson_json_error, Toast.LENGTH_SHORT);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The timer, the task, both request handles and the dialog are each released only if
		// present, and their fields are nulled so no reference outlives the screen.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (myTimerTask != null) {
			myTimerTask.cancel();
			myTimerTask = null;
		}
		if (codeHandler != null) {
			codeHandler.cancel();
			codeHandler = null;
		}
		if (registerHandler != null) {
			registerHandler.cancel();
			registerHandler = null;
		}
		if (lodingDialog != null) {
			lodingDialog.cancel();
			lodingDialog = null;
		}
	}

}
