// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPI.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelmsg.SendAuth;

public interface IWXAPI {
	void registerApp(String appId);

	void unregisterApp();

	boolean isWXAppInstalled();

	/**
	 * Void here; WeChat SDK returns boolean.
	 */
	void sendReq(SendAuth.Req req);

	void handleIntent(Intent intent, IWXAPIEventHandler handler);
}
