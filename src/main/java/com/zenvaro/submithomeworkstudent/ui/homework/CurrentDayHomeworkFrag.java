/*
 * Loads a paged homework list filtered by dateType "1" into a pull-to-refresh XListView, ten rows
 * per request. onCreateView injects the views, wires the list listener and starts the first load.
 * Refresh and load-more call getDataFromServer with a type code (0 for init or retry, 1 for
 * refresh, 2 for next page). That code passes through getHomeWorkList to handleSuccess or
 * handleFail, which pick the adapter flag and whether an error shows as a full view or a toast.
 * The shared field page is the page number sent with each request. The latest request handle is
 * kept so onDestroyView can cancel it.
 */
package com.zenvaro.submithomeworkstudent.ui.homework;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenvaro.submithomeworkstudent.MainApplication;
import com.zenvaro.submithomeworkstudent.R;
import com.zenvaro.submithomeworkstudent.adapter.AllHomeWorkListAdapter;
import com.zenvaro.submithomeworkstudent.bean.ErrorBean;
import com.zenvaro.submithomeworkstudent.bean.HomeWorkListBean;
import com.zenvaro.submithomeworkstudent.handler.HomeWorkListBeanHandler;
import com.zenvaro.submithomeworkstudent.ui.ActivitySupport;
import com.zenvaro.submithomeworkstudent.util.DateUtil;
import com.zenvaro.submithomeworkstudent.view.XListView;
import com.zenvaro.submithomeworkstudent.xutils.HttpUtils;
import com.zenvaro.submithomeworkstudent.xutils.ViewUtils;
import com.zenvaro.submithomeworkstudent.xutils.exception.HttpException;
import com.zenvaro.submithomeworkstudent.xutils.http.HttpHandler;
import com.zenvaro.submithomeworkstudent.xutils.http.RequestParams;
import com.zenvaro.submithomeworkstudent.xutils.http.ResponseInfo;
import com.zenvaro.submithomeworkstudent.xutils.http.callback.RequestCallBack;
import com.zenvaro.submithomeworkstudent.xutils.http.client.HttpRequest;
import com.zenvaro.submithomeworkstudent.xutils.view.annotation.ViewInject;

import java.util.Date;

/**
 * 当天的作业列表
 */
public class CurrentDayHomeworkFrag extends HomeWorkListBaseFrag {
	/**
	 * Inflated root, which initViews searches for the list, so it must be set before initViews
	 * runs.
	 */
	private View mainView;
	/**
	 * Taken from loadingImageView's background, and the cast assumes that background is an
	 * AnimationDrawable.
	 */
	private AnimationDrawable animationDrawable;
	/**
	 * Loading overlay, shown only for type-0 loads and hidden again by handleSuccess or
	 * handleFail.
	 */
	@ViewInject(R.id.loading_box)
	private View loadbox;
	@ViewInject(R.id.loadingImageView)
	private ImageView loadingImageView;
	private XListView listView;
	/**
	 * 1-based page number sent as the "page" query parameter. Set to 1 on init and on refresh,
	 * raised on load-more.
	 */
	private int page = 1;
	AllHomeWorkListAdapter homeListAdapter;
	/**
	 * Most recent parsed response, replaced on every successful parse.
	 */
	private HomeWorkListBean homeWorkListBean;
	/**
	 * Container in which showExceptionView places error views and removeErrorView clears them.
	 */
	@ViewInject(R.id.frame_box)
	private FrameLayout frame_box;
	/**
	 * Only the most recent request is kept, because each call to getHomeWorkList overwrites it.
	 */
	private HttpHandler<String> httpHandler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater
				.inflate(R.layout.homework_tab_list, container, false);
		// Injection fills loadingImageView, which initViews reads at once, so the order of these
		// calls matters.
		ViewUtils.inject(this, mainView);
		initViews();
		initData();
		// Type 0 resets page to 1 and shows the loading box before the first request.
		getDataFromServer(0);
		return mainView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void initView() {

	}

	private void initViews() {
		animationDrawable = (AnimationDrawable) loadingImageView
				.getBackground();
		listView = (XListView) mainView.findViewById(R.id.wait_corrent_list);
		// The host activity is cast to HomeWorkListActivity, so this fragment only works inside
		// that activity.
		homeListAdapter = new AllHomeWorkListAdapter(getActivity(),
				((HomeWorkListActivity) getActivity()).homeworkType, getActivity());
		listView.setAdapter(homeListAdapter);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Refresh restarts from page 1 and passes type 1, so the adapter flag becomes
				// true.
				page = 1;
				getDataFromServer(1);
			}

