/*
 * Feeds JPush messages to the app through Host.push, each with a type code and a JSON body, and
 * checks what each becomes. Type 000012 becomes a homework notice with id 2016, 000013 the
 * interaction dot, 000014 the new-messages count, 000011 the version screen, and an opened
 * notification the welcome screen. homework builds the homework body with its times in seconds.
 * The second test checks that push follows whoever logs in after a logout, by QQ or by mobile.
 */
package com.zenvaro.submithomeworkstudent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.zenvaro.submithomeworkstudent.ui.MainActivity;
import com.zenvaro.submithomeworkstudent.ui.VersionUpdateActivity;
import com.zenvaro.submithomeworkstudent.ui.homework.WaitSubmitHomeWorkDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each pushed message becomes its notice or screen; opening a notice opens the app. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppBase {

	private static String homework(String title) {
		// Seconds since the epoch; the latest submit time is one day later, 86400 seconds on.
		long now = System.currentTimeMillis() / 1000;
		// The body uses single quotes and unquoted keys, like the other bodies pushed in this
		// file.
		return "{homeworkId:'2001',title:'" + title + "',subjectName:'数学',otherWork:'',createdTime:'" + now
				+ "',latestSubmitTime:'" + (now + 86400) + "',themeProviderId:'1002',workbook:{title:'数学同步练习'},"
				+ "objective:[{page:'12',topic:'1'},{page:'12',topic:'2'}],subjective:[{page:'13',topic:'5'}]}";
	}

	@Test
	public void pushedHomeworkMessageInvitationAndVersionAreShownAndANoticeOpensTheApp() throws Exception {
		MainActivity main = mineTab("13800000001");
		NotificationManager notices = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		Host.push(JPushInterface.ACTION_MESSAGE_RECEIVED, "000012", homework("数学作业"));
		Notification notice = shadowOf(notices).getNotification(2016);
		assertEquals("数学作业", shadowOf(notice).getContentText());
		// Sending the notice's PendingIntent starts the homework detail, which shows the workbook
		// title inside 《》 marks.
		notice.contentIntent.send();
		WaitSubmitHomeWorkDetailActivity detail = Host.next(WaitSubmitHomeWorkDetailActivity.class);
		assertTrue(Host.texts(detail).contains("《数学同步练习》"));

		Host.push(JPushInterface.ACTION_MESSAGE_RECEIVED, "000013", "{}");
		assertEquals(View.VISIBLE, main.findViewById(R.id.interaction_notify).getVisibility());
		Host.push(JPushInterface.ACTION_MESSAGE_RECEIVED, "000014",
				"{answerId:'5001',userName:'张老师',content:'推荐了你的作业',recommendText:'写得好',triggerAction:'recommend'}");
		assertEquals("1", ((TextView) main.findViewById(R.id.message_count)).getText().toString());

		Host.push(JPushInterface.ACTION_MESSAGE_RECEIVED, "000011",
				"{isUpgrade:true,apkUrl:'http://server/files/app.apk',md5:'',updateInfo:'修正错误',forcedUpdate:false,versionName:'2.0',versionCode:2}");
		assertTrue(Host.texts(Host.next(VersionUpdateActivity.class)).contains("修正错误"));

		// An opened notification, with no type and no body, starts again from the welcome screen,
		// which then opens the main screen.
		Host.push(JPushInterface.ACTION_NOTIFICATION_OPENED, null, null);
		Host.next(WelcomeActivity.class);
		Host.next(MainActivity.class); // its automatic login done, so that it cannot undo the logout below

		main.findViewById(R.id.user_center_rl_exit).performClick();
		Host.push(JPushInterface.ACTION_MESSAGE_RECEIVED, "000012", homework("英语作业"));
		// After the logout, a new homework push changes nothing: notice 2016 still carries the
		// earlier title.
		assertEquals("数学作业", shadowOf(shadowOf(notices).getNotification(2016)).getContentText());
	}

	/** After a logout, push is registered under the student who logs in next, by QQ or by mobile. */
	@Test
	public void pushFollowsTheStudentWhoLogsInAfterALogout() throws Exception {
		// The QQ openid is set through this property, and logging in with it is expected to make
		// 1002 the push alias.
		System.setProperty("qq.openid", "QQ1002");
		logOut(signIn("13800000001")).findViewById(R.id.login_ib_qq).performClick();
		MainActivity qq = Host.next(MainActivity.class);
		assertEquals("1002", Host.alias());
		Host.push(JPushInterface.ACTION_MESSAGE_RECEIVED, "000012", homework("语文作业"));
		NotificationManager notices = (NotificationManager) qq.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("语文作业", shadowOf(shadowOf(notices).getNotification(2016)).getContentText());

		logIn(logOut(qq), "13800000001", "123456");
		// Logging in again by mobile moves the alias back to 1001.
		assertEquals("1001", Host.alias());
	}
}
