/*
 * Holds the app-wide state: the single application instance, the registered activities, the cached
 * current user with its store, preferences, and share and version flags. onCreate wires these
 * together first, installing the crash handler, publishing the instance and creating the user
 * store and preferences. Other code reaches this state through getInstance. The app can be exited
 * by finishing every registered activity. The class also schedules a daily wake-up broadcast for
 * homework submission from a saved "HH:MM" time, cancelling any earlier one first.
 */
package com.zenvaro.submithomeworkstudent;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.zenvaro.submithomeworkstudent.bean.UserBean;
import com.zenvaro.submithomeworkstudent.bean.VersonBean;
import com.zenvaro.submithomeworkstudent.manager.UserManager;
import com.zenvaro.submithomeworkstudent.receiver.NotifyReceiver;
import com.zenvaro.submithomeworkstudent.util.SharePreferenceUtil;
import com.zenvaro.submithomeworkstudent.util.StringUtil;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * 
 * MainApplication
 * 程序全局类，记录程序的状态变量 
 *
 */
public class MainApplication extends Application {

    public static final String CACHE_PATH_AUDIOS = "/easytech/audios/";
    public static MainApplication mainApplication = null;
	/**
	 * Activities added through addActivity; exit and exitForceWithService finish each in insertion
	 * order but never remove them.
	 */
	public List<Activity> activityList = new LinkedList<Activity>();

	/* Application 级的资源*/
	public   static  boolean IS_REFRESH = false; // 列表点击私信后，需要主Activity刷新数据，更新标示是否清零
	
	public static boolean isRefresh = false;
	public UserBean userBean;
    public String phoneInfo;
    public String phoneModel = null;
	/**
	 * Stays null until initSubmitQuestionMap runs, so callers must initialise it before use.
	 */
	public static  Map<String,Boolean> submitQuestionMap;   //避免学生提交作业过程中出现重复提交的情况
	public SharePreferenceUtil spUtil = null;
	/**
	 * getDisplayMetrics hands out this same shared instance, so a change made through one caller
	 * is seen by all.
	 */
	public static DisplayMetrics dm = new DisplayMetrics();
	public static String  token = "";  //访问服务器的token
	
	public Integer weixinFrom = 0; //记录微信分享成功时是作业分享 还是分享app 
//	qqFrom 0 表示分享的是app 1表示分享的是作文 2表示分享的是手账 qq分享时使用
	public Integer qqFrom = 0; 
	
	
	public Integer getQqFrom() {
		return qqFrom;
	}
	public void setQqFrom(Integer qqFrom) {
		this.qqFrom = qqFrom;
	}
	public static boolean hasNewVersion =  false; 			//是否有新版本
	public static VersonBean mVersonBean = null;	

    public void onCreate() {
        super.onCreate();
        // The crash handler goes in first, so exceptions thrown by the rest of startup are caught
        // too.
        CatchHandler catchHandler = CatchHandler.getInstance();//全局异常捕捉
        catchHandler.init(this);
        // From here on getInstance returns this object rather than null.
        mainApplication = this;
        // dao is assigned here, so getCurrentUser() and outCurrentClearNotiAndService() depend on
        // onCreate having run.
        dao = UserManager.getInstance(getApplicationContext());
		// initNotifyAlerm reads the saved time through spUtil, so it needs onCreate to have run.
		spUtil = new SharePreferenceUtil(getApplicationContext());
        super.onCreate();

        new AsyncTask<String, Integer, String>() {

            @Override
            protected String doInBackground(String... params) {
                return "";
            }
        }.execute();
    }
    public static void initSubmitQuestionMap(){
    	// Swaps in a fresh empty map, dropping every recorded entry.
    	submitQuestionMap = null;
    	submitQuestionMap = new HashMap<String,Boolean>();
    }
    
    public void addActivity(Activity activity) {
        activityList.add(activity);

    }

    public void exit() {
        for (Activity activity : activityList) {
            activity.finish();
        }
        System.exit(0);

    }
    
    //清除当前用户并退出程序
    public void exitForceWithService() {
    	// The cached user is cleared before the activities finish and the process ends.
    	setUser(null);
    	for (Activity activity : activityList) {
            activity.finish();
        }
        System.exit(0);
		
	}
    //注销当前用户
    public void outCurrentClearNotiAndService() {
        if (dao != null) {
    		dao.alterAllNotCurrent();
		}
        // The cached user is cleared after the store is updated, so the next getCurrentUser
        // queries the store again.
        setUser(null);
    }


    public List<Activity> getActivityList() {
        return activityList;
    }

    public void setActivityList(List<Activity> activityList) {
        this.activityList = activityList;
    }

    public static MainApplication getInstance() {
        return mainApplication;
    }
    
	public UserManager dao;

