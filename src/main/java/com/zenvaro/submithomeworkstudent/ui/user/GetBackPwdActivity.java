/*
 * Lets a student reset a forgotten password by phone number, SMS verification code and new
 * password, then opens LoginActivity once the reset succeeds. The "get code" label sends a GET
 * request, and a successful reply starts a Timer whose task turns that label into a 60-second
 * countdown. The submit button checks the three fields and posts them to the reset endpoint.
 * onClick stores the entered values in fields that getDataFromServer reads later. The timer, both
 * request handles and the loading dialog are kept in fields so the countdown or onDestroy can stop
 * them.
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

import com.zenvaro.submithomeworkstudent.R;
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

/**
 * 找回密码
 */
public class GetBackPwdActivity extends ActivitySupport implements View.OnClickListener{
	private TextView header_tv_back = null;// 返回
	private TextView header_tv_title = null;// 标题
	private EditText  et_telephone = null;// 手机
	private EditText et_auth_code = null;// 验证码
	private EditText et_pwd = null;// 密码
	private TextView  tv_to_get_code = null;// 获取验证码
	private Button btn_submit = null;// 确认提交

	/**
	 * Set in onClick and read later by getDataFromServer, so the submitted values are the ones
	 * that passed the checks.
	 */
	private String telephone;// 手机号
	private String verifyCode;// 验证码
	private String pwd;// 密码
	/**
	 * Unix time in whole seconds when the code was sent. The countdown task reads it to work out
	 * how many seconds remain.
	 */
	private long starttime;// 开始时间

	/**
	 * The task and the timer are both nulled when the countdown ends or the activity is destroyed,
	 * so a new countdown always starts from fresh objects.
	 */
	private MyTimerTask myTimerTask = null;// 计时器任务

	private Timer timer;// 计时器

	/**
	 * Request handles are kept only so onDestroy can cancel a request that is still in flight.
	 */
	private HttpHandler<String> codeHandler = null;// 获取验证码的网络请求

	private HttpHandler<String> resetHandler = null;// 找回密码的网络请求

	/**
	 * A new dialog is created for each request, so this field always holds the one from the latest
	 * request.
	 */
	private LodingDialog lodingDialog = null;

	private UserManager manager = null;

