/*
 * Fetches the latest-version JSON in the background and decides on the UI thread whether to offer
 * an update. With type 0, a startup flow goes on through toGuidOrAutoLoginHandle whenever no
 * update is needed or the response is bad. With type 1, a toast is shown instead. Only a
 * versionCode higher than the installed APK's reaches updateNewVersion.
 */
package com.zenvaro.submithomeworkstudent.task;

import android.os.AsyncTask;
import android.widget.Toast;

import com.zenvaro.submithomeworkstudent.bean.VersonBean;
import com.zenvaro.submithomeworkstudent.ui.ActivitySupport;
import com.zenvaro.submithomeworkstudent.util.CustomToast;
import com.zenvaro.submithomeworkstudent.xutils.HttpUtils;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 检测新版本
 */
public class CheckVersionTask extends AsyncTask<String, Void, String> {
	public static final String TAG = "CheckAndUpdateTask";

	private ActivitySupport context;
	private CheckVersionListener checkVersionListener;
	private int type;// 0:需要跳转 不可以显示Toast, 1:不需要跳转，可以显示Toast

	public CheckVersionTask(ActivitySupport context, int type, CheckVersionListener checkVersionListener) {
		this.checkVersionListener = checkVersionListener;
		this.context = context;
		this.type = type;
	}


//	请求检测版本更新的服务器地址。
	@Override
	protected String doInBackground(String... params) {
		// Stays null when the request fails or the body cannot be read, which sends onPostExecute
		// into its exception path.
		String result = null;

		HttpResponse response =  HttpUtils.getInstance().sendHttpGet("http://homework-service.example/api/versions/latest", false);
		if (response != null) {
			try {
				result = EntityUtils.toString(response.getEntity(), "UTF-8");
			} catch (Exception e) {
			}
		}
		return result;
	}


	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}

//	处理服务器返回的版本更新信息。
	@Override
	protected void onPostExecute(String result) {

		try {


			// Any parse failure, including a null result or a missing key, lands in the catch at
			// the bottom.
			JSONObject oj = new JSONObject(result);

			VersonBean versonBean = new VersonBean();
			versonBean.setUpgrade(oj.getBoolean("isUpgrade"));
			if (versonBean.isUpgrade()) {
				versonBean.setApkUrl(oj.getString("apkUrl"));
				versonBean.setMd5(oj.getString("md5"));
				versonBean.setUpdateInfo(oj.getString("updateInfo"));
				versonBean.setForcedUpdate(oj.getBoolean("forcedUpdate"));
				versonBean.setVersionName(oj.getString("versionName"));
				versonBean.setVersionCode(oj.getInt("versionCode"));
			} else {
				versonBean.setVersionCode(oj.getInt("versionCode"));
				versonBean.setMessage(oj.getString("message"));
			}
			// No upgrade: type 0 continues startup silently, and type 1 tells the user the app is
			// current.
			if (!versonBean.isUpgrade()) {// 未有新版本
				if (type == 0) {
					checkVersionListener.toGuidOrAutoLoginHandle();
				} else {
					CustomToast.showToast(context, "当前已经是最新版本了", Toast.LENGTH_LONG);

				}

			} else if (versonBean.getVersionCode() != 0) {

				// Reached only when versionCode is non-zero, so an upgrade payload with
				// versionCode 0 triggers nothing. For example, installed 12 against server 12
				// counts as up to date, while server 13 prompts the update.
				if (context.getApkVersionCode() >= versonBean.getVersionCode()) {
					if (type == 0) {
						checkVersionListener.toGuidOrAutoLoginHandle();
					} else {
						CustomToast.showToast(context, "当前已经是最新版本了", Toast.LENGTH_LONG);
					}

				} else {
					// 提示用户更新
					checkVersionListener.updateNewVersion(versonBean);

				}
			}

		} catch (Exception e) {
			// The toast appears for both types; only type 0 also continues the startup flow.
			CustomToast.showToast(context, "服务器返回数据异常", Toast.LENGTH_LONG);
			if (type == 0) {
				checkVersionListener.toGuidOrAutoLoginHandle();
			}

		}
	}

	public interface CheckVersionListener {

		void updateNewVersion(VersonBean bean);

		void toGuidOrAutoLoginHandle();
	}
}
