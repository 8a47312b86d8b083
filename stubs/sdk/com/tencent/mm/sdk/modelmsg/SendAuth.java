// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelmsg.SendAuth: the sign-in request and WeChat's answer.
package com.tencent.mm.sdk.modelmsg;

public class SendAuth {
	public static class Req {
		public String scope;
		public String state;
	}

	public static class Resp {
		public String code;
		public String state;
		/** 微信用户资料 JSON（openid、unionid、nickname、headimgurl、province、city），真实 SDK 里由 code 向微信服务器换取 */
		public String userInfo;
	}
}
