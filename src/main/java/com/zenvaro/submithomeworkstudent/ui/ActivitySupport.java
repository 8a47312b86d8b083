/*
 * Provides a shared base for the app's screens. onCreate hides the title bar and sets up the
 * notification manager, application object and preference helper, which subclasses use after their
 * super call. onResume launches a pending version-update screen. validateToken inspects a server
 * response and, for codes 1 and 3, clears notifications, stops push and routes to the
 * session-expired or forced-update screen. A single cached errorView holds whichever overlay
 * showExceptionView or showVersionUpView last put into a FrameLayout, and removeErrorView takes it
 * away. The remaining members are connectivity, storage, keyboard, display and package helpers,
 * several of which raise a toast or a blocking dialog as a side effect.
 */
package com.zenvaro.submithomeworkstudent.ui;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.zenvaro.submithomeworkstudent.MainApplication;
import com.zenvaro.submithomeworkstudent.R;
import com.zenvaro.submithomeworkstudent.manager.NoticeManager;
import com.zenvaro.submithomeworkstudent.util.BackUtil;
import com.zenvaro.submithomeworkstudent.util.CameraTools;
import com.zenvaro.submithomeworkstudent.util.CustomToast;
import com.zenvaro.submithomeworkstudent.util.SharePreferenceUtil;
import com.zenvaro.submithomeworkstudent.util.StringUtil;
import com.zenvaro.submithomeworkstudent.view.ConfirmDialog;
import com.zenvaro.submithomeworkstudent.view.LodingDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 每个界面都继承该类且必须实现：1.获取数据的方法getDataFromServer，
 * 2.initData初始化数据，3.initView初始化view控件。
 */
public abstract class ActivitySupport extends FragmentActivity implements IActivitySupport {
    protected static final int PAGESIZE = 1000;

    private ConfirmDialog lostSessionDialog;

    protected NotificationManager notificationManager;

    protected CameraTools mCTools;
    protected Button mCancelBtn;
    protected Button mCameraBtn;
    protected Button mPhotoBtn;
    /**
     * 缓存的异常View（服务器数据异常等View）
     */
    protected View errorView;
    /**
     * Set in onCreate from getApplication(), so it is null until then; subclasses should read it
     * only after calling super.onCreate.
     */
    protected MainApplication mainApplication;

    /**
     * Created in onCreate; checkStoragePathAndSetBaseApp writes the chosen storage root into it.
     */
    protected SharePreferenceUtil spUtil;
    /**
     * 调试的Tag
     */
    private static final String TAG = "ActivitySupport";

    /**
     * 根据手机分辨率从dp转成px
     *
     * @param dipValue
     * @return
     */
    public int dip2px(float dipValue) {
        // Adding 0.5 before the int cast rounds to nearest for positive values. At density 1.5,
        // 3dp gives 4.5+0.5=5.0, so 5px; at density 2.0, 10.2dp gives 20.4+0.5=20.9, which
        // truncates to 20px.
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * 根据手机分辨率从px转成dp
     */
    public int px2dip(float pxValue) {
        // Same rounding in the other direction: 45px at density 1.5 gives 30+0.5=30.5, which
        // truncates to 30dp.
        final float scale = this.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is attached, so this runs ahead of
        // super.onCreate and before a subclass can call setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Runs inside the base onCreate, so notificationManager, mainApplication and spUtil are
        // already set when a subclass's onCreate continues past its super call.
        initData2();
    }


    private void initData2() {
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        mainApplication = (MainApplication) getApplication();
        spUtil = new SharePreferenceUtil(ActivitySupport.this);
        mainApplication.addActivity(ActivitySupport.this);
    }


    /**
     * Writes the bitmap as a JPEG at quality 50 under a random UUID name in filePath, creating the
     * folder first. On any exception the trace is printed and the File object is still returned,
     * so whether it exists or has length is what tells that bytes were written.
     */
    public File saveBitmap(Bitmap bitmap, String filePath) {

        File fileFolder = new File(filePath);

        if (!fileFolder.exists()) {
            fileFolder.mkdirs();
        }
        File file = new File(filePath + File.separatorChar + UUID.randomUUID() + ".jpg");

        // A fresh UUID name almost never exists already; the delete only matters if it does.
        if (file.exists()) {
            file.delete();
        }

        FileOutputStream fos;

        try {
            fos = new FileOutputStream(file);
            // flush runs only when compress reports success; close runs on the non-exception path
            // either way.
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos)) {
                fos.flush();
            }
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The update screen opens only when the flag is set, a version bean is present and no
        // VersionUpdateActivity is running, so several resuming activities do not stack copies.
        if (MainApplication.hasNewVersion && MainApplication.mVersonBean != null &&
                !BackUtil.isActivityRunning(ActivitySupport.this, VersionUpdateActivity.class.getName())) {
            Intent in = new Intent(ActivitySupport.this, VersionUpdateActivity.class);
            in.putExtra("bean", MainApplication.mVersonBean);
            startActivity(in);
        }

        // Both values are cleared on every resume whether or not the screen was started, so a
        // posted update is consumed by the first activity that resumes afterwards.
        MainApplication.mVersonBean = null;
        MainApplication.hasNewVersion = false;
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Dismissed before super.onDestroy so the dialog window is gone before the activity is
        // torn down.
        if (lostSessionDialog != null) {
            lostSessionDialog.dismiss();
            lostSessionDialog = null;
        }
        super.onDestroy();
    }


