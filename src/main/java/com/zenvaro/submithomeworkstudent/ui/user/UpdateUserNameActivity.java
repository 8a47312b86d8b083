/*
 * Edits only the current user's nickname. initData fills the field from the local current-user
 * row, and the save button posts the non-empty text with the session token. On an accepted reply,
 * handleSuccess writes the name into that row and closes the screen. The loading dialog and
 * request handle are kept in fields so onDestroy can cancel both if the screen closes first; back
 * simply hides the keyboard and finishes, with no length rule.
 */
package com.zenvaro.submithomeworkstudent.ui.user;

import android.os.Bundle;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 界面：修改用户昵称界面
 */
public class UpdateUserNameActivity extends ActivitySupport implements
		View.OnClickListener {

	private TextView header_tv_back, header_tv_title;// 返回按钮，头部标题
	private EditText et_name; // 昵称信息
	private Button btn_save;// 保存按钮

	/**
	 * Captured at the save click; the same value is both sent to the server and stored locally.
	 */
	private String name;// 昵称

	private LodingDialog lodingDialog = null;
	private UserManager dao = null;// UserDao工具类
	private UserBean userBean = null;// 用户实体类

	//网络请求句柄
	private HttpHandler<String> httpHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_update_user_name_activity);
		initView();// 初始化控件
		initData();// 初始化数据
	}

	/**
	 * 控件点击事件的实现
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_tv_back:
			// Closes the soft keyboard tied to et_name's window before this screen goes away.
			hideKeyBoard();// 隐藏软键盘
			finish();
			break;
		case R.id.update_name_btn_submit:
			// 保存昵称
			name = et_name.getText().toString();
			// An empty name shows a toast and sends nothing.
			if (!StringUtil.notEmpty(name)) {
				CustomToast.showToast(UpdateUserNameActivity.this,
						R.string.update_user_name_empty,  Toast.LENGTH_SHORT);
				return;
			}
			if (hasInternetConnected()) {
				getDataFromServer();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * 控件初始化的实现
	 */
	@Override
	public void initView() {
		header_tv_back = (TextView) findViewById(R.id.header_tv_back);
		header_tv_back.setOnClickListener(this);
		header_tv_title = (TextView) findViewById(R.id.header_tv_title);
		header_tv_title.setText(R.string.update_user_name_title);

		et_name = (EditText) findViewById(R.id.update_et_name);
		btn_save = (Button) findViewById(R.id.update_name_btn_submit);
		btn_save.setOnClickListener(this);

	}

	/**
	 * 隐藏软键盘
	 */
	private void hideKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Flag 0 hides the keyboard however it was opened.
		imm.hideSoftInputFromWindow(et_name.getWindowToken(),
				0);
	}

	/**
	 * 数据初始化
	 */
	@Override
	public void initData() {
		// This dialog is replaced by the one getDataFromServer creates before each request.
		lodingDialog = LodingDialog.createDialog(this);
		// 查询当前用户
		dao = UserManager.getInstance(this);
		userBean = dao.queryByisCurrent();
		// With no current user the field stays empty.
		if (userBean != null) {
			et_name.setText(userBean.getUserName());
		}

	}

	/**
	 * 服务器数据更新
	 */
	@Override
	public void getDataFromServer() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", MainApplication.token);
		params.addBodyParameter("userName", name);
		lodingDialog = LodingDialog.createDialog(UpdateUserNameActivity.this);
		// The handle is kept so onDestroy can cancel a request still running when the screen
		// closes.
		httpHandler = HttpUtils.getInstance().send(HttpRequest.HttpMethod.POST,
				"http://homework.example/api/user/edit", params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						lodingDialog.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						lodingDialog.dismiss();
						handleSuccess(responseInfo);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtil.e("SERVER_NET_ERROR", msg, error);
						lodingDialog.dismiss();
						CustomToast.showToast(
								UpdateUserNameActivity.this,
								R.string.server_net_error, Toast.LENGTH_SHORT);
					}
				});

	}

	/**
	 * 服务器返回信息处理
	 */
	protected void handleSuccess(ResponseInfo<String> responseInfo) {
		// Nothing is parsed or saved unless validateToken accepts the response.
		if (validateToken(responseInfo.result)) {
			try {
				JSONObject result = new JSONObject(responseInfo.result);
				boolean isSuccess = result.getBoolean("success");
				if (isSuccess) {
					CustomToast.showToast(
							UpdateUserNameActivity.this,
							R.string.complete_hint_submit_success, Toast.LENGTH_SHORT);
					// 保存数据到数据库
					dao.updateByField("userId=?",
							userBean.getUserId(), "userName", name);
					// Returning lets UserInfoActivity re-read the row in its onResume, so the new
					// name shows there.
					this.finish();
				} else {
					if (result.has("message")) {
						CustomToast.showToast(UpdateUserNameActivity.this,
								result.getString("message"), Toast.LENGTH_SHORT);
					} else {
						CustomToast.showToast(UpdateUserNameActivity.this,
								R.string.complete_hint_save_fail,Toast.LENGTH_SHORT);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Uses the application context from the base class for the toast.
				CustomToast.showToast(mainApplication,
						R.string.gson_json_error, Toast.LENGTH_SHORT);
			}

		}
	}

	/**
	 * 释放lodingDialog及http
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// 进度条释放
		if (lodingDialog != null) {
			lodingDialog.cancel();
			// Fields are nulled so later lifecycle code sees nothing left to cancel.
			lodingDialog = null;
		}
		//释放网络请求句柄
		if(httpHandler!=null){
			httpHandler.cancel();
			httpHandler=null;
		}
	}
}
