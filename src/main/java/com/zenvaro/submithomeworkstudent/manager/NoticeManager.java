/*
 * Posts and cancels status-bar notifications through the system NotificationManager, using one
 * shared instance built from the first Context passed in. showDefaultNotification builds a
 * notification that opens the given Intent when tapped. The clear methods remove notifications by
 * the same integer id they were posted with.
 */
package com.zenvaro.submithomeworkstudent.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.zenvaro.submithomeworkstudent.R;
import com.zenvaro.submithomeworkstudent.util.SharePreferenceUtil;

/**
 * 通知栏管理类
 */
public class NoticeManager {

	private Context context;
	private static NoticeManager noticeManager = null;
	private SharePreferenceUtil sp;

	private NoticeManager(Context context) {
		this.context = context;
	}

	/**
	 * The first call fixes the Context; later calls return the same instance and ignore their
	 * argument.
	 */
	public static NoticeManager getInstance(Context context) {
		if (noticeManager == null) {
			noticeManager = new NoticeManager(context);
		}
		return noticeManager;
	}


	/**
	 * 显示默认统通知栏
	 * 
	 * @param title
	 * @param content
	 * @param notifactionid
	 */
	public void showDefaultNotification(String title, String content, Intent intent, int notifactionid) {
		// The flag travels inside the Intent, so the screen it opens can tell that it was launched
		// from a notification.
		intent.putExtra("fromNotification", true);// 用于区分是否从Notification进入
		Notification mNotification = new Notification();
		// 设置属性值
		mNotification.ledARGB = Color.GREEN;// 控制LED灯颜色，一般为绿色
		// The LED blinks on for 300 ms, then off for 1000 ms, while the notification is shown.
		mNotification.ledOnMS = 300;// 每次亮的时间
		mNotification.ledOffMS = 1000;// 间隔多久亮一次
		mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;

		mNotification.icon = R.drawable.ic_launcher;
		mNotification.tickerText = title;
		mNotification.when = System.currentTimeMillis();

		// 添加声音提示
		mNotification.defaults |= Notification.DEFAULT_SOUND;

		// 点击通知后自动清除
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;

		// The notification id is also the request code, so each id gets its own PendingIntent.
		// Posting again with the same id overwrites that PendingIntent's extras, because of
		// FLAG_UPDATE_CURRENT.
		PendingIntent contentIntent = PendingIntent.getActivity(context, notifactionid, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.setLatestEventInfo(context, title, content, contentIntent);
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Reusing an id replaces a notification already showing with that id instead of adding a
		// second one.
		mNotificationManager.notify(notifactionid, mNotification);

	}



	/**
	 * 清楚所有的通知
	 */
	public void clearAllNotifation() {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();
	}

	/**
	 * 根据id清楚通知
	 * 
	 */
	public void clearNotifationWithID(int id) {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(id);
	}

	/**
	 * 根据id清徐通知
	 * 
	 */
	public void clearNotifationWithIDs(String[] ids) {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		try {
			// A non-numeric entry throws NumberFormatException, which is caught below. Ids before
			// it are already cancelled, and ids after it stay on screen.
			for (String id : ids) {
				mNotificationManager.cancel(Integer.parseInt(id));
			}
		} catch (Exception e) {
		}

	}

}
