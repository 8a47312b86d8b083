/*
 * Shows the wrong answers for one subject as a paged list with pull-to-refresh and load-more.
 * loadData takes a type: 0 for the first load with a spinner, 1 for a pull refresh, and 2 for
 * load-more. The type decides the page number, how the adapter is refreshed, and whether errors
 * replace the list or appear as a toast. A shared page counter advances after each non-empty page.
 * Tapping a non-objective item opens ErrorQuestionPhotoActivity, and a RESULT_OK from it reloads
 * the list and sets isUpdate, so leaving this screen reopens MainActivity with FRAG_WHICH 1.
 */
package com.zenvaro.submithomeworkstudent.ui.errorhomework;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenvaro.submithomeworkstudent.MainApplication;
import com.zenvaro.submithomeworkstudent.R;
import com.zenvaro.submithomeworkstudent.adapter.ErrorHomeWorkListAdapter;
import com.zenvaro.submithomeworkstudent.bean.ErrorHomeworkBean;
import com.zenvaro.submithomeworkstudent.config.Constant;
import com.zenvaro.submithomeworkstudent.ui.ActivitySupport;
import com.zenvaro.submithomeworkstudent.ui.MainActivity;
import com.zenvaro.submithomeworkstudent.util.DateUtil;
import com.zenvaro.submithomeworkstudent.util.LogUtil;
import com.zenvaro.submithomeworkstudent.view.XListView;
import com.zenvaro.submithomeworkstudent.xutils.HttpUtils;
import com.zenvaro.submithomeworkstudent.xutils.exception.HttpException;
import com.zenvaro.submithomeworkstudent.xutils.http.RequestParams;
import com.zenvaro.submithomeworkstudent.xutils.http.ResponseInfo;
import com.zenvaro.submithomeworkstudent.xutils.http.callback.RequestCallBack;
import com.zenvaro.submithomeworkstudent.xutils.http.client.HttpRequest;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ErrorHomeWorkListActivity extends ActivitySupport implements
		View.OnClickListener {
	/**
	 * Static, so every instance of this activity shares it. It is reset to 1 for types 0 and 1 and
	 * incremented only after a non-empty page.
	 */
	private static int currentPage = 1;
	/**
	 * A page with fewer items than this is treated as the last one.
	 */
	private static final int PAGESIZE = 10;
	private XListView listView;
	ErrorHomeWorkListAdapter adapter;
	private TextView headerTitle, headerBack;
	private AnimationDrawable animationDrawable;
	private ImageView loadingImageView;
	private View loadbox;
	private FrameLayout frame_box;
	private int subject;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.error_homework_list);
		initView();
		initData();
	}

	@Override
	public void initView() {
		listView = (XListView) findViewById(R.id.listView);
		headerTitle = (TextView) findViewById(R.id.header_tv_title);
		headerBack = (TextView) findViewById(R.id.header_tv_back);
		headerBack.setOnClickListener(this);
		// Defaults to code 1 when the caller passes no extra.
		subject = getIntent()
				.getIntExtra("subject", 1);
		// Subject codes start at 1, so code 3 reads index 2.
		String title = getString(R.string.errors_book) + "—"
				+ Constant.SUBJECTS[(subject - 1)];
		headerTitle.setText(title);

		loadingImageView = (ImageView) findViewById(R.id.loadingImageView);
		// The ImageView's background must be an AnimationDrawable, otherwise this cast throws.
		animationDrawable = (AnimationDrawable) loadingImageView
				.getBackground();
		loadbox = findViewById(R.id.loading);
		frame_box = (FrameLayout) findViewById(R.id.frame);
	}

	@Override
	public void initData() {

		adapter = new ErrorHomeWorkListAdapter(this);
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			public void onRefresh() {
				loadData(1);
			}

			public void onLoadMore() {
				loadData(2);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The list position is shifted down by one, so position 1 reads adapter item 0.
				ErrorHomeworkBean bean = (ErrorHomeworkBean) adapter
						.getItem(position - 1);
				// objective questions have no photo page
				if (!"objective".equals(bean.getType())) {
					Intent intent = new Intent(ErrorHomeWorkListActivity.this,
							ErrorQuestionPhotoActivity.class);
					intent.putExtra("bean", bean);
					// Request code 1 is the only one handled in onActivityResult.
					startActivityForResult(intent, 1);
				}
			}
		});
		// The first load uses type 0, which shows the spinner and starts from page 1.
		loadData(0);
	}

	/**
	 * Ends both pull indicators and records the time of the last load as the list's refresh time.
	 */
	private void onStopLoad() {
		listView.stopLoadMore();
		listView.stopRefresh();
		listView.setRefreshTime(DateUtil.date2Str(new Date(), "kk:mm:ss"));
	}

	private void loadData(final int initType) {
		// Offline: this stops every indicator and shows the error view with no message and error
		// type 1, without sending a request.
		if (!hasInternetConnected()) {
			listView.stopLoadMore();
			listView.stopRefresh();
			loadbox.setVisibility(View.GONE);
			animationDrawable.stop();
			errorShow(null, 1);
		} else {
			if (initType == 0) {
				loadbox.setVisibility(View.VISIBLE);
				animationDrawable.start();
			}
			// Load-more keeps the current page, which is already advanced. For example, after page
			// 1 succeeds, currentPage is 2, so onLoadMore requests page 2.
			if (initType < 2) {
				currentPage = 1;
			}
			HttpUtils httpUtils = HttpUtils.getInstance();
			httpUtils.configTimeout(10000);
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("token", MainApplication.token);
			params.addQueryStringParameter("subjectCode", subject + "");
			params.addQueryStringParameter("page", currentPage + "");
			params.addQueryStringParameter("pageSize", PAGESIZE + "");
			httpUtils.send(HttpRequest.HttpMethod.GET,
					"http://homework.example/api/student/answer/wrong",
					params, new RequestCallBack<String>() {

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {

							String result = responseInfo.result;

							if (validateToken(result)) {
								handleSuccess(result, initType);
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {

							LogUtil.e("SERVER_NET_ERROR", msg, error);
							handleFail(getString(R.string.server_net_error),
									initType, 0);
						}
					});
		}
	}

	@SuppressWarnings("unchecked")
	public void handleSuccess(String json, int initType) {

		// Only type 0 started the spinner, so only type 0 stops it here.
		if (initType == 0) {
			animationDrawable.stop();
			loadbox.setVisibility(View.GONE);
		}

		try {
			boolean ret;
			JSONObject obj = new JSONObject(json);
			ret = obj.getBoolean("success");

			if (ret) {
				Gson gson = new Gson();
				TypeToken<List<ErrorHomeworkBean>> type = new TypeToken<List<ErrorHomeworkBean>>() {
				};
				JSONArray data = obj.getJSONArray("data");
				List<ErrorHomeworkBean> lists = (List<ErrorHomeworkBean>) gson
						.fromJson(data.toString(), type.getType());

				if (lists != null && lists.size() > 0) {
					// The second argument is true for types 0 and 1 and false for load-more.
					adapter.refresh(lists, initType < 2 ? true : false);
					listView.setPullRefreshEnable(true);
					// With PAGESIZE 10, a page of 7 items disables load-more, while a full page of
					// 10 keeps it enabled.
					if (lists.size() < PAGESIZE) {
						listView.setPullLoadEnable(false);
					} else {
						listView.setPullLoadEnable(true);
					}
					// The counter advances only on a non-empty page, so an empty or failed
					// load-more asks for the same page again next time.
					currentPage++;
				} else if (lists != null && lists.size() == 0) {
					adapter.refresh(lists, initType < 2 ? true : false);
					listView.setPullLoadEnable(false);
					String error = initType < 2 ? "这里啥也没有！"
							: "没有更多内容了";
					handleFail(error, initType, 2);
				}
			} else {
				// When "success" is false, the server's "message" is shown with error type 0.
				adapter.refresh(null, initType < 2 ? true : false);
				listView.setPullLoadEnable(false);
				String errorMsg = obj.getString("message");
				handleFail(errorMsg, initType, 0);
			}
		} catch (JSONException e) {
			// On malformed JSON nothing is refreshed and no error is shown, but onStopLoad below
			// still ends the indicators.
			e.printStackTrace();
		}
		onStopLoad();
	}

	/**
	 * For types 0 and 1, the error view replaces the list and both pull gestures are disabled, so
	 * the retry callback in errorShow becomes the only way to reload. For load-more, a toast
	 * appears and the loaded items stay.
	 */
	public void handleFail(String message, int inittype, int errortype) {

		animationDrawable.stop();
		loadbox.setVisibility(View.GONE);

		if (inittype == 0 || inittype == 1) {
			listView.setPullLoadEnable(false);
			listView.setPullRefreshEnable(false);
			errorShow(message, errortype);
		} else {
			showToast(message);
		}
		onStopLoad();
	}

	private void errorShow(String message, int errortype) {

		// The retry removes the error view, shows the spinner again and reloads as type 0, which
		// resets the page to 1.
		showExceptionView(frame_box, message, errortype, new SetText() {

			public void onClick() {
				removeErrorView(frame_box);
				animationDrawable.start();
				loadbox.setVisibility(View.VISIBLE);

				loadData(0);
			}
		});
	}

	@Override
	public void getDataFromServer() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				if (hasInternetConnected()) {
					// The reload happens only when online, but isUpdate is set either way, so
					// leaving this screen still reopens MainActivity.
					loadData(1);
				}
				isUpdate = true;
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.header_tv_back:
			// When isUpdate is set, this starts MainActivity and does not finish this activity.
			// Otherwise it simply finishes.
			if (isUpdate) {
				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtra("FRAG_WHICH", 1);
				startActivity(intent);
			} else {
				this.finish();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Set only after the photo activity returns RESULT_OK. It decides whether the header back
	 * button and the system back key reopen MainActivity.
	 */
	private boolean isUpdate;

	private void updateErrFrag() {
		if (isUpdate) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("FRAG_WHICH", 1);
			startActivity(intent);
		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed runs first, so MainActivity is started as this activity closes.
		super.onBackPressed();
		updateErrFrag();
	}
	
}
