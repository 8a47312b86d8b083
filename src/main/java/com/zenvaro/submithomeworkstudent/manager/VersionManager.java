/*
 * Asks an update server whether a newer build of the app exists, using one shared instance made
 * from the first Context passed to getInstance. getNewVersion reads the installed versionCode and
 * posts it along with device and app fields. It parses the JSON reply into a VersonBean, and that
 * bean's upgrade flag becomes the result.
 */
package com.zenvaro.submithomeworkstudent.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenvaro.submithomeworkstudent.bean.VersonBean;
import com.zenvaro.submithomeworkstudent.db.DBManager;
import com.zenvaro.submithomeworkstudent.xutils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;

public class VersionManager {
	private static VersionManager versionManager = null;
	private Context context;
	private static DBManager manager = null;

	private VersionManager(Context context) {
		manager = DBManager.create(context);
		this.context = context;
	}

	public static VersionManager getInstance(Context context) {
		if (versionManager == null) {
			versionManager = new VersionManager(context);
		}
		return versionManager;
	}

	/**
	 * Returns false by default. That covers an unknown package, a null response, a status other
	 * than 200, or any read or parse error. It returns true only when the parsed bean reports an
	 * upgrade. sendHttpPost hands back the response itself, so this method waits for the request
	 * to finish.
	 */
	public boolean getNewVersion() {
		boolean flag = false;
		PackageManager pm = context.getPackageManager();
		PackageInfo pi = null;
		try {
			// If this fails, pi stays null, and the method returns false without sending anything.
			pi = pm.getPackageInfo(context.getPackageName(), 0);
		} catch (NameNotFoundException e) {

		}
		if (pi != null) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("deviceType", "1");
			map.put("appType", "5");
			// versionCode is sent as its decimal string; for example, 12 becomes "12".
			map.put("versionCode",pi.versionCode + "");
			map.put("os", "android");
			map.put("protocolVersion", "1");
			map.put("osVersion", Build.VERSION.RELEASE);
			HttpResponse httpResponse = HttpUtils.getInstance()
					.sendHttpPost("http://update.example/api/versions/latest", map, false);
			if (httpResponse != null) {
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					try {
						String result = EntityUtils.toString(
								httpResponse.getEntity(), "UTF-8");
						Gson gson = new Gson();
						// The anonymous TypeToken subclass carries VersonBean's type to Gson; for
						// this non-generic class that matches passing VersonBean.class.
						TypeToken<VersonBean> typeToken = new TypeToken<VersonBean>() {
						};
						final VersonBean versonBean = gson.fromJson(result,
								typeToken.getType());
						if (versonBean != null) {
							flag = versonBean.isUpgrade();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}

		}
		return flag;
	}

}
