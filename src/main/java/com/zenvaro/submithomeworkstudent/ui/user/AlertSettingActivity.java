/*
 * Lets the student view and change a homework reminder time that is kept both in
 * SharePreferenceUtil and on the server. initData fetches the saved time with a GET and shows it.
 * Tapping the row opens a wheel dialog that writes the chosen time into the text view. Nothing is
 * sent when the dialog closes: onPause takes whatever the text view holds, stores it locally,
 * re-initialises the application's notify alarm and POSTs it back. The text view is the state
 * shared by the dialog, the GET callback and onPause.
 */
package com.zenvaro.submithomeworkstudent.ui.user;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvaro.submithomeworkstudent.MainApplication;
import com.zenvaro.submithomeworkstudent.R;
import com.zenvaro.submithomeworkstudent.ui.ActivitySupport;
import com.zenvaro.submithomeworkstudent.util.DateUtil;
import com.zenvaro.submithomeworkstudent.util.LogUtil;
import com.zenvaro.submithomeworkstudent.util.SharePreferenceUtil;
import com.zenvaro.submithomeworkstudent.view.time.JudgeDate;
import com.zenvaro.submithomeworkstudent.view.time.ScreenInfo;
import com.zenvaro.submithomeworkstudent.view.time.WheelMain;
import com.zenvaro.submithomeworkstudent.xutils.HttpUtils;
import com.zenvaro.submithomeworkstudent.xutils.exception.HttpException;
import com.zenvaro.submithomeworkstudent.xutils.http.RequestParams;
import com.zenvaro.submithomeworkstudent.xutils.http.ResponseInfo;
import com.zenvaro.submithomeworkstudent.xutils.http.callback.RequestCallBack;
import com.zenvaro.submithomeworkstudent.xutils.http.client.HttpRequest;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作业提醒时间设置
 */
public class AlertSettingActivity extends ActivitySupport implements View.OnClickListener {

	private TextView header_tv_title;
	private TextView header_tv_back;
	private RelativeLayout rl_time;
	private TextView tv_alert_time;
	private WheelMain wheelMain;
	private SharePreferenceUtil sp;
	/**
	 * Copied from the text view in onPause and read by getDataFromServer as the value to POST; it
	 * stays null until the first onPause.
	 */
	private String submittedTime = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_center_alert_setting_activity);
		initView();
		initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_tv_back:
			finish();
			break;
		case R.id.user_alert_rl:
			showSelectTimeDialog(tv_alert_time);
			break;
		default:
			break;
		}
	}

	@Override
	public void initView() {
		header_tv_title = (TextView) findViewById(R.id.header_tv_title);
		header_tv_title.setText(R.string.user_center_homework_alert);
		header_tv_back = (TextView) findViewById(R.id.header_tv_back);
		header_tv_back.setOnClickListener(this);
		rl_time = (RelativeLayout) findViewById(R.id.user_alert_rl);
		rl_time.setOnClickListener(this);
		tv_alert_time = (TextView) findViewById(R.id.user_center_tv_alert_time);
	}

	@Override
	public void initData() {
		// sp has to exist before the GET callback or onPause uses it, so it is created before the
		// request starts.
		sp = new SharePreferenceUtil(this);
		getNotifyData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Runs every time the screen goes to the background, not only when leaving it, so the same
		// time can be saved and posted more than once.
		submittedTime = tv_alert_time.getText().toString();
		// An empty text view, for example when the GET has not answered and nothing was picked,
		// skips the save, the alarm and the POST.
		if (!TextUtils.isEmpty(submittedTime)) {
			sp.setSubmittedTime(submittedTime);
			// The alarm is re-initialised only after the new time has been stored in sp.
			MainApplication.getInstance().initNotifyAlerm(AlertSettingActivity.this);
			getDataFromServer();
		}
	}

	private void getNotifyData() {
		// 创建Http请求参数对象
		RequestParams params = new RequestParams();
		// 向请求参数中添加参数
		params.addQueryStringParameter("token", MainApplication.token);
		// 获得单例的网络访问Client对象
		HttpUtils http = HttpUtils.getInstance();
		// 执行网络请求，并设置请求回调
		http.send(HttpRequest.HttpMethod.GET, "http://homework.example/api/student/remind", params, new RequestCallBack<String>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// 判断token是否有效，有效则执行相应操作
				if (validateToken(responseInfo.result)) {
					JSONObject result;
					try {
						result = new JSONObject(responseInfo.result);
						if (result.getBoolean("success")) {
							// data arrives as a string field and is parsed a second time into its
							// own JSON object.
							JSONObject data = new JSONObject(result.getString("data"));
							String submittedTime = data.getString("submittedTime");
							// The server's time overwrites the stored one and is then read back
							// from sp for display.
							sp.setSubmittedTime(submittedTime);
							tv_alert_time.setText(sp.getSubmittedTime());
						}
					} catch (JSONException e) {

					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtil.e("SERVER_NET_ERROR", msg, error);

			}
		});
	}

	@Override
	public void getDataFromServer() {
		// 获得单例的网络访问Client对象
		HttpUtils http = HttpUtils.getInstance();
		// 创建Http请求参数对象
		RequestParams params = new RequestParams();
		// 向请求参数中添加参数
		params.addBodyParameter("token", MainApplication.token);
		// Uses the field set in onPause, not the text view, so it sends the value taken at the
		// last pause.
		params.addBodyParameter("submittedTime", submittedTime);
		// 执行网络请求，并设置请求回调
		http.send(HttpRequest.HttpMethod.POST, "http://homework.example/api/student/remind", params, new RequestCallBack<String>() {

			@Override
			public void onStart() {

			}

			// The POST's reply is not inspected; only a failure is logged.
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtil.e("SERVER_NET_ERROR", msg, error);

			}
		});
	}

	/**
	 * 显示时间选择对话框
	 * 
	 */
	@SuppressLint("NewApi")
	private void showSelectTimeDialog(final TextView tView) {
		final AlertDialog dialog = new AlertDialog.Builder(this, R.style.Bottom).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.user_select_time_dialog);

		View timepickerview = window.findViewById(R.id.timePicker1);
		// Year, month and day are passed as 0 below, so only hour and minute are taken from the
		// current text.
		wheelMain = new WheelMain(timepickerview, false, false, false, true, true);
		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain.screenheight = screenInfo.getHeight();
		String time = tView.getText().toString();
		Calendar calendar = Calendar.getInstance();
		int year = 0;
		int month = 0;
		int day = 0;
		// The text is parsed with the full date-time pattern or the plain time pattern; if neither
		// matches, for example when it is empty, the calendar keeps the current time. For example,
		// "07:30" gives hour 7 and minute 30.
		if (JudgeDate.isDate(time, "yyyy-MM-dd HH:mm")) {
			calendar = DateUtil.str2Calendar(time, "yyyy-MM-dd HH:mm");
		}
		// Checked after the full pattern, so when both patterns match, this result wins.
		if (JudgeDate.isDate(time, "HH:mm")) {
			calendar = DateUtil.str2Calendar(time, "HH:mm");
		}
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		wheelMain.initDateTimePicker(year, month, day, hour, minute);
		TextView tv_cancle = (TextView) window.findViewById(R.id.select_wheel_tv_cancel);
		tv_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TextView tv_confirm = (TextView) window.findViewById(R.id.select_wheel_tv_confirm);
		tv_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The chosen time only goes into the text view; onPause stores and posts it later.
				dialog.dismiss();
				tView.setText(wheelMain.getTime());
			}
		});
	}
}
