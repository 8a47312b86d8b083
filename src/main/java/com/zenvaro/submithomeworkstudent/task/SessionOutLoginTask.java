/*
 * Logs in again after a session timeout. doInBackground only checks whether a current user was
 * loaded. onPostExecute then reports failure at once, or runs an AutoLogin whose two outcomes go
 * to SessionTimeOutLinster instead of navigating.
 */
package com.zenvaro.submithomeworkstudent.task;

import android.os.AsyncTask;
import android.widget.Toast;

import com.zenvaro.submithomeworkstudent.R;
import com.zenvaro.submithomeworkstudent.bean.UserBean;
import com.zenvaro.submithomeworkstudent.manager.UserManager;
import com.zenvaro.submithomeworkstudent.ui.ActivitySupport;
import com.zenvaro.submithomeworkstudent.util.CustomToast;
import com.zenvaro.submithomeworkstudent.util.DES;

/**
 * session 失效时 登录
 */
public class SessionOutLoginTask extends AsyncTask<String, Integer, String> {
	public static final String TAG = "AutoLoginTask";

	private ActivitySupport context;
	private UserManager userManager;

	private DES des;// 加密

	private UserBean userBean;

	private long starttime = 0;
	private boolean isfromsession;
	private SessionTimeOutLinster linster;

	public SessionOutLoginTask(ActivitySupport context, long starttime, boolean isfromsession,SessionTimeOutLinster linster) {
		this.starttime = starttime;
		this.context = context;
		this.isfromsession = isfromsession;
		userManager = UserManager.getInstance(context);
		// The current user is read once, at construction, not when the task runs.
		userBean = userManager.queryByisCurrent();
		des = DES.getInstance("DES_KEY_PLACEHOLDER");
		this.linster = linster;
	}

	@Override
	protected void onPreExecute() {

	}

	private void showToast() {
		CustomToast.showToast(context, R.string.server_net_error, Toast.LENGTH_SHORT);

	}

	/**
	 * Sentinel for a missing current user; a null result means a user exists and a re-login should
	 * be tried.
	 */
	private static final String TO_LOGIN = "to_login";

	@Override
	protected String doInBackground(String... params) {

		if (userBean == null) {// 未登陆过

			return TO_LOGIN;
		}
		return null;

	}

	// 登录
	@Override
	protected void onPostExecute(String result) {
		if (result == null) {// 用保存的密码重新登录
			// The overrides replace AutoLogin's 2000 ms wait, the LoginActivity jump and finish()
			// with listener calls. Starting MainActivity or profile completion still follows
			// AutoLogin's own rules.
			new AutoLogin(context, starttime, isfromsession) {
				@Override
				protected void toLogin() {
					linster.loginFaill();
				}

				@Override
				protected void loginSuccess() {
					linster.loginSuccess();
				}
			}.getToken();
		} else if (result.equals(TO_LOGIN)) {
			linster.loginFaill();
		}
	}
	public interface SessionTimeOutLinster{
		void loginFaill();
		void loginSuccess();
	}
}
