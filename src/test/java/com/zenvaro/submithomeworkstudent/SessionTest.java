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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 7: a call with an ended session opens the invalid-token screen, from which the user logs in again. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest extends AppBase {

	/** Logs in, then the server is restarted and so knows the session no more. */
	static MainActivity loggedInWithEndedSession() throws Exception {
		MainActivity main = signIn("13800000001");
		Host.waitFor(() -> Host.texts(main).contains("李明"));
		Host.server.stop();
		Host.startServer();
		return main;
	}

	/** The screen shows the way back to login once the session task gives up; relogin opens login. */
	static LoginActivity reLogIn(TokenInvalidateActivity invalid) {
		Host.waitFor(() -> invalid.findViewById(R.id.login_box).getVisibility() == View.VISIBLE);
		invalid.findViewById(R.id.relogin_btn).performClick();
		LoginActivity login = next(LoginActivity.class);
		assertNull(UserManager.getInstance(login).queryByisCurrent());
		return login;
	}

	@Test
	public void refreshingATabWithAnEndedSessionLeadsBackToLogin() throws Exception {
		MainActivity main = loggedInWithEndedSession();
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof HomeWorkFrag) {
				f.getView().findViewById(R.id.right).performClick();
			}
		}
		MainActivity again = logIn(reLogIn(next(TokenInvalidateActivity.class)), "13800000001", "123456");
		Host.waitFor(() -> Host.texts(again).contains("李明"));
	}

	@Test
	public void aScreenCallWithAnEndedSessionLeadsBackToLogin() throws Exception {
		MainActivity main = loggedInWithEndedSession();
		main.findViewById(R.id.ll_mine).performClick();
		main.findViewById(R.id.user_center_rl_class).performClick();
		next(ClassesListActivity.class);
		reLogIn(next(TokenInvalidateActivity.class));
	}
}
