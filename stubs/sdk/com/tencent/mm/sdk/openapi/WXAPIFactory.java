// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.WXAPIFactory): plays the WeChat app for sign-in and
// answers by starting <package>.wxapi.WXEntryActivity. The WeChat user is the system properties wx.openid /
// wx.unionid if set, else one fixed per device (kept in SharedPreferences).
package com.tencent.mm.sdk.openapi;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXApi(context, appId);
	}

	private static class WXApi implements IWXAPI {
		private final Context context;
		private final String appId;

		WXApi(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		public void registerApp(String appId) {
		}

		public void unregisterApp() {
		}

		/**
		 * Always true here, whereas the WeChat SDK reports whether the WeChat app is actually
		 * installed.
		 */
		public boolean isWXAppInstalled() {
			return true;
		}

		/** 授权请求：以 code、state 和用户资料启动应用的 WXEntryActivity */
		public void sendReq(SendAuth.Req req) {
			SharedPreferences sp = context.getSharedPreferences("wx_stand_in", Context.MODE_PRIVATE);
			String account = sp.getString("account", null);
			if (account == null) {
				account = UUID.randomUUID().toString();
				sp.edit().putString("account", account).commit();
			}
			// No WeChat app or server is asked: sendReq itself starts WXEntryActivity with a
			// random code and a made-up profile, which the WeChat SDK never puts in its answer.
			String openId = System.getProperty("wx.openid", "o" + hex(appId + account).substring(5));
			String unionId = System.getProperty("wx.unionid", "o" + hex(account).substring(5));
			Intent intent = new Intent();
			intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("wx_code", hex(UUID.randomUUID().toString()));
			intent.putExtra("wx_state", req.state);
			try {
				JSONObject user = new JSONObject();
				user.put("openid", openId);
				user.put("unionid", unionId);
				user.put("nickname", "微信用户" + unionId.substring(Math.max(0, unionId.length() - 6)));
				user.put("headimgurl", "http://wx.qlogo.cn/mmopen/" + unionId + "/0");
				user.put("province", "广东");
				user.put("city", "广州");
				intent.putExtra("wx_user", user.toString());
			} catch (JSONException e) {
			}
			context.startActivity(intent);
		}

		public void handleIntent(Intent intent, IWXAPIEventHandler handler) {
			SendAuth.Resp resp = new SendAuth.Resp();
			resp.code = intent.getStringExtra("wx_code");
			resp.state = intent.getStringExtra("wx_state");
			resp.userInfo = intent.getStringExtra("wx_user");
			handler.onResp(resp);
		}

		private static String hex(String s) {
			return UUID.nameUUIDFromBytes(s.getBytes()).toString().replace("-", "");
		}
	}
}
