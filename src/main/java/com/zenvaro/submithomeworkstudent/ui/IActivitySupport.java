/*
 * Declares the helper contract that an activity support class provides: access to MainApplication
 * and package info, version and phone details, toasts and dialogs, connectivity and location
 * checks, service start and stop, token validation of server responses, and SD-card storage
 * checks.
 */
package com.zenvaro.submithomeworkstudent.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.View;

import com.zenvaro.submithomeworkstudent.MainApplication;
import com.zenvaro.submithomeworkstudent.view.LodingDialog;

public interface IActivitySupport {

	MainApplication getMainApplication();

	/**
	 * 获取程序版本号
	 * 
	 * @return
	 */
	String getApkVersion();

	/**
	 * 低层提示框
	 * 
	 * @param text
	 * @param longint
	 */
	void showToast(String text, int longint);

	/**
	 * 检是否连接网络
	 * 
	 * @return
	 */
	boolean hasInternetConnected();

	public boolean validateToken(String result);

	/**
	 * 普通提示框
	 * 
	 * @param text
	 */
	void showToast(String text);

	/**
	 * 获取手机信息
	 * 
	 * @return
	 */
	String getPhoneInfo();

	int getPhoneWith();

	/**
	 * 校验当前是否gps
	 * 
	 * @return
	 */
	boolean hasLocationGPS();

	boolean hasLocationNetWork();

	void startService();

	/**
	 * 检测手机当前状态
	 * 
	 * @return
	 */
	boolean validateInternet();

	void stopService();

	AlertDialog showAlertDialog(View view);

	PackageInfo getPackageInfo(Context context);

	/**
	 * This has the same signature as BaseFragment.getProgressDialog, so fragments and supporting
	 * activities share one way to obtain the loading dialog.
	 */
	LodingDialog getProgressDialog();

	boolean checkStoragePathAndSetBaseApp();

	/** 检查sd卡 */
	boolean checkSDCard();
}
