package com.zenvaro.submithomeworkstudent;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.zenvaro.submithomeworkstudent.ui.MainActivity;
import com.zenvaro.submithomeworkstudent.ui.user.LoginActivity;
import com.zenvaro.submithomeworkstudent.xutils.HttpUtils;

import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;

/**
 * The server stand-in for each test, and the "mine" tab as a user reaches it: the app started,
 * the guide passed, logged in, page 3 shown.
 */
public abstract class Mine {

	@Before
	public void server() throws Exception {
		Host.startServer();
	}

	@After
	public void stop() throws Exception {
		Host.server.stop();
	}

	static MainActivity logIn(String mobile) {
		StartTest.launch();
		GuideViewActivity guide = Host.next(GuideViewActivity.class);
		((ViewPager) guide.findViewById(R.id.whatsnew_viewpager)).setCurrentItem(4);
		Host.waitFor(() -> guide.findViewById(R.id.tv_start_joy) != null);
		guide.findViewById(R.id.tv_start_joy).performClick();
		MainActivity main = StartTest.logIn(Host.next(LoginActivity.class), mobile, "123456");
		main.findViewById(R.id.ll_mine).performClick();
		return main;
	}

	/** Clicks a row of the mine tab and brings up the screen it opens. */
	static <T extends Activity> T open(Activity main, int row, Class<T> type) {
		main.findViewById(row).performClick();
		return Host.next(type);
	}

	/** What the server now says of the student: a fresh logon's answer. */
	static JSONObject onServer(String mobile, String password) throws Exception {
		return new JSONObject(EntityUtils.toString(HttpUtils.getInstance().sendHttpGet(
				"http://server/api/logon?mobile=" + mobile + "&password=" + password, false).getEntity()));
	}
}
