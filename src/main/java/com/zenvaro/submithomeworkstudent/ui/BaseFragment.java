/*
 * Base class for fragments that provides shared helpers. onCreate caches the MainApplication and
 * the UserManager instance, and subclasses supply getDataFromServer, initData and initView.
 * validateToken reads the numeric code in a server response; for codes 1 and 3 it stops push
 * delivery and opens a blocking activity. The single errorView field holds at most one overlay at
 * a time: the show methods replace it inside the given FrameLayout, and removeErrorView takes it
 * out.
 */
package com.zenvaro.submithomeworkstudent.ui;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.zenvaro.submithomeworkstudent.MainApplication;
import com.zenvaro.submithomeworkstudent.R;
import com.zenvaro.submithomeworkstudent.manager.NoticeManager;
import com.zenvaro.submithomeworkstudent.manager.UserManager;
import com.zenvaro.submithomeworkstudent.util.BackUtil;
import com.zenvaro.submithomeworkstudent.util.CustomToast;
import com.zenvaro.submithomeworkstudent.util.LogUtil;
import com.zenvaro.submithomeworkstudent.util.StringUtil;
import com.zenvaro.submithomeworkstudent.view.LodingDialog;

import org.json.JSONObject;

public abstract class BaseFragment extends Fragment {
	/** 获取全局变量Application */
	protected MainApplication mainApplication;
	/** 异常提示视图 */
	protected View errorView;
	/**
	 * 分页页面个数
	 */
	protected static final int PAGESIZE = 1000;

	/** 交互数据管理层 */
	protected UserManager dao;
	/** 从服务器获取数据 */
	public abstract void getDataFromServer();

	/** 设置显示内容 */
	public abstract void initData();

	/** 设置显示内容 */
	public abstract void initView();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Both fields are assigned before super.onCreate and call getActivity(), so the fragment
		// must already be attached when onCreate runs.
		mainApplication = (MainApplication) getActivity().getApplication();
		dao = UserManager.getInstance(getActivity());
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public void showToast(String text, int longint) {
		CustomToast.showToast(getActivity(), text, longint);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * 检是否连接网络
	 * 
	 * @return
	 */
	public boolean hasInternetConnected() {
		// Returns true as soon as the active network is connected or connecting. In every other
		// case, including a null ConnectivityManager, it shows the check_connection toast before
		// returning false, so callers get the message without showing one themselves.
		boolean hasConnected = false;
		ConnectivityManager manager = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager != null) {
			NetworkInfo networkinfo = manager.getActiveNetworkInfo();
			if (networkinfo != null && networkinfo.isConnectedOrConnecting()) {
				hasConnected = true;
				return hasConnected;
			}
		}
		CustomToast.showToast(getActivity(), R.string.check_connection,Toast.LENGTH_SHORT);
		return hasConnected;
	}

	public void forceCloseInput(EditText et) {
		// Does nothing when the fragment is detached or et is null; otherwise the keyboard is
		// hidden through et's window token.
		if (this.getActivity() != null) {
			InputMethodManager imm = (InputMethodManager) this.getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (et != null) {
				imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
			}
		}
	}

	public void showToast(String text) {
		CustomToast.showToast(getActivity(), text,Toast.LENGTH_SHORT);
	}