	private DES des = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login_getbackpwd_activity);
		initView();
		initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_tv_back:// 返回
			this.finish();
			break;
		case R.id.user_get_pwd_ib_confirm:// 确认提交
			// Submit values are read without trimming, unlike the phone number used for the code
			// request below.
			telephone = et_telephone.getText().toString();
			verifyCode = et_auth_code.getText().toString();
			pwd = et_pwd.getText().toString();

			// 判断合法性
			if (checkEmpty(telephone, verifyCode, pwd)) {

			} else if (verifyCode.length() != 6) {// 判断验证码合法性
				CustomToast.showToast(this, R.string.register_hint_verify_ilegal, Toast.LENGTH_SHORT);
			} else if (hasInternetConnected()) {
				getDataFromServer();// 网络请求：找回密码
			}

			break;
		case R.id.user_register_tv_get_code:// 获取验证码
			// The phone number is trimmed here before CheckLegalUtil validates it, so surrounding
			// spaces do not cause a rejection.
			telephone = et_telephone.getText().toString().trim();
			if (!CheckLegalUtil.checkTelephone(telephone)) {
				CustomToast.showToast(this, R.string.register_hint_input_true_telephone, Toast.LENGTH_SHORT);
			} else if (hasInternetConnected()) {
				getVerifyCode(telephone);// 网络请求: 获取验证码
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void initView() {

		header_tv_back = (TextView) findViewById(R.id.header_tv_back);
		header_tv_back.setOnClickListener(this);
		header_tv_title = (TextView) findViewById(R.id.header_tv_title);
		header_tv_title.setText(R.string.user_get_back_pwd_title);
		et_telephone = (EditText) findViewById(R.id.user_et_phone);// 手机号
		et_auth_code = (EditText) findViewById(R.id.user_et_verify_code);// 验证码
		tv_to_get_code = (TextView) findViewById(R.id.user_register_tv_get_code);// 获取验证码
		tv_to_get_code.setOnClickListener(this);

        et_pwd = (EditText) findViewById(R.id.user_et_pwd);//密码

		btn_submit = (Button) findViewById(R.id.user_get_pwd_ib_confirm);// 确认
		btn_submit.setOnClickListener(this);

		// 密码不能含有空格和汉语
		et_pwd.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20), new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Returning an empty string discards the inserted text. Input is rejected only
                // when it is exactly one space or when StringUtil.isCN accepts it, and each
                // rejection shows a toast.
                if (source.toString().equals(" ")) {
                    CustomToast.showToast(GetBackPwdActivity.this, "密码不能含有空格", Toast.LENGTH_SHORT);
                    // The cursor is moved back to the insertion point because the rejected text is
                    // not inserted.
                    et_pwd.setSelection(dstart);
                    source = "";
                } else if (StringUtil.isCN(source.toString())) {
                    et_pwd.setSelection(dstart);
                    CustomToast.showToast(GetBackPwdActivity.this, "密码不能含有中文", Toast.LENGTH_SHORT);
                    source = "";
                }
                return source;
            }
        } });

	}

	/**
	 * 获取验证码
	 */
	private void getVerifyCode(String telephone) {
		// The phone number is sent with fixed exist and identity flags as query parameters of a
		// GET request.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("mobile", telephone);
		params.addQueryStringParameter("exist", "1");
		params.addQueryStringParameter("identity", "student");

		lodingDialog = LodingDialog.createDialog(this);

		HttpUtils httpU = HttpUtils.getInstance();
		codeHandler = httpU.send(HttpRequest.HttpMethod.GET, "https://homework.example/api/student/mobile/verifyCode", params, new RequestCallBack<String>() {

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
				lodingDialog.dismiss();
				LogUtil.e("SERVER_NET_ERROR", msg, error);
				CustomToast.showToast(GetBackPwdActivity.this, R.string.server_net_error, Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * Runs only when validateToken accepts the body. If "success" is false, the server's "message"
	 * is shown and no countdown starts. A JSON error is only logged.
	 */
	protected void handlerSuccessCode(ResponseInfo<String> responseInfo) {
		if (validateToken(responseInfo.result)) {
			try {
				JSONObject object = new JSONObject(responseInfo.result);
				
				if (!object.getBoolean("success")) {
					CustomToast.showToast(this, object.getString("message"), Toast.LENGTH_SHORT);
				} else {
					starttime = System.currentTimeMillis() / 1000;
					timer = new Timer();
					myTimerTask = new MyTimerTask();
					// Delay 0 and period 1000 ms, so the first tick updates the label immediately
					// and later ticks come once per second.
					timer.schedule(myTimerTask, 0, 1000);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 判断填写信息是否为空
	 */
	private boolean checkEmpty(String telephone, String verifyCode, String pwd) {
		// Fields are checked in the order phone, code, password, and only the first empty one is
		// reported.
		if (TextUtils.isEmpty(telephone)) {
			CustomToast.showToast(this, R.string.register_hint_empty_telephone, Toast.LENGTH_SHORT);
			return true;
		} else if (TextUtils.isEmpty(verifyCode)) {
			CustomToast.showToast(this, R.string.register_hint_empty_verity, Toast.LENGTH_SHORT);
			return true;
		} else if (TextUtils.isEmpty(pwd)) {
			CustomToast.showToast(this, R.string.register_hint_empty_pwd, Toast.LENGTH_SHORT);
			return true;
		}
		return false;
	}

	@Override
	public void initData() {
		manager = UserManager.getInstance(this);
		des = DES.getInstance("DES_KEY_16_CHARS");
	}

	@Override
	public void getDataFromServer() {

		lodingDialog = LodingDialog.createDialog(this);

		RequestParams params = new RequestParams();
		params.addBodyParameter("verifyCode", verifyCode);
		params.addBodyParameter("identity", "student");
		// Only the password is URL-encoded with UTF-8 before it is added. The other fields go in
		// raw. If encoding throws, the request is sent without a password parameter.
		try {
			params.addBodyParameter("password", URLEncoder.encode(pwd, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		params.addBodyParameter("mobile", telephone);
		resetHandler = HttpUtils.getInstance().send(HttpRequest.HttpMethod.POST, "https://homework.example/api/user/resetSecurity", params, new RequestCallBack<String>() {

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
				CustomToast.showToast(GetBackPwdActivity.this, R.string.server_net_error, Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * A successful reset shows a toast and starts LoginActivity without finishing this activity. A
	 * false "success" shows the server message, and a JSON error shows a parse-error toast.
	 */
	protected void handlerSuccess(ResponseInfo<String> responseInfo) {
		if (validateToken(responseInfo.result)) {
			try {
				JSONObject object = new JSONObject(responseInfo.result);
				if (object.getBoolean("success")) {
					CustomToast.showToast(this, "成功找回密码", Toast.LENGTH_SHORT);

					Intent intent = new Intent();
					intent.setClass(this, LoginActivity.class);
					startActivity(intent);

				} else {
					CustomToast.showToast(this, object.getString("message"), Toast.LENGTH_SHORT);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				CustomToast.showToast(this, "解析异常", Toast.LENGTH_SHORT);
			}
		}
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is stopped so that no posted update touches the views after destroy. The
        // pending code and reset requests and the dialog are cancelled too.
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
        if (resetHandler != null) {
            resetHandler.cancel();
            resetHandler = null;
        }
        if (lodingDialog != null) {
            lodingDialog.cancel();
            lodingDialog = null;
        }

    }

	/**
	 * 计时器任务
	 */
	class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Remaining seconds are start plus 60 minus now. For example, with starttime
					// 1000 and now 1015 this gives 45, and the label shows the before-string, then
					// 45, then the after-string, with clicks disabled.
					long havetime = starttime + 60 - System.currentTimeMillis() / 1000;
					if (havetime > 0) {
						tv_to_get_code.setTextColor(getResources().getColor(R.color.chat_item_name));
						tv_to_get_code.setText(getResources().getString(R.string.register_again_authcode_before) + havetime + getResources().getString(R.string.register_again_authcode_after));
						tv_to_get_code.setClickable(false);
					} else {
						if (timer != null) {
							timer.cancel();
						}
						if (myTimerTask != null) {
							myTimerTask.cancel();
						}
						timer = null;
						myTimerTask = null;
						tv_to_get_code.setTextColor(getResources().getColor(R.color.chat_item_name));
						tv_to_get_code.setClickable(true);
						tv_to_get_code.setText(R.string.user_register_get_code);
					}
				}
			});
		}
	}

}
