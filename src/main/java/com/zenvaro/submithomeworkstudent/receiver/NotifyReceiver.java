/*
 * Acts only on the app's submitted-homework action: it posts a notification that, when tapped,
 * opens HomeWorkListActivity with FRAG_WHICH set to 2. Any other action is ignored.
 */
package com.zenvaro.submithomeworkstudent.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvaro.submithomeworkstudent.R;
import com.zenvaro.submithomeworkstudent.manager.NoticeManager;
import com.zenvaro.submithomeworkstudent.ui.homework.HomeWorkListActivity;

public class NotifyReceiver extends BroadcastReceiver {

	public static long lastTime = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.zenvaro.submithomeworkstudent.action_submitted_homework".equals(action)) {
			Intent in = new Intent(context, HomeWorkListActivity.class);
			in.putExtra("FRAG_WHICH", 2);

			NoticeManager.getInstance(context).showDefaultNotification(context.getString(R.string.app_name),
					context.getString(R.string.setting_alert_text), in, 2015);
		}
	}
}
