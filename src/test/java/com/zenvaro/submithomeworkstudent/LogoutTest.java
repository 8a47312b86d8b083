/*
 * Checks that logging out from the mine tab undoes three things: the daily reminder alarm, the
 * current user in the local store, and the server session. sessionAlive asks the server about the
 * old token and reads the reply. The test first opens the reminder screen and pauses it so one
 * alarm is scheduled, then logs out and checks each of the three.
 */
package com.zenvaro.submithomeworkstudent;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.zenvaro.submithomeworkstudent.manager.UserManager;
import com.zenvaro.submithomeworkstudent.ui.MainActivity;
import com.zenvaro.submithomeworkstudent.ui.user.AlertSettingActivity;
import com.zenvaro.submithomeworkstudent.ui.user.LoginActivity;

import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Logging out from the "mine" tab. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest extends AppBase {

	/** Whether the server still takes the token. */
	static boolean sessionAlive(String token) {
		try (InputStream in = new URL(System.getProperty("homework.server") + "/api/feedback/lists?token=" + token).openStream()) {
			// A reply containing "code":1 counts as the token being refused, and any other reply
			// means it is still accepted; an I/O failure fails the test instead of counting as
			// either.
			return !new String(in.readAllBytes(), UTF_8).contains("\"code\":1");
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void logoutEndsTheSessionCancelsTheReminderAndOpensLogin() {
		MainActivity main = signIn("13800000001");
		main.findViewById(R.id.ll_mine).performClick();
		main.findViewById(R.id.user_center_rl_alert).performClick();
		// The alert screen is built by hand from the intent the click started, so the test holds
		// its controller and can pause it before counting alarms.
		ActivityController<AlertSettingActivity> alert = Robolectric.buildActivity(AlertSettingActivity.class, Host.nextIntent()).setup();
		Host.waitFor(() -> Host.texts(alert.get()).contains("20:00"));
		alert.pause();
		AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
		String token = MainApplication.token;

		LoginActivity login = logOut(main);
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
		assertNull(UserManager.getInstance(login).queryByisCurrent());
		// The session check is repeated inside waitFor rather than made once.
		Host.waitFor(() -> !sessionAlive(token));
	}
}
