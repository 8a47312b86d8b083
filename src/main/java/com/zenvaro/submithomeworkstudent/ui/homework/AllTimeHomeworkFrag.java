/*
 * Loads the student's homework list page by page into a pull-to-refresh list. getDataFromServer
 * takes a mode: 0 is the first load with the full loading box, 1 is pull-to-refresh and 2 is
 * load-more. The mode is passed through the request into handleSuccess and handleFail, which
 * decide whether the list is refreshed or extended and whether an error appears as a full view or
 * as a toast. These steps share the page field, and the query filters are read from the hosting
 * HomeWorkListActivity, so the fragment only works inside that activity.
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

public class AllTimeHomeworkFrag extends HomeWorkListBaseFrag {

	private View mainView;
	private XListView listView;
	@ViewInject(R.id.loading_box)
	private View loadbox;
	@ViewInject(R.id.loadingImageView)
	private ImageView loadingImageView;
	private AnimationDrawable animationDrawable;
	@ViewInject(R.id.frame_box)
	private FrameLayout frame_box;

	AllHomeWorkListAdapter homeListAdapter;
	/**
	 * Page to request next: reset to 1 for modes 0 and 1, raised before a load-more, and lowered
	 * again if that load-more fails.
	 */
	private int page = 1;
	private HomeWorkListBean homeWorkListBean;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater
				.inflate(R.layout.homework_tab_list, container, false);
		// Fills the @ViewInject fields from mainView; initViews reads loadingImageView, so this
		// call must come first.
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

	private void initViews() {
		animationDrawable = (AnimationDrawable) loadingImageView
				.getBackground();
		listView = (XListView) mainView.findViewById(R.id.wait_corrent_list);
		homeListAdapter = new AllHomeWorkListAdapter(getActivity(),
				((HomeWorkListActivity) getActivity()).homeworkType, getActivity());
		listView.setAdapter(homeListAdapter);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				page = 1;
				getDataFromServer(1);
			}

			@Override
			public void onLoadMore() {
				// Raised before the request; if it fails, handleFail lowers it again, so a failed
				// page 3 returns to 2 and the next load-more asks for 3 again.
				page = page + 1;
				getDataFromServer(2);
			}
		});
		setOnclick(listView);

	}

	private void onStopLoad() {
		listView.stopLoadMore();
		listView.stopRefresh();
		listView.setRefreshTime(DateUtil.date2Str(new Date(), "kk:mm:ss"));
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void initView() {

	}

	@Override
	public void initData() {

	}

	@Override
	public void getDataFromServer() {

	}

	/**
	 * Without a connection, every mode ends loading and shows the full no-network view, whose
	 * retry restarts at mode 0.
	 */
	public void getDataFromServer(final int type) {
		if (type == 0) {
			page = 1;
			loadbox.setVisibility(View.VISIBLE);
			animationDrawable.start();
		}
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

	// 获取作业列表
	private void getHomeWorkList(final int type) {
		// Re-enables pull-to-refresh, which handleFail turns off after a failed first load or
		// refresh.
		listView.setPullRefreshEnable(true);
		RequestParams params = new RequestParams();
		// The filters come from fields of HomeWorkListActivity, read at request time.
		params.addQueryStringParameter("token", MainApplication.token);
		params.addQueryStringParameter("status",
				((HomeWorkListActivity) getActivity()).listType);
		params.addQueryStringParameter("dateType", "0");
		params.addQueryStringParameter("page", page + "");
		// This size must match the check in handleSuccess that decides whether more pages may
		// exist.
		params.addQueryStringParameter("pageSize", "10");
		params.addQueryStringParameter("subjectCode",
				((HomeWorkListActivity) getActivity()).selectSubject);
		HttpUtils.getInstance().send(HttpRequest.HttpMethod.GET,
				"http://homework-service.example/api/student/homework/lists",
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Success handling runs only when validateToken accepts the response body.
						if (validateToken(responseInfo.result)) {
							handleSuccess(type, responseInfo.result);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						handleFail("请求失败,网络或服务器发生异常", type, 0);
					}
				});
	}

	// 请求成功
	private void handleSuccess(final int type, String result) {
		if (type == 0) {
			animationDrawable.stop();
			loadbox.setVisibility(View.GONE);
		}
		HomeWorkListBeanHandler handler = new HomeWorkListBeanHandler();
		Object obj = handler.parseJSON(result);
		if (obj instanceof HomeWorkListBean) {
			// Load-more stays off unless the page came back full: 10 items means another page may
			// follow, while 7 or 0 marks the last page.
			listView.setPullLoadEnable(false);
			homeWorkListBean = (HomeWorkListBean) obj;
			// 该页数据可能不满10条,也有可能没数据
			if (homeWorkListBean != null
					&& homeWorkListBean.data.size() == 10) {
				listView.setPullLoadEnable(true);
			}
			if (homeWorkListBean != null && homeWorkListBean.data.size() > 0) {
				// The second argument is true for modes 0 and 1 and false for load-more.
				homeListAdapter.refresh(homeWorkListBean.data, type >= 2 ? false : true);
			} else if (homeWorkListBean != null && homeWorkListBean.data.size() == 0) {
				// An empty load-more page is not an error, and load-more just stays off; for a
				// first load or refresh, the list is emptied and the empty-list message appears.
				if (type < 2) {
					homeListAdapter.refresh(homeWorkListBean.data, type >= 2 ? false : true);
					// getString needs the fragment to be attached, and the response can arrive
					// after it has been detached.
					if (isAdded()) {
						handleFail(getString(R.string.empty_list), type, 2);
					}
				}
			}
		} else if (obj instanceof ErrorBean) {
			ErrorBean errorBean = (ErrorBean) obj;
			listView.setPullLoadEnable(false);
			handleFail(errorBean.message, type, 2);
		}
		onStopLoad();
	}

	// 请求失败
	private void handleFail(String errorMsg, int inittype, int errortype) {
		animationDrawable.stop();
		loadbox.setVisibility(View.GONE);
		// Modes 0 and 1 disable both pull gestures and replace the list with an error view that
		// has a retry, while a failed load-more keeps the current items and only shows a toast.
		if (inittype == 0 || inittype == 1) {
			listView.setPullLoadEnable(false);
			listView.setPullRefreshEnable(false);
			errorShow(errorMsg, errortype);
		} else {
			page = page - 1;
			showToast(errorMsg);
		}
		onStopLoad();
	}

	/**
	 * Retry always restarts from the first page with the full loading box.
	 */
	private void errorShow(String content, int errortype) {
		showExceptionView(frame_box, content, errortype, new ActivitySupport.SetText() {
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