    /**
     * 返回false表示会话失效或需要强制更新，已跳转到对应界面
     */
    @Override
    public boolean validateToken(String result) {
        // Returns true when the caller may go on handling result, and false once code 1 or 3 is
        // found and navigation has begun. For example {"code":1,"message":"m"} opens
        // TokenInvalidateActivity with "m" and returns false, while {"code":0} or a non-JSON
        // string returns true.
        String value = StringUtil.doEmpty(result);
        boolean isNeedReturn = true;
        // The contains check is a cheap filter: only text mentioning code is parsed, and a parse
        // or getInt failure is caught below, which leaves the result true.
        if (!StringUtil.isEmpty(value) && value.contains("code")) {
            try {
                JSONObject obj = new JSONObject(value);
                int code = obj.getInt("code");
                if (1 == code) {
                    // 会话失效
                    NoticeManager.getInstance(ActivitySupport.this).clearAllNotifation();
                    // Push is stopped and the alias is reset before navigating; the code 3 branch
                    // repeats the same cleanup.
                    JPushInterface.setAlias(ActivitySupport.this, "0", null);
                    JPushInterface.stopPush(ActivitySupport.this);
                    // The running check keeps repeated failing responses from opening several
                    // copies of the screen; the method still returns false in that case.
                    if (!BackUtil.isActivityRunning(ActivitySupport.this,
                            TokenInvalidateActivity.class.getName())) {
                        Intent intent = new Intent(mainApplication, TokenInvalidateActivity.class);
                        if (obj.has("message")) {
                            intent.putExtra("message", obj.getString("message"));
                        } else {
                            intent.putExtra("message", "");
                        }
                        startActivity(intent);
                    }
                    // isNeedReturn is never changed from true, so this returns false.
                    return (!isNeedReturn);
                } else if (code == 3) {
                    // Code 3 performs the same cleanup as code 1 but opens ForceUpdateActivity
                    // instead.
                    NoticeManager.getInstance(ActivitySupport.this).clearAllNotifation();
                    JPushInterface.setAlias(ActivitySupport.this, "0", null);
                    JPushInterface.stopPush(ActivitySupport.this);
                    if (!BackUtil.isActivityRunning(ActivitySupport.this,
                            ForceUpdateActivity.class.getName())) {
                        Intent intent = new Intent(ActivitySupport.this, ForceUpdateActivity.class);
                        // A missing message is passed on as an empty string, as for code 1.
                        intent.putExtra("message", obj.optString("message"));
                        startActivity(intent);
                    }
                    return (!isNeedReturn);
                }
            } catch (Throwable e) {
                // Any Throwable from parsing, including a missing or non-integer code, is
                // swallowed, and the method falls through to return true.
                e.printStackTrace();
            }
        }

        return isNeedReturn;
    }