	/**
	 * 校验登陆状态
	 * 
	 * @param result
	 * @return
	 */
	public boolean validateToken(String result) {
		// A response that is empty after StringUtil.doEmpty, lacks the text "code", or fails to
		// parse (caught as Throwable) falls through to true. Only a parsed code of 1 or 3 makes
		// this return false.
		String json = StringUtil.doEmpty(result);
		if (!StringUtil.isEmpty(json)) {
			boolean flag = json.contains("code");
			try {
				if (flag) {
					JSONObject jsonObject = new JSONObject(json);
					int responseCode = jsonObject.getInt("code");
					// Code 1 clears notifications, resets the push alias to "0" and stops push,
					// then opens TokenInvalidateActivity with the server message, or "" if there
					// is none. The isActivityRunning check keeps repeated failing responses from
					// stacking several copies.
					if (1 == responseCode) {
						NoticeManager.getInstance(getActivity()).clearAllNotifation();
						JPushInterface.setAlias(getActivity(),"0", null);//设置别名
						JPushInterface.stopPush(getActivity());
						if(!BackUtil.isActivityRunning(getActivity(),TokenInvalidateActivity.class.getName())){
							Intent intent = new Intent(mainApplication, TokenInvalidateActivity.class);
							if(jsonObject.has("message")){
								intent.putExtra("message", jsonObject.getString("message"));
							}else{
								intent.putExtra("message", "");
							}
							LogUtil.i("yxj", "11111");
							startActivity(intent);
						}
						return false;
					}else if(3 == responseCode){
						NoticeManager.getInstance(getActivity()).clearAllNotifation();
						JPushInterface.setAlias(getActivity(),"0", null);//设置别名
						JPushInterface.stopPush(getActivity());
						if(!BackUtil.isActivityRunning(getActivity(),ForceUpdateActivity.class.getName())){
							Intent intent = new Intent(mainApplication, ForceUpdateActivity.class);
							intent.putExtra("message", jsonObject.optString("message"));
							startActivity(intent);
						}
						return false;
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	public void removeErrorView(FrameLayout frameLayout) {
		// Does nothing when no overlay is shown. Nulling the field stops a later show call from
		// removing a view that is already gone.
		if (errorView != null) {
			frameLayout.removeView(errorView);
			errorView = null;
		}
	}

	/**
	 * These three wrappers fix the type passed to showExceptionView: 0 for a network error, 1 for
	 * a service error and 2 for an empty result.
	 */
	public void showNetWorkError(FrameLayout frameLayout, ActivitySupport.SetText settext) {
		showExceptionView(frameLayout, null, 0, settext);
	}

	public void showEmpty(FrameLayout frameLayout, String errorMsg,
						  ActivitySupport.SetText settext) {
		showExceptionView(frameLayout, errorMsg, 2, settext);
	}

	public void showServiceError(FrameLayout frameLayout, ActivitySupport.SetText settext) {
		showExceptionView(frameLayout, null, 1, settext);
	}

	public void showExceptionView(FrameLayout frameLayout, String errorMsg,
								  int type, final ActivitySupport.SetText settext) {
		try {

			// Any earlier overlay is removed first, so repeated calls, such as a retry that fails
			// again, leave only one error view in the frame.
			if (errorView != null) {
				frameLayout.removeView(errorView);
				errorView = null;
			}
			// Type 0 uses view_amicable unchanged. Type 1 and every other value share
			// view_amicable_empty and differ only in the image set on error_msg, so types 2 and 5
			// look the same.
			if (type == 0) {
				errorView = View.inflate(getActivity(), R.layout.view_amicable,
						null);
			} else if (type == 1) {
				errorView = View.inflate(getActivity(),
						R.layout.view_amicable_empty, null);
				((ImageView) errorView.findViewById(R.id.error_msg))
						.setImageResource(R.drawable.check_connection);
			} else {
				errorView = View.inflate(getActivity(),
						R.layout.view_amicable_empty, null);
				((ImageView) errorView.findViewById(R.id.error_msg))
						.setImageResource(R.drawable.amicable_view_null);
			}
			// The whole overlay forwards taps to settext; with a null settext, taps do nothing.
			errorView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (settext != null) {
						settext.onClick();
					}
				}
			});
			frameLayout.addView(errorView);
		} catch (Exception e) {
		}
	}

	public void showhomeworkstudentExceptionView(FrameLayout frameLayout, String errorMsg,
												 int type, final ActivitySupport.SetText settext) {
		try {

			if (errorView != null) {
				frameLayout.removeView(errorView);
				errorView = null;
			}
			if (type == 0) {
				errorView = View.inflate(getActivity(), R.layout.view_amicable,
						null);
			} else if (type == 1) {
				errorView = View.inflate(getActivity(),
						R.layout.view_amicable_empty, null);
			} else {
				// For types other than 0 and 1, error_msg is replaced only when errorMsg is
				// non-empty, and the refresh hint is always set to a prompt to tap the screen to
				// create a class.
				errorView = View.inflate(getActivity(),
						R.layout.view_amicable_empty, null);
				TextView error_msg = (TextView) errorView.findViewById(R.id.error_msg);
				TextView refresh_tv= (TextView) errorView.findViewById(R.id.refresh_tv);
				if(StringUtil.notEmpty(errorMsg)){
					error_msg.setText(errorMsg);
				}
				refresh_tv.setText("轻触屏幕，创建班级");
			}
			errorView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (settext != null) {
						settext.onClick();
					}
				}
			});
			frameLayout.addView(errorView);
		} catch (Exception e) {
		}
	}
	/** 加载中的弹出框 */
	public LodingDialog getProgressDialog() {

		// Each call creates a fresh LodingDialog rather than reusing an earlier one.
		LodingDialog lodingDialog = LodingDialog.createDialog(getActivity());
		return lodingDialog;
	}

	/**
	 * 获取手机屏幕宽度
	 *
	 * @return
	 */
	public int getPhoneWith() {
		// Falls back to 480 when reading the display throws, for example a NullPointerException
		// from getActivity() after the fragment is detached; otherwise returns the default
		// display's width in pixels.
		int width = 480;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) getActivity()
					.getSystemService(Context.TELEPHONY_SERVICE);
			StringBuilder info = new StringBuilder();
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			width = dm.widthPixels;
		} catch (Exception ex) {

		}
		return width;
	}

	/**
	 * 获取手机屏幕高度
	 *
	 * @return
	 */
	public int getPhoneHeight() {
		// Works the same way as getPhoneWith, with an 800-pixel fallback height.
		int height = 800;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) getActivity()
					.getSystemService(Context.TELEPHONY_SERVICE);
			StringBuilder info = new StringBuilder();
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			height = dm.heightPixels;
		} catch (Exception ex) {

		}
		return height;

	}
}
