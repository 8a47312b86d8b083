package com.zenvaro.submithomeworkstudent;

import static com.zenvaro.submithomeworkstudent.Host.next;

import com.zenvaro.submithomeworkstudent.ui.MainActivity;
import com.zenvaro.submithomeworkstudent.ui.user.GetBackPwdActivity;
import com.zenvaro.submithomeworkstudent.ui.user.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 6: resetting a forgotten password with the SMS code; only the new one logs in afterwards. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest extends AppBase {

	@Test
	public void afterTheResetOnlyTheNewPasswordLogsIn() {
		GetBackPwdActivity reset = Host.open(toLogin(), R.id.login_tv_forget_pwd, GetBackPwdActivity.class);
		smsForm(reset, "13800000001", "new&pw", R.id.user_get_pwd_ib_confirm);

		LoginActivity login = next(LoginActivity.class);
		submitLogin(login, "13800000001", "123456");
		Host.waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		MainActivity main = logIn(login, "13800000001", "new&pw");
		Host.waitFor(() -> Host.texts(main).contains("李明"));
	}
}
