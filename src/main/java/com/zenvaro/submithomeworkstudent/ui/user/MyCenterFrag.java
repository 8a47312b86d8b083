/*
 * Shows the signed-in student's profile page: the current user row from UserManager supplies the
 * portrait, name and EasyId, and each row on the page opens a matching screen. The current user is
 * read again in every onResume, so edits made on other screens appear on return. The exit row
 * posts the token to the logout endpoint without waiting for a reply. It then clears
 * notifications, services and alarms through mainApplication and goes back to LoginActivity.
 */
package com.zenvaro.submithomeworkstudent.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvaro.submithomeworkstudent.MainApplication;
import com.zenvaro.submithomeworkstudent.R;
import com.zenvaro.submithomeworkstudent.bean.UserBean;
import com.zenvaro.submithomeworkstudent.manager.UserManager;
import com.zenvaro.submithomeworkstudent.ui.BaseFragment;
import com.zenvaro.submithomeworkstudent.util.BitmapHelp;
import com.zenvaro.submithomeworkstudent.view.RoundRectImage;
import com.zenvaro.submithomeworkstudent.xutils.BitmapUtils;
import com.zenvaro.submithomeworkstudent.xutils.HttpUtils;
import com.zenvaro.submithomeworkstudent.xutils.exception.HttpException;
import com.zenvaro.submithomeworkstudent.xutils.http.RequestParams;
import com.zenvaro.submithomeworkstudent.xutils.http.ResponseInfo;
import com.zenvaro.submithomeworkstudent.xutils.http.callback.RequestCallBack;
import com.zenvaro.submithomeworkstudent.xutils.http.client.HttpRequest;

/**
 * The layout is inflated in onCreateView but its children are looked up in onActivityCreated, so
 * the views are only ready after that point.
 */
public class MyCenterFrag extends BaseFragment implements View.OnClickListener{

