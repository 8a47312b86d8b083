/*
 * Shows the current user's portrait and nickname read-only and routes changes. Tapping the name
 * row opens UpdateUserNameActivity; tapping the portrait row opens SelectPicPopupWindow with
 * request code 5, and the returned file is uploaded. Data comes from the UserManager current-user
 * row, loaded in initData and reloaded in onResume, so a name saved on the other screen appears on
 * return. A successful upload displays the portrait URL from the server and stores it in that row.
 * The dialog and request handle are held in fields so onDestroy can cancel pending work.
 */
package com.zenvaro.submithomeworkstudent.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvaro.submithomeworkstudent.MainApplication;
import com.zenvaro.submithomeworkstudent.R;
import com.zenvaro.submithomeworkstudent.bean.UserBean;
import com.zenvaro.submithomeworkstudent.manager.UserManager;
import com.zenvaro.submithomeworkstudent.ui.ActivitySupport;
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
import com.zenvaro.submithomeworkstudent.xutils.http.HttpHandler;
import com.zenvaro.submithomeworkstudent.xutils.http.RequestParams;
import com.zenvaro.submithomeworkstudent.xutils.http.ResponseInfo;
import com.zenvaro.submithomeworkstudent.xutils.http.callback.RequestCallBack;
import com.zenvaro.submithomeworkstudent.xutils.http.client.HttpRequest;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 界面：个人信息界面
 */
public class UserInfoActivity extends ActivitySupport implements View.OnClickListener {

