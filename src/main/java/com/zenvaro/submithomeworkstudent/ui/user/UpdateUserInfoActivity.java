/*
 * Lets the current user set a name and head portrait, and keeps them on this screen until the name
 * has at least two characters. The confirm button posts the typed name. Tapping the portrait area
 * opens SelectPicPopupWindow with request code 5, and the file path it returns is uploaded. Both
 * requests end in handleSuccess, which uses a "from" tag (0 for portrait, 6 for name) to decide
 * what to write into the local user row through UserManager. The fields name, smallPath, intent
 * and lodingDialog are shared between the click handlers and the async callbacks, so their values
 * depend on the most recent click or request.
 */
package com.zenvaro.submithomeworkstudent.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvaro.submithomeworkstudent.MainApplication;
import com.zenvaro.submithomeworkstudent.R;
import com.zenvaro.submithomeworkstudent.bean.UserBean;
import com.zenvaro.submithomeworkstudent.config.KeyValues;
import com.zenvaro.submithomeworkstudent.manager.UserManager;
import com.zenvaro.submithomeworkstudent.ui.ActivitySupport;
import com.zenvaro.submithomeworkstudent.ui.MainActivity;
import com.zenvaro.submithomeworkstudent.util.BitmapHelp;
import com.zenvaro.submithomeworkstudent.util.CustomToast;
import com.zenvaro.submithomeworkstudent.util.LogUtil;
import com.zenvaro.submithomeworkstudent.util.StringUtil;
import com.zenvaro.submithomeworkstudent.view.LodingDialog;
import com.zenvaro.submithomeworkstudent.view.RoundRectImage;
import com.zenvaro.submithomeworkstudent.view.SelectPicPopupWindow;
import com.zenvaro.submithomeworkstudent.xutils.BitmapUtils;
import com.zenvaro.submithomeworkstudent.xutils.HttpUtils;
import com.zenvaro.submithomeworkstudent.xutils.exception.HttpException;
import com.zenvaro.submithomeworkstudent.xutils.http.RequestParams;
import com.zenvaro.submithomeworkstudent.xutils.http.ResponseInfo;
import com.zenvaro.submithomeworkstudent.xutils.http.callback.RequestCallBack;
import com.zenvaro.submithomeworkstudent.xutils.http.client.HttpRequest;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 界面:修改用户信息
 */
