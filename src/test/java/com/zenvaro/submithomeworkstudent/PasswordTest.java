/*
 * Changes the password from the mine tab. A wrong old password is refused with a toast, and the
 * right one finishes the screen with a success toast. After leaving through the exit row, the new
 * password logs the same account in and its name is shown. The old-password field is kept in a
 * variable, so it is the only field changed between the two attempts.
 */
package com.zenvaro.submithomeworkstudent;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.zenvaro.submithomeworkstudent.ui.MainActivity;
import com.zenvaro.submithomeworkstudent.ui.user.LoginActivity;
import com.zenvaro.submithomeworkstudent.ui.user.UpdatePwdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The password changed once the old one is checked; the new one logs in afterwards. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest extends AppBase {

	@Test
	public void wrongOldPasswordIsRefusedThenTheNewOneLogsIn() {
		MainActivity main = mineTab("13800000001");
		UpdatePwdActivity pwd = Host.open(main, R.id.user_center_rl_update_pwd, UpdatePwdActivity.class);
		EditText old = pwd.findViewById(R.id.update_old_et_pwd);
		// The new and confirm fields match, so only the old password can cause the refusal.
		old.setText("111111");
		((EditText) pwd.findViewById(R.id.update_new_et_pwd)).setText("654321");
		((EditText) pwd.findViewById(R.id.update_et_pwd)).setText("654321");
		pwd.findViewById(R.id.update_ib_submit).performClick();
		Host.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));

		old.setText("123456");
		pwd.findViewById(R.id.update_ib_submit).performClick();
		// The screen finishing is the sign that the change was accepted.
		Host.waitFor(pwd::isFinishing);
		assertEquals(pwd.getString(R.string.update_pwd_success), ShadowToast.getTextOfLatestToast());

		main.findViewById(R.id.user_center_rl_exit).performClick();
		MainActivity again = logIn(Host.next(LoginActivity.class), "13800000001", "654321");
		Host.waitFor(() -> Host.texts(again).contains("李明"));
	}
}