	private TextView header_tv_back, header_tv_title;// 返回按钮，头部标题
	private EditText et_name;// 用户昵称
	private RelativeLayout rl_header, rl_name;// 头像外布局，姓名外部布局
	private RoundRectImage iv_user_icon;// 用户头像
	/**
	 * Local file picked for upload; it is deleted after the server accepts it.
	 */
	private String smallPath;// 用户头像路径
	private LodingDialog lodingDialog = null;// 自定义进度条
	private UserManager manager = null;// UserDao工具类
	/**
	 * Current-user row; its userId keys the portrait update, and onResume replaces it on every
	 * return to this screen.
	 */
	private UserBean userBean = null;// 用户实体类
	//网络请求句柄
	private HttpHandler<String> httpHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_user_info_activity); // 设置视图
		initView(); // 初始化控件
		initData();// 初始数据

	}

	/**
	 *控件点击事件实现
	 */
	@Override
	public void onClick(View v) {
		// Used directly for the name row; the portrait case replaces it with an explicit Intent.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.header_tv_back:
			// 返回
			this.finish();
			break;
		case R.id.user_complete_rl_header:
			// 选择图片
			intent = new Intent(this, SelectPicPopupWindow.class);
			// Request code 5 must match the case handled in onActivityResult.
			startActivityForResult(intent, 5);
			break;
		case R.id.user_complete_rl_name:
			// 修改姓名界面
			intent.setClass(this, UpdateUserNameActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	/**
	 * 初始化控件的实现
	 */
	@Override
	public void initView() {
		header_tv_title = (TextView) findViewById(R.id.header_tv_title);
		header_tv_title.setText(R.string.user_info_title);
		header_tv_back = (TextView) findViewById(R.id.header_tv_back);
		header_tv_back.setOnClickListener(this);

		rl_header = (RelativeLayout) findViewById(R.id.user_complete_rl_header);
		rl_header.setOnClickListener(this);
		rl_name = (RelativeLayout) findViewById(R.id.user_complete_rl_name);
		rl_name.setOnClickListener(this);

		iv_user_icon = (RoundRectImage) findViewById(R.id.user_complete_info_iv_header);// 头像
		et_name = (EditText) findViewById(R.id.user_complete_info_et_name);// 昵称
		// Disabled so the name can only be changed through UpdateUserNameActivity.
		et_name.setEnabled(false);// 设置昵称不可编辑

	}

	/**
	 * 数据初始化
	 */
	@Override
	public void initData() {
		// manager must be set here because onResume uses it, and onCreate always runs before the
		// first onResume.
		manager = UserManager.getInstance(this);
		userBean = manager.queryByisCurrent();
		// With no current user, both views keep their layout defaults.
		if (userBean != null) {
			String headPath = userBean.getPortrait();
			if (!TextUtils.isEmpty(headPath)) {
				BitmapUtils bitUtils = BitmapHelp.getHeadPortrait(this);
				bitUtils.display(iv_user_icon, headPath);
			}
			et_name.setText(userBean.getUserName());
		}
	}

	/**
	 * 本界面无需请求服务器
	 */
	@Override
	public void getDataFromServer() {

	}

	/**
	 * 刷新显示数据
	 */
	@Override
	public void onResume() {
		super.onResume();
		// 从数据库查询数据
		userBean = manager.queryByisCurrent();
		showNameHead();
	}

	/**显示姓名头像
	 * 
	 */
	private void showNameHead() {
		// 显示头像 姓名
		if (userBean != null) {
			et_name.setText(userBean.getUserName());
			String heagPath = userBean.getPortrait();
			// An empty portrait value skips loading and keeps the image already shown.
			if (StringUtil.notEmpty(heagPath)) {
				BitmapUtils bitmapUtils = BitmapHelp.getHeadPortrait(this);
				bitmapUtils.display(iv_user_icon, heagPath);
			}
		}

	}

	// =========================上传图片====处理返回结果==========================================
	/**
	 * 获取到选取的图片之后，上传头像
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks leave the portrait unchanged.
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
		File file = new File(path);
		lodingDialog = LodingDialog.createDialog(UserInfoActivity.this);
		// If the path does not exist, nothing is sent and only the complete_hint_file toast
		// appears; the dialog is created but never shown.
		if (file.exists()) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("token", MainApplication.token);
			params.addBodyParameter("portrait", file);

			// The request times out after 10000 ms.
			HttpUtils httpUtils = HttpUtils.getInstance();
			// 设置超时时间
			httpUtils.configTimeout(10000);

			// Stored so onDestroy can cancel an upload still running when the screen closes.
			httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST,
					"http://homework.example/api/user/portrait" , params,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
							lodingDialog.show();
						}

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							lodingDialog.dismiss();
							handleSuccess(responseInfo);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							lodingDialog.dismiss();
							LogUtil.e("SERVER_NET_ERROR", msg, error);
							CustomToast.showToast(
									UserInfoActivity.this,
									R.string.server_net_error, Toast.LENGTH_SHORT);
						}
					});
		} else {
			CustomToast.showToast(UserInfoActivity.this,
					R.string.complete_hint_file, Toast.LENGTH_SHORT);
		}

	}

	/**
	 * 处理返回结果
	 */
	protected void handleSuccess(ResponseInfo<String> responseInfo) {
		// Parsing only happens when validateToken accepts the body, e.g.
		// {"success":true,"data":{"portrait":"..."}}.
		if (validateToken(responseInfo.result)) {

			try {
				JSONObject result = new JSONObject(responseInfo.result);
				boolean isSuccess = result.getBoolean("success");

				if (isSuccess) {
					CustomToast.showToast(
							UserInfoActivity.this,
							R.string.complete_hint_submit_header_success,Toast.LENGTH_SHORT);
					// 获取包含头像地址的数据
					JSONObject data = result.getJSONObject("data");
					// Without a portrait key, the image and the database stay as they were, but
					// the temp file is still removed below.
					if (data.has("portrait")) {
						String httpPath = data.getString("portrait");
						// 加载头像
						BitmapUtils utils = BitmapHelp
								.getHeadPortrait(UserInfoActivity.this);
						// The server URL is shown at once, and the database write below makes
						// onResume show the same value later.
						utils.display(iv_user_icon, httpPath);
						// 更新头像
						manager.updateByField("userId=?",
								userBean.getUserId(), "portrait",
								httpPath);

					}
					// Deleted only on an accepted upload; failures and rejected replies keep the
					// picked file.
					deleteTempFile(smallPath);
				} else {
					if (result.has("message")) {
						// A server-supplied message is shown in preference to the generic
						// save-failure text.
						CustomToast.showToast(this,
								result.getString("message"),Toast.LENGTH_SHORT);

					} else {
						CustomToast.showToast(
								UserInfoActivity.this,
								R.string.complete_hint_save_fail,Toast.LENGTH_SHORT);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A missing "success" or "data" key lands here and shows the parse-error toast.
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
			lodingDialog = null;
		}
		//释放网络请求句柄
		if(httpHandler!=null){
			// Cancels any upload still running so its callbacks do not run after the screen is
			// gone.
			httpHandler.cancel();
			httpHandler=null;
		}
	}
}