public class UpdateUserInfoActivity extends ActivitySupport implements
		View.OnClickListener {

	private TextView header_tv_back, header_tv_title;// 头部前进按钮，头部标题
	private EditText et_name;// 用户姓名
	private RelativeLayout rl_header;// 头像外布局
	private Button btn_confirm;// 修改按钮
	private RoundRectImage iv_user_icon;// 用户头像

	/**
	 * name holds the text read at the last back or confirm click, and it is the value the name
	 * branch of handleSuccess stores. smallPath is the picked local file, which is deleted after a
	 * successful portrait upload.
	 */
	private String name, smallPath;// 用户姓名，小图路径

	/**
	 * Replaced by a new dialog on every request, so onDestroy can only cancel the latest one.
	 */
	private LodingDialog lodingDialog = null;

	private UserManager manager;// UserDao工具类
	/**
	 * Row flagged as current, loaded once in initData; its userId is the key for every database
	 * update in handleSuccess.
	 */
	private UserBean userBean;// 用户实体类
	/**
	 * Rebuilt on each click; the name branch of handleSuccess reuses the instance created by the
	 * confirm click to open MainActivity.
	 */
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_update_user_info_activity);
		initView();// 初始化控件
		initData();// 初始化数据

	}

	// 点击事件
	@Override
	public void onClick(View v) {
		// A fresh Intent per click; handleSuccess case 6 later calls setClass on this same object.
		intent = new Intent();
		switch (v.getId()) {
		case R.id.header_tv_back:
			// 姓名少于两个字符时提示修改，否则返回主界面
			name = et_name.getText().toString();
			// The length counts chars, so "Li" (2) passes and leaves for MainActivity, while "" or
			// "A" only shows the toast and the screen stays.
			if (name.length() < 2) {
				CustomToast.showToast(UpdateUserInfoActivity.this, "你的姓名小于两个字符,请修改您的姓名", Toast.LENGTH_SHORT);
			} else {
				intent.setClass(UpdateUserInfoActivity.this,
						MainActivity.class);
				startActivity(intent);
				// Finishing after the start removes this screen from the back stack, so back from
				// MainActivity does not return here.
				UpdateUserInfoActivity.this.finish();
			}

			break;
		case R.id.user_complete_rl_header:
			// 选择头像
			intent = new Intent(this, SelectPicPopupWindow.class);
			// Request code 5 must match the case handled in onActivityResult.
			startActivityForResult(intent, 5);
			break;
		case R.id.user_update_ib_confirm:
			// 提交姓名信息
			name = et_name.getText().toString();
			// Only emptiness is checked here, so a one-character name is still sent, although the
			// back paths keep refusing to leave with it.
			if (!StringUtil.notEmpty(name)) {
				CustomToast.showToast(UpdateUserInfoActivity.this,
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

	@Override
	public void onBackPressed() {
		// 姓名少于两个字符时提示修改，否则打开主界面
		name = et_name.getText().toString();
		// Same two-character rule as the header back button; super.onBackPressed finishes this
		// screen only after MainActivity has been started.
		if (name.length() < 2) {
			CustomToast.showToast(UpdateUserInfoActivity.this, "你的姓名小于两个字符,请修改您的姓名", Toast.LENGTH_SHORT);
		} else {
			Intent intent = new Intent();
			intent.setClass(UpdateUserInfoActivity.this,
					MainActivity.class);
			startActivity(intent);
			super.onBackPressed();
		}
	}
	@Override
	public void initView() {
		header_tv_title = (TextView) findViewById(R.id.header_tv_title);
		header_tv_title.setText(R.string.update_user_info_title);
		header_tv_back = (TextView) findViewById(R.id.header_tv_back);
		header_tv_back.setOnClickListener(this);

		rl_header = (RelativeLayout) findViewById(R.id.user_complete_rl_header);
		rl_header.setOnClickListener(this);
		iv_user_icon = (RoundRectImage) findViewById(R.id.user_complete_info_iv_header);
		et_name = (EditText) findViewById(R.id.user_complete_info_et_name);
		btn_confirm = (Button) findViewById(R.id.user_update_ib_confirm);
		btn_confirm.setOnClickListener(this);

	}

	@Override
	public void initData() {
		manager = UserManager.getInstance(this);
		// Only the database row is loaded here; the values shown on screen come from KeyValues in
		// showHeadAndName.
		userBean = manager.queryByisCurrent();
		showHeadAndName();
	}

	/**
	 * 显示头像、姓名数据
	 */
	private void showHeadAndName() {
		// Name and portrait come from the static KeyValues fields, not from userBean, so the
		// screen shows whatever those globals hold when it is created.
		et_name.setText(KeyValues.userName);
		String headerPath = KeyValues.headimgurl;
		// With no portrait URL, the image view keeps its layout default.
		if (!TextUtils.isEmpty(headerPath)) {
			BitmapUtils bitmapUtils = BitmapHelp.getHeadPortrait(this);
			bitmapUtils.display(iv_user_icon, headerPath);

		}

	}

	/**
	 * 提交姓名信息
	 */
	@Override
	public void getDataFromServer() {
		RequestParams params = new RequestParams();
		// The body carries the session token plus the name captured by onClick just before this
		// call.
		params.addBodyParameter("token", MainApplication.token);
		params.addBodyParameter("userName", name);

		// A new dialog per request; onStart shows it and both outcomes dismiss it.
		lodingDialog = LodingDialog.createDialog(UpdateUserInfoActivity.this);

		HttpUtils uitls = HttpUtils.getInstance();

		uitls.send(HttpRequest.HttpMethod.POST,
				"http://homework.example/api/user/edit",
				params, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						lodingDialog.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The dialog is dismissed before parsing; tag 6 sends handleSuccess into
						// the name branch, which saves the name and opens MainActivity.
						lodingDialog.dismiss();
						//保存成功跳转到主界面
						handleSuccess(responseInfo, 6);
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure the screen stays open with the typed name, so the user can
						// press confirm again.
						LogUtil.e("SERVER_NET_ERROR", msg, error);
						lodingDialog.dismiss();
						CustomToast.showToast(
								UpdateUserInfoActivity.this,
								R.string.server_net_error, Toast.LENGTH_SHORT);
					}
				});
	}

	// =========================上传图片====处理返回结果==========================================
	/**
	 * 获取到选取的图片之后，上传头像
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks are ignored and leave the current portrait unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 5:
				smallPath = data
						.getStringExtra("key_upload_pic_path");
				if (hasInternetConnected()) {
					uploadHeadFile(smallPath);
				}

				break;
			default:
				break;
			}
		}
	}

	/**
	 * 上传图片
	 */
	private void uploadHeadFile(String path) {
		// If the picked path does not exist, nothing is sent and only the complete_hint_file toast
		// appears; the dialog is created but never shown.
		File file = new File(path);
		lodingDialog = LodingDialog.createDialog(UpdateUserInfoActivity.this);
		if (file.exists()) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("token", MainApplication.token);
			params.addBodyParameter("portrait", file);

			// The request times out after 10000 ms.
			HttpUtils httpUtils = HttpUtils.getInstance();
			// 设置超时时间
			httpUtils.configTimeout(10000);

			httpUtils.send(HttpRequest.HttpMethod.POST,
					"http://homework.example/api/user/portrait", params,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
							lodingDialog.show();
						}

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							lodingDialog.dismiss();

							// Tag 0 sends handleSuccess into the portrait branch.
							handleSuccess(responseInfo, 0);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							lodingDialog.dismiss();
							LogUtil.e("SERVER_NET_ERROR", msg, error);
							CustomToast.showToast(
									UpdateUserInfoActivity.this,
									R.string.server_net_error,  Toast.LENGTH_SHORT);
						}
					});
		} else {
			CustomToast.showToast(UpdateUserInfoActivity.this,
					R.string.complete_hint_file,Toast.LENGTH_SHORT);
		}

	}

	/**
	 * 处理返回结果
	 */
	protected void handleSuccess(ResponseInfo<String> responseInfo, int from) {
		// The body is parsed only when validateToken accepts it, e.g.
		// {"success":true,"data":{"portrait":"..."}} for an upload.
		if (validateToken(responseInfo.result)) {
			try {
				JSONObject result = new JSONObject(responseInfo.result);
				// A missing "success" key throws JSONException, which the catch below turns into a
				// parse-error toast.
				boolean isSuccess = result.getBoolean("success");

				if (isSuccess) {
					CustomToast.showToast(
							UpdateUserInfoActivity.this,
							R.string.complete_hint_submit_success,Toast.LENGTH_SHORT);
					switch (from) {
					case 0:
						// 上传头像成功
						JSONObject data = result.getJSONObject("data");
						// Without a portrait in data, the image and the database are left
						// unchanged, but the temp file is still deleted below.
						if (data.has("portrait")) {
							String httpPath = data.getString("portrait");
							BitmapUtils utils = BitmapHelp
									.getHeadPortrait(UpdateUserInfoActivity.this);
							utils.display(iv_user_icon, httpPath);
							// 修改数据库头像
							manager.updateByField("userId=?",
									userBean.getUserId(), "portrait",
									httpPath);
						}
						// Removes the local picked file once the server has accepted it.
						deleteTempFile(smallPath);
						break;
					// Depends on the intent field set by the confirm click in onClick.
					case 6:
						// 修改数据库名字
						manager.updateByField("userId=?",
								userBean.getUserId(), "userName",
								name);
						//返回主界面
						intent.setClass(UpdateUserInfoActivity.this,
								MainActivity.class);
						startActivity(intent);
						UpdateUserInfoActivity.this.finish();
						break;
					default:
						break;
					}
				} else {
					// A server-supplied message is shown in preference to the generic save-failure
					// text.
					if (result.has("message")) {
						CustomToast.showToast(this,
								result.getString("message"),Toast.LENGTH_SHORT);
					} else {
						CustomToast.showToast(
								UpdateUserInfoActivity.this,
								R.string.complete_hint_save_fail,Toast.LENGTH_SHORT);
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
				CustomToast.showToast(UpdateUserInfoActivity.this,"解析异常",Toast.LENGTH_SHORT);
				
			}

		}

	}

	@Override
	public void onDestroy() {
		// Cancels only the dialog from the most recent request.
		super.onDestroy();
		// 进度条释放
		if (lodingDialog != null) {
			lodingDialog.cancel();
		}
	}

}
