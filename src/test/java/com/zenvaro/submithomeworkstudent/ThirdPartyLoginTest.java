/*
 * Checks third-party sign-in. The qq.openid and wx.* properties set before each tap choose the id
 * involved. A bound id goes straight to the main screen, while an unbound one passes through
 * BundInfoActivity and UpdateUserInfoActivity via bind. The WeChat test binds once and then signs
 * in again without binding.
 */
package com.zenvaro.submithomeworkstudent;

import static com.zenvaro.submithomeworkstudent.Host.next;

import com.zenvaro.submithomeworkstudent.ui.MainActivity;
import com.zenvaro.submithomeworkstudent.ui.user.BundInfoActivity;
import com.zenvaro.submithomeworkstudent.ui.user.LoginActivity;
import com.zenvaro.submithomeworkstudent.ui.user.UpdateUserInfoActivity;
import com.zenvaro.submithomeworkstudent.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** QQ and WeChat sign-in; an unbound id binds a mobile first, a bound one logs straight in. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest extends AppBase {

	/** Binds the mobile with the SMS code the server sent, saves the offered name, and returns the main screen. */
	static MainActivity bind(BundInfoActivity bund, String mobile, String password) {
		smsForm(bund, mobile, password, R.id.user_bund_ib_submit);
		// Host.open taps confirm on the profile screen, keeping the offered name, and returns the
		// main screen it starts.
		return Host.open(next(UpdateUserInfoActivity.class), R.id.user_update_ib_confirm, MainActivity.class);
	}

	@Test
	public void qqBoundIdLogsStraightInAndNewIdBindsAMobile() {
		System.setProperty("qq.openid", "QQ1002");
		LoginActivity login = toLogin();
		login.findViewById(R.id.login_ib_qq).performClick();
		MainActivity main = next(MainActivity.class);
		Host.waitFor(() -> Host.texts(main).contains("王芳"));

		System.setProperty("qq.openid", "QQ7777");
		// The id is changed before logging out so the next QQ tap brings an unbound id.
		login = logOut(main);
		login.findViewById(R.id.login_ib_qq).performClick();
		// A new mobile gets the new account, and the name offered for it is built from the QQ id.
		MainActivity bound = bind(next(BundInfoActivity.class), "13900000007", "abc123");
		Host.waitFor(() -> Host.texts(bound).contains("QQ用户QQ7777"));
	}

	@Test
	public void weChatBindsAMobileOnceThenLogsStraightIn() {
		System.setProperty("wx.openid", "oWX1");
		System.setProperty("wx.unionid", "uWX1");
		LoginActivity login = toLogin();
		login.findViewById(R.id.login_ib_weixin).performClick();
		next(WXEntryActivity.class);
		MainActivity main = bind(next(BundInfoActivity.class), "13800000001", "123456");

		login = logOut(main);
		login.findViewById(R.id.login_ib_weixin).performClick();
		next(WXEntryActivity.class);
		// No bind screen comes this time, since the unionid was bound to the account in the first
		// round.
		MainActivity again = next(MainActivity.class);
		Host.waitFor(() -> Host.texts(again).contains("微信用户uWX1"));
	}
}
