/*
 * Lets the current student link or unlink WeChat and QQ accounts through two toggle buttons.
 * initView attaches onCheckedChanged to both toggles, and initData then seeds them from the stored
 * current user. Checking a toggle starts that service's authorization. Unchecking sends an unbind
 * request, and if the server reports success the stored id for that service is cleared. isWXFail
 * and isQQFail mark toggle changes made by code, so the listener skips the network step once for
 * that change. onResume re-reads the stored user so the toggles keep matching it.
 */
package com.zenvaro.submithomeworkstudent.ui.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zenvaro.submithomeworkstudent.MainApplication;
import com.zenvaro.submithomeworkstudent.R;
import com.zenvaro.submithomeworkstudent.bean.UserBean;
import com.zenvaro.submithomeworkstudent.listener.BaseUIListener;
import com.zenvaro.submithomeworkstudent.manager.UserManager;
import com.zenvaro.submithomeworkstudent.ui.ActivitySupport;
import com.zenvaro.submithomeworkstudent.util.CustomToast;
import com.zenvaro.submithomeworkstudent.util.LogUtil;
import com.zenvaro.submithomeworkstudent.view.LodingDialog;
import com.zenvaro.submithomeworkstudent.xutils.HttpUtils;
import com.zenvaro.submithomeworkstudent.xutils.exception.HttpException;
import com.zenvaro.submithomeworkstudent.xutils.http.HttpHandler;
import com.zenvaro.submithomeworkstudent.xutils.http.RequestParams;
import com.zenvaro.submithomeworkstudent.xutils.http.ResponseInfo;
import com.zenvaro.submithomeworkstudent.xutils.http.callback.RequestCallBack;
import com.zenvaro.submithomeworkstudent.xutils.http.client.HttpRequest;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.json.JSONException;
import org.json.JSONObject;

