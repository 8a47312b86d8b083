/*
 * Gives each Robolectric test a fresh server through Host before it runs and stops that server
 * afterwards. Helpers drive the app the way a user would: launching, passing the guide, logging in
 * or out, and filling SMS forms. Each helper returns the activity its step leads to, taken through
 * Host.next or Host.nextIntent, so tests chain them. For example, mineTab calls signIn, which
 * calls toLogin and then logIn.
 */
package com.zenvaro.submithomeworkstudent;

import static com.zenvaro.submithomeworkstudent.Host.next;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.zenvaro.submithomeworkstudent.ui.MainActivity;
import com.zenvaro.submithomeworkstudent.ui.user.LoginActivity;
import com.zenvaro.submithomeworkstudent.util.SharePreferenceUtil;
import com.zenvaro.submithomeworkstudent.xutils.HttpUtils;

import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The base of the test classes that run the app: the server stand-in for each test, and the ways a user
 * comes into the app: the launcher, the guide of a first run, the login, the main screen and its "mine" tab.
 */
public abstract class AppBase {

	@Before
	public void server() throws Exception {
		Host.startServer();
	}

	@After
	public void stop() throws Exception {
		Host.server.stop();
	}

	/** Starts the launcher activity as the home screen does. */
	static Activity launch() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// setup() runs the create, start and resume lifecycle, so the launcher's start-up logic
		// has run when this returns.
		return Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
	}

	/** From the launcher on a first run, through the guide, to the login screen. */
	static LoginActivity toLogin() {
		launch();
		GuideViewActivity guide = next(GuideViewActivity.class);
		((ViewPager) guide.findViewById(R.id.whatsnew_viewpager)).setCurrentItem(4);
		// Page index 4 is set first. The start button is looked up only after it appears, since it
		// may not exist before that page is shown.
		Host.waitFor(() -> guide.findViewById(R.id.tv_start_joy) != null);
		guide.findViewById(R.id.tv_start_joy).performClick();
		return next(LoginActivity.class);
	}

	/** Enters the mobile and password on the login screen and submits them. */
	static void submitLogin(LoginActivity login, String mobile, String password) {
		((EditText) login.findViewById(R.id.login_et_telephone)).setText(mobile);
		((EditText) login.findViewById(R.id.login_et_pwd)).setText(password);
		login.findViewById(R.id.login_ib_submit).performClick();
	}

	/** Logs in from the login screen and returns the main screen. */
	static MainActivity logIn(LoginActivity login, String mobile, String password) {
		submitLogin(login, mobile, password);
		return next(MainActivity.class);
	}

	/** A first run, through the guide and the login of a seeded student (password 123456), to the main screen. */
	static MainActivity signIn(String mobile) {
		return logIn(toLogin(), mobile, "123456");
	}

	/** A first run to the main screen of the seeded student, its "mine" tab shown. */
	static MainActivity mineTab(String mobile) {
		MainActivity main = signIn(mobile);
		main.findViewById(R.id.ll_mine).performClick();
		return main;
	}

	/** A later run (the guide already shown): the launcher, the login of 13800000001 unless a user is remembered, the main screen. */
	static MainActivity home() {
		// Written before launch() so the launcher sees it during setup.
		new SharePreferenceUtil(RuntimeEnvironment.getApplication()).setIsFirst(true);
		launch();
		Intent intent = Host.nextIntent();
		// The launcher leads either to the login screen or straight to the main screen. The next
		// intent's target class decides which branch builds the activity.
		if (intent.getComponent().getClassName().equals(LoginActivity.class.getName())) {
			return logIn(Robolectric.buildActivity(LoginActivity.class, intent).setup().get(), "13800000001", "123456");
		}
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/** Logs out from the "mine" tab and returns the login screen that opens. */
	static LoginActivity logOut(MainActivity main) {
		main.findViewById(R.id.ll_mine).performClick();
		Host.waitFor(() -> main.findViewById(R.id.user_center_rl_exit) != null);
		main.findViewById(R.id.user_center_rl_exit).performClick();
		return next(LoginActivity.class);
	}

	/** Fills a form that asks an SMS code (the mobile, the code the server sent to it, the password) and sends it. */
	static void smsForm(Activity form, String mobile, String password, int send) {
		((EditText) form.findViewById(R.id.user_et_phone)).setText(mobile);
		form.findViewById(R.id.user_register_tv_get_code).performClick();
		// The code can be read only after the server has recorded one for this mobile, so the test
		// waits before typing it.
		Host.waitFor(() -> Host.server.verifyCode(mobile) != null);
		((EditText) form.findViewById(R.id.user_et_verify_code)).setText(Host.server.verifyCode(mobile));
		((EditText) form.findViewById(R.id.user_et_pwd)).setText(password);
		// send is the id of the view to click, letting every form with these same field ids reuse
		// this helper.
		form.findViewById(send).performClick();
	}

	/** What the server now says of the student: a fresh logon's answer. */
	static JSONObject onServer(String mobile, String password) throws Exception {
		// sendHttpGet passes the address through toServer, so the host written here is replaced by
		// the configured server.
		return new JSONObject(EntityUtils.toString(HttpUtils.getInstance().sendHttpGet(
				"http://server/api/logon?mobile=" + mobile + "&password=" + password, false).getEntity()));
	}
}
