// Stand-in for the QQ connect SDK's com.tencent.connect.UserInfo: answers the profile of the signed-in QQ user.
package com.tencent.connect;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	/** 在主线程回调 listener：已登录时给出 QQ 资料，否则 onError */
	public void getUserInfo(final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				// The profile is made up from the open id, with a fixed gender and region, where
				// the QQ SDK fetches the real profile from its server.
				String openId = token.getOpenId();
				if (openId == null) {
					listener.onError(new UiError(100030, "not logged in", null));
					return;
				}
				try {
					JSONObject json = new JSONObject();
					json.put("ret", 0);
					json.put("nickname", "QQ用户" + openId.substring(Math.max(0, openId.length() - 6)));
					json.put("figureurl_1", "http://qzapp.qlogo.cn/qzapp/" + token.getAppId() + "/" + openId + "/50");
					json.put("gender", "男");
					json.put("province", "广东");
					json.put("city", "广州");
					listener.onComplete(json);
				} catch (JSONException e) {
					listener.onError(new UiError(-4, e.getMessage(), null));
				}
			}
		});
	}
}
