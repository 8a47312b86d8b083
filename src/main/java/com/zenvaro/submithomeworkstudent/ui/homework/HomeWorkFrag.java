/*
 * Home tab for homework. It shows four tiles that open homework lists, and two badges with counts
 * fetched from the server. onCreateView builds the views, registers a broadcast receiver, and then
 * requests the counts. Each count fills its badge only when it is above zero. The refresh button
 * spins its icon and schedules another fetch two seconds later. The fetch callbacks stop the spin.
 * The receiver fetches again on either of two update broadcasts and is unregistered in onDestroy.
 */
package com.zenvaro.submithomeworkstudent.ui.homework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvaro.submithomeworkstudent.MainApplication;
import com.zenvaro.submithomeworkstudent.R;
import com.zenvaro.submithomeworkstudent.adapter.HomeWorkListAdapter;
import com.zenvaro.submithomeworkstudent.bean.ErrorBean;
import com.zenvaro.submithomeworkstudent.bean.HomeWorkCountBean;
import com.zenvaro.submithomeworkstudent.handler.HomeWorkCountBeanHandler;
import com.zenvaro.submithomeworkstudent.ui.BaseFragment;
import com.zenvaro.submithomeworkstudent.util.CustomToast;
import com.zenvaro.submithomeworkstudent.xutils.HttpUtils;
import com.zenvaro.submithomeworkstudent.xutils.exception.HttpException;
import com.zenvaro.submithomeworkstudent.xutils.http.RequestParams;
import com.zenvaro.submithomeworkstudent.xutils.http.ResponseInfo;
import com.zenvaro.submithomeworkstudent.xutils.http.callback.RequestCallBack;
import com.zenvaro.submithomeworkstudent.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class HomeWorkFrag extends BaseFragment implements
		View.OnClickListener {
	private View view;
	//header
	private TextView headerLeft,headerTitle;
	private ImageView headerRight;
	private ImageView newHomeworkImg,waitsubmitImg,allHomeworkImg,draftHomeworkImg;
	private TextView waitsubmitPaoTv,newHomeWorkPaoTv;
	private HomeWorkListAdapter adapter;
	private HomeWorkCountBean homeWorkCountBean;
	private Intent intent;
	private HashMap<String, String> map;
	private UpdateHomeworkStateReceiver receiver;
	private Animation an;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.home_homework_list, null);
		initView();
		initData();
		// Must follow initView because the response callbacks write to the badge views and to
		// headerRight.
		getDataFromServer();
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right:
			// The spin repeats forever. It stops only when a fetch callback calls clearAnimation,
			// so the icon keeps turning through the two-second delay and the request.
			headerRight.startAnimation(an);
			// Scheduling happens in the constructor: 2 seconds becomes 2 × 1000 = 2000 ms before
			// RemindTask runs getDataFromServer. The Timer holds the task, so the reference is not
			// needed.
			Reminder reminder=new Reminder(2);
			break;
		// All four tiles reuse one Intent. setClass and putExtra overwrite the previous target and
		// "type" value, so each launch carries only its own type, 1 to 4.
		case R.id.waitsubmit_iv:
			intent.setClass(getActivity(), HomeWorkListActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		case R.id.new_homework_iv:
			intent.setClass(getActivity(), WaitSubmitHomeWorkActivity.class);
			intent.putExtra("type", 2);
			startActivity(intent);
			break;
		case R.id.all_homework__iv:
			intent.setClass(getActivity(), HomeWorkListActivity.class);
			intent.putExtra("type", 3);
			startActivity(intent);
			break;
		case R.id.draft_homework_iv:
			intent.setClass(getActivity(), WaitSubmitHomeWorkActivity.class);
			intent.putExtra("type", 4);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void initView() {
		// Turns once around the view's own center (0.5, 0.5 relative) every 1500 ms at constant
		// speed.
		an = new RotateAnimation(0f,360f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);  
		an.setInterpolator(new LinearInterpolator());  
		an.setRepeatCount(Animation.INFINITE);  
		an.setDuration(1500);
		headerLeft = (TextView) view.findViewById(R.id.left);
		headerTitle = (TextView) view.findViewById(R.id.title);
		headerRight = (ImageView) view.findViewById(R.id.right);
		headerLeft.setVisibility(View.GONE);
		headerRight.setVisibility(View.VISIBLE);
		headerRight.setImageResource(R.drawable.refresh_btn);
		headerRight.setOnClickListener(this);
		headerTitle.setText("作业");
		newHomeworkImg = (ImageView) view.findViewById(R.id.new_homework_iv);
		waitsubmitImg = (ImageView) view.findViewById(R.id.waitsubmit_iv);
		allHomeworkImg = (ImageView) view.findViewById(R.id.all_homework__iv);
		draftHomeworkImg = (ImageView) view.findViewById(R.id.draft_homework_iv);
		waitsubmitImg.setOnClickListener(this);
		newHomeworkImg.setOnClickListener(this);
		allHomeworkImg.setOnClickListener(this);
		draftHomeworkImg.setOnClickListener(this);
		waitsubmitPaoTv = (TextView) view.findViewById(R.id.waitsubmit_paopao);
		newHomeWorkPaoTv = (TextView) view.findViewById(R.id.new_homework_paopao);
	}

	@Override
	public void initData() {
		// Created once here and reused by every tile click, so initData must have run before any
		// click.
		intent = new Intent();
		receiver = new UpdateHomeworkStateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zenvaro.submithomeworkstudent.action_update_homeworkstate");
		filter.addAction("com.zenvaro.submithomeworkstudent.action_update_draft");
		// Registered on the host activity. The matching unregisterReceiver is in onDestroy.
		getActivity().registerReceiver(receiver, filter);
	}

	@Override
	public void getDataFromServer() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", MainApplication.token);
		HttpUtils.getInstance().send(
				HttpRequest.HttpMethod.GET,
				"http://homework.example/api/student/homework/notice", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Only a body that validateToken accepts is parsed. Otherwise nothing
						// inside this block runs, including clearAnimation.
						if(validateToken(responseInfo.result)){
						HomeWorkCountBeanHandler handler = new HomeWorkCountBeanHandler();
						// parseJSON returns either a HomeWorkCountBean or an ErrorBean. Any other
						// result leaves both badges as they were.
						Object resultObject = handler.parseJSON(responseInfo.result);
						if (resultObject instanceof HomeWorkCountBean) {
							homeWorkCountBean = (HomeWorkCountBean) resultObject;
							// Example: readyCount 3 shows "3" on the waiting badge, and 0 hides
							// it. The empty-string concatenation turns the int into text.
							if(homeWorkCountBean.data.readyCount>0){
								waitsubmitPaoTv.setText(homeWorkCountBean.data.readyCount+"");
								waitsubmitPaoTv.setVisibility(View.VISIBLE);
							}else{
								waitsubmitPaoTv.setVisibility(View.GONE);
							}
							if(homeWorkCountBean.data.messageCount>0){
								newHomeWorkPaoTv.setText(homeWorkCountBean.data.messageCount+"");
								newHomeWorkPaoTv.setVisibility(View.VISIBLE);
							}else {
								newHomeWorkPaoTv.setVisibility(View.GONE);
							}
						} else if (resultObject instanceof ErrorBean) {
							ErrorBean bean = (ErrorBean) resultObject;
							// The error content is not shown to the user; a generic
							// refresh-failure toast appears instead.
							CustomToast.showToast(getActivity(), R.string.pull_to_refresh_failor_label, Toast.LENGTH_SHORT);
						}
						// Runs for both parsed outcomes, so the refresh icon stops spinning
						// whether the counts arrived or an error bean came back.
						headerRight.clearAnimation();
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						// Network failures get the same toast as a server error and also stop the
						// spin.
						CustomToast.showToast(getActivity(), R.string.pull_to_refresh_failor_label, Toast.LENGTH_SHORT);
						headerRight.clearAnimation();
					}

				});
	}

	
	@Override
	public void onDestroy() {
		// The receiver is non-null only if initData ran, so this check avoids unregistering
		// something that was never registered.
		if(receiver!=null){
			getActivity().unregisterReceiver(receiver);
		}
		super.onDestroy();
	}
	/**
	 * 延时刷新
	 * 
	 *
	 */
	public class Reminder {
	    Timer timer;

	    public Reminder(int seconds){
	      timer = new Timer();
	      // The task runs once on the Timer's own background thread, not on the UI thread.
	      timer.schedule(new RemindTask(), seconds*1000);
	    }

	    class RemindTask extends TimerTask {
	      @Override
	      public void run() {
	    	  getDataFromServer();
	        // Cancelling after the single run ends the Timer's thread, so each Reminder fetches
	        // exactly once.
	        timer.cancel();
	      }
	    }
	  }
	
	class UpdateHomeworkStateReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Both actions match the ones added to the IntentFilter in initData and trigger the
			// same refetch of the counts.
			if(intent.getAction().equals("com.zenvaro.submithomeworkstudent.action_update_homeworkstate")||intent.getAction().equals("com.zenvaro.submithomeworkstudent.action_update_draft")){
				getDataFromServer();
			}
		}
	}
}
