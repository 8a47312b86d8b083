/*
 * Loads a paged homework list filtered by dateType "2" into a pull-to-refresh XListView, following
 * the same flow as CurrentDayHomeworkFrag. The type code 0, 1 or 2 passed to getDataFromServer
 * decides how the loading box, the adapter flag and failures are handled. The shared page field is
 * reset on init and refresh, raised before load-more and lowered when a load-more fails. Unlike
 * the day list, the request handle is not kept, and the failure and empty-list texts are literals
 * rather than string resources.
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
import com.zenvaro.submithomeworkstudent.xutils.http.RequestParams;
import com.zenvaro.submithomeworkstudent.xutils.http.ResponseInfo;
import com.zenvaro.submithomeworkstudent.xutils.http.callback.RequestCallBack;
import com.zenvaro.submithomeworkstudent.xutils.http.client.HttpRequest;
import com.zenvaro.submithomeworkstudent.xutils.view.annotation.ViewInject;

import java.util.Date;

/**
 * 本周的作业列表
 */
public class CurrentWeekHomeworkFrag extends HomeWorkListBaseFrag {

	/**
	 * Inflated root in which initViews finds the list, so it must exist before initViews runs.
	 */
	private View mainView;

	/**
	 * Cast from the loading image's background, so the layout must give that view an
	 * AnimationDrawable.
	 */
	private AnimationDrawable animationDrawable;

	@ViewInject(R.id.loading_box)
	private View loadbox;

	@ViewInject(R.id.loadingImageView)
	private ImageView loadingImageView;

	private XListView listView;

	/**
	 * Page number sent with each request, starting at 1.
	 */
	private int page = 1;

	AllHomeWorkListAdapter homeListAdapter;

	/**
	 * Holds the last parsed response and is overwritten on each successful parse.
	 */
	private HomeWorkListBean homeWorkListBean;

	@ViewInject(R.id.frame_box)
	private FrameLayout frame_box;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater
				.inflate(R.layout.homework_tab_list, container, false);
		// Fills loadbox, loadingImageView and frame_box, which initViews and the first load use
		// immediately.
		ViewUtils.inject(this, mainView);
		initViews();
		initData();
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
		// The host must be a HomeWorkListActivity for these casts to succeed.
		homeListAdapter = new AllHomeWorkListAdapter(getActivity(),
				((HomeWorkListActivity) getActivity()).homeworkType, getActivity());
		listView.setAdapter(homeListAdapter);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Refresh always starts again from the first page.
				page = 1;
				getDataFromServer(1);
			}

			@Override
			public void onLoadMore() {
				page = page + 1;
				// handleFail moves it back if this load fails.
				getDataFromServer(2);
			}
		});
		setOnclick(listView);
	}

	/**
	 * 设置刷新时间
	 */
	private void onStopLoad() {
		// Ends whichever indicator is active and records the current time on the list header.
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
		// Only init or retry resets the page and shows the full loading box.
		if (type == 0) {
			page = 1;
			loadbox.setVisibility(View.VISIBLE);
			animationDrawable.start();
		}
		// With no connection, no request is made and an error view with errortype 1 is shown
		// instead.
		if (!hasInternetConnected()) {
			onStopLoad();
			animationDrawable.stop();
			loadbox.setVisibility(View.GONE);
			errorShow(null, 1);
		} else {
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
		// Re-enabled here because a type-0 or type-1 failure switches pull-to-refresh off.
		listView.setPullRefreshEnable(true);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", MainApplication.token);
		params.addQueryStringParameter("status", ((HomeWorkListActivity) getActivity()).listType);
		// The same endpoint and parameters as the day list, apart from this dateType value.
		params.addQueryStringParameter("dateType", "2");
		params.addQueryStringParameter("page", page + "");
		params.addQueryStringParameter("pageSize", "10");
		params.addQueryStringParameter("subjectCode",
				((HomeWorkListActivity) getActivity()).selectSubject);
		// The returned handle is not stored, so this request is not cancelled when the fragment
		// goes away.
		HttpUtils.getInstance().send(HttpRequest.HttpMethod.GET,
				"https://homework.example/api/student/homework/lists", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The body goes to handleSuccess only when validateToken accepts it.
						if (validateToken(responseInfo.result)) {
							handleSuccess(type, responseInfo.result);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Network or transport failures show this fixed text with errortype 0.
						handleFail("请求失败,网络或服务器发生异常", type, 0);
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
		// The loading box was only shown for type 0, so only type 0 hides it.
		if (type == 0) {
			animationDrawable.stop();
			loadbox.setVisibility(View.GONE);
		}
		HomeWorkListBeanHandler handler = new HomeWorkListBeanHandler();
		Object resultObject = handler.parseJSON(result);
		if (resultObject instanceof HomeWorkListBean) {
			// Load-more stays on only when exactly 10 rows arrive. A shorter page marks the end of
			// the list.
			listView.setPullLoadEnable(false);
			homeWorkListBean = (HomeWorkListBean) resultObject;
			if (homeWorkListBean != null && homeWorkListBean.data.size() == 10) {
				listView.setPullLoadEnable(true);
			}
			if (homeWorkListBean != null && homeWorkListBean.data.size() > 0) {
				// The adapter flag is true for init and refresh and false for the next page.
				homeListAdapter.refresh(homeWorkListBean.data, type >= 2 ? false
						: true);
			} else if (homeWorkListBean != null
					&& homeWorkListBean.data.size() == 0 && type < 2) {
				// For an empty first page or refresh, the adapter gets the empty list and then the
				// empty-list view. An empty next page only stops the indicators.
				homeListAdapter.refresh(homeWorkListBean.data, type >= 2 ? false
						: true);
				// A literal string needs no attached activity, so there is no getActivity check
				// here.
				handleFail("亲，列表空空如也哦！", type, 2);
			}
		} else if (resultObject instanceof ErrorBean) {
			ErrorBean errorBean = (ErrorBean) resultObject;
			listView.setPullLoadEnable(false);
			// Shows the message the server sent, with errortype 2.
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
		// Types 0 and 1 show a full error view and block both gestures. Type 2 undoes the page
		// increase and only shows a toast.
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
	 * Retrying from the error view restarts as type 0, which resets page to 1 and shows the
	 * loading box.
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
}
