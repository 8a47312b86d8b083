/*
 * Checks login through LoginActivity using the AppBase helpers signIn, logIn, logOut and toLogin.
 * The first test logs two accounts in and out, then checks that the dropdown of remembered mobiles
 * offers both and fills in the saved password of the one picked. The second checks three refusals,
 * each shown as a toast with no other screen started: an empty password, a wrong password, and a
 * server address where the connection fails.
 */
package com.zenvaro.submithomeworkstudent;

import static com.zenvaro.submithomeworkstudent.Host.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.zenvaro.submithomeworkstudent.ui.MainActivity;
import com.zenvaro.submithomeworkstudent.ui.user.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Logging in with mobile and password, and the remembered accounts to pick from. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppBase {

	@Test
	public void loggedInAccountsAreOfferedToPickNextTime() {
		LoginActivity login = logOut(signIn("13800000001"));
		// After logout the form comes back filled with the last account's mobile and password.
		assertEquals("13800000001", ((EditText) login.findViewById(R.id.login_et_telephone)).getText().toString());
		assertEquals("123456", ((EditText) login.findViewById(R.id.login_et_pwd)).getText().toString());
		login = logOut(logIn(login, "13800000002", "123456"));

		login.findViewById(R.id.login_ib_telephone_list).performClick();
		// The dropdown is a PopupWindow, and Robolectric's shadow of the application keeps the
		// latest one shown.
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		// Picking the first account fills in its remembered password, so submitting needs no
		// typing.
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
		// No activity was started, so the refused login stays on this screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// The property points the app at port 1 of the loopback address, where the test expects no
		// server, so the next login fails with the network error.
		System.setProperty("homework.server", "http://127.0.0.1:1");
		((EditText) login.findViewById(R.id.login_et_pwd)).setText("123456");
		login.findViewById(R.id.login_ib_submit).performClick();
		Host.waitFor(() -> login.getString(R.string.server_net_error).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
