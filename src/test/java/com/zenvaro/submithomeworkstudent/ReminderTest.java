/*
 * Sets the daily reminder and follows it through to the homework list. The alert screen is built
 * by hand from the started intent so the test can pause it as leaving the screen would. The time
 * wheels are set to 07:30 and confirmed, and reopening the screen shows that time. The scheduled
 * alarm is checked against the next 07:30 in GMT+8. Firing it posts notice 2015, whose intent
 * opens the homework list with FRAG_WHICH 2.
 */
package com.zenvaro.submithomeworkstudent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.zenvaro.submithomeworkstudent.ui.MainActivity;
import com.zenvaro.submithomeworkstudent.ui.homework.HomeWorkListActivity;
import com.zenvaro.submithomeworkstudent.ui.user.AlertSettingActivity;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** The reminder time read from and saved to the server; the daily alarm raises the reminder. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest extends AppBase {

	@Test
	public void savedTimeSetsTheDailyAlarmWhoseReminderOpensTheHomeworkList() throws Exception {
		MainActivity main = mineTab("13800000001");
		main.findViewById(R.id.user_center_rl_alert).performClick();
		ActivityController<AlertSettingActivity> screen = Robolectric.buildActivity(AlertSettingActivity.class, Host.nextIntent()).setup();
		AlertSettingActivity alert = screen.get();
		Host.waitFor(() -> Host.texts(alert).contains("20:00"));
		alert.findViewById(R.id.user_alert_rl).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The time picker's first child holds the hour and minute wheels as NumberPickers, in that
		// order.
		ViewGroup wheels = (ViewGroup) ((ViewGroup) dialog.findViewById(R.id.timePicker1)).getChildAt(0);
		((NumberPicker) wheels.getChildAt(0)).setValue(7);
		((NumberPicker) wheels.getChildAt(1)).setValue(30);
		dialog.findViewById(R.id.select_wheel_tv_confirm).performClick();
		alert.findViewById(R.id.header_tv_back).performClick();
		// The screen is paused after back is pressed, and the alarm checked below is expected to
		// be set for the new time by then.
		screen.pause();

		AlertSettingActivity again = Host.open(main, R.id.user_center_rl_alert, AlertSettingActivity.class);
		Host.waitFor(() -> Host.texts(again).contains("07:30"));

		// The expected next ring is today at 07:30 in GMT+8, or tomorrow if that moment has
		// passed; at 09:00 it is 07:30 the next day.
		Calendar next = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		next.setTimeInMillis(System.currentTimeMillis());
		next.set(Calendar.HOUR_OF_DAY, 7);
		next.set(Calendar.MINUTE, 30);
		if (next.getTimeInMillis() < System.currentTimeMillis()) {
			next.add(Calendar.DAY_OF_MONTH, 1);
		}
		ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
		// It repeats every 24 hours, which is 86,400,000 ms.
		assertEquals(24 * 3600 * 1000L, alarm.getIntervalMs());
		// The alarm runs on elapsed time, so delays are compared instead of clock times: its
		// trigger minus elapsed time now, against the expected moment minus wall time now, within
		// one minute.
		assertEquals(next.getTimeInMillis() - System.currentTimeMillis(), alarm.getTriggerAtMs() - SystemClock.elapsedRealtime(), 60000);

		// Sending the alarm's PendingIntent runs what the alarm would run when it goes off.
		alarm.operation.send();
		NotificationManager notices = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		Host.waitFor(() -> shadowOf(notices).size() == 1);
		Notification reminder = shadowOf(notices).getNotification(2015);
		assertEquals(main.getString(R.string.setting_alert_text), shadowOf(reminder).getContentText());
		reminder.contentIntent.send();
		Intent open = Host.nextIntent();
		// The reminder's intent carries FRAG_WHICH 2, and building the list activity from that
		// intent checks that it opens.
		assertEquals(2, open.getIntExtra("FRAG_WHICH", 0));
		Robolectric.buildActivity(HomeWorkListActivity.class, open).setup();
	}
}
