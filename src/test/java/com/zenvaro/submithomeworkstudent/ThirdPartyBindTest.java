/*
 * Exercises the binding settings for the second student account: QQ is released and bound again,
 * then WeChat is bound through the bind form and profile completion and later released. Each step
 * is checked on the screen, through a toast or a label, and on the server through student, which
 * reads the account's stored data. The @Before sets qq.openid and wx.unionid, and the ids asserted
 * on the server equal them.
 */
package com.zenvaro.submithomeworkstudent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zenvaro.submithomeworkstudent.ui.MainActivity;
import com.zenvaro.submithomeworkstudent.ui.user.BundInfoActivity;
import com.zenvaro.submithomeworkstudent.ui.user.SetThirdPartyActivity;
import com.zenvaro.submithomeworkstudent.ui.user.UpdateUserInfoActivity;
import com.zenvaro.submithomeworkstudent.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The QQ binding released (the screen then shows both unbound) and bound again; WeChat bound (then the profile completed) and released. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyBindTest extends AppBase {

	@Before
	public void accounts() {
		System.setProperty("qq.openid", "QQ1002");
		System.setProperty("wx.unionid", "WX1002");
	}

	private static JSONObject student() throws Exception {
		// Each call logs in on the server with the account's credentials and returns the data
		// object, so it always reads the current stored state.
		return onServer("13800000002", "123456").getJSONObject("data");
	}

	@Test
	public void qqIsReleasedAndBoundAgainAndWeChatBoundAndReleased() throws Exception {
		MainActivity main = mineTab("13800000002");
		SetThirdPartyActivity set = Host.open(main, R.id.user_center_rl_unbund, SetThirdPartyActivity.class);
		ToggleButton qq = set.findViewById(R.id.set_third_tbn_qq);
		ToggleButton wx = set.findViewById(R.id.set_third_tbn_wx);
		// The account starts with WeChat unbound; QQ starts bound, since the first tap releases
		// it.
		assertFalse(wx.isChecked());
		qq.performClick();
		Host.waitFor(() -> "QQ解绑成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(student().has("qqOpenId"));
		// A second settings screen is opened so its labels come from a fresh load after the
		// release.
		SetThirdPartyActivity unbound = Host.open(main, R.id.user_center_rl_unbund, SetThirdPartyActivity.class);
		assertEquals(set.getString(R.string.set_third_party_unbund), ((TextView) unbound.findViewById(R.id.set_third_tv_show_wx_bund)).getText().toString());
		assertEquals(set.getString(R.string.set_third_party_unbund), ((TextView) unbound.findViewById(R.id.set_third_tv_show_qq_bund)).getText().toString());
		// The tap goes to the first screen's toggle, still live, to bind QQ again.
		qq.performClick();
		Host.waitFor(() -> set.getString(R.string.set_third_party_bund_qq_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("QQ1002", student().getString("qqOpenId"));

		wx.performClick();
		Host.next(WXEntryActivity.class);
		BundInfoActivity bund = Host.next(BundInfoActivity.class);
		smsForm(bund, "13800000002", "123456", R.id.user_bund_ib_submit);
		UpdateUserInfoActivity profile = Host.next(UpdateUserInfoActivity.class);
		assertEquals("WX1002", student().getString("unionId"));
		EditText name = profile.findViewById(R.id.user_complete_info_et_name);
		// The name field is prefilled from the WeChat id; replacing it before confirming shows
		// that the server stores the edited value.
		assertEquals("微信用户WX1002", name.getText().toString());
		name.setText("王芳芳");
		profile.findViewById(R.id.user_update_ib_confirm).performClick();
		Host.next(MainActivity.class);
		assertEquals("王芳芳", student().getString("userName"));
		// The first screen's WeChat toggle now releases the binding.
		wx.performClick();
		Host.waitFor(() -> "微信解绑成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(student().has("unionId"));
	}

}
