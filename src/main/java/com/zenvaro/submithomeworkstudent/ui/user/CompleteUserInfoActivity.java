/*
 * Shows the student's number after registration and collects a name and an optional portrait
 * before the app moves on. A tap on the portrait row opens a picture picker with request code 5,
 * and the path it returns is uploaded at once, while the save button posts the typed name. Both
 * requests share one loading dialog field and one handler field, and both end in handleSuccess
 * with a flag, 1 for the name and 0 for the portrait, which updates the stored current user. Back
 * is refused, and finish is called only after the server accepts the name.
 */
package com.zenvaro.submithomeworkstudent.ui.user;

import android.app.Activity;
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
import com.zenvaro.submithomeworkstudent.manager.UserManager;
import com.zenvaro.submithomeworkstudent.ui.ActivitySupport;
import com.zenvaro.submithomeworkstudent.ui.MainActivity;
import com.zenvaro.submithomeworkstudent.util.BitmapHelp;
import com.zenvaro.submithomeworkstudent.util.CustomToast;
import com.zenvaro.submithomeworkstudent.util.LogUtil;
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

public class CompleteUserInfoActivity extends ActivitySupport implements View.OnClickListener{

	private TextView header_tv_title,header_tv_back,tv_show_easy_id;
	private Button btn_save;
	private RelativeLayout rl_name;
	private RelativeLayout rl_header;
	private UserManager manager = null;
	private UserBean userBean = null;
	/**
	 * smallPath keeps the picked picture path until a successful portrait reply deletes the file;
	 * name keeps the submitted text so handleSuccess stores the same value the server received.
	 */
	private String smallPath,name;
	private RoundRectImage iv_user_icon;
	private EditText et_name;
	private LodingDialog lodingDialog = null;
	/**
	 * Chooses the next screen after a saved name: false goes to the class list with from_register
	 * set, true goes to the main screen.
	 */
	private boolean from_login;
	/**
	 * Only the latest request is held, so onDestroy cancels that one; a portrait upload started
	 * after a name post replaces its handle.
	 */
	private HttpHandler<String> httpHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_regist_complete_user_info_activity);
		initView();
		initData();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.user_complete_rl_name:
			et_name.setFocusable(true);
			break;
		case R.id.user_complete_rl_header:
			intent.setClass(CompleteUserInfoActivity.this, SelectPicPopupWindow.class);
			// Request code 5 is matched in onActivityResult, where the picker's path extra is
			// read.
			startActivityForResult(intent, 5);
			break;
		case R.id.user_complete_ib_confrim:
			name = et_name.getText().toString();
			// TextUtils.isEmpty does not trim, so only a zero-length name is stopped here with the
			// toast.
			if(TextUtils.isEmpty(name)){
				CustomToast.showToast(CompleteUserInfoActivity.this, "请输入您的姓名", Toast.LENGTH_SHORT);
			}else{
				// When hasInternetConnected returns false, this click sends nothing.
				if(hasInternetConnected()){
					getDataFromServer();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void initView() {
		header_tv_title = (TextView) findViewById(R.id.header_tv_title);
		header_tv_title.setText(R.string.complete_title);
		header_tv_back = (TextView)findViewById(R.id.header_tv_back);
		// The back control is hidden to match onBackPressed, which also refuses to leave.
		header_tv_back.setVisibility(View.GONE);
		btn_save = (Button) findViewById(R.id.user_complete_ib_confrim);
		btn_save.setOnClickListener(this);
		rl_header = (RelativeLayout) findViewById(R.id.user_complete_rl_header);
		rl_header.setOnClickListener(this);
		rl_name = (RelativeLayout) findViewById(R.id.user_complete_rl_name);
		rl_name.setOnClickListener(this);
		et_name = (EditText) findViewById(R.id.user_complete_info_et_name);
		iv_user_icon = (RoundRectImage) findViewById(R.id.user_complete_info_iv_header);
		tv_show_easy_id = (TextView)findViewById(R.id.textView1);
	}

	@Override
	public void initData() {
		// Defaults to false, so a caller that omits the extra gets the registration path to the
		// class list.
		from_login = getIntent().getBooleanExtra("from_login", false);
		manager = UserManager.getInstance(CompleteUserInfoActivity.this);
		// When no current user is stored, userBean stays null and neither the portrait nor the
		// student number is shown.
		userBean = manager.queryByisCurrent();
		if(userBean != null){
			String headerPath = userBean.getPortrait();
			if(!TextUtils.isEmpty(headerPath)){
				BitmapUtils utils = BitmapHelp.getHeadPortrait(this);
				utils.display(iv_user_icon, headerPath);
			}
			tv_show_easy_id.setText("同学，恭喜您注册成功,您的学号为："+userBean.getEasyId()+" 请填写以下个人信息");
		}
	}

	@Override
	public void getDataFromServer() {
		//提交个人信息到服务器
		RequestParams params = new RequestParams();
		// The token is read from the application-wide static field when the request is built.
		params.addBodyParameter("token", MainApplication.token);
		params.addBodyParameter("userName", name);
		// A new dialog is created for each request and shown in onStart, replacing any earlier one
		// held in lodingDialog.
		lodingDialog = LodingDialog.createDialog(this);
		httpHandler = HttpUtils.getInstance().send(HttpRequest.HttpMethod.POST, "https://homework.server.example/api/user/edit", params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				lodingDialog.show();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				lodingDialog.dismiss();
				// Flag 1 selects the name branch in handleSuccess.
				handleSuccess(responseInfo,1);
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtil.e("SERVER_NET_ERROR", msg, error);
				lodingDialog.dismiss();
				CustomToast.showToast(CompleteUserInfoActivity.this, R.string.server_net_error, Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * handleSuccess
	 * @param responseInfo
	 * @param from 1表示提交个人信息成功，0表示提交头像成功
	 */
	private void handleSuccess(ResponseInfo<String> responseInfo,int from) {
		// validateToken checks the raw body first; when it returns false, nothing more is shown
		// from here.
		if(validateToken(responseInfo.result)){
			JSONObject result;
			try {
				result = new JSONObject(responseInfo.result);
				// A body without a success key throws JSONException, which the catch below turns
				// into the parse-error toast.
				if(result.getBoolean("success")){
					 switch (from) {
					case 1:
						CustomToast.showToast(CompleteUserInfoActivity.this, R.string.complete_hint_submit_success, Toast.LENGTH_SHORT);
						//修改本地信息
						manager.updateByField("userId=?", userBean.getUserId(),
								"userName", name);
						//跳转到下一个页面
						Intent intent = new Intent();
						if(!from_login){
							intent.setClass(CompleteUserInfoActivity.this, ClassesListActivity.class);
							intent.putExtra("from_register", true);
							startActivity(intent);
						}else{
							intent.setClass(CompleteUserInfoActivity.this, MainActivity.class);
							startActivity(intent);
						}
						// Finishing removes this screen from the back stack, so Back on the next
						// screen does not return here.
						finish();
						break;

					case 0:
						CustomToast.showToast(CompleteUserInfoActivity.this, R.string.complete_hint_submit_header_success, Toast.LENGTH_SHORT);
						// getJSONObject throws when data is absent, which jumps to the catch and
						// skips the temp-file deletion below.
						JSONObject data = result.getJSONObject("data");
						if(data.has("portrait")){
							String httpPath = data.getString("portrait");
							BitmapUtils utils = BitmapHelp.getHeadPortrait(this);
							utils.display(iv_user_icon, httpPath);
							manager.updateByField("userId=?", userBean.getUserId(),
									"portrait", httpPath);
						}
						// Reached whether or not data held a portrait, so the picked file is
						// removed after any successful reply that has data.
						deleteTempFile(smallPath);
						break;
					default:
						break;
					}
				}else if(result.has("message")){
					// A server message is shown in preference to the generic save-failure text.
					CustomToast.showToast(CompleteUserInfoActivity.this, result.getString("message"), Toast.LENGTH_SHORT);
				}else{
					CustomToast.showToast(CompleteUserInfoActivity.this, R.string.complete_hint_save_fail, Toast.LENGTH_SHORT);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// mainApplication is inherited from the base class and serves as the toast context
				// here.
				CustomToast.showToast(mainApplication, R.string.gson_json_error, Toast.LENGTH_SHORT);
			}
		}
		
	}

	@Override
	public void onBackPressed() {
		//禁用返回键
		CustomToast.showToast(CompleteUserInfoActivity.this, "请完善个人信息", Toast.LENGTH_SHORT);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick does not return RESULT_OK, so it is ignored and smallPath keeps its old
		// value.
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			case 5:
				smallPath = data.getStringExtra("key_upload_pic_path");
				if(hasInternetConnected()){
					uploadHeadFile(smallPath);
				}
				break;
			default:
				break;
			}
		}
	}

	private void uploadHeadFile(String path){
		File file = new File(path);
		lodingDialog = LodingDialog.createDialog(this);
		// The dialog is created before this check but shown only from onStart, so a missing file
		// gives just the toast below.
		if(file.exists()){
			RequestParams params = new RequestParams();
			params.addBodyParameter("token", MainApplication.token);
			params.addBodyParameter("portrait", file);
			HttpUtils httpUtils = HttpUtils.getInstance();
			// A 10000 ms timeout is set on the HttpUtils instance just before the upload is sent.
			httpUtils.configTimeout(10000);
			httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST, "https://homework.server.example/api/user/portrait", params, new RequestCallBack<String>() {
				@Override
		        public void onStart() {
		            lodingDialog.show();
		        }
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					lodingDialog.dismiss();
					// Flag 0 selects the portrait branch in handleSuccess.
					handleSuccess(responseInfo,0);
				}
	
				@Override
				public void onFailure(HttpException error, String msg) {
					lodingDialog.dismiss();
					LogUtil.e("SERVER_NET_ERROR",msg,error);
				    CustomToast.showToast(CompleteUserInfoActivity.this, R.string.server_net_error, Toast.LENGTH_SHORT);
				}
			});
		}else{
			CustomToast.showToast(CompleteUserInfoActivity.this, R.string.complete_hint_file, Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both are nulled after cancelling, so no reference to them outlives the activity.
		if(lodingDialog != null){
			lodingDialog.cancel();
			lodingDialog = null;
		}
		if(httpHandler != null){
			httpHandler.cancel();
			httpHandler = null;
		}
	}
}
