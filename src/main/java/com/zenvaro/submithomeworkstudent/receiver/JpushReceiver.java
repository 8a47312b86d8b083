/*
 * Handles JPush broadcasts, mainly custom messages whose JSON extra carries a push_code and a
 * push_value, with one branch per push_code. A version push compares the pushed versionCode with
 * the installed one. It then opens VersionUpdateActivity, or stores the bean in static
 * MainApplication fields when no screen is in the foreground. The other codes act only when a
 * current user exists: they store an interaction message, build a HomeWorkBean behind a
 * new-homework notification, or send an in-app update broadcast. Tapping a notification restarts
 * the app through WelcomeActivity with the original extras, and other actions are only read or
 * logged.
 */
package com.zenvaro.submithomeworkstudent.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenvaro.submithomeworkstudent.MainApplication;
import com.zenvaro.submithomeworkstudent.R;
import com.zenvaro.submithomeworkstudent.WelcomeActivity;
import com.zenvaro.submithomeworkstudent.bean.HomeWorkBean;
import com.zenvaro.submithomeworkstudent.bean.InteractionMessageBean;
import com.zenvaro.submithomeworkstudent.bean.JpushBean;
import com.zenvaro.submithomeworkstudent.bean.NewObjective;
import com.zenvaro.submithomeworkstudent.bean.NewSubjective;
import com.zenvaro.submithomeworkstudent.bean.PushHomeworkBean;
import com.zenvaro.submithomeworkstudent.bean.UserBean;
import com.zenvaro.submithomeworkstudent.bean.VersonBean;
import com.zenvaro.submithomeworkstudent.manager.InteractionMessageManager;
import com.zenvaro.submithomeworkstudent.manager.NoticeManager;
import com.zenvaro.submithomeworkstudent.manager.UserManager;
import com.zenvaro.submithomeworkstudent.ui.VersionUpdateActivity;
import com.zenvaro.submithomeworkstudent.ui.homework.WaitSubmitHomeWorkDetailActivity;
import com.zenvaro.submithomeworkstudent.util.BackUtil;
import com.zenvaro.submithomeworkstudent.util.LogUtil;
import com.zenvaro.submithomeworkstudent.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义 JPush 接收器
 */
public class JpushReceiver extends BroadcastReceiver {
	/**
	 * Reloaded from UserManager at the start of every onReceive, so it reflects the current user
	 * at that broadcast only.
	 */
	public UserManager dao;
	public UserBean userBean;