public class SetThirdPartyActivity extends ActivitySupport implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private IWXAPI api;
	private Tencent mTencent;
	private BaseUIListener uiListener = null;
	private TextView header_tv_back;
	private TextView header_tv_title;
	private ToggleButton tb_wx;
	private ToggleButton tb_qq;
	private TextView tv_show_bund_qq;
	private TextView tv_show_bund_wx;
	private UserManager manager;
	private UserBean userBean;
	private LodingDialog lodingDialog;
	private HttpHandler<String> wxUnBundHandler;
	private HttpHandler<String> qqUnBundHandler;
	/**
	 * Set just before code calls setChecked on tb_wx, so the onCheckedChanged that follows only
	 * relabels the toggle and clears the flag instead of binding or unbinding; isQQFail does the
	 * same for tb_qq.
	 */
	private boolean isWXFail;
	private boolean isQQFail;
	/**
	 * Tags passed to handlerSuccess: 0 and 1 match its switch cases for WeChat and QQ.
	 */
	private int from_wx = 0;
	private int from_qq = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_set_third_party_activity);
		// initView must run first, because initData calls setChecked on the toggles and relies on
		// the listener already being attached.
		initView();
		initData();
	}

	@Override
	public void initView() {
		header_tv_back = (TextView) findViewById(R.id.header_tv_back);
		header_tv_back.setOnClickListener(this);
		header_tv_title = (TextView) findViewById(R.id.header_tv_title);
		header_tv_title.setText(R.string.user_center_homework_unbund);
		tv_show_bund_qq = (TextView) findViewById(R.id.set_third_tv_show_qq_bund);
		tv_show_bund_wx = (TextView) findViewById(R.id.set_third_tv_show_wx_bund);
		tb_wx = (ToggleButton) findViewById(R.id.set_third_tbn_wx);
		tb_qq = (ToggleButton) findViewById(R.id.set_third_tbn_qq);
		tb_wx.setOnCheckedChangeListener(this);
		tb_qq.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.set_third_tbn_wx:
			// The label follows the new state even when no request will be sent.
			if (isChecked) {
				tv_show_bund_wx.setText(R.string.set_third_party_bund);
			} else {
				tv_show_bund_wx.setText(R.string.set_third_party_unbund);
			}
			// With no connection the change is reversed, so the toggle keeps showing the last
			// known binding.
			if (hasInternetConnected()) {
				// A change made by code, with the flag set, sends no request; the flag is cleared
				// here so the next user tap acts normally.
				if(isChecked && !isWXFail){
					bundInWx();
				}else if(!isChecked && !isWXFail){
					unbundWX();
				}else if(isWXFail){
					isWXFail=false;
				}
			} else {
				homingWXbundState();
			}
			break;
		case R.id.set_third_tbn_qq:
			if (isChecked) {
				tv_show_bund_qq.setText(R.string.set_third_party_bund);
			} else {
				tv_show_bund_qq.setText(R.string.set_third_party_unbund);
			}
			if (hasInternetConnected()) {
				if(isChecked && !isQQFail){
					bundInQQ();
				}else if(!isChecked && !isQQFail){
					unbundQQ();
				}else if(isQQFail){
					isQQFail = false;
				}
			} else {
				homingQQBundState();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Reverses the QQ toggle and relabels it from its new state, rolling back a change that could
	 * not be carried out.
	 */
	protected void homingQQBundState() {
		tb_qq.toggle();
		if (tb_qq.isChecked()) {
			tv_show_bund_qq.setText(R.string.set_third_party_bund);
		} else {
			tv_show_bund_qq.setText(R.string.set_third_party_unbund);
		}
	}

	protected void homingWXbundState() {
		tb_wx.toggle();
		if (tb_wx.isChecked()) {
			tv_show_bund_wx.setText(R.string.set_third_party_bund);
		} else {
			tv_show_bund_wx.setText(R.string.set_third_party_unbund);
		}
	}

	/**
	 * Sends the WeChat unbind request with the session token as a query parameter. The dialog is
	 * created here, shown when the request starts and dismissed on either outcome. The handler is
	 * kept so onDestroy can cancel it.
	 */
	protected void unbundWX() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", MainApplication.token);
		lodingDialog = LodingDialog.createDialog(this);
		wxUnBundHandler = HttpUtils.getInstance().send(
				HttpRequest.HttpMethod.GET, "http://homework.school.example/api/student/release/weixinBind", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						lodingDialog.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						lodingDialog.dismiss();
						handlerSuccess(responseInfo,from_wx);
					}

					@Override
					public void onFailure(HttpException error,
							String msg) {
						LogUtil.e("SERVER_NET_ERROR", msg, error);
						lodingDialog.dismiss();
						CustomToast.showToast(SetThirdPartyActivity.this,
								R.string.server_net_error, Toast.LENGTH_SHORT);
					}
				});
	}

	/**
	 * Handles both unbind replies, with from choosing the service (0 for WeChat, 1 for QQ). It
	 * acts only when validateToken accepts the body and the success field is true. It then
	 * releases the SDK side and sets that service's id field to null in the row for the current
	 * userId. Otherwise the server's message is toasted; for example,
	 * {"success":false,"message":"m"} shows m and changes nothing. Malformed JSON is printed and
	 * ignored.
	 */
	protected void handlerSuccess(ResponseInfo<String> responseInfo,int from) {
		if (validateToken(responseInfo.result)) {
			try {
				JSONObject result = new JSONObject(responseInfo.result);
				if (result.getBoolean("success")) {
					switch (from) {
					case 0:
						api.unregisterApp();
						manager.updateByField("userId=?", userBean.getUserId(),
								"wxUnionId", null);
						CustomToast.showToast(SetThirdPartyActivity.this,
								"微信解绑成功", Toast.LENGTH_SHORT);
						break;
					case 1:
						mTencent.logout(this);
						manager.updateByField("userId=?", userBean.getUserId(),
								"qqOpenId", null);
						CustomToast.showToast(SetThirdPartyActivity.this,
								"QQ解绑成功", Toast.LENGTH_SHORT);
						break;
					}
				} else {
					CustomToast.showToast(this, result.getString("message"), Toast.LENGTH_SHORT);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void initData() {
		// The WeChat API is created and registered under the same app id before bundInWx can send
		// any authorization request.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		api.registerApp("YOUR_WX_APP_ID");
		initTencentSDK();
		manager = UserManager.getInstance(this);
		showQQWXBundState();
	}

	/**
	 * Only non-empty ids check a toggle. The flag is set first because setChecked fires
	 * onCheckedChanged, which would otherwise start a bind.
	 */
	private void showQQWXBundState() {
		userBean = manager.queryByisCurrent();
		if (userBean != null) {
			if (!TextUtils.isEmpty(userBean.getUnionId())) {
				isWXFail = true;
				tb_wx.setChecked(true);
			}
			if (!TextUtils.isEmpty(userBean.getQqOpenId())) {
				isQQFail = true;
				tb_qq.setChecked(true);
			}
		}
	}

	/**
	 * Sends the QQ unbind request, following the same steps as unbundWX but keeping its own
	 * handler and passing from_qq.
	 */
	protected void unbundQQ() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", MainApplication.token);
		lodingDialog = LodingDialog.createDialog(this);
		qqUnBundHandler = HttpUtils.getInstance().send(
				HttpRequest.HttpMethod.GET, "http://homework.school.example/api/student/release/qqBind", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						lodingDialog.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						lodingDialog.dismiss();
						handlerSuccess(responseInfo,from_qq);

					}

					@Override
					public void onFailure(HttpException error,
							String msg) {
						LogUtil.e("SERVER_NET_ERROR", msg, error);
						lodingDialog.dismiss();
						CustomToast.showToast(SetThirdPartyActivity.this,
								R.string.server_net_error, Toast.LENGTH_SHORT);
					}
				});
	}

	@Override
	public void getDataFromServer() {

	}

	private void initTencentSDK() {
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				getApplicationContext());
	}

	/**
	 * Starts QQ login to bind an account. setQqFrom(1) records on the application that the QQ flow
	 * started here, and a new Tencent instance replaces the one from initTencentSDK.
	 */
	private void bundInQQ() {
		MainApplication.getInstance().setQqFrom(1);
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				getApplicationContext());
		uiListener = new BaseUIListener(mTencent, this, new BundResult() {
			
			@Override
			public void bundCallBack(boolean success) {
				// The toggle changes only when it disagrees with the result, and each time
				// isQQFail is set first so the listener does not start another bind or unbind.
				if (success) {
					if(!tb_qq.isChecked()){
						isQQFail = true;
						tb_qq.setChecked(true);
					}
				}else{
					if (tb_qq.isChecked()) {
						isQQFail = true; 
						tb_qq.setChecked(false);
					}
					CustomToast.showToast(SetThirdPartyActivity.this, "QQ绑定失败", Toast.LENGTH_SHORT);
				}
			}
		});
		// An existing session is logged out first, so login always runs a full authorization with
		// the "all" scope.
		if (!mTencent.isSessionValid()) {
			mTencent.login(this, "all", uiListener);
		} else {
			mTencent.logout(this);
			mTencent.login(this, "all", uiListener);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first one. It re-reads the stored user and moves
		// each toggle to match whether that service's id is empty, setting the flag only when
		// setChecked will actually change the state.
		userBean = manager.queryByisCurrent();
		if (userBean != null) {
			if (TextUtils.isEmpty(userBean.getUnionId())) {
				if (tb_wx.isChecked()) {
					isWXFail = true;
					tb_wx.setChecked(false);
				}
			}else{
				if (!tb_wx.isChecked()) {
					isWXFail = true; 
					tb_wx.setChecked(true);
				}
			}
			if (TextUtils.isEmpty(userBean.getQqOpenId())) {
				if (tb_qq.isChecked()) {
					isQQFail = true;
					tb_qq.setChecked(false);
				}
			}else{
				if (!tb_qq.isChecked()) {
					isQQFail = true; 
					tb_qq.setChecked(true);
				}
			}
		}
	}

	private void bundInWx() {
		// Without the WeChat app installed, a toast is shown and the toggle the user just checked
		// is rolled back.
		if (!api.isWXAppInstalled()) {
			CustomToast.showToast(this, "请先安装微信客户端", Toast.LENGTH_SHORT);
			homingWXbundState();
		} else {
			// Sends a user-info authorization request and returns at once, leaving the toggle
			// checked; onResume later brings it in line with the stored user.
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "JDSubmitHomeworkStudent";
			api.sendReq(req);
			MainApplication.getInstance().setWeixinFrom(1);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_tv_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels any pending unbind requests and the loading dialog when the screen is destroyed.
		if (wxUnBundHandler != null) {
			wxUnBundHandler.cancel();
			wxUnBundHandler = null;
		}
		if (qqUnBundHandler != null) {
			qqUnBundHandler.cancel();
			qqUnBundHandler = null;
		}
		if (lodingDialog != null) {
			lodingDialog.cancel();
			lodingDialog = null;
		}
	}
}