			@Override
			public void onLoadMore() {
				// The page is advanced before the request, and handleFail moves it back if the
				// request fails.
				page = page + 1;
				getDataFromServer(2);
			}
		});
		setOnclick(listView);
	}

	/**
	 * 设置刷新时间
	 */
	private void onStopLoad() {
		// Both indicators are stopped whichever one was running, and the time is stamped with the
		// "kk:mm:ss" pattern.
		listView.stopLoadMore();
		listView.stopRefresh();
		listView.setRefreshTime(DateUtil
				.date2Str(new Date(), "kk:mm:ss"));
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void initData() {

	}

	@Override
	public void getDataFromServer() {

	}

	/**
	 * 
	 * @param type
	 *            0---初始化或者重试，1---刷新，2---加载下一页
	 */
	public void getDataFromServer(final int type) {
		if (type == 0) {
			page = 1;
			loadbox.setVisibility(View.VISIBLE);
			animationDrawable.start();
		}
		// When offline, no request is sent: the indicators and animation stop and an error view
		// with errortype 1 and no message appears.
		if (!hasInternetConnected()) {
			onStopLoad();
			animationDrawable.stop();
			loadbox.setVisibility(View.GONE);
			errorShow(null, 1);
		} else {
			// Any error view left from an earlier failure is removed before the new request
			// starts.
			removeErrorView(frame_box);
			animationDrawable.start();
			getHomeWorkList(type);
		}
	}

	/**
	 * 获取作业列表
	 * 
	 * @param type
	 *            0---初始化或者重试，1---刷新，2---加载下一页
	 */
	private void getHomeWorkList(final int type) {
		// Pull-to-refresh is turned back on because handleFail turns it off after a type-0 or
		// type-1 error.
		listView.setPullRefreshEnable(true);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", MainApplication.token);
		params.addQueryStringParameter("status", ((HomeWorkListActivity) getActivity()).listType);
		params.addQueryStringParameter("dateType", "1");
		// For example, the third page sends page=3&pageSize=10. The fixed size of 10 matches the
		// full-page test in handleSuccess.
		params.addQueryStringParameter("page", page + "");
		params.addQueryStringParameter("pageSize", "10");
		params.addQueryStringParameter("subjectCode",
				((HomeWorkListActivity) getActivity()).selectSubject);
		httpHandler = HttpUtils.getInstance().send(HttpRequest.HttpMethod.GET,
				"https://homework.example/api/student/homework/lists", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// A body that fails validateToken is not passed on to handleSuccess.
						if (validateToken(responseInfo.result)) {
							handleSuccess(type, responseInfo.result);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Transport failures use errortype 0, while server-reported errors and
						// empty lists use 2.
						handleFail(getString(R.string.server_net_error), type, 0);
					}
				});
	}

	/**
	 * 获取作业列表成功
	 * 
	 * @param result
	 *            返回的json字符串
	 * @param type
	 *            0---初始化或者重试，1---刷新，2---加载下一页
	 */
	private void handleSuccess(final int type, String result) {
		// Only type 0 showed the loading box, so only type 0 hides it here.
		if (type == 0) {
			animationDrawable.stop();
			loadbox.setVisibility(View.GONE);
		}
		HomeWorkListBeanHandler handler = new HomeWorkListBeanHandler();
		Object resultObject = handler.parseJSON(result);
		if (resultObject instanceof HomeWorkListBean) {
			// Load-more is switched off first and switched on again only for a full page. For
			// example, 10 rows enable it and 7 rows leave it off.
			listView.setPullLoadEnable(false);
			homeWorkListBean = (HomeWorkListBean) resultObject;
			if (homeWorkListBean != null && homeWorkListBean.data.size() == 10) {
				listView.setPullLoadEnable(true);
			}
			if (homeWorkListBean != null && homeWorkListBean.data.size() > 0) {
				// The flag passed to the adapter is true for types 0 and 1 and false for type 2.
				homeListAdapter.refresh(homeWorkListBean.data, type >= 2 ? false
						: true);
			} else if (homeWorkListBean != null
					&& homeWorkListBean.data.size() == 0 && type < 2) {// 列表为空
				homeListAdapter.refresh(homeWorkListBean.data, type >= 2 ? false
						: true);
				// getString needs the fragment to be attached to an activity, hence the check.
				if (getActivity() != null) {
					handleFail(getString(R.string.empty_list), type, 2);
				}
			}
		} else if (resultObject instanceof ErrorBean) {
			ErrorBean errorBean = (ErrorBean) resultObject;
			listView.setPullLoadEnable(false);
			// The server's own message is shown. A result that is neither bean type skips both
			// branches.
			handleFail(errorBean.message, type, 2);
		}
		onStopLoad();
	}

	/**
	 * 获取作业列表失败
	 * 
	 * @param message
	 *            提示信息
	 * @param inittype
	 *            0---初始化或者重试，1---刷新，2---加载下一页
	 * @param errortype
	 *            提示类型
	 */
	private void handleFail(String message, int inittype, int errortype) {
		animationDrawable.stop();
		loadbox.setVisibility(View.GONE);
		// Types 0 and 1 disable both pull gestures and cover the list with an error view. Type 2
		// keeps the list, steps page back one and shows a toast.
		if (inittype == 0 || inittype == 1) {
			listView.setPullLoadEnable(false);
			listView.setPullRefreshEnable(false);
			errorShow(message, errortype);
		} else {
			page = page - 1;
			showToast(message);
		}
		onStopLoad();
	}

	/**
	 * The error view's retry action clears the view, shows the loading box and restarts with type
	 * 0, so page goes back to 1.
	 */
	private void errorShow(String message, int errortype) {
		showExceptionView(frame_box, message, errortype, new ActivitySupport.SetText() {
			@Override
			public void onClick() {
				removeErrorView(frame_box);
				animationDrawable.start();
				loadbox.setVisibility(View.VISIBLE);
				getDataFromServer(0);
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The pending request is cancelled and the reference cleared when the fragment's view is
		// destroyed.
		if(httpHandler != null){
			httpHandler.cancel();
			httpHandler = null;
		}
	}
}
