/*
 * Handles QQ login callbacks from the Tencent SDK and turns them into either an app login or a QQ
 * binding for the current user. The first onComplete carries the access token; doComplete stores
 * it in KeyValues and on the Tencent object, then asks for the user's profile with a fresh
 * listener that shares the same BundResult. That second onComplete carries the nickname, and
 * MainApplication's QQ mode picks the server call: a login lookup by openid or a bind request.
 * Server replies must pass validateToken before handlerSuccess acts on them.
 */
package com.zenvaro.submithomeworkstudent.listener;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenvaro.submithomeworkstudent.MainApplication;
import com.zenvaro.submithomeworkstudent.R;
import com.zenvaro.submithomeworkstudent.bean.UserBean;
import com.zenvaro.submithomeworkstudent.config.KeyValues;
import com.zenvaro.submithomeworkstudent.manager.NoticeManager;
import com.zenvaro.submithomeworkstudent.manager.UserManager;
import com.zenvaro.submithomeworkstudent.ui.ForceUpdateActivity;
import com.zenvaro.submithomeworkstudent.ui.MainActivity;
import com.zenvaro.submithomeworkstudent.ui.TokenInvalidateActivity;
import com.zenvaro.submithomeworkstudent.ui.user.BundInfoActivity;
import com.zenvaro.submithomeworkstudent.ui.user.BundResult;
import com.zenvaro.submithomeworkstudent.util.BackUtil;
import com.zenvaro.submithomeworkstudent.util.CustomToast;
import com.zenvaro.submithomeworkstudent.util.NetworkUtil;
import com.zenvaro.submithomeworkstudent.util.StringUtil;
import com.zenvaro.submithomeworkstudent.xutils.HttpUtils;
import com.zenvaro.submithomeworkstudent.xutils.exception.HttpException;
import com.zenvaro.submithomeworkstudent.xutils.http.RequestParams;
import com.zenvaro.submithomeworkstudent.xutils.http.ResponseInfo;
import com.zenvaro.submithomeworkstudent.xutils.http.callback.RequestCallBack;
import com.zenvaro.submithomeworkstudent.xutils.http.client.HttpRequest;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ShowToast")
public class BaseUIListener implements IUiListener {
	private Tencent mTencent;
	private Context mContext;
	private UserManager manager = null;
	/**
	 * Snapshot of the current user taken at construction; the bind branch of handlerSuccess uses
	 * its userId to store the new qqOpenId.
	 */
	private UserBean userBean = null;
	/**
	 * Receives true or false for a bind attempt; it stays null for pure login listeners, which is
	 * why onError and onCancel check it.
	 */
	private BundResult bundResult;

	/**
	 * Leaves every field null, so this instance has no context, SDK session or user to work with.
	 */
	public BaseUIListener() {
	}

	public BaseUIListener(Tencent tencent, Context context) {
		this.mTencent = tencent;
		this.mContext = context;
		manager = UserManager.getInstance(context);
		userBean = manager.queryByisCurrent();
	}

	public BaseUIListener(Tencent tencent, Context context, BundResult bundResult) {
		this.mTencent = tencent;
		this.mContext = context;
		manager = UserManager.getInstance(context);
		userBean = manager.queryByisCurrent();
		this.bundResult = bundResult;
	}

	/**
	 * An empty reply and an empty JSON object both get the same failure toast; anything else is
	 * cast to JSONObject and handed to doComplete.
	 */
	public void onComplete(Object arg0) {
		if (TextUtils.isEmpty(arg0.toString())) {
			Toast.makeText(mContext, "QQ登录失败", Toast.LENGTH_SHORT).show();
		} else {
			JSONObject jObjcet = (JSONObject) arg0;
			if (jObjcet != null && jObjcet.length() == 0) {
				Toast.makeText(mContext, "QQ登录失败", Toast.LENGTH_SHORT).show();
			} else {
				doComplete((JSONObject) arg0);
			}
		}
	}

	protected void doComplete(JSONObject values) {
		String mAccessToken, mOpenId, mExpires;
		// A missing key makes getString throw, and the catch below ends the flow without any
		// message to the user.
		try {
			// Token reply from the login step: it is saved globally, then used to fetch the
			// profile, whose reply comes back through a second listener into the nickname branch
			// below.
			if (values.has("access_token")) {
				mAccessToken = values.getString("access_token");
				mOpenId = values.getString("openid");
				mExpires = values.getString("expires_in");
				KeyValues.qq_access_token = mAccessToken;
				KeyValues.qq_open_id = mOpenId;

				// The SDK session is set only when all three values are non-empty, while the
				// openid and token are stored in KeyValues either way.
				if (!(TextUtils.isEmpty(mAccessToken) || (TextUtils.isEmpty(mExpires)) || (TextUtils.isEmpty(mOpenId)))) {
					mTencent.setAccessToken(mAccessToken, mExpires);
					mTencent.setOpenId(mOpenId);
				}
				if (NetworkUtil.hasInternetConnected(mContext)) {
					UserInfo info = new UserInfo(mContext, mTencent.getQQToken());
					info.getUserInfo(new BaseUIListener(mTencent, mContext, bundResult));
				}
			} else if (values.has("nickname")) {
				KeyValues.userName = values.getString("nickname");
				KeyValues.headimgurl = values.getString("figureurl_1");
				if (NetworkUtil.hasInternetConnected(mContext)) {
					// 0: QQ登录, 1: 绑定QQ
					switch (MainApplication.getInstance().getQqFrom()) {
					case 0:
						getDataFromServer();
						break;
					case 1:
						bundQQFromServer(bundResult);
						break;
					default:
						break;
					}
				}
			} else {
				// Any other reply clears the stored QQ credentials and profile, so stale values
				// are not reused.
				KeyValues.qq_access_token = "";
				KeyValues.qq_open_id = "";
				KeyValues.userName = "";
				KeyValues.headimgurl = "";
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Posts the session token and the stored openid; a network failure reports false, and a reply
	 * that passes validateToken is handled as case 3.
	 */
	private void bundQQFromServer(final BundResult bundResult) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", MainApplication.token);
		params.addBodyParameter("qqOpenId", KeyValues.qq_open_id);
		HttpUtils.getInstance().send(HttpRequest.HttpMethod.POST, "http://server.example/api/student/bind/qq", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				bundResult.bundCallBack(false);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				if (validateToken(arg0.result)) {
					handlerSuccess(arg0, 3);
				}
			}
		});
	}

