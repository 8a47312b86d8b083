/*
 * Receives the authorization result and copies the returned user profile fields into static
 * KeyValues fields. It then either switches to the locally stored user bound to the same union id
 * and starts AutoLogin, or opens BundInfoActivity. onCreate hands the launching intent to the SDK
 * so the response can reach onResp.
 */
package com.zenvaro.submithomeworkstudent.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.zenvaro.submithomeworkstudent.R;
import com.zenvaro.submithomeworkstudent.bean.UserBean;
import com.zenvaro.submithomeworkstudent.config.KeyValues;
import com.zenvaro.submithomeworkstudent.manager.UserManager;
import com.zenvaro.submithomeworkstudent.task.AutoLogin;
import com.zenvaro.submithomeworkstudent.ui.ActivitySupport;
import com.zenvaro.submithomeworkstudent.ui.user.BundInfoActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信授权回调：记下微信用户资料；本机已绑定过的微信以其账号自动登录，否则转到绑定手机界面
 */
public class WXEntryActivity extends ActivitySupport implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_wx_wxentry_activity);
		WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true).handleIntent(getIntent(), this);
	}

	@Override
	public void onResp(SendAuth.Resp resp) {
		try {
			// A missing key makes getString throw JSONException, which skips both the lookup and
			// the new screen and goes straight to finish(). Fields assigned before the missing key
			// keep their new values.
			JSONObject user = new JSONObject(resp.userInfo);
			KeyValues.wx_open_id = user.getString("openid");
			KeyValues.wx_union_id = user.getString("unionid");
			KeyValues.userName = user.getString("nickname");
			KeyValues.headimgurl = user.getString("headimgurl");
			KeyValues.province = user.getString("province");
			KeyValues.city = user.getString("city");
			UserManager users = UserManager.getInstance(this);
			UserBean bound = users.queryWx(KeyValues.wx_union_id);
			// A bound account returns here without reaching the finish() call below.
			if (bound != null) {
				users.alterCurrentUser(bound.getUserId());
				new AutoLogin(this, 0, false).getToken();
				return;
			}
			// finish() runs after startActivity, so the bind screen replaces this one.
			startActivity(new Intent(this, BundInfoActivity.class));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		finish();
	}

	@Override
	public void getDataFromServer() {
	}

	@Override
	public void initData() {
	}

	@Override
	public void initView() {
	}
}
