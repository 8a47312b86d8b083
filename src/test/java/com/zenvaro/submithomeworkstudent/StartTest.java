/*
 * Covers start-up. A first run reaches login, and a later launch opens the main screen without
 * login. After login, each of the four tabs must show its server data and push must be registered
 * under the user id. Both tests follow the screens the app starts using launch and next from the
 * shared base.
 */
package com.zenvaro.submithomeworkstudent;

import static com.zenvaro.submithomeworkstudent.Host.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.zenvaro.submithomeworkstudent.ui.MainActivity;
import com.zenvaro.submithomeworkstudent.ui.user.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The splash, the version check, the guide on a first run, then the automatic login. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppBase {

	@Test
	public void firstRunShowsTheGuideThenLoginAndLaterRunsLogInByThemselves() {
		LoginActivity login = toLogin();
		SharedPreferences device = RuntimeEnvironment.getApplication().getSharedPreferences("device_info", 0);
		// Start-up must have stored a positive screen width in device_info; 0 is the default read
		// when the key is missing.
		assertTrue(device.getInt("screen_width", 0) > 0);
		MainActivity main = logIn(login, "13800000001", "123456");
		Host.waitFor(() -> Host.texts(main).contains("李明"));

		launch();
		MainActivity again = next(MainActivity.class);
		Host.waitFor(() -> Host.texts(again).contains("李明"));
	}

	/** The four tabs each load their data, and push is registered under the user's id. */
	@Test
	public void mainScreenLoadsItsFourTabsAndRegistersPush() throws Exception {
		launch();
		next(GuideViewActivity.class); // the guide shown but not passed: the login screen built directly
		MainActivity main = logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "13800000001", "123456");
		// Each wait targets text from a different tab, so all four tabs must have loaded; the
		// first is the badge count of homework to submit.
		Host.waitFor(() -> "2".equals(((TextView) main.findViewById(R.id.waitsubmit_paopao)).getText().toString()));
		Host.waitFor(() -> Host.texts(main).contains("当前错题数:2"));
		Host.waitFor(() -> Host.texts(main).contains("解题思路清晰"));
		Host.waitFor(() -> Host.texts(main).contains("20161001"));
		// Host.alias must report the alias that push registration recorded.
		assertEquals("1001", Host.alias());
	}
}
