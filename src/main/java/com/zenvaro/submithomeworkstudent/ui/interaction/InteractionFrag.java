/*
 * Shows a paged list of interaction items from the server, with pull-to-refresh, load-more, a
 * banner counting new locally stored messages, a bottom menu and a like action. initView wires
 * every view and then calls refreshMessage, registerReceiver and loadData(0) in that order.
 * loadData sends a GET request whose callback goes to handleSuccess or handleFail, which together
 * control the spinner, the error view in frame_box and the list's pull state. The init type passed
 * through these calls is 0 for the first load, 1 for refresh and 2 for load more. currentPage,
 * newInteraction and httpHandler are shared between the request callbacks and the broadcast
 * receiver, which onDestroy unregisters.
 */
package com.zenvaro.submithomeworkstudent.ui.interaction;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenvaro.submithomeworkstudent.MainApplication;
import com.zenvaro.submithomeworkstudent.R;
import com.zenvaro.submithomeworkstudent.adapter.InteractionListAdapter;
import com.zenvaro.submithomeworkstudent.bean.InterActionBean;
import com.zenvaro.submithomeworkstudent.bean.InteractionMessageBean;
import com.zenvaro.submithomeworkstudent.manager.InteractionMessageManager;
import com.zenvaro.submithomeworkstudent.ui.ActivitySupport;
import com.zenvaro.submithomeworkstudent.ui.BaseFragment;
import com.zenvaro.submithomeworkstudent.util.CustomToast;
import com.zenvaro.submithomeworkstudent.util.DateUtil;
import com.zenvaro.submithomeworkstudent.util.LogUtil;
import com.zenvaro.submithomeworkstudent.view.LodingDialog;
import com.zenvaro.submithomeworkstudent.view.XListView;
import com.zenvaro.submithomeworkstudent.xutils.HttpUtils;
import com.zenvaro.submithomeworkstudent.xutils.exception.HttpException;
import com.zenvaro.submithomeworkstudent.xutils.http.HttpHandler;
import com.zenvaro.submithomeworkstudent.xutils.http.RequestParams;
import com.zenvaro.submithomeworkstudent.xutils.http.ResponseInfo;
import com.zenvaro.submithomeworkstudent.xutils.http.callback.RequestCallBack;
import com.zenvaro.submithomeworkstudent.xutils.http.client.HttpRequest;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InteractionFrag extends BaseFragment{

	private View view;
	private View notifyCircle;
	private Button doBtn,cancelBtn;

	private FrameLayout frame_box;
	private View loadbox;
	private ImageView loadingImageView;
	private AnimationDrawable animationDrawable;
	private LinearLayout interaction_layout;

	private XListView listView;
	private TextView headerTitle, headerBack;
	private ImageView headerRight;
	private Dialog menu;
	private final int PAGESIZE = 10;
	/**
	 * Next page to request. A first load or refresh resets it to 1, and each successful response
	 * advances it by one, so it stays one ahead of the last page shown.
	 */
	private int currentPage = 1;
	private LodingDialog loadDialog;
	private InteractionListAdapter mAdapter;
	private BroadcastReceiver receiver;
	/**
	 * Set by the interaction broadcast and cleared by a first load or refresh; while true,
	 * refreshMessage keeps the notify dot visible even when there are no new messages.
	 */
	private boolean newInteraction = false;
	private TextView messageCount;
	private View messageLayout;
	/**
	 * Holds only the most recent request, whether list or like, so onDestroy can cancel just that
	 * one.
	 */
	private HttpHandler<String> httpHandler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.home_good_homework, null);
		initView();
		return view;
	}

	@Override
	public void initView() {
		listView = (XListView) view.findViewById(R.id.interaction_xlist);
		headerTitle = (TextView) view.findViewById(R.id.title);
		headerBack = (TextView) view.findViewById(R.id.left);
		headerTitle.setText(R.string.interaction);
		headerBack.setVisibility(View.GONE);
		loadingImageView = (ImageView) view.findViewById(R.id.loadingImageView);
		// The loading image's background must be an AnimationDrawable or this cast fails; starting
		// and stopping it drives the spinner inside loadbox.
		animationDrawable = (AnimationDrawable) loadingImageView.getBackground();
		loadbox = view.findViewById(R.id.loading);
		frame_box = (FrameLayout) view.findViewById(R.id.frame);
		interaction_layout = (LinearLayout)view.findViewById(R.id.interaction_layout);
		headerRight = (ImageView) view.findViewById(R.id.right);
		headerRight.setVisibility(View.VISIBLE);
		headerRight.setImageResource(R.drawable.menu_btn);
		headerRight.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// menu is built by initMenu further down in initView, so it is already set
					// before any click can arrive.
					menu.show();
				}
		});
		initMenu();
		loadDialog = LodingDialog.createDialog(getActivity());
		//去除点击返回键则丢去加载对话框的情况
		loadDialog.setCancelable(false);
		// The notify dot belongs to the host activity's layout rather than this fragment's view,
		// so it is looked up through getActivity.
		notifyCircle = getActivity().findViewById(R.id.interaction_notify);
		mAdapter = new InteractionListAdapter(getActivity(), this);
		listView.setAdapter(mAdapter);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		// Refresh passes type 1, which resets to page 1 and replaces the list; load more passes
		// type 2, which requests currentPage and appends.
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				loadData(1);
			}

			@Override
			public void onLoadMore() {
				loadData(2);
			}
		});
		messageCount = (TextView) view.findViewById(R.id.message_count);
		messageLayout = view.findViewById(R.id.message_layout);
		messageLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), NewMessagesActivity.class);
				startActivity(intent);
			}
		});
		// Order matters: refreshMessage and registerReceiver need messageLayout and notifyCircle
		// found above, and loadData(0) reads messageLayout's visibility to decide whether to hide
		// the dot.
		refreshMessage();
		registerReceiver();
		loadData(0);
	}

	private void initMenu() {
		menu = new Dialog(getActivity(),  R.style.DialogStyle);
		menu.setContentView(R.layout.bottom_menu_dialog);
		// Pins the menu to the bottom edge at the width returned by getPhoneWith.
		menu.getWindow().getAttributes().gravity= Gravity.BOTTOM;
		menu.getWindow().getAttributes().width=getPhoneWith();
		doBtn = (Button) menu.findViewById(R.id.do_btn);
		cancelBtn = (Button) menu.findViewById(R.id.interact_cancel_btn);
		doBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				menu.dismiss();
				startActivity(new Intent(mainApplication, MessageRecordActivity.class));
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				menu.dismiss();
			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
	}

	private void refreshMessage(){

		InteractionMessageManager dao = InteractionMessageManager.getInstance(getActivity());
		List<InteractionMessageBean> messageList = dao.queryNew();
		// Example: with three new messages, the banner shows "3" and the dot appears. With none,
		// the banner hides, and the dot hides only if no interaction broadcast has arrived since
		// the last reload.
		if(messageList.size() > 0){
			messageCount.setText(messageList.size() + "");
			messageLayout.setVisibility(View.VISIBLE);
			notifyCircle.setVisibility(View.VISIBLE);
		}else{
			if (!newInteraction){
				notifyCircle.setVisibility(View.GONE);
			}
			messageLayout.setVisibility(View.GONE);
		}
	}

	private void registerReceiver(){
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// The message action recounts stored messages, while the interaction action only
				// flags new list items; the next first load or refresh clears that flag.
				if (intent.getAction().equals("com.zenvaro.submithomeworkstudent.action_update_message")){
					refreshMessage();
				}else if (intent.getAction().equals("com.zenvaro.submithomeworkstudent.action_update_interaction")){
					newInteraction = true;
					notifyCircle.setVisibility(View.VISIBLE);
				}
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zenvaro.submithomeworkstudent.action_update_message");
		filter.addAction("com.zenvaro.submithomeworkstudent.action_update_interaction");

		getActivity().registerReceiver(receiver, filter);

	}
	@Override
	public void initData() {
	}

	@Override
	public void getDataFromServer() {
	}

	private void onStopLoad() {
		// Ends both pull states at once, since the callback does not track which gesture started
		// the request, and records the current time as the last refresh time.
		listView.stopLoadMore();
		listView.stopRefresh();
		listView.setRefreshTime(DateUtil.date2Str(new Date(), "kk:mm:ss"));
	}

	public void loadData(final int initType) {
		// Only the first load checks connectivity and shows the full-screen spinner; with no
		// connection it returns without sending a request.
		if (initType == 0) {
			if (!hasInternetConnected()) {
				return;
			}
			loadbox.setVisibility(View.VISIBLE);
			interaction_layout.setVisibility(View.GONE);
			animationDrawable.start();
		}
		// Example: after pages 1 and 2 have loaded, currentPage is 3. A refresh resets it to 1, so
		// the request asks for page 1, and success moves it to 2.
		if (initType < 2) {
			currentPage = 1;
			newInteraction = false;
			// The dot is cleared only when the new-message banner is hidden, because the dot also
			// signals unread messages.
			if (messageLayout.getVisibility() == View.GONE){
				notifyCircle.setVisibility(View.GONE);
			}
		}
		HttpUtils httpUtils = HttpUtils.getInstance();
		httpUtils.configTimeout(10000);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", MainApplication.token);
		params.addQueryStringParameter("page", currentPage+"");
		params.addQueryStringParameter("pageSize", PAGESIZE+"");
		httpHandler = httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.example/api/student/recommend/lists", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				if (validateToken(result)) {
					handleSuccess(result, initType);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtil.e("SERVER_NET_ERROR", msg, error);
				// The caller's init type is kept here, so a failed first load shows the error
				// view, while a failed refresh or load more shows a toast.
				handleFail("请求失败,网络或服务器发生异常", initType, 0);
			}
		});
	}

	public void handleSuccess(String json,int initType) {
		// The full-screen spinner was only shown for type 0, so only that type hides it here.
		if (initType == 0){
			animationDrawable.stop();
			loadbox.setVisibility(View.GONE);
			interaction_layout.setVisibility(View.VISIBLE);
		}
		Gson gson = new Gson();
		TypeToken<InterActionBean> type = new TypeToken<InterActionBean>() {
		};
		try {
			JSONObject obj = new JSONObject(json);
			boolean ret = obj.getBoolean("success");
			if (ret) {
				// Advances before the data is read, so any successful response moves to the next
				// page, even an empty one.
				currentPage += 1;
				InterActionBean interActionBean = gson.fromJson(json, type.getType());
				List<InterActionBean.InterActionData> lists = interActionBean.getData();
				if(lists!=null&&lists.size()>0){
					// Passing true replaces the adapter's items for types 0 and 1, and false
					// appends for type 2. Example: 10 items fill a page and keep load-more on,
					// while 7 items mark the last page and turn it off.
					mAdapter.refresh(lists, initType<2);
					if (lists.size() < PAGESIZE) {
						listView.setPullLoadEnable(false);
					}else{
						listView.setPullLoadEnable(true);
					}
				}else if(lists!=null&&lists.size()==0&&initType<2){
					mAdapter.refresh(lists, initType<2);
					listView.setPullLoadEnable(false);
					handleFail(getString(R.string.interaction_empty_list), 0, 2);
				}else if(lists!=null&&lists.size()==0&&initType==2){
					showToast(getString(R.string.list_no_more));
					listView.setPullLoadEnable(false);
				}
			}else{
				// These failure calls always pass init type 0, so even during a refresh or load
				// more the message appears as the in-frame error view rather than a toast.
				String errorMsg = obj.getString("message");
				mAdapter.refresh(null, initType<2);
				listView.setPullLoadEnable(false);
				handleFail(errorMsg, 0, 0);
			}
		} catch (Exception e) {
			// Any parse or JSON failure lands here. The return skips the final onStopLoad because
			// handleFail has already called it.
			handleFail(getString(R.string.server_error), 0, 0);
			return;
		}
		onStopLoad();
	}

	/**
	 * 
	 * @param errortype
	 *            0,正常显示 1,网络不给力特殊界面显示 2,暂无内容特殊界面显示
	 */
	public void handleFail(String message, final int inittype, int errortype) {
		// Always hides the spinner and reveals the content first, whichever load type failed.
		animationDrawable.stop();
		loadbox.setVisibility(View.GONE);
		interaction_layout.setVisibility(View.VISIBLE);
		if (inittype == 0) {
			// Tapping the error view removes it, restores the spinner and retries with the same
			// init type.
			showExceptionView(frame_box, message, errortype, new ActivitySupport.SetText() {
				
				@Override
				public void onClick() {
					removeErrorView(frame_box);
					animationDrawable.start();
					loadbox.setVisibility(View.VISIBLE);
					interaction_layout.setVisibility(View.GONE);
					loadData(inittype);
				}
			});
		}else {
			showToast(message);
		}
		onStopLoad();
	}
	
	@Override
	public void showExceptionView(FrameLayout frame,String errorMsg,int type,final ActivitySupport.SetText settext) {
		try {
			// Only one error view is kept: any earlier one is removed from its frame before a new
			// one is built.
			if (errorView != null) {
				frame.removeView(errorView);
				errorView = null;
			}
			// Type 0 uses the plain layout, type 1 the connection image, and any other value the
			// empty image with errorMsg as its text. The message is shown only in that last case.
			if (type == 0) {
				errorView = View.inflate(getActivity(), R.layout.view_amicable, null);
			}
			else if(type == 1){
				errorView = View.inflate(getActivity(), R.layout.view_amicable_empty, null);
				ImageView iv = (ImageView) errorView.findViewById(R.id.error_msg);
				iv.setImageResource(R.drawable.check_connection);
			}
			else {
				errorView = View.inflate(getActivity(), R.layout.view_amicable_empty, null);
				ImageView iv = (ImageView) errorView.findViewById(R.id.error_msg);
				iv.setImageResource(R.drawable.amicable_view_null);
				TextView refresh_tv = (TextView) errorView.findViewById(R.id.refresh_tv);
				refresh_tv.setText(errorMsg);
			}
			errorView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (settext != null) {
						settext.onClick();
					}
				}
			});
			// Added last, so it is drawn above the frame's other children.
			frame.addView(errorView);
		} catch (Exception e) {
			// failures while building the error view are ignored
		}
	}

	public void doLike(View v, String answerId) {
		HttpUtils httpUtils = HttpUtils.getInstance();
		httpUtils.configTimeout(10000);
		// Without a connection, nothing is sent and this method gives no feedback.
		if (hasInternetConnected()) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("token", MainApplication.token);
			params.addBodyParameter("answerId", answerId);
			httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.example/api/student/recommend/praise", 
					params, new RequestCallBack<String>() {
						
						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							if (validateToken(result)) {
								try {
									JSONObject obj = new JSONObject(responseInfo.result);
									boolean ret = obj.getBoolean("success");
									if (ret) {
										Gson gson = new Gson();
										TypeToken<List<InterActionBean.InterActionData.Praises>> type = new TypeToken<List<InterActionBean.InterActionData.Praises>>(){};
										JSONArray data = obj.getJSONArray("data");
										// The response's data array is parsed into a list of
										// praises and handed whole to the adapter through
										// setPraiseSuc.
										List<InterActionBean.InterActionData.Praises> list = gson.fromJson(data.toString(),type.getType());
										mAdapter.setPraiseSuc(list);
									}else{
										String errorMsg = obj.getString("message");
										CustomToast.showToast(getActivity(), errorMsg, Toast.LENGTH_SHORT);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							LogUtil.e("SERVER_NET_ERROR",msg,error);
							CustomToast.showToast(getActivity(), R.string.server_net_error, Toast.LENGTH_SHORT);
						}
					});
		}
	}

	@Override
	public void onDestroy() {
		// The dialogs are cancelled, then the pending request is cancelled before its callback can
		// touch views, and finally the receiver registered in initView is removed before the
		// superclass call.
		if (loadDialog != null) {
			loadDialog.cancel();
		}
		if (menu != null) {
			menu.cancel();
		}
		if (httpHandler != null) {
			httpHandler.cancel();
			httpHandler = null;
		}
		getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}
}
