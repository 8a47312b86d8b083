package com.zenvaro.submithomeworkstudent;

import static com.zenvaro.submithomeworkstudent.Host.next;

import android.widget.EditText;

import com.zenvaro.submithomeworkstudent.ui.MainActivity;
import com.zenvaro.submithomeworkstudent.ui.user.BundInfoActivity;
import com.zenvaro.submithomeworkstudent.ui.user.LoginActivity;
import com.zenvaro.submithomeworkstudent.ui.user.UpdateUserInfoActivity;
import com.zenvaro.submithomeworkstudent.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 4: QQ and WeChat sign-in; an unbound id binds a mobile first, a bound one logs straight in. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {

	@Before
	public void server() throws Exception {
		Host.startServer();
	}

	@After
	public void stop() throws Exception {
		Host.server.stop();
	}

	/** Binds the mobile with the SMS code the server sent, saves the offered name, and returns the main screen. */
	static MainActivity bind(BundInfoActivity bund, String mobile, String password) {
		((EditText) bund.findViewById(R.id.user_et_phone)).setText(mobile);
		bund.findViewById(R.id.user_register_tv_get_code).performClick();
		Host.waitFor(() -> Host.server.verifyCode(mobile) != null);
		((EditText) bund.findViewById(R.id.user_et_verify_code)).setText(Host.server.verifyCode(mobile));
		((EditText) bund.findViewById(R.id.user_et_pwd)).setText(password);
		bund.findViewById(R.id.user_bund_ib_submit).performClick();
		UpdateUserInfoActivity info = next(UpdateUserInfoActivity.class);
		info.findViewById(R.id.user_update_ib_confirm).performClick();
		return next(MainActivity.class);
	}

	@Test
	public void qqBoundIdLogsStraightInAndNewIdBindsAMobile() {
		System.setProperty("qq.openid", "QQ1002");
		LoginActivity login = LoginTest.toLogin();
		login.findViewById(R.id.login_ib_qq).performClick();
		MainActivity main = next(MainActivity.class);
		Host.waitFor(() -> Host.texts(main).contains("王芳"));

		System.setProperty("qq.openid", "QQ7777");
		login = LoginTest.logOut(main);
		login.findViewById(R.id.login_ib_qq).performClick();
		MainActivity bound = bind(next(BundInfoActivity.class), "13900000007", "abc123");
		Host.waitFor(() -> Host.texts(bound).contains("QQ用户QQ7777"));
	}

	@Test
	public void weChatBindsAMobileOnceThenLogsStraightIn() {
		System.setProperty("wx.openid", "oWX1");
		System.setProperty("wx.unionid", "uWX1");
		LoginActivity login = LoginTest.toLogin();
		login.findViewById(R.id.login_ib_weixin).performClick();
		next(WXEntryActivity.class);
		MainActivity main = bind(next(BundInfoActivity.class), "13800000001", "123456");

		login = LoginTest.logOut(main);
		login.findViewById(R.id.login_ib_weixin).performClick();
		next(WXEntryActivity.class);
		MainActivity again = next(MainActivity.class);
		Host.waitFor(() -> Host.texts(again).contains("微信用户uWX1"));
	}
}
