/*
 * Drives the forgot-password flow from the login screen through the SMS form, then checks the
 * result by logging in. One test follows the normal path. The other rebuilds the reset screen
 * right after submitting and polls the server until the new password is accepted. Both tests rely
 * on the shared base for reaching login and submitting credentials, and on Host.waitFor to poll
 * until asynchronous answers arrive.
 */
package com.zenvaro.submithomeworkstudent;

import static com.zenvaro.submithomeworkstudent.Host.next;

import com.zenvaro.submithomeworkstudent.ui.MainActivity;
import com.zenvaro.submithomeworkstudent.ui.user.GetBackPwdActivity;
import com.zenvaro.submithomeworkstudent.ui.user.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Resetting a forgotten password with the SMS code; only the new one logs in afterwards, also when the screen turned while the reset was sent. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest extends AppBase {

	@Test
	public void afterTheResetOnlyTheNewPasswordLogsIn() {
		GetBackPwdActivity reset = Host.open(toLogin(), R.id.login_tv_forget_pwd, GetBackPwdActivity.class);
		smsForm(reset, "13800000001", "new&pw", R.id.user_get_pwd_ib_confirm);

		LoginActivity login = next(LoginActivity.class);
		submitLogin(login, "13800000001", "123456");
		// The old password must be refused before the new one is tried, and the exact toast text
		// is compared.
		Host.waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		MainActivity main = logIn(login, "13800000001", "new&pw");
		Host.waitFor(() -> Host.texts(main).contains("李明"));
	}

	@Test
	public void theScreenTurnedWhileTheResetIsSentLeavesTheNewPassword() {
		LoginActivity login = toLogin();
		login.findViewById(R.id.login_tv_forget_pwd).performClick();
		// The test builds the reset screen itself from the intent the forgot-password tap queued,
		// so it holds the ActivityController and can call recreate on it.
		ActivityController<GetBackPwdActivity> reset = Robolectric.buildActivity(GetBackPwdActivity.class, Host.nextIntent()).setup();
		smsForm(reset.get(), "13800000001", "abc123", R.id.user_get_pwd_ib_confirm);
		// recreate runs right after the submit, while the request may still be running; the server
		// poll below shows that the new password was stored anyway.
		reset.recreate();
		Host.waitFor(() -> {
			try {
				return onServer("13800000001", "abc123").getBoolean("success");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		// Going back leaves the recreated instance, so the earlier login screen is reused for the
		// final login.
		reset.get().findViewById(R.id.header_tv_back).performClick();
		MainActivity main = logIn(login, "13800000001", "abc123");
		Host.waitFor(() -> Host.texts(main).contains("李明"));
	}
}