	/**
	 * Looks up an account by openid; network failures are dropped silently, and valid replies are
	 * handled as case 2.
	 */
	private void getDataFromServer() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("qqOpenId", KeyValues.qq_open_id);
		HttpUtils.getInstance().send(HttpRequest.HttpMethod.GET, "http://server.example/api/student/logon/qq", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				if (validateToken(arg0.result)) {
					handlerSuccess(arg0, 2);
				}
			}

		});
	}

	/**
	 * Acts only when the reply has success true; otherwise the server message, if present, is
	 * shown as a toast. For login, a token in the reply means the openid already belongs to an
	 * account: the local user row is replaced, made current, and MainActivity opens. Without a
	 * token the user is sent to BundInfoActivity, flagged from_qq, to link the QQ account.
	 */
	protected void handlerSuccess(ResponseInfo<String> arg0, int from) {
		try {
			Intent intent = new Intent();
			JSONObject jObject = new JSONObject(arg0.result);
			if (jObject.getBoolean("success")) {
				// 2: QQ登录, 3: 绑定QQ
				switch (from) {
				case 2:
					if (jObject.has("token")) {
						MainApplication.token = jObject.getString("token");
						String data = jObject.getString("data");
						Gson gson = new Gson();
						UserBean httpUserBean = gson.fromJson(data, new TypeToken<UserBean>() {
						}.getType());
						// Deleting first keeps a single local row per userId before add writes the
						// fresh data.
						if (manager.query(httpUserBean.getUserId()) != null) {
							manager.delete(httpUserBean.getUserId());
						}

                        manager.add(httpUserBean.getUserId(), httpUserBean.getEasyId(), null, httpUserBean.getMobile(), 1,
                                    httpUserBean.getUserName(), httpUserBean.getPortrait(), System.currentTimeMillis() + "",
                                    MainApplication.token, httpUserBean.getUnionId(), httpUserBean.getQqOpenId());
						manager.alterCurrentUser(httpUserBean.getUserId());
						intent.setClass(mContext, MainActivity.class);
						mContext.startActivity(intent);
					} else {
						intent.setClass(mContext, BundInfoActivity.class);
						intent.putExtra("from_qq", true);
						mContext.startActivity(intent);
					}
					break;
				case 3:
					// After the server confirms the bind, the local row of the user captured at
					// construction gets the new qqOpenId.
					bundResult.bundCallBack(true);
					CustomToast.showToast(mContext, R.string.set_third_party_bund_qq_success, Toast.LENGTH_SHORT);
					manager.updateByField("userId=?", userBean.getUserId(), "qqOpenId", KeyValues.qq_open_id);
					break;
				default:
					break;
				}
			} else if (jObject.has("message")) {
				CustomToast.showToast(mContext, jObject.getString("message"), Toast.LENGTH_SHORT);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false when the reply's code is 1, which opens TokenInvalidateActivity, or 3, which
	 * opens ForceUpdateActivity. Before returning false it clears notifications, resets the push
	 * alias to "0" and stops push, and callers then skip handlerSuccess. Each screen starts only
	 * if it is not already running. Example: {"code":1,"message":"m"} opens the token screen with
	 * "m". Any other code, or unparsable JSON, returns true.
	 */
	public boolean validateToken(String result) {
		result = StringUtil.doEmpty(result);
		if (!StringUtil.isEmpty(result)) {
			// A plain substring test gates parsing, so a reply without "code" anywhere is treated
			// as valid.
			if (result.contains("code")) {
				try {
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					if (1 == code) {
						NoticeManager.getInstance(mContext).clearAllNotifation();
						JPushInterface.setAlias(mContext, "0", null);
						JPushInterface.stopPush(mContext);
						if (!BackUtil.isActivityRunning(mContext, TokenInvalidateActivity.class.getName())) {
							Intent forceUpdateIntent = new Intent(mContext, TokenInvalidateActivity.class);
							if (json.has("message")) {
								forceUpdateIntent.putExtra("message", json.getString("message"));
							} else {
								forceUpdateIntent.putExtra("message", "");
							}
							mContext.startActivity(forceUpdateIntent);
						}
						return false;
					} else {
						if (code == 3) {
							NoticeManager.getInstance(mContext).clearAllNotifation();
							JPushInterface.setAlias(mContext, "0", null);
							JPushInterface.stopPush(mContext);
							if (!BackUtil.isActivityRunning(mContext, ForceUpdateActivity.class.getName())) {
								Intent forceUpdateIntent = new Intent(mContext, ForceUpdateActivity.class);
								forceUpdateIntent.putExtra("message", json.optString("message"));
								mContext.startActivity(forceUpdateIntent);
							}
							return false;
						}
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}

	/**
	 * SDK errors and cancellations report a failed bind; login listeners have no BundResult and do
	 * nothing here.
	 */
	public void onError(UiError arg0) {
		if (bundResult != null) {
			bundResult.bundCallBack(false);
		}
	}

	public void onCancel() {
		if (bundResult != null) {
			bundResult.bundCallBack(false);
		}
	}
}
