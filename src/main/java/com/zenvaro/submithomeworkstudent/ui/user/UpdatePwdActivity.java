/*
 * Changes the current user's password. Submit checks the three fields in a fixed order and, if
 * online, posts the old and new passwords with the session token. A successful reply stores the
 * new password DES-encrypted in the local user record and closes the screen. Each field is limited
 * to 20 characters and has a filter that drops typed spaces and text that StringUtil.isCN flags.
 * httpHandler and lodingDialog are kept so onDestroy can cancel them.
 */
package com.zenvaro.submithomeworkstudent.ui.user;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvaro.submithomeworkstudent.MainApplication;
import com.zenvaro.submithomeworkstudent.R;
import com.zenvaro.submithomeworkstudent.bean.UserBean;
import com.zenvaro.submithomeworkstudent.manager.UserManager;
import com.zenvaro.submithomeworkstudent.ui.ActivitySupport;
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

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePwdActivity extends ActivitySupport implements
		View.OnClickListener {

	private TextView header_tv_back;
	private TextView header_tv_title;
	private EditText et_old_pwd;
	private EditText et_new_pwd;
	private EditText et_confirm_pwd;
	private Button btn_submit;

	/**
	 * Filled from the fields on each submit, before getDataFromServer and handlerSuccess read
	 * them.
	 */
	private String oldPwd = "";
	private String newPwd = "";
	private String confirmPwd = "";
	private LodingDialog lodingDialog = null;
	private UserManager dao = null;
	private UserBean userBean = null;
	private DES des = null;
	private HttpHandler<String> httpHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.user_update_pwd_activity);
		initView();
		initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_tv_back:
			hideKeyBoard();
			finish();
			break;
		// Checks stop at the first failure, each with its own toast: empty old, empty new, new
		// equal to old, empty confirmation, then confirmation mismatch. For example, old "a1", new
		// "b2" and confirm "b3" pass the first four checks and stop at the mismatch. With no
		// connection nothing is sent.
		case R.id.update_ib_submit:
			oldPwd = et_old_pwd.getText().toString();
			newPwd = et_new_pwd.getText().toString();
			confirmPwd = et_confirm_pwd.getText().toString();
			if (TextUtils.isEmpty(oldPwd)) {
				CustomToast
						.showToast(UpdatePwdActivity.this,
								R.string.update_pwd_hint_old, Toast.LENGTH_SHORT);
			} else if (TextUtils.isEmpty(newPwd)) {
				CustomToast
						.showToast(UpdatePwdActivity.this,
								R.string.update_pwd_hint_new, Toast.LENGTH_SHORT);
			} else if (TextUtils.equals(oldPwd, newPwd)) {
				CustomToast.showToast(UpdatePwdActivity.this,
						R.string.update_pwd_same, Toast.LENGTH_SHORT);
			} else if (TextUtils.isEmpty(confirmPwd)) {
				CustomToast.showToast(UpdatePwdActivity.this, "请再次确认新密码！", Toast.LENGTH_SHORT);
			} else if (!newPwd.equals(confirmPwd)) {
				CustomToast.showToast(UpdatePwdActivity.this, "两次密码不一致！", Toast.LENGTH_SHORT);
			} else if (hasInternetConnected()) {
				hideKeyBoard();
				getDataFromServer();
			}
			break;
		default:
			break;
		}
	}

	private void hideKeyBoard() {
		// All views in the window share one token, so the old-password field works whichever field
		// has focus.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_old_pwd.getWindowToken(), 0);
	}

	@Override
	public void initView() {
		header_tv_back = (TextView) findViewById(R.id.header_tv_back);
		header_tv_back.setOnClickListener(this);
		header_tv_title = (TextView) findViewById(R.id.header_tv_title);
		header_tv_title.setText(R.string.user_center_homework_update_pwd);
		et_old_pwd = (EditText) findViewById(R.id.update_old_et_pwd);
		et_new_pwd = (EditText) findViewById(R.id.update_new_et_pwd);
		et_confirm_pwd = (EditText) findViewById(R.id.update_et_pwd);
		btn_submit = (Button) findViewById(R.id.update_ib_submit);
		btn_submit.setOnClickListener(this);
		// LengthFilter caps the field at 20 characters. The second filter drops an inserted single
		// space, or text that StringUtil.isCN reports, by returning an empty string; it also moves
		// the cursor back to the insertion point and shows a toast. Returning source keeps the
		// input unchanged.
		et_old_pwd.setFilters(new InputFilter[] {
				new InputFilter.LengthFilter(20), new InputFilter() {
					@Override
					public CharSequence filter(CharSequence source, int start,
							int end, Spanned dest, int dstart, int dend) {
						if (source.toString().equals(" ")) {
							CustomToast.showToast(UpdatePwdActivity.this,
									"密码不能含有空格", Toast.LENGTH_SHORT);
							et_old_pwd.setSelection(dstart);
							return "";
						} else if (StringUtil.isCN(source.toString())) {
							et_old_pwd.setSelection(dstart);
							CustomToast.showToast(UpdatePwdActivity.this,
									"密码不能含有中文", Toast.LENGTH_SHORT);
							return "";
						}
						return source;
					}
				} });
		// Same rules as the old-password field, with the cursor reset on this field.
		et_new_pwd.setFilters(new InputFilter[] {
				new InputFilter.LengthFilter(20), new InputFilter() {
					@Override
					public CharSequence filter(CharSequence source, int start,
							int end, Spanned dest, int dstart, int dend) {
						if (source.toString().equals(" ")) {
							CustomToast.showToast(UpdatePwdActivity.this,
									"密码不能含有空格", Toast.LENGTH_SHORT);
							et_new_pwd.setSelection(dstart);
							return "";
						} else if (StringUtil.isCN(source.toString())) {
							et_new_pwd.setSelection(dstart);
							CustomToast.showToast(UpdatePwdActivity.this,
									"密码不能含有中文", Toast.LENGTH_SHORT);
							return "";
						}
						return source;
					}
				} });
		// Same rules again for the confirmation field.
		et_confirm_pwd.setFilters(new InputFilter[] {
				new InputFilter.LengthFilter(20), new InputFilter() {
					@Override
					public CharSequence filter(CharSequence source, int start,
							int end, Spanned dest, int dstart, int dend) {
						if (source.toString().equals(" ")) {
							CustomToast.showToast(UpdatePwdActivity.this,
									"密码不能含有空格", Toast.LENGTH_SHORT);
							et_confirm_pwd.setSelection(dstart);
							return "";
						} else if (StringUtil.isCN(source.toString())) {
							et_confirm_pwd.setSelection(dstart);
							CustomToast.showToast(UpdatePwdActivity.this,
									"密码不能含有中文", Toast.LENGTH_SHORT);
							return "";
						}
						return source;
					}
				} });
	}

	@Override
	public void initData() {
		dao = UserManager.getInstance(this);
		// May be null; handlerSuccess then skips the local update but still finishes.
		userBean = dao.queryByisCurrent();
		des = DES.getInstance("YOUR_DES_KEY");

	}

	@Override
	public void getDataFromServer() {
		// Created before sending so onStart can show it.
		lodingDialog = LodingDialog.createDialog(UpdatePwdActivity.this);
		RequestParams params = new RequestParams();
		// Both passwords are URL-encoded as UTF-8 before being added; UTF-8 is a standard Java
		// charset, so the catch is not expected to run.
		try {
			params.addBodyParameter("password", URLEncoder.encode(oldPwd,
					"UTF-8"));
			params.addBodyParameter("newPassword", URLEncoder.encode(newPwd,
					"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		params.addBodyParameter("token", MainApplication.token);
		HttpUtils httpUtils = HttpUtils.getInstance();
		// 10 * 1000 = 10000 ms, set on the instance from getInstance before this request is sent.
		httpUtils.configTimeout(10 * 1000);
		httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://homework.school.example/api/user/security", params,
				new RequestCallBack<String>() {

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
						LogUtil.e("updatepwd", msg, error);
						CustomToast.showToast(UpdatePwdActivity.this,
								R.string.server_net_error, Toast.LENGTH_SHORT);
					}

				});

	}

	/**
	 * Acts only when validateToken accepts the body. On success, newPwd is DES-encrypted and
	 * written to the password field of the current user's row, then the screen finishes. Otherwise
	 * the server's message is shown. A body that is not JSON, or that lacks success or message, is
	 * logged and nothing else happens.
	 */
	private void handlerSuccess(ResponseInfo<String> responseInfo) {
		try {
			if (validateToken(responseInfo.result)) {
				JSONObject jsonObject = new JSONObject(responseInfo.result);
				if (jsonObject.getBoolean("success")) {
					CustomToast.showToast(UpdatePwdActivity.this,
							R.string.update_pwd_success, Toast.LENGTH_SHORT);
					String enpsw = des.encrypt(newPwd, "YOUR_DES_KEY");
					if (userBean != null) {
						dao.updateByField("userId=?", userBean.getUserId(),
								"password", enpsw);
					}
					finish();
				} else {
					CustomToast.showToast(UpdatePwdActivity.this,
							jsonObject.getString("message"), Toast.LENGTH_SHORT);
				}
			}
		} catch (JSONException e) {
			LogUtil.e("updatepwd", "", e);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels a pending request and the loading dialog when the screen is destroyed.
		if (httpHandler != null) {
			httpHandler.cancel();
			httpHandler = null;
		}
		if (lodingDialog != null) {
			lodingDialog.cancel();
			lodingDialog = null;
		}
	}
}
