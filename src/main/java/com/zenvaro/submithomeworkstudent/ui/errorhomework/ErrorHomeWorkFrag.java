/*
 * Shows how many wrong answers the student has in each of five subjects and opens the per-subject
 * list when a subject row is tapped. On view creation it looks up the views, registers a receiver
 * and requests the counts. The receiver re-requests them each time a broadcast with this screen's
 * action arrives. handleSuccess maps each returned subjectCode to one count TextView, and onClick
 * sends the same codes to ErrorHomeWorkListActivity as the "subject" extra.
 */
package com.zenvaro.submithomeworkstudent.ui.errorhomework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvaro.submithomeworkstudent.MainApplication;
import com.zenvaro.submithomeworkstudent.R;
import com.zenvaro.submithomeworkstudent.ui.BaseFragment;
import com.zenvaro.submithomeworkstudent.util.CustomToast;
import com.zenvaro.submithomeworkstudent.xutils.HttpUtils;
import com.zenvaro.submithomeworkstudent.xutils.exception.HttpException;
import com.zenvaro.submithomeworkstudent.xutils.http.RequestParams;
import com.zenvaro.submithomeworkstudent.xutils.http.ResponseInfo;
import com.zenvaro.submithomeworkstudent.xutils.http.callback.RequestCallBack;
import com.zenvaro.submithomeworkstudent.xutils.http.client.HttpRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ErrorHomeWorkFrag extends BaseFragment implements
		View.OnClickListener {
	private View view;
	/**
	 * One Intent is built in initData and reused by every onClick, which sets its target class and
	 * overwrites its "subject" extra each time.
	 */
	private Intent intent;
	private RelativeLayout mathLayout, englishLayout, chineseLayout,
			physicsLayout, chemistryLayout;
	private TextView mathNumTv, englishNumTv, chineseNumTv, physicsNumTv,
			chemistryNumTv;
	private TextView headerTitle, headerBack;
	/**
	 * Registered with the host activity in initData and unregistered in onDestroy, so it stays
	 * active while the fragment exists.
	 */
	private UpdateReceiver receiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.home_error_homework, null);
		// Order matters: the TextViews must be found before any response is handled, because
		// handleSuccess writes into them.
		initView();
		initData();
		getDataFromServer();
		return view;
	}

	@Override
	public void initView() {
		headerTitle = (TextView) view.findViewById(R.id.header_tv_title);
		headerTitle.setText(R.string.errors_book);
		headerBack = (TextView) view.findViewById(R.id.header_tv_back);
		headerBack.setVisibility(View.GONE);
		mathLayout = (RelativeLayout) view.findViewById(R.id.math_layout);
		englishLayout = (RelativeLayout) view
				.findViewById(R.id.english_layout);
		chineseLayout = (RelativeLayout) view
				.findViewById(R.id.chinese_layout);
		physicsLayout = (RelativeLayout) view
				.findViewById(R.id.physics_layout);
		chemistryLayout = (RelativeLayout) view
				.findViewById(R.id.chemistry_layout);
		mathLayout.setOnClickListener(this);
		englishLayout.setOnClickListener(this);
		chineseLayout.setOnClickListener(this);
		physicsLayout.setOnClickListener(this);
		chemistryLayout.setOnClickListener(this);

		mathNumTv = (TextView) view.findViewById(R.id.math_num_tv);
		englishNumTv = (TextView) view.findViewById(R.id.english_num_tv);
		chineseNumTv = (TextView) view.findViewById(R.id.chinese_num_tv);
		physicsNumTv = (TextView) view.findViewById(R.id.physics_num_tv);
		chemistryNumTv = (TextView) view.findViewById(R.id.chemistry_num_tv);
	}

	@Override
	public void initData() {
		intent = new Intent();
		receiver = new UpdateReceiver();
		// Any component that sends this action makes the fragment reload the counts without being
		// recreated.
		getActivity().registerReceiver(receiver, new IntentFilter("com.zenvaro.submithomeworkstudent.action_error_homework"));
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}


	@Override
	public void getDataFromServer() {
		// Without a connection only a toast is shown and no request is sent, so the counts keep
		// whatever text they already had.
		if (!hasInternetConnected()) {
			CustomToast.showToast(getActivity(), "请检查是否连接网络!",
					Toast.LENGTH_SHORT);
		} else {
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("token", MainApplication.token);
			HttpUtils httpUtils = HttpUtils.getInstance();
			httpUtils.send(HttpRequest.HttpMethod.GET,
					"http://homework.example/api/student/answer/wrongNotice",
					params, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// The body is parsed only when validateToken accepts it.
							if (validateToken(responseInfo.result)) {
								handleSuccess(responseInfo.result);
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							CustomToast.showToast(getActivity(), "服务器异常",
									Toast.LENGTH_SHORT);
						}
					});
		}
	}

	/**
	 * Parses the response and writes one count per entry into the matching subject's TextView. For
	 * example, {"subjectCode":"2","count":"7"} sets the math TextView to the prefix followed by 7.
	 * Subjects missing from "data" keep their previous text.
	 */
	private void handleSuccess(String result) {

		try {
			JSONObject jsonObject = new JSONObject(result);
			boolean success = jsonObject.getBoolean("success");

			// When "success" is false, nothing is updated and no message is shown.
			if (success) {
				JSONArray dataArrayobject = jsonObject.getJSONArray("data");
				for (int i = 0; i < dataArrayobject.length(); i++) {
					JSONObject singleJsonObject = dataArrayobject
							.getJSONObject(i);
					String subjectCode = singleJsonObject.getString("subjectCode");
					String count = "当前错题数:"+singleJsonObject.getString("count");

					// Codes 1 to 5 match the "subject" values that onClick sends. Any other code
					// falls to default and is ignored.
					switch (Integer.parseInt(subjectCode)) {
					case 1:
						chineseNumTv.setText(count);
						break;

					case 2:
						mathNumTv.setText(count);
						break;

					case 3:
						englishNumTv.setText(count);
						break;

					case 4:
						physicsNumTv.setText(count);
						break;

					case 5:
						chemistryNumTv.setText(count);
						break;

					default:
						break;
					}
				}
			}
		} catch (JSONException e) {
			// Malformed JSON is only logged. Entries already applied before the bad one stay on
			// screen.
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// The target is set before the switch, so a click on any other view leaves the intent
		// changed but starts nothing.
		intent.setClass(getActivity(), ErrorHomeWorkListActivity.class);
		switch (v.getId()) {
		case R.id.math_layout:
			intent.putExtra("subject", 2);
			startActivity(intent);
			break;
		case R.id.english_layout:
			intent.putExtra("subject", 3);
			startActivity(intent);
			break;
		case R.id.chinese_layout:
			intent.putExtra("subject", 1);
			startActivity(intent);
			break;
		case R.id.physics_layout:
			intent.putExtra("subject", 4);
			startActivity(intent);
			break;
		case R.id.chemistry_layout:
			intent.putExtra("subject", 5);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Triggers a reload of the counts. It does not read any data from the broadcast itself.
	 */
	class UpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The same action is used in the IntentFilter, so this check passes for every
			// delivered broadcast.
			if (intent.getAction().equals("com.zenvaro.submithomeworkstudent.action_error_homework")) {
				getDataFromServer();
			}
		}

	}

}