	private TextView tv_header_back = null;
	private TextView tv_header_title = null;
	private RelativeLayout rl_head_name = null;
	private RelativeLayout rl_class = null;
	private RelativeLayout rl_alert = null;
	private RelativeLayout rl_update_pwd = null;
	private RelativeLayout rl_unbund = null;
	private RelativeLayout rl_feed_back = null;
	private RelativeLayout rl_about = null;
	private RelativeLayout btn_exit = null;
	private TextView tv_easy_id = null;// EasyId
	private TextView tv_name = null;// 用户名
	private RoundRectImage iv_header = null;//头像
	/**
	 * Holds the inflated layout; initView finds every child view through it.
	 */
	private View view = null;
	private UserManager dao = null;
	/**
	 * Refreshed in every onResume; when no row is marked current it is null, and the header fields
	 * keep what they showed.
	 */
	private UserBean userBean = null; //当前用户

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.user_center, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView runs before initData, and dao is only set in initData; onResume, which comes
		// after this in the fragment lifecycle, depends on dao being set.
		initView();
		initData();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Read fresh on each resume, so a name or portrait changed in UserInfoActivity shows up on
		// return.
		userBean = dao.queryByisCurrent();
		getHeadNameEasyId();//从数据库取出，显示
	}
	@Override
	public void initView() {
		tv_header_back = (TextView) view.findViewById(R.id.header_tv_back);
		tv_header_back.setVisibility(View.GONE);
		tv_header_title = (TextView) view.findViewById(R.id.header_tv_title);
		tv_header_title.setText(R.string.user_center_title);// 标题
		rl_head_name = (RelativeLayout) view.findViewById(R.id.user_center_rl_header_name);//头像名字
		rl_head_name.setOnClickListener(this);
		rl_class = (RelativeLayout) view.findViewById(R.id.user_center_rl_class);//班级界面
		rl_class.setOnClickListener(this);
		rl_alert = (RelativeLayout) view.findViewById(R.id.user_center_rl_alert);//提醒设置
		rl_alert.setOnClickListener(this);
		rl_update_pwd = (RelativeLayout) view.findViewById(R.id.user_center_rl_update_pwd);//修改密码
		rl_update_pwd.setOnClickListener(this);
		rl_feed_back = (RelativeLayout) view.findViewById(R.id.user_center_rl_feed_back);//意见反馈
		rl_feed_back.setOnClickListener(this);
		rl_about = (RelativeLayout) view.findViewById(R.id.user_center_rl_about);//关于
		rl_about.setOnClickListener(this);
		rl_unbund = (RelativeLayout) view.findViewById(R.id.user_center_rl_unbund);//绑定qq，微信
		rl_unbund.setOnClickListener(this);
		btn_exit = (RelativeLayout) view.findViewById(R.id.user_center_rl_exit);//退出登录
		btn_exit.setOnClickListener(this);
		tv_easy_id = (TextView) view.findViewById(R.id.user_center_tv_user_id);//EasyId
		tv_name = (TextView) view.findViewById(R.id.user_center_name);//用户名
		iv_header = (RoundRectImage) view.findViewById(R.id.user_center_user_header);//头像
	}

	@Override
	public void initData() {
		dao = UserManager.getInstance(getActivity());
	}

	/**
	 *  获取头像、名字和EasyId
	 */
	private void getHeadNameEasyId() {
		if(userBean != null){
			String headPath = userBean.getPortrait();
			// The portrait loads only when a path exists and a connection is available; otherwise
			// the image keeps what it showed, while the name and EasyId are refreshed either way.
			if(!TextUtils.isEmpty(headPath) && hasInternetConnected()){
				BitmapUtils utils = BitmapHelp.getHeadPortrait(getActivity());//显示头像
				utils.display(iv_header, headPath);
			}
			tv_name.setText(userBean.getUserName());//显示用户名
			tv_easy_id.setText(userBean.getEasyId());//显示EasyId
		}
	}

	/**
	 * 退出登录
	 */
	@Override
	public void getDataFromServer() {
		RequestParams params = new RequestParams();
		// Only the token is sent, and both callbacks are empty, so the result of the logout
		// request does not affect what follows.
		params.addBodyParameter("token", MainApplication.token);
		HttpUtils.getInstance().send(HttpRequest.HttpMethod.POST,
				"https://homework.example/api/logout", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

					}
					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.user_center_rl_header_name://跳转到个人信息
			intent.setClass(getActivity(), UserInfoActivity.class);
			startActivity(intent);
			break;
		case R.id.user_center_rl_class://班级
			intent.setClass(getActivity(), ClassesListActivity.class);
			intent.putExtra("from_register", false);
			startActivity(intent);
			break;
		case R.id.user_center_rl_alert://提醒设置
			intent.setClass(getActivity(), AlertSettingActivity.class);
			startActivity(intent);
			break;
		case R.id.user_center_rl_update_pwd://修改密码
			intent.setClass(getActivity(), UpdatePwdActivity.class);
			startActivity(intent);
			break;
		case R.id.user_center_rl_unbund://绑定qq 微信
			intent.setClass(getActivity(), SetThirdPartyActivity.class);
			startActivity(intent);
			break;
		case R.id.user_center_rl_feed_back://意见反馈
			intent.setClass(getActivity(), FeedBackActivity.class);
			startActivity(intent);
			break;
		case R.id.user_center_rl_about://关于
			intent.setClass(getActivity(), AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.user_center_rl_exit://退出登录
			getDataFromServer();
			// Local teardown does not wait for the logout reply; notifications and services are
			// cleared right after the request is sent.
			mainApplication.outCurrentClearNotiAndService();
			// Alarms are cancelled only while the fragment is attached to an activity.
			if(getActivity() != null){
				mainApplication.cannelAlerm(getActivity());
			}
			intent.setClass(getActivity(), LoginActivity.class);
			startActivity(intent);
			// Finishing the host activity leaves the freshly started LoginActivity as the screen
			// shown.
			getActivity().finish();
			break;
		default:
			break;
		}
	}

}
