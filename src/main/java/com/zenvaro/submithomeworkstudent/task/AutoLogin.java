/*
 * Logs in silently with the current user's stored credentials. getToken decodes the saved password
 * and posts it with the mobile number. handlerSuccess saves the returned token and user as the
 * only current user, then opens profile completion or MainActivity. Every failure path ends in
 * toLogin, which opens LoginActivity and finishes the host activity. toLogin and loginSuccess are
 * protected so a subclass can replace both outcomes, as SessionOutLoginTask does.
 */
package com.zenvaro.submithomeworkstudent.task;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenvaro.submithomeworkstudent.MainApplication;
import com.zenvaro.submithomeworkstudent.R;
import com.zenvaro.submithomeworkstudent.bean.UserBean;
import com.zenvaro.submithomeworkstudent.manager.UserManager;
import com.zenvaro.submithomeworkstudent.ui.ActivitySupport;
import com.zenvaro.submithomeworkstudent.ui.MainActivity;
import com.zenvaro.submithomeworkstudent.ui.user.CompleteUserInfoActivity;
import com.zenvaro.submithomeworkstudent.ui.user.LoginActivity;
import com.zenvaro.submithomeworkstudent.util.CustomToast;
import com.zenvaro.submithomeworkstudent.util.DES;
import com.zenvaro.submithomeworkstudent.xutils.HttpUtils;
import com.zenvaro.submithomeworkstudent.xutils.exception.HttpException;
import com.zenvaro.submithomeworkstudent.xutils.http.RequestParams;
import com.zenvaro.submithomeworkstudent.xutils.http.ResponseInfo;
import com.zenvaro.submithomeworkstudent.xutils.http.callback.RequestCallBack;
import com.zenvaro.submithomeworkstudent.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自动登录
 */
public class AutoLogin {
	public static final String TAG = "AutoLoginTask";

	private ActivitySupport context;
	private UserManager userManager;

	private DES des;// 加密

	private UserBean userBean;// 当前用户

	/**
	 * Caller's start timestamp; toLogin keeps at least 2000 ms between it and the jump to the
	 * login screen.
	 */
	private long starttime = 0;
	/**
	 * When true, a successful login does not start MainActivity.
	 */
	private boolean isfromsession;

	public AutoLogin(ActivitySupport context,long starttime,boolean isfromsession) {
		this.starttime = starttime;
		this.context = context;
		this.isfromsession = isfromsession;
		userManager = UserManager.getInstance(context);
		userBean = userManager.queryByisCurrent();
		des = DES.getInstance("DES_KEY_PLACEHOLDER");
	}


	protected void toLogin(){
			long currenttime = System.currentTimeMillis();
			// For example, a start 500 ms ago sleeps 1500 ms on the calling thread; 2000 ms or
			// more goes straight on.
			if ((currenttime - starttime) < 2000) {
				try {
					Thread.sleep(2000 - (currenttime - starttime));
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			Intent intent = new Intent(context, LoginActivity.class);
			intent.putExtra("clear_psw", true);
			context.startActivity(intent);
			context.finish();
	}

	private void handlerSuccess(ResponseInfo<String> responseInfo,String authcodepsw){
		try {
			JSONObject jsonObject = new JSONObject(responseInfo.result);
			// A false success flag shows the server message, if any, and then falls back to manual
			// login.
			if (jsonObject.getBoolean("success")) {

				MainApplication.token = jsonObject.getString("token");
				String data = jsonObject.getString("data");

				Gson gson = new Gson();
				TypeToken<UserBean> type = new TypeToken<UserBean>() {
				};
				UserBean httpUser = gson.fromJson(data, type.getType());

				// 判断 用户是否存在 如果存在 则清除再添加 不存在直接添加

				if (httpUser != null) {
					// Any stored row with the same user id is removed before re-adding, so the
					// user is never stored twice; a null user is treated as a failed login.
					userManager.delete(httpUser.getUserId());
				} else {// 没有用户数据，同登录失败
					toLogin();
					return;
				}

				// Every stored user is unflagged first, so the row added next is the one
				// queryByisCurrent returns right after.
				userManager.alterAllNotCurrent();

				// The plaintext password sent in this request is encrypted again for storage with
				// the new user row.
				String enpsw = des.encrypt(authcodepsw,"YOUR_DES_KEY");
				// 登陆成功保存当前用户
				userManager.add(httpUser.getUserId(), httpUser.getEasyId(),enpsw,httpUser.getMobile(), 1,
						httpUser.getUserName(),httpUser.getPortrait(),System.currentTimeMillis()+"", MainApplication.token,httpUser.getUnionId(),httpUser.getQqOpenId());

				UserBean userBean=userManager.queryByisCurrent();
				context.getMainApplication().setUser(userBean);

				// With an empty user name the flow goes to profile completion, and loginSuccess is
				// not called, so the host activity is not finished here.
				if (TextUtils.isEmpty(userBean.getUserName())) {
					Intent intent = new Intent(context, CompleteUserInfoActivity.class);
					intent.putExtra("from_login", true);
					context.startActivity(intent);

				} else {
					if(!isfromsession){
						Intent intent = new Intent(context, MainActivity.class);
						intent.putExtra("login", true);
						context.startActivity(intent);
					}

					loginSuccess();
				}

			} else {
				if (jsonObject.has("message")) {
					CustomToast.showToast(context, jsonObject.getString("message"), Toast.LENGTH_SHORT);
				}

				toLogin();
			}
		} catch (JSONException e) {//解析json数据 异常时

			// A response that is not valid JSON, or lacks token or data, is handled as a failed
			// login.
			toLogin();
		}
	}

	// 登录成功，结束当前界面
	protected void loginSuccess(){
		context.finish();
	}

	//	请求服务器获取token信息。
	public void getToken(){
		// A missing current user or an empty stored password both skip the network call and go
		// straight to manual login.
		if (userBean == null) {//未登录过

			toLogin();
		} else if (TextUtils.isEmpty(userBean.getPassword())) {//免登陆
			toLogin();
		} else {
			RequestParams params = new RequestParams();
			params.addBodyParameter("mobile", userBean.getMobile());
			params.addBodyParameter("identity", "student");
			// The stored password is decoded here; the plaintext is final so the callback can
			// re-store it on success.
			final String authcodepsw = des.authcode(userBean.getPassword(), "DECODE", "YOUR_DES_KEY");
			try {
				// UTF-8 URL encoding; an UnsupportedEncodingException also ends in manual login.
				params.addBodyParameter("password", URLEncoder.encode(authcodepsw, "UTF-8"));
				HttpUtils.getInstance().send(HttpRequest.HttpMethod.POST, "https://homework-service.example/api/logon", params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						handlerSuccess(responseInfo,authcodepsw);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A network failure shows an error toast and then falls back to manual
						// login.
						CustomToast.showToast(context, R.string.server_net_error, Toast.LENGTH_SHORT);

						toLogin();
					}
				});

			} catch (UnsupportedEncodingException e) {
				toLogin();
			}

		}
	}

}
