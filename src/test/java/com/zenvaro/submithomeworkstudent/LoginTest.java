package com.zenvaro.submithomeworkstudent;

import static com.zenvaro.submithomeworkstudent.Host.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import com.zenvaro.submithomeworkstudent.ui.MainActivity;
import com.zenvaro.submithomeworkstudent.ui.user.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 3: logging in with mobile and password, and the remembered accounts to pick from. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void server() throws Exception {
		Host.startServer();
	}

	@After
	public void stop() throws Exception {
		Host.server.stop();
	}

	/** From the launcher on a first run, through the guide, to the login screen. */
	static LoginActivity toLogin() {
		StartTest.launch();
		GuideViewActivity guide = next(GuideViewActivity.class);
		((ViewPager) guide.findViewById(R.id.whatsnew_viewpager)).setCurrentItem(4);
		Host.waitFor(() -> guide.findViewById(R.id.tv_start_joy) != null);
		guide.findViewById(R.id.tv_start_joy).performClick();
		return next(LoginActivity.class);
	}

	/** Logs out from the "mine" tab and returns the login screen that opens. */
	static LoginActivity logOut(MainActivity main) {
		main.findViewById(R.id.ll_mine).performClick();
		Host.waitFor(() -> main.findViewById(R.id.user_center_rl_exit) != null);
		main.findViewById(R.id.user_center_rl_exit).performClick();
		return next(LoginActivity.class);
	}

	@Test
	public void loggedInAccountsAreOfferedToPickNextTime() {
		MainActivity main = StartTest.logIn(toLogin(), "13800000001", "123456");
		LoginActivity login = logOut(main);
		assertEquals("13800000001", ((EditText) login.findViewById(R.id.login_et_telephone)).getText().toString());
		assertEquals("123456", ((EditText) login.findViewById(R.id.login_et_pwd)).getText().toString());
		login = logOut(StartTest.logIn(login, "13800000002", "123456"));

		login.findViewById(R.id.login_ib_telephone_list).performClick();
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		shadowOf(list).clickFirstItemContainingText("13800000001");
		assertEquals("123456", ((EditText) login.findViewById(R.id.login_et_pwd)).getText().toString());
		login.findViewById(R.id.login_ib_submit).performClick();
		MainActivity again = next(MainActivity.class);
		Host.waitFor(() -> Host.texts(again).contains("李明"));
	}

	@Test
	public void wrongPasswordEmptyFieldsAndAnUnreachableServerAreRefused() {
		LoginActivity login = toLogin();
		((EditText) login.findViewById(R.id.login_et_telephone)).setText("13800000001");
		login.findViewById(R.id.login_ib_submit).performClick();
		assertEquals(login.getString(R.string.login_hint_empty), ShadowToast.getTextOfLatestToast());

		((EditText) login.findViewById(R.id.login_et_pwd)).setText("654321");
		login.findViewById(R.id.login_ib_submit).performClick();
		Host.waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		System.setProperty("homework.server", "http://127.0.0.1:1");
		((EditText) login.findViewById(R.id.login_et_pwd)).setText("123456");
		login.findViewById(R.id.login_ib_submit).performClick();
		Host.waitFor(() -> login.getString(R.string.server_net_error).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
