// Stand-in for the QQ connect SDK (com.tencent.tauth.Tencent): plays the QQ app for sign-in. The QQ user is
// the system property qq.openid if set, else one fixed per device (kept in SharedPreferences).
package com.tencent.tauth;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

public class Tencent {
	private static final Map<String, Tencent> instances = new HashMap<String, Tencent>();
	private final String appId;
	private final Context context;
	private String openId;
	private String accessToken;
	private long expiresAt;

	private Tencent(String appId, Context context) {
		this.appId = appId;
		this.context = context;
	}

	/** 每个 appId 一个实例 */
	public static synchronized Tencent createInstance(String appId, Context context) {
		Tencent tencent = instances.get(appId);
		if (tencent == null) {
			tencent = new Tencent(appId, context.getApplicationContext());
			instances.put(appId, tencent);
		}
		return tencent;
	}

	/** QQ 授权：在主线程以 openid、access_token、expires_in 回调 listener */
	public void login(Activity activity, String scope, final IUiListener listener) {
		// Opens no QQ app or web page, unlike the QQ connect SDK: it builds a successful answer
		// itself and hands it to handleLoginData on the main thread, so onCancel is never called.
		SharedPreferences sp = context.getSharedPreferences("qq_stand_in", Context.MODE_PRIVATE);
		String account = sp.getString("account", null);
		if (account == null) {
			account = UUID.randomUUID().toString();
			sp.edit().putString("account", account).commit();
		}
		String id = System.getProperty("qq.openid");
		if (id == null) {
			id = UUID.nameUUIDFromBytes((appId + account).getBytes()).toString().replace("-", "").toUpperCase();
		}
		final Intent data = new Intent();
		try {
			JSONObject json = new JSONObject();
			json.put("ret", 0);
			json.put("openid", id);
			json.put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase());
			// Always this fixed lifetime here, not one chosen by the QQ server.
			json.put("expires_in", "7776000");
			data.putExtra("key_response", json.toString());
		} catch (JSONException e) {
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				handleLoginData(data, listener);
			}
		});
	}

	/** 把 QQ 返回的授权结果交给 listener */
	public void handleLoginData(Intent data, IUiListener listener) {
		String response = data == null ? null : data.getStringExtra("key_response");
		JSONObject json;
		try {
			json = new JSONObject(response);
		} catch (Exception e) {
			listener.onError(new UiError(-4, "bad login data", response));
			return;
		}
		listener.onComplete(json);
	}

	public void logout(Context context) {
		openId = null;
		accessToken = null;
		expiresAt = 0;
	}

	public boolean isSessionValid() {
		return accessToken != null && openId != null && System.currentTimeMillis() < expiresAt;
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		this.accessToken = accessToken;
		expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public QQToken getQQToken() {
		return new QQToken(appId, openId);
	}
}
