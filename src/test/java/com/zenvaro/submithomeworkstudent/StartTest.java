package com.zenvaro.submithomeworkstudent;

import static com.zenvaro.submithomeworkstudent.Host.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.zenvaro.submithomeworkstudent.ui.MainActivity;
import com.zenvaro.submithomeworkstudent.ui.user.LoginActivity;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1: the splash, the version check, the guide on a first run, then the automatic login. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void server() throws Exception {
		Host.startServer();
	}

	@After
	public void stop() throws Exception {
		Host.server.stop();
	}

	static Activity launch() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
	}

	/** Logs in from the login screen with the seeded student and returns the main screen. */
	static MainActivity logIn(LoginActivity login, String mobile, String password) {
		((EditText) login.findViewById(R.id.login_et_telephone)).setText(mobile);
		((EditText) login.findViewById(R.id.login_et_pwd)).setText(password);
		login.findViewById(R.id.login_ib_submit).performClick();
		return next(MainActivity.class);
	}

	@Test
	public void firstRunShowsTheGuideThenLoginAndLaterRunsLogInByThemselves() {
		launch();
		SharedPreferences device = RuntimeEnvironment.getApplication().getSharedPreferences("device_info", 0);
		assertTrue(device.getInt("screen_width", 0) > 0);
		GuideViewActivity guide = next(GuideViewActivity.class);
		((ViewPager) guide.findViewById(R.id.whatsnew_viewpager)).setCurrentItem(4);
		Host.waitFor(() -> guide.findViewById(R.id.tv_start_joy) != null);
		guide.findViewById(R.id.tv_start_joy).performClick();
		MainActivity main = logIn(next(LoginActivity.class), "13800000001", "123456");
		Host.waitFor(() -> Host.texts(main).contains("李明"));

		launch();
		MainActivity again = next(MainActivity.class);
		Host.waitFor(() -> Host.texts(again).contains("李明"));
	}

	/** Job 8: the four tabs each load their data, and push is registered under the user's id. */
	@Test
	public void mainScreenLoadsItsFourTabsAndRegistersPush() throws Exception {
		launch();
		next(GuideViewActivity.class);
		MainActivity main = logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "13800000001", "123456");
		Host.waitFor(() -> "2".equals(((TextView) main.findViewById(R.id.waitsubmit_paopao)).getText().toString()));
		Host.waitFor(() -> Host.texts(main).contains("当前错题数:2"));
		Host.waitFor(() -> Host.texts(main).contains("解题思路清晰"));
		Host.waitFor(() -> Host.texts(main).contains("20161001"));
		Field alias = JPushInterface.class.getDeclaredField("alias");
		alias.setAccessible(true);
		assertEquals("1001", alias.get(null));
	}
}
