/*
 * Startup screen. It first saves the screen dimensions to the "device_info" preferences. If the
 * storage check passes and the network is available, it runs a version check. The check's listener
 * either opens the update screen, whose returned result then leads to goToLogin, or calls
 * goToLogin directly. goToLogin sends users whose stored first flag is true to the guide and all
 * others to auto-login with the recorded start time.
 */
package com.zenvaro.submithomeworkstudent;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.zenvaro.submithomeworkstudent.bean.VersonBean;
import com.zenvaro.submithomeworkstudent.task.AutoLogin;
import com.zenvaro.submithomeworkstudent.task.CheckVersionTask;
import com.zenvaro.submithomeworkstudent.ui.ActivitySupport;
import com.zenvaro.submithomeworkstudent.ui.VersionUpdateActivity;
import com.zenvaro.submithomeworkstudent.util.BackUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 欢迎进入界面，用来判断是否需要自动登录。
 * 跳转:如果不需要自动登录（1、不需要，2、未设置自动登录）就到登录界面。 
 * 反之，到主页面。
 */
public class WelcomeActivity extends ActivitySupport{
	public static final String TAG = "WelcomeActivity";
	
	private CheckVersionTask checkVersionTask;
	private SharedPreferences sp;
    //初次登录界面
    private boolean isFirstlogin;
    private long starttime;
    /**
     * This request code lets onActivityResult recognise the return from the update screen.
     */
    private int UpdateReqCode = 2014;
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		sp = getSharedPreferences("device_info", Activity.MODE_PRIVATE);
		SharedPreferences.Editor spEditor = sp.edit();
		spEditor.putInt("screen_height", getPhoneHeight());
		spEditor.putInt("screen_width", getPhoneWith());
		spEditor.putInt("status_height", getStatusHight());
		spEditor.commit();
		// The start time lets toGuide and AutoLogin measure how long this screen has been shown.
		starttime = System.currentTimeMillis();
		
		// If the storage check or the network check fails, this method starts no navigation.
		if(checkStoragePathAndSetBaseApp()){
			initdata();
				if (validateInternet()) {
					checkVersionTask = new CheckVersionTask(WelcomeActivity.this,0,new CheckVersionTask.CheckVersionListener() {
						
						@Override
						public void updateNewVersion(VersonBean bean) {
							// The update screen is opened only when it is not already running, so
							// repeated callbacks do not stack copies.
							if(!BackUtil.isActivityRunning(WelcomeActivity.this, VersionUpdateActivity.class.getName())){
								//显示新版本弹框提示  可取消
								Intent in = new Intent(WelcomeActivity.this,VersionUpdateActivity.class);
								in.putExtra("bean", bean);
								startActivityForResult(in, UpdateReqCode);
							}
						}
						
						@Override
						public void toGuidOrAutoLoginHandle() {
							goToLogin();
						}
					});
					checkVersionTask.execute();
				}
			}
	}
    
    /**
     * 友盟Activity事件统计
     * 
     */
    public void onResume() {
    	super.onResume();
    	MobclickAgent.onPageStart(TAG); //统计页面
    	MobclickAgent.onResume(this);  //统计时长
    }
    		
    public void onPause(){
    	super.onPause();
    	MobclickAgent.onPageEnd(TAG); //统计页面
    	MobclickAgent.onPause(this);  //统计时长
    }
		
	private void goToLogin(){
		if(isFirstlogin){
			toGuide();
		}else{
			new AutoLogin(this,starttime,false).getToken();
		}
	};
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is ignored, so whether the update screen was accepted or dismissed,
		// startup continues to goToLogin.
		if(requestCode == UpdateReqCode){
			goToLogin();
		}
	}

	private void initdata() {
		isFirstlogin = spUtil.getisFirst();
	}
	private void toGuide() {
		long currenttime = System.currentTimeMillis();
		// Keeps the welcome screen up for at least 2 seconds; if 500 ms have passed, it sleeps
		// 1500 ms on the calling thread.
		if(currenttime - starttime < 2000){
			try {
				Thread.sleep(2000-(currenttime - starttime));
			}catch(InterruptedException e) {
				e.printStackTrace();
			}
		}
		Intent intent = new Intent();
		spUtil.setIsFirst(true);
		intent.setClass(WelcomeActivity.this, GuideViewActivity.class);
		startActivity(intent);
		// finish removes this screen, so Back does not return to it.
		finish();
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The version check is stopped when the screen is destroyed, so it does not go on after
		// this activity.
		if(checkVersionTask != null)
			checkVersionTask.cancel(true);
	}

	@Override
	public void initView() {
		
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void getDataFromServer() {
		
	}
}