	@Override
	public void onReceive(Context context, Intent intent) {
		dao = UserManager.getInstance(context);
		userBean = dao.queryByisCurrent();
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			bundle.getString(JPushInterface.EXTRA_MESSAGE);
			// The whole payload is this JSON string; if it is missing or malformed, the
			// JSONException catch at the end logs it and nothing else happens.
			String extraJson = bundle.getString(JPushInterface.EXTRA_EXTRA);
			try {
				JSONObject resultJson = new JSONObject(extraJson);

				JpushBean pushBean = new JpushBean();
				// getString throws when push_code or push_value is absent, so both keys are
				// required before any branch runs.
				pushBean.push_code = resultJson.getString("push_code");
				pushBean.push_value = resultJson.getString("push_value");

				String notiTitle = context.getResources().getString(R.string.app_name);
				UserBean muser = UserManager.getInstance(context).queryByisCurrent();
				// The version branch is not gated on a logged-in user, unlike every other push
				// code.
				if ("000011".equals(pushBean.push_code)) {// 版本更新
					JSONObject oj = new JSONObject(pushBean.push_value);

					VersonBean versonBean = new VersonBean();
					versonBean.setUpgrade(oj.getBoolean("isUpgrade"));
					// Only an upgrade payload carries the remaining fields; when isUpgrade is
					// false nothing more is read and nothing happens.
					if (versonBean.isUpgrade()) {
						versonBean.setApkUrl(oj.getString("apkUrl"));
						versonBean.setMd5(oj.getString("md5"));
						versonBean.setUpdateInfo(oj.getString("updateInfo"));
						versonBean.setForcedUpdate(oj.getBoolean("forcedUpdate"));
						versonBean.setVersionName(oj.getString("versionName"));
						versonBean.setVersionCode(oj.getInt("versionCode"));

						PackageManager manager = context.getPackageManager();
						// Stays 0 if the package lookup fails, so any positive pushed versionCode
						// then counts as newer.
						int versionCode = 0;
						try {
							versionCode = manager.getPackageInfo(context.getPackageName(), 0).versionCode;
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
						// For example, pushed 12 against installed 11 proceeds, while a pushed 11
						// or lower is ignored.
						if (versonBean.getVersionCode() > versionCode) {
							// 是否存在界面
							if (BackUtil.isRunningForeground(context)) {
								Intent i = new Intent(context, VersionUpdateActivity.class);
								i.putExtra("bean", versonBean);
								// NEW_TASK is required because a broadcast receiver context has no
								// activity task to start into.
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(i);
							} else {
								// With no foreground screen, no activity is started; the bean and
								// a flag are left in static application fields instead.
								MainApplication.mVersonBean = versonBean;
								MainApplication.hasNewVersion = true;
							}
						}
					}
				} else {// 登录才显示
					// Codes other than the version code are dropped entirely when no user is
					// marked current.
					if (muser != null) {
						if ("000014".equals(pushBean.push_code)) {// 收到了通知消息
							Gson gson = new Gson();
							TypeToken<InteractionMessageBean> type = new TypeToken<InteractionMessageBean>() {
							};
							InteractionMessageBean bean = gson.fromJson(pushBean.push_value, type.getType());
							InteractionMessageManager.getInstance(context).add(bean);

							// Receivers listening for this app-specific action must use exactly
							// the same string.
							Intent updateIntent = new Intent();
							updateIntent.setAction("com.zenvaro.submithomeworkstudent.action_update_message");
							context.sendBroadcast(updateIntent);
						} else if ("000012".equals(pushBean.push_code)) {// 推送新作业到用户

							// title, homeworkId, subjectName, createdTime, latestSubmitTime,
							// themeProviderId and workbook.title are required; a missing one
							// throws and aborts the whole push.
							JSONObject jsonObject = new JSONObject(pushBean.push_value);
							PushHomeworkBean bean = new PushHomeworkBean();
							bean.title = jsonObject.getString("title");
							bean.homeworkId = jsonObject.getString("homeworkId");
							bean.subjectName = jsonObject.getString("subjectName");
							// optString yields an empty string when otherWork is absent, so the
							// field is set only when it is present and non-empty.
							if (StringUtil.notEmpty(jsonObject.optString("otherWork"))) {
								bean.otherWork = jsonObject.getString("otherWork");
							}
							bean.createdTime = jsonObject.getString("createdTime");
							bean.latestSubmitTime = jsonObject.getString("latestSubmitTime");
							bean.themeProviderId = jsonObject.getString("themeProviderId");
							// 解析作业本子的标题
							bean.workbook.title = jsonObject.getJSONObject("workbook").getString("title");
							// optJSONArray returns null for a missing key, so both question lists
							// are optional, but every entry needs page and topic.
							JSONArray subArray = jsonObject.optJSONArray("subjective");
							if (subArray != null) {
								for (int i = 0; i < subArray.length(); i++) {
									NewSubjective subjective = new NewSubjective();
									JSONObject subObject = subArray.getJSONObject(i);
									subjective.page = subObject.getString("page");
									subjective.topic = subObject.getString("topic");
									bean.subjective.add(subjective);
								}
							}
							JSONArray objArray = jsonObject.optJSONArray("objective");
							if (objArray != null) {

								for (int i = 0; i < objArray.length(); i++) {
									NewObjective objective = new NewObjective();
									JSONObject objObject = objArray.getJSONObject(i);
									objective.page = objObject.getString("page");
									objective.topic = objObject.getString("topic");
									bean.objective.add(objective);
								}
							}
							// The notification body is the homework title, and the title is the
							// app name read earlier.
							String notiContnet = bean.title;
							Intent in = new Intent(context, WaitSubmitHomeWorkDetailActivity.class);
							HomeWorkBean homeWorkBean = new HomeWorkBean();
							homeWorkBean.homeworkId = bean.homeworkId;
							homeWorkBean.createdTime = bean.createdTime;
							homeWorkBean.latestSubmitTime = bean.latestSubmitTime;
							// 题目
							if (StringUtil.notEmpty(bean.subjective)) {
								homeWorkBean.origin.subjective = bean.subjective;
							}
							if (StringUtil.notEmpty(bean.objective)) {
								homeWorkBean.origin.objective = bean.objective;
							}
							// 当前用户是否为主题表达者
							if (userBean.getUserId().equals(bean.themeProviderId)) {
								// Set by comparing the current user's id, as loaded at the start
								// of onReceive, with themeProviderId from the push.
								homeWorkBean.isThemeProvider = true;
							} else {
								homeWorkBean.isThemeProvider = false;
							}
							homeWorkBean.origin.workbook = bean.workbook;

							if (StringUtil.notEmpty(bean.otherWork)) {
								homeWorkBean.origin.otherWork = bean.otherWork;
							}

							// This status and the homeworkType extra below both mark the homework
							// as still to be submitted.
							homeWorkBean.status = "ready";

							Bundle bundle2 = new Bundle();
							bundle2.putSerializable("bean", homeWorkBean);
							in.putExtra("homeworkType", "ready");// 待交作业
							in.putExtras(bundle2);
							// The serialized HomeWorkBean travels inside the notification intent,
							// so the detail screen gets it only when the notification is tapped.
							NoticeManager.getInstance(context).showDefaultNotification(notiTitle, notiContnet, in,
									2016);

							// 下发作业后更新
							Intent updateIntent = new Intent();
							// Sent after the notification is posted, so listeners can refresh
							// homework state.
							updateIntent.setAction("com.zenvaro.submithomeworkstudent.action_update_homeworkstate");
							context.sendBroadcast(updateIntent);

						} else if ("000013".equals(pushBean.push_code)) {// 新的互动课堂邀请
							// For this code push_value is never parsed; only the broadcast is
							// sent.
							Intent updateIntent = new Intent();
							updateIntent.setAction("com.zenvaro.submithomeworkstudent.action_update_interaction");
							context.sendBroadcast(updateIntent);
						}
					}
				}
			} catch (JSONException e) {
				LogUtil.e("jpush", "", e);
			}
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			// FLAG_ACTIVITY_CLEAR_TOP with NEW_TASK brings an existing WelcomeActivity forward by
			// clearing activities above it, and all JPush extras are passed on.
			Intent i = new Intent(context, WelcomeActivity.class);

			i.putExtras(bundle);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

			context.startActivity(i);

		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			bundle.getString(JPushInterface.EXTRA_EXTRA);
		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.w("jpush", "[JpushReceiver]" + intent.getAction() + " connected state change to " + connected);
		} else {
			Log.d("jpush", "[JpushReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	/**
	 * Returns the installed versionName, or "-1" when the package lookup fails.
	 */
	public String getVersionName(Context context) {
		// 获取packagemanager的实例
		PackageManager packageManager = context.getPackageManager();
		String versionName;
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			versionName = "-1";
		}

		return versionName;
	}
}
