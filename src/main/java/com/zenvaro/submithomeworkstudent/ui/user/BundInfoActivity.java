/*
 * Binds a mobile number to an account after a third-party login. The screen collects phone, SMS
 * verification code and password, asks the server for a code, and then submits a bind request to
 * one of two endpoints, chosen by the from_qq intent extra. A successful bind stores the returned
 * token in MainApplication.token, replaces the local user record through UserManager, and opens
 * UpdateUserInfoActivity. After a code is sent, a Timer drives a 60-second countdown on the
 * get-code view. onDestroy tears down the timer, the requests and the dialog.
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
import com.zenvaro.submithomeworkstudent.config.KeyValues;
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
 * @Description:登录后绑定手机
 *
 */
public class BundInfoActivity extends ActivitySupport implements View.OnClickListener {
	private TextView header_tv_back;
	private TextView header_tv_title;
	private EditText et_telephone;
	private TextView tv_to_get_code;
	private EditText et_auth_code;
	private EditText et_pwd;
	private Button btn_bund;
	/**
	 * Drive the resend countdown; both are created in handlerSuccessCode and set back to null when
	 * the countdown ends or the activity is destroyed.
	 */
	private Timer timer;
	/**
	 * Epoch seconds at which the last code request succeeded; MyTimerTask measures the remaining
	 * time from it.
	 */
	private long starttime;
	private MyTimerTask myTimerTask = null;
	/**
	 * Recreated for every request; the callbacks show and dismiss whichever dialog this field
	 * holds at that moment.
	 */
	private LodingDialog lodingDialog;
	/**
	 * Handles kept so onDestroy can cancel requests still in flight.
	 */
	private HttpHandler<String> codeHandler = null;
	private HttpHandler<String> bundHandler = null;
	/**
	 * Snapshots of the three inputs, refreshed on every click; the request builders and
	 * handlerSuccessBund read these fields, not the views.
	 */
	private String telephone;
	private String verifyCode;
	private String pwd;
	private DES des;
	private UserManager dao;
	/**
	 * Selects the bind endpoint in getDataFromServer; it stays false when the extra is absent.
	 */
	private boolean isFromQQ = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_bund_info_activity);
		// Views and listeners are bound before initData loads the helpers and the intent flag.
		initView();
		initData();
	}

	@Override
	public void onClick(View v) {
		// Read on every click, including back, so each branch sees the current text.
		telephone = et_telephone.getText().toString();
		verifyCode = et_auth_code.getText().toString();
		pwd = et_pwd.getText().toString();
		switch (v.getId()) {
		case R.id.header_tv_back:
			finish();
			break;
			
		case R.id.user_bund_ib_submit:
			// checkEmpty shows a toast for the first empty field only, in the order telephone,
			// code, password.
			if (!checkEmpty(telephone, verifyCode, pwd)) {
				// 验证验证码
				if (verifyCode.length()!=6) {
					CustomToast.showToast(this, R.string.register_hint_verify_ilegal, Toast.LENGTH_SHORT);
				}else {
					// When hasInternetConnected returns false, this branch sends nothing.
					boolean hasInternetConnected = hasInternetConnected();
					if (hasInternetConnected) {
						getDataFromServer();						
					}
				}
			}
			break;
			
		case R.id.user_register_tv_get_code:
			// 验证手机号
			if (!CheckLegalUtil.checkTelephone(telephone)) {
				CustomToast.showToast(this, R.string.register_hint_input_true_telephone, Toast.LENGTH_SHORT);
			} else {
				boolean hasInternetConnected = hasInternetConnected();
				if (hasInternetConnected) {
					getVerifyCode(telephone);					
				}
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
		header_tv_title.setText(R.string.bund_title);
		et_telephone = (EditText) findViewById(R.id.user_et_phone);
		et_auth_code = (EditText) findViewById(R.id.user_et_verify_code);
		tv_to_get_code = (TextView) findViewById(R.id.user_register_tv_get_code);
		tv_to_get_code.setOnClickListener(this);
		et_pwd = (EditText)findViewById(R.id.user_et_pwd);
		btn_bund = (Button) findViewById(R.id.user_bund_ib_submit);
		btn_bund.setOnClickListener(this);
		
		//对密码输入长度进行限制
		et_pwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20),
				new InputFilter(){
					@Override
					public CharSequence filter(CharSequence source,
							 int start, int end, Spanned dest,
							 int dstart, int dend) {
						//过滤全空格
						if (source.toString().equals(" ")) {
							CustomToast.showToast(BundInfoActivity.this, "密码不能含有空格", Toast.LENGTH_SHORT);
							et_pwd.setSelection(dstart);
							source = "";
						}else if(StringUtil.isCN(source.toString())){
							//是否含有输入中文
							et_pwd.setSelection(dstart);
							CustomToast.showToast(BundInfoActivity.this, "密码不能含有中文", Toast.LENGTH_SHORT);
							source = "";
						}
						// Returning the source unchanged keeps the typed text.
						return source;
					}
					
				}});
	}
	
	@Override
	public void onBackPressed() {
		// The back key behaves like the header back button.
		finish();
	}

	@Override
	public void initData() {
		// Used in handlerSuccessBund to encrypt the password before it is stored locally.
		des = DES.getInstance("YOUR_DES_KEY_HEX");
		dao = UserManager.getInstance(this);
		isFromQQ = getIntent().getBooleanExtra("from_qq", false);
		
	}

	@Override
	public void getDataFromServer() {
		if (isFromQQ) {
			getDataQQFromServer();
		}else {
			getDataWXFromServer();
		}
	}
	
	private void getDataQQFromServer(){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("identity", "student");
		params.addQueryStringParameter("mobile", telephone);
		params.addQueryStringParameter("verifyCode", verifyCode);
		params.addQueryStringParameter("identity", "student");
		try {
			// URL-encoded as UTF-8 before it is added; for example, "a&b" becomes "a%26b".
			params.addQueryStringParameter("password", URLEncoder.encode(pwd, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The third-party identity and profile come from static KeyValues fields, which must
		// already hold values when this runs; they are only read here.
		params.addQueryStringParameter("qqOpenId", KeyValues.qq_open_id);
		params.addQueryStringParameter("userName", KeyValues.userName);
		// Falls back to a fixed default portrait image when no head image URL is stored.
		if (TextUtils.isEmpty(KeyValues.headimgurl)) {
			params.addQueryStringParameter("portrait", "http://school.example/assets/images/photo_default.png");
		}else {
			params.addQueryStringParameter("portrait", KeyValues.headimgurl);
		}
		// Created before send so that onStart can show it.
		lodingDialog = LodingDialog.createDialog(BundInfoActivity.this);
		bundHandler = HttpUtils.getInstance().send(HttpRequest.HttpMethod.GET, "http://school.example/api/student/qq/bindMobile", params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				lodingDialog.show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				lodingDialog.dismiss();
				// The dialog is dismissed before parsing, because a successful bind finishes the
				// activity.
				handlerSuccessBund(responseInfo);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				lodingDialog.dismiss();
				// On network failure the error is logged and a generic toast is shown; the inputs
				// stay in place for a retry.
				LogUtil.e("SERVER_NET_ERROR", msg, error);
				CustomToast.showToast(BundInfoActivity.this, R.string.server_net_error, Toast.LENGTH_SHORT);
			}
		});
		
	}
	
	/**
	 * Same bind flow as the QQ variant, but sends openId, unionId, province and city instead of
	 * qqOpenId.
	 */
	private void getDataWXFromServer(){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("identity", "student");
		params.addQueryStringParameter("mobile", telephone);
		params.addQueryStringParameter("verifyCode", verifyCode);
		try {
			params.addQueryStringParameter("password", URLEncoder.encode(pwd, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		params.addQueryStringParameter("openId", KeyValues.wx_open_id);
		params.addQueryStringParameter("unionId", KeyValues.wx_union_id);
		params.addQueryStringParameter("userName", KeyValues.userName);
		if (TextUtils.isEmpty(KeyValues.headimgurl)) {
			params.addQueryStringParameter("portrait", "http://school.example/assets/images/photo_default.png");
		}else {
			params.addQueryStringParameter("portrait", KeyValues.headimgurl);
		}
		params.addQueryStringParameter("province", KeyValues.province);
		params.addQueryStringParameter("city", KeyValues.city);
		lodingDialog = LodingDialog.createDialog(BundInfoActivity.this);
		bundHandler = HttpUtils.getInstance().send(HttpRequest.HttpMethod.GET, "http://school.example/api/student/weixin/bindMobile", params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				lodingDialog.show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				lodingDialog.dismiss();
				handlerSuccessBund(responseInfo);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				lodingDialog.dismiss();
				LogUtil.e("SERVER_NET_ERROR", msg, error);
				CustomToast.showToast(BundInfoActivity.this, R.string.server_net_error, Toast.LENGTH_SHORT);
			}
		});
		
	}
	
	protected void handlerSuccessBund(ResponseInfo<String> responseInfo) {
		try {
			// The response must be JSON with a boolean success. On true it also needs token and
			// data, and on false it needs message. Any missing key throws a JSONException, which
			// is caught below, so the user sees no toast.
			JSONObject result = new JSONObject(responseInfo.result);
			if (result.getBoolean("success")) {
				
				CustomToast.showToast(this, R.string.bund_success, Toast.LENGTH_SHORT);
				// Kept globally for later requests and also saved with the local user record
				// below.
				MainApplication.token = result.getString("token");
				// getString returns JSON text even when data is a nested object, and Gson then
				// maps that text to UserBean.
				String json = result.getString("data");
				TypeToken<UserBean> type = new TypeToken<UserBean>() {
				};
				Gson gson = new Gson();
				UserBean httpUserBean = gson.fromJson(json, type.getType());
				// The stored password is the DES-encrypted form; the plain text stays only in the
				// pwd field.
				String enpsw = des.encrypt(pwd, "YOUR_DES_KEY");
				if (httpUserBean!=null) {
					// Any record with the same user id is removed first, so the add below does not
					// create a second record for that user.
					if (dao.query(httpUserBean.getUserId())!=null) {
						dao.delete(httpUserBean.getUserId());
					}
				}
				// Every stored user is marked not current before the new record is added.
				dao.alterAllNotCurrent();
				// The timestamp is the current time in milliseconds, passed as a string.
				dao.add(httpUserBean.getUserId(),httpUserBean.getEasyId(),enpsw,telephone,
						1,KeyValues.userName,KeyValues.headimgurl,
						System.currentTimeMillis()+"",MainApplication.token,httpUserBean.getUnionId(),httpUserBean.getQqOpenId());
				
				Intent intent = new Intent();
				intent.setClass(BundInfoActivity.this, UpdateUserInfoActivity.class);
				startActivity(intent);
				// Finishing means that back from UpdateUserInfoActivity does not return to this
				// screen.
				finish();

			}else {
				CustomToast.showToast(this, result.getString("message"), Toast.LENGTH_SHORT);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
	}
	/**
	 * Returns true and shows a toast for the first empty field; it returns false only when all
	 * three fields have text.
	 */
	private boolean checkEmpty(String telephone, String verifyCode, String pwd) {
		boolean hasEmpty = false;
		if (TextUtils.isEmpty(telephone)) {
			hasEmpty = true;
			CustomToast.showToast(this, R.string.register_hint_empty_telephone, Toast.LENGTH_SHORT);
		}else if (TextUtils.isEmpty(verifyCode)) {
			hasEmpty = true;
			CustomToast.showToast(BundInfoActivity.this, R.string.register_hint_empty_verity, Toast.LENGTH_SHORT);
		}else if(TextUtils.isEmpty(pwd)){
			hasEmpty = true;
			CustomToast.showToast(BundInfoActivity.this, R.string.register_hint_empty_pwd, Toast.LENGTH_SHORT);
			
		}
		return hasEmpty;
	}
	//获取验证码
	private void getVerifyCode(String telephone) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("mobile", telephone);
		params.addQueryStringParameter("exist", "0");
		lodingDialog = LodingDialog.createDialog(BundInfoActivity.this);
		// The handle is kept in codeHandler so that onDestroy can cancel the request.
		codeHandler = HttpUtils.getInstance().send(HttpRequest.HttpMethod.GET, "http://school.example/api/student/mobile/verifyCode", params, new RequestCallBack<String>() {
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
				CustomToast.showToast(BundInfoActivity.this, R.string.server_net_error, Toast.LENGTH_SHORT);
			}
		});
		
	}
	protected void handlerSuccessCode(ResponseInfo<String> responseInfo) {
		try {
			JSONObject result = new JSONObject(responseInfo.result);
			// On false, the server message is shown and the get-code view stays clickable; on
			// true, the countdown starts.
			boolean success = result.getBoolean("success");
			if (!success) {
				CustomToast.showToast(this, result.getString("message"), Toast.LENGTH_SHORT);
			}else {
				// Stored in seconds, for example 1000, so the countdown arithmetic works in whole
				// seconds.
				starttime = System.currentTimeMillis()/1000;
				timer = new Timer();
				myTimerTask = new MyTimerTask();
				// A delay of 0 with a period of 1000 ms gives a first tick at once, which disables
				// the view without waiting, and then one tick per second.
				timer.schedule(myTimerTask, 0, 1000);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * run executes on the Timer's background thread, so each tick posts its view updates to the UI
	 * thread through runOnUiThread.
	 */
	class MyTimerTask extends TimerTask{
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Remaining time is 60 + start − now. For example, with start 1000 and now
					// 1015 the view shows 45; at now 1060 it reaches 0 and the reset branch runs.
					long havetime = 60+starttime-(System.currentTimeMillis()/1000);
					if (havetime>0 ) {
						tv_to_get_code.setTextColor(getResources().getColor(R.color.step_undone));
						tv_to_get_code.setText(getResources().getString(R.string.register_again_authcode_before)+havetime+getResources().getString(R.string.register_again_authcode_after));
						// The view stays unclickable for the whole countdown, so no second code
						// request can be made.
						tv_to_get_code.setClickable(false);
					}else {
						// Cancels and nulls both objects so the next successful code request
						// starts a fresh Timer; then the view's color, text and clickability are
						// restored.
						if (timer!=null) {
							timer.cancel();
						}
						if (myTimerTask!=null) {
							myTimerTask.cancel();
						}
						timer=null;
						myTimerTask=null;
						tv_to_get_code.setTextColor(getResources().getColor(R.color.char_bg));
						tv_to_get_code.setClickable(true);
						tv_to_get_code.setText(R.string.user_register_get_code);
					}
				}
			});
			
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling the timer here stops further ticks from touching views after destruction.
		if (timer!=null) {
			timer.cancel();
			timer = null;
		}
		if (myTimerTask!=null) {
			myTimerTask.cancel();
			myTimerTask = null;
		}
		// Pending requests and the dialog are cancelled together with the timer.
		if (codeHandler!=null) {
			codeHandler.cancel(true);
			codeHandler = null;
		}
		if (lodingDialog!=null) {
			lodingDialog.cancel();
			lodingDialog = null;
		}
		if (bundHandler!=null) {
			bundHandler.cancel();
			bundHandler = null;
		}
	}
}