    public UserBean getCurrentUser() {
    	if(userBean == null){
    		// The user is loaded lazily from the store's current record; if that yields null,
    		// every later call queries again.
    		userBean = dao.queryByisCurrent();
    		setUser(userBean);
    	}
        return userBean  ;
    }
    public void setUser(UserBean user) {
        this.userBean = user;
    }
    

    public String getAPKVersion() {
    	String mString = "";
    	PackageManager pm = getPackageManager();
        try {
        	PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
        	// Returns the versionName, or "" if the package lookup fails.
        	mString =pi.versionName;
        } catch (NameNotFoundException e) {
        	 e.printStackTrace();
		}
		
        return mString;
    }
    public String getAPKVersionCode() {
    	String mString = "";
    	PackageManager pm = getPackageManager();
    	try {
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			// The integer versionCode is turned into text, for example 12 becomes "12"; it is ""
			// on lookup failure.
			mString = pi.versionCode +"";
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
    	return mString;
    }

    public  String getUserName(){
    	UserBean user = MainApplication.getInstance().getCurrentUser();
    	if(null!=user&&!TextUtils.isEmpty(user.getUserName())){
    		 // The name is URL-encoded, so "Li Lei" becomes "Li+Lei"; with no user or an empty
    		 // name the result is "".
    		 return URLEncoder.encode(user.getUserName());
		}
    	return "";
    }
//    dm为手机 分辨率
    public static DisplayMetrics getDisplayMetrics(){
    	return dm;
    }
	public void initNotifyAlerm(Context context) {
		// Any existing reminder is cancelled first, so a new schedule never stacks on an old one,
		// and clearing the saved time leaves none.
		cannelAlerm(context);
		 AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);  
		 if(StringUtil.notEmpty(spUtil.getSubmittedTime())){
				// The base is elapsedRealtime because the alarm type is ELAPSED_REALTIME_WAKEUP;
				// the wall-clock gap to the target is added to it.
				long firstTime = SystemClock.elapsedRealtime();
			    long systemTime = System.currentTimeMillis();  

			    Intent intent = new Intent(context,NotifyReceiver.class);
			    intent.setAction("com.zenvaro.submithomeworkstudent.action_submitted_homework");
			    
			    // Expects "HH:MM"-style text: the first two characters give the hour and
			    // everything from index 3 gives the minutes, so "20:30" yields 20 and 30.
			    String hourStr = spUtil.getSubmittedTime().substring(0, 2);
			    String minStr = spUtil.getSubmittedTime().substring(3);
			    
			    //按东八区时间计算提醒时间
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
				calendar.setTimeInMillis(System.currentTimeMillis());
				calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourStr));
		 		calendar.set(Calendar.MINUTE, Integer.parseInt(minStr));
		 		calendar.set(Calendar.SECOND, 0);
		 		calendar.set(Calendar.MILLISECOND, 0);
				
		 		long selectTime = calendar.getTimeInMillis();
		 		// If today's target has passed, it moves to tomorrow; at 21:00 with a target of
		 		// 20:30, the gap becomes 23.5 hours.
		 		if(systemTime > selectTime) {
		 			calendar.add(Calendar.DAY_OF_MONTH, 1);
		 			selectTime = calendar.getTimeInMillis();
		 		}
		 		// 计算现在时间到设定时间的时间差
		 		long diffTime = (selectTime - systemTime);
		 		firstTime += diffTime;

		        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);  
		        // After the first trigger, the alarm repeats every ELAPTIME milliseconds.
		        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, ELAPTIME, sender);  
		    }  
	}
	/**
	 * One day is 86,400,000 ms, which still fits in an int.
	 */
	private static final int ELAPTIME = 1 * 24 * 60 * 60 * 1000;
	public Integer getWeixinFrom() {
		return weixinFrom;
	}
	public void setWeixinFrom(Integer weixinFrom) {
		this.weixinFrom = weixinFrom;
	}
	//注销提醒
	public void cannelAlerm(Context context) {
		 // The intent is rebuilt with the same component, action and request code 0, so the
		 // PendingIntent matches the scheduled one and cancel removes that alarm.
		 AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		 Intent intent = new Intent(context,NotifyReceiver.class);
		 intent.setAction("com.zenvaro.submithomeworkstudent.action_submitted_homework");
		 // The flags must be those of initNotifyAlerm (0), or the PendingIntent is another one and
		 // the alarm stays.
		 PendingIntent senderOld = PendingIntent.getBroadcast(context, 0, intent, 
				 0);
		 am.cancel(senderOld);
		 Intent intent1 = new Intent(context,NotifyReceiver.class);
		 intent1.setAction("com.zenvaro.submithomeworkstudent.action_submitted_homework");
		 PendingIntent senderOld1 = PendingIntent.getBroadcast(context, 0, intent1, 
				 0);
		 am.cancel(senderOld1);
	}
}
