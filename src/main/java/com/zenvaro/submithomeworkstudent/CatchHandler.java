/*
 * Installs itself as the process-wide default handler for uncaught exceptions once init is given
 * the application. On any uncaught exception it saves and logs the throwable, waits four seconds,
 * finishes the application's tracked activities through exit, and then kills the process. init
 * must run before any crash, because uncaughtException uses the stored application.
 */
package com.zenvaro.submithomeworkstudent;

import android.content.Context;
import android.os.Process;

import com.zenvaro.submithomeworkstudent.util.LogUtil;

/**
 * 自定义异常处理
 * 
 */
public class CatchHandler implements Thread.UncaughtExceptionHandler {
	
	private static CatchHandler mCatchHandler = new CatchHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private MainApplication application;
	private Context mContext;
	private CatchHandler(){
	}
	public static CatchHandler getInstance(){
		return mCatchHandler;
	}
	public void uncaughtException(Thread thread, Throwable ex) {
		LogUtil.saveLog("BUG反馈_", ex);
		LogUtil.e("CatchHandler", "Exception", ex);
				try {
					Thread.sleep(4000);
				} catch (InterruptedException e1) {
				}
				// exit finishes the registered activities and then calls System.exit, so the
				// process-kill lines below run only if that returns.
				application.exit();
				Process.killProcess(Process.myPid());    //结束进程
				System.exit(1);                   //结束java虚拟机
	}
	public void init(MainApplication application){
		this.application = application;
		mContext = application.getApplicationContext();
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();//获取系统默认的uncaughtException处理类
		Thread.setDefaultUncaughtExceptionHandler(this); //将当前实例设为系统默认的异常处理器
		
	}
}
