package com.zenvaro.submithomeworkstudent;

import static com.zenvaro.submithomeworkstudent.Host.next;

import android.widget.EditText;

import com.zenvaro.submithomeworkstudent.ui.MainActivity;
import com.zenvaro.submithomeworkstudent.ui.user.GetBackPwdActivity;
import com.zenvaro.submithomeworkstudent.ui.user.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 6: resetting a forgotten password with the SMS code; only the new one logs in afterwards. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {

	@Before
	public void server() throws Exception {
		Host.startServer();
	}

	@After
	public void stop() throws Exception {
		Host.server.stop();
	}

	@Test
	public void afterTheResetOnlyTheNewPasswordLogsIn() {
		LoginTest.toLogin().findViewById(R.id.login_tv_forget_pwd).performClick();
		GetBackPwdActivity reset = next(GetBackPwdActivity.class);
		((EditText) reset.findViewById(R.id.user_et_phone)).setText("13800000001");
		reset.findViewById(R.id.user_register_tv_get_code).performClick();
		Host.waitFor(() -> Host.server.verifyCode("13800000001") != null);
		((EditText) reset.findViewById(R.id.user_et_verify_code)).setText(Host.server.verifyCode("13800000001"));
		((EditText) reset.findViewById(R.id.user_et_pwd)).setText("new&pw");
		reset.findViewById(R.id.user_get_pwd_ib_confirm).performClick();

		LoginActivity login = next(LoginActivity.class);
		((EditText) login.findViewById(R.id.login_et_telephone)).setText("13800000001");
		((EditText) login.findViewById(R.id.login_et_pwd)).setText("123456");
		login.findViewById(R.id.login_ib_submit).performClick();
		Host.waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		MainActivity main = StartTest.logIn(login, "13800000001", "new&pw");
		Host.waitFor(() -> Host.texts(main).contains("李明"));
	}
}
