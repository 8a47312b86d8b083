// Stand-in for the QQ connect SDK's com.tencent.connect.auth.QQToken: app id and open id of the signed-in QQ user.
package com.tencent.connect.auth;

public class QQToken {
	private final String appId;
	private final String openId;

	public QQToken(String appId, String openId) {
		this.appId = appId;
		this.openId = openId;
	}

	public String getAppId() {
		return appId;
	}

	public String getOpenId() {
		return openId;
	}
}