    // app 断网，数据服务器错误处理
    public void showNetWorkError(FrameLayout frame, SetText settext) {

        // Type 1 selects the no-network image.
        showExceptionView(frame, null, 1, settext);
    }

    public void showEmpty(FrameLayout frame, String errorMsg, SetText settext) {
        // Type 2 has no branch of its own in showExceptionView and lands in the final else, which
        // shows the empty-data image.
        showExceptionView(frame, errorMsg, 2, settext);
    }


    public void showServiceError(FrameLayout frame, SetText settext) {
        // Type 0 inflates the plain service-error layout, which has no image swap.
        showExceptionView(frame, null, 0, settext);

    }


    public void showExceptionView(FrameLayout frame, String errorMsg, int type, final SetText settext) {
        // Only one overlay is kept, because the previous errorView is removed first and repeated
        // calls replace rather than stack. The removal targets the frame passed in, so the old
        // view must live in that same frame to be taken out.
        if (errorView != null) {
            frame.removeView(errorView);
            errorView = null;
        }

        if (type == 0) { // 代表数据服务器无返回值的view
            errorView = View.inflate(this, R.layout.view_amicable, null);
        } else if (type == 1) { // 代表断网的view
            errorView = View.inflate(this, R.layout.view_amicable_empty, null);
            ImageView iv = (ImageView) errorView.findViewById(R.id.error_msg);
            iv.setImageResource(R.drawable.check_connection);
        } else { // 代表返回值为空或值为null
            // Any type other than 0 or 1, including 2, ends up here.
            errorView = View.inflate(this, R.layout.view_amicable_empty, null);
            ImageView iv = (ImageView) errorView.findViewById(R.id.error_msg);
            iv.setImageResource(R.drawable.amicable_view_null);
        }

        // The whole overlay is the tap target; with a null settext a tap does nothing.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settext != null)
                    settext.onClick();
            }
        });

        frame.addView(errorView);
    }


    /**
     * Callback run when the error overlay from showExceptionView is tapped.
     */
    public interface SetText {
        public void onClick();
    }


    /**
     * Uses the same replace-then-add steps as showExceptionView and shares errorView with it, so a
     * version overlay and an error overlay never coexist. Here only the button reacts to taps.
     */
    public void showVersionUpView(FrameLayout frame, final SetButtonClick button) {
        if (errorView != null) {
            frame.removeView(errorView);
            errorView = null;
        }

        errorView = View.inflate(this, R.layout.view_amicable_version_up, null);
        Button versionUpBtn = (Button) errorView.findViewById(R.id.versionUp_btn);
        versionUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (button != null) {
                    button.btnOnClick();
                }
            }
        });
        frame.addView(errorView);
    }

    /**
     * Does nothing when no overlay is held.
     */
    public void removeErrorView(FrameLayout frame) {
        if (errorView != null) {
            frame.removeView(errorView);
            errorView = null;
        }
    }


    public interface SetButtonClick {
        public void btnOnClick();
    }

    @Override
    public PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return pi;
    }

    @Override
    public void startService() {

    }

    @Override
    public void stopService() {

    }

    @Override
    public boolean hasInternetConnected() {
        // Returns true for a network that is connected or still connecting. Otherwise, including
        // when the ConnectivityManager is missing, it shows the check_connection toast and returns
        // false.
        boolean isConnected = false;
        ConnectivityManager ConnectivityMgr = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (ConnectivityMgr != null) {
            NetworkInfo net = ConnectivityMgr.getActiveNetworkInfo();
            if (net != null && net.isConnectedOrConnecting()) {
                isConnected = true;
            } else {
                CustomToast.showToast(this, R.string.check_connection,
                        Toast.LENGTH_SHORT);
            }

        } else {
            CustomToast.showToast(this, R.string.check_connection,
                    Toast.LENGTH_SHORT);

        }

        return isConnected;
    }

    @Override
    public boolean validateInternet() {

        // Unlike hasInternetConnected, this needs a network in the fully CONNECTED state. When
        // none is found, or the manager is missing, it opens the blocking settings dialog instead
        // of a toast. The early return inside the loop is the only way to get true.
        boolean state = false;
        ConnectivityManager connectivity = (ConnectivityManager) this
                .getSystemService(CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            openWirelessSet();
        } else {
            // 获取网络连接管理的对象
            NetworkInfo[] info = connectivity.getAllNetworkInfo();

            if (info != null) {

                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        state = true;
                        return state;
                    }
                }
            }
            openWirelessSet();
        }
        return state;
    }

    @Override
    public boolean hasLocationGPS() {
        LocationManager loctionManager;
        String contextService = Context.LOCATION_SERVICE;

        loctionManager = (LocationManager) getSystemService(contextService);
        // Reports whether the provider is switched on in settings, not whether a location is
        // available.
        boolean isGPS = loctionManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        return isGPS;
    }

    @Override
    public boolean hasLocationNetWork() {
        LocationManager loctionManager;
        String contextService = Context.LOCATION_SERVICE;

        loctionManager = (LocationManager) getSystemService(contextService);
        boolean isNetWork = loctionManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        return isNetWork;
    }

    @Override
    public boolean checkSDCard() {
        // Only MEDIA_MOUNTED counts, so a read-only mount returns false.
        if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }


    @Override
    public boolean checkStoragePathAndSetBaseApp(){
        // Picks a storage root in this order: the primary external storage when mounted, else the
        // volume with the most free bytes, else the internal files directory. The result is saved
        // through spUtil.setStoragePath.
        String path = null;

        List<Long> list = new ArrayList<Long>();
        Map<Long, String> spaceMap = new HashMap<Long, String>();
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = Environment.getExternalStorageDirectory();
            path = file.getAbsolutePath();
        } else {
            StorageManager sm = (StorageManager) this.getSystemService(this.STORAGE_SERVICE);
            try {
                // getVolumePaths is not part of the public SDK, so it is reached by reflection.
                // Any failure, from the method lookup to a StatFs error, is caught and leaves path
                // null.
                Method method = sm.getClass().getMethod("getVolumePaths", null);
                String[] paths = (String[]) method.invoke(sm, null);

                for (String pathStr : paths) {
                    StatFs stat = new StatFs(pathStr);

                    long blockSize = stat.getBlockSize();
                    long availableBlocks = stat.getAvailableBlocks();

                    // Free bytes are block size times available blocks, for example 4096 *
                    // 1,000,000 = 4,096,000,000. Volumes reporting zero are skipped.
                    long size = blockSize * availableBlocks;
                    if(size > 0){
                        list.add(size);
                        // The map is keyed by size, so two volumes with exactly equal free space
                        // keep only the later path; this does not change which size is largest.
                        spaceMap.put(size, pathStr);
                    }
                }

                if(list != null){
                    // With /a at 2 GB and /b at 5 GB, /b is chosen. If every volume reported zero,
                    // the list is empty and Collections.max throws NoSuchElementException; the
                    // catch absorbs it and the getFilesDir fallback below applies.
                    path = spaceMap.get(Collections.max(list));
                }   
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(path == null){
            // The internal files directory is the last fallback.
            path = getFilesDir().getAbsolutePath();
        }
        /** set base data config*/
        if(path != null){
            spUtil.setStoragePath(path);    
            return true;
        }else{
            // This dialog cannot be cancelled, so the user must choose. Button 1 opens system
            // settings and finishes this activity; button 2 calls mainApplication.exit.
            ConfirmDialog dialog = ConfirmDialog.createDialog(this);
            dialog.setDialogTitle(R.string.prompt);
            dialog.setCancelable(false);
            dialog.setDialogMessage("请检查有无可用存储卡");
    
            dialog.setOnButton1ClickListener(R.string.cancel, null, new ConfirmDialog.OnButton1ClickListener() {
                @Override
                public void onClick(View view, DialogInterface dialog) {
                    dialog.cancel();
                    Intent intent = new Intent(
                            android.provider.Settings.ACTION_SETTINGS);
                    startActivity(intent);
                    finish();
                }
            });
            dialog.setOnButton2ClickListener(R.string.exit, R.color.text_gray, new ConfirmDialog.OnButton2ClickListener() {
    
                @Override
                public void onClick(View view, DialogInterface dialog) {
                    dialog.cancel();
                    mainApplication.exit();
                }
            });
    
            dialog.show();
            return false;
        }
    }

    /**
     * Shows a non-cancelable prompt in which "settings" launches system settings and finishes this
     * activity and "exit" calls mainApplication.exit. show() does not wait for a choice, so a
     * caller such as validateInternet returns before the user picks.
     */
    public void openWirelessSet() {

        ConfirmDialog dialog = ConfirmDialog.createDialog(this);
        dialog.setDialogTitle(R.string.prompt);
        dialog.setDialogMessage(R.string.check_connection);
        dialog.setCancelable(false);

        dialog.setOnButton1ClickListener(R.string.settings, R.color.char_bg, new ConfirmDialog.OnButton1ClickListener() {
            @Override
            public void onClick(View view, DialogInterface dialog) {
                dialog.cancel();
                // If the settings screen cannot be started, the exception is swallowed, and the
                // dialog closes while the activity stays open.
                try {
                    Intent intent = new Intent(
                            android.provider.Settings.ACTION_SETTINGS);
                    startActivity(intent);
                    finish();

                } catch (Exception e) {

                }
            }
        });
        dialog.setOnButton2ClickListener(R.string.exit, R.color.step_going, new ConfirmDialog.OnButton2ClickListener() {

            @Override
            public void onClick(View view, DialogInterface dialog) {
                dialog.cancel();
                mainApplication.exit();
            }
        });

        dialog.show();
    }

    @Override
    public void showToast(String text, int longint) {
        CustomToast.showToast(this, text, longint);
    }

    @Override
    public void showToast(String text) {
        CustomToast.showToast(this, text, Toast.LENGTH_SHORT);
    }

    /**
     * 收回输入法
     */
    public void closeInput() {
        // Hides the keyboard for whichever view has focus; with no focused view nothing happens.
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(
                this.INPUT_METHOD_SERVICE);
        if (null != inputMethodManager && null != this.getCurrentFocus()) {
            inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 强制隐藏输入法
     *
     * @param et
     */
    public void forceCloseInput(EditText et) {
        // Uses the given field's window token; a null et leaves the keyboard as it is.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (et != null) {
            imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
        }
    }

    @Override
    public LodingDialog getProgressDialog() {
        // Each call builds a new dialog; showing and dismissing it is up to the caller.
        LodingDialog lodingDialog = LodingDialog.createDialog(this);
        return lodingDialog;
    }

    @Override
    public MainApplication getMainApplication() {
        return mainApplication;
    }

    @Override
    public AlertDialog showAlertDialog(View v) {
        // The dialog is created but not shown; the caller must call show().
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(v);
        AlertDialog alert = builder.create();
        return alert;
    }

    /**
     * 获取手机的宽度
     *
     * @return
     */
    @Override
    public int getPhoneWith() {
        // 480 is returned if reading the display metrics throws.
        int PhoneWith = 480;
        try {
            TelephonyManager tm = (TelephonyManager) this
                    .getSystemService(Context.TELEPHONY_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            // widthPixels follows the current orientation, so it swaps with the height on
            // rotation.
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            PhoneWith = dm.widthPixels;
        } catch (Exception ex) {

        }
        return PhoneWith;
    }

    /**
     * 获取手机的高度
     *
     * @return
     */
    public int getPhoneHeight() {
        // 800 is returned if reading the display metrics throws.
        int PhoneHeight = 800;
        try {
            TelephonyManager tm = (TelephonyManager) this
                    .getSystemService(Context.TELEPHONY_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            PhoneHeight = dm.heightPixels;
        } catch (Exception ex) {

        }
        return PhoneHeight;
    }

    public int getPhoneDensityDpi() {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        // densityDpi is the bucketed density, for example 320 on a screen whose density is 2.0.
        int densityDpi = metric.densityDpi;
        return densityDpi;

    }

    public int getStatusHight() {
        Rect frame = new Rect();
        // frame.top is the top of the visible window area, which is the status bar height once the
        // window is laid out. Before that it reads 0, and 40 px is returned instead.
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        if (statusBarHeight == 0) {
            statusBarHeight = 40;
        }

        return statusBarHeight;
    }

    /**
     * 获取手机信息
     *
     * @return
     */
    @Override
    public String getPhoneInfo() {
        // Builds a newline-separated report of app version, screen size, build fields and
        // telephony identifiers. If any call throws, such as a TelephonyManager getter without
        // permission, the whole result is the empty string.
        String phoneInfo = "";
        try {
            TelephonyManager tm = (TelephonyManager) this
                    .getSystemService(Context.TELEPHONY_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            String versionName = "\n当前软件版本 : " + this.getApkVersion();
            String screenHeight = "\n手机屏幕高度 : " + dm.heightPixels;
            String screenWidth = "\n手机屏幕宽度 : " + dm.widthPixels;
            String phoneModle = "\n设备型号 : " + Build.MODEL;
            String osVersion = "\nOS版本 : " + Build.VERSION.RELEASE;
            String sdkVersion = "\nSDK版本 : " + Build.VERSION.SDK;
            String deviceId = "\nDeviceId(IMEI) :" + tm.getDeviceId();
            String softwareVersion = "\nDeviceSoftwareVersion : "
                    + tm.getDeviceSoftwareVersion();
            String line1Number = "\nLine1Number : " + tm.getLine1Number();
            String networkCountryIso = "\nNetworkCountryIso : "
                    + tm.getNetworkCountryIso();
            String networkOperator = "\nNetworkOperator : "
                    + tm.getNetworkOperator();
            String networkOperatorName = "\nNetworkOperatorName : "
                    + tm.getNetworkOperatorName();
            String networkType = "\nNetworkType : " + tm.getNetworkType();
            String phoneType = "\nPhoneType : " + tm.getPhoneType();
            String simCountryIso = "\nSimCountryIso : " + tm.getSimCountryIso();
            String simOperator = "\nSimOperator : " + tm.getSimOperator();
            String simOperatorName = "\nSimOperatorName : "
                    + tm.getSimOperatorName();
            String simSerialNumber = "\nSimSerialNumber : "
                    + tm.getSimSerialNumber();
            String simState = "\nSimState : " + tm.getSimState();
            String subscriberId = "\nSubscriberId(IMSI) : "
                    + tm.getSubscriberId();
            String voiceMailNumber = "\nVoiceMailNumber : "
                    + tm.getVoiceMailNumber();

            phoneInfo = versionName + screenHeight + screenWidth + phoneModle
                    + osVersion + sdkVersion + deviceId + softwareVersion
                    + line1Number + networkCountryIso + networkOperator
                    + networkOperatorName + networkType + phoneType
                    + simCountryIso + simOperator + simOperatorName
                    + simSerialNumber + simState + subscriberId
                    + voiceMailNumber;

        } catch (Exception ex) {

        }
        return phoneInfo;
    }

    /**
     * 获取apk版本号
     *
     * @return
     */
    @Override
    public String getApkVersion() {
        // Returns the empty string when the package lookup fails.
        PackageManager pm = getPackageManager();
        String version = "";
        try {
            PackageInfo info = pm.getPackageInfo(this.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public int getApkVersionCode() {
        PackageManager manager = this.getPackageManager();
        // 0 is returned on any failure.
        int code = 0;
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            code = info.versionCode;
        } catch (Exception e) {
        }

        return code;
    }


    public static void deleteTempFile(String path) {
        File pathFile = null;
        try {
                // A null or empty path, or a missing file, makes this a no-op; delete's false
                // result is ignored.
                if (StringUtil.notEmpty(path)) {
                    pathFile = new File(path);
                }
                if (pathFile != null && pathFile.exists()) {
                    pathFile.delete();
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * 获取数据并填充
     */
    public abstract void getDataFromServer();

    /**
     * 初始化数据
     */
    public abstract void initData();

    /**
     * 初始化控件
     */
    public abstract void initView();

}
