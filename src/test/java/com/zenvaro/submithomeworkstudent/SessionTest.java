/*
 * Covers the ended-session path. Either the server is stopped and restarted so the app's token is
 * stale, or the password is changed through the API behind the app. The next call from the main
 * screen must then open TokenInvalidateActivity. refreshHomework taps the homework tab's refresh
 * and hands back that button; reLogIn waits for the login box and taps relogin. The second test
 * ends the session again after the new login to show the screen opens a second time.
 */
package com.zenvaro.submithomeworkstudent;

import static com.zenvaro.submithomeworkstudent.Host.next;
import static org.junit.Assert.assertNull;

import android.support.v4.app.Fragment;
import android.view.View;

import com.zenvaro.submithomeworkstudent.manager.UserManager;
import com.zenvaro.submithomeworkstudent.ui.MainActivity;
import com.zenvaro.submithomeworkstudent.ui.TokenInvalidateActivity;
import com.zenvaro.submithomeworkstudent.ui.homework.HomeWorkFrag;
import com.zenvaro.submithomeworkstudent.ui.user.ClassesListActivity;
import com.zenvaro.submithomeworkstudent.ui.user.LoginActivity;
import com.zenvaro.submithomeworkstudent.xutils.HttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A call with an ended session opens the invalid-token screen, which logs in again by itself with the
 * saved password or, once that is refused, shows the way back to login.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest extends AppBase {

	/** Taps the refresh of the homework tab; its spinning stops once the counts have come. */
	static View refreshHomework(MainActivity main) {
		// The homework tab is found by type among the manager's fragments; without one the helper
		// fails instead of returning null.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof HomeWorkFrag) {
				f.getView().findViewById(R.id.right).performClick();
				// The same button is returned so the caller can tap it again and watch its
				// animation.
				return f.getView().findViewById(R.id.right);
			}
		}
		throw new AssertionError("no homework tab");
	}

	/** The screen shows the way back to login once the session task gives up; relogin opens login. */
	static LoginActivity reLogIn(TokenInvalidateActivity invalid) {
		Host.waitFor(() -> invalid.findViewById(R.id.login_box).getVisibility() == View.VISIBLE);
		invalid.findViewById(R.id.relogin_btn).performClick();
		LoginActivity login = next(LoginActivity.class);
		// No user is marked current in the local store once login opens, so relogin cleared the
		// session before leaving.
		assertNull(UserManager.getInstance(login).queryByisCurrent());
		return login;
	}

	@Test
	public void anEndedSessionLogsInAgainByItselfAndTheTabRefreshes() throws Exception {
		MainActivity main = signIn("13800000001");
		Host.waitFor(() -> Host.texts(main).contains("李明"));
		Host.server.stop();// the restarted server knows the session no more
		Host.startServer();
		View refresh = refreshHomework(main);
		TokenInvalidateActivity invalid = next(TokenInvalidateActivity.class);
		// Waiting for isFinishing is how the success of the automatic login is observed; no login
		// screen is expected here.
		Host.waitFor(invalid::isFinishing);
		refresh.performClick();
		// The cleared animation marks the second refresh as finished with the renewed session.
		Host.waitFor(() -> refresh.getAnimation() == null);
	}

	@Test
	public void aPasswordChangedElsewhereLeadsBackToLoginAndTheNextEndedSessionShowsTheScreenAgain() throws Exception {
		MainActivity main = mineTab("13800000001");
		String token = onServer("13800000001", "123456").getString("token");
		// The password is changed directly through the API, leaving the app with its old token and
		// saved password; the next call then fails and the automatic login is refused.
		HttpUtils.getInstance().sendHttpGet("http://server/api/user/security?token=" + token + "&password=123456&newPassword=654321", false);
		main.findViewById(R.id.user_center_rl_class).performClick();
		next(ClassesListActivity.class);
		MainActivity again = logIn(reLogIn(next(TokenInvalidateActivity.class)), "13800000001", "654321");
		Host.waitFor(() -> Host.texts(again).contains("李明"));

		Host.server.stop();
		Host.startServer();
		refreshHomework(again);
		next(TokenInvalidateActivity.class);
	}
}
