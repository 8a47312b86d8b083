/*
 * Lists the classes the student has joined in an XListView with pull-to-refresh. loadData takes an
 * initType, and handleSuccess and handleFail branch on it: 0 is the first or forced load and shows
 * the full loading box, 1 is pull refresh, 2 is load more. A row opens ClassDetailActivity and the
 * add button opens JoinClassActivity. Either one returning RESULT_OK triggers a fresh type 0 load.
 * When opened with "from_register", going back first starts MainActivity.
 */
package com.zenvaro.submithomeworkstudent.ui.user;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenvaro.submithomeworkstudent.MainApplication;
import com.zenvaro.submithomeworkstudent.R;
import com.zenvaro.submithomeworkstudent.adapter.ClassListAdapter;
import com.zenvaro.submithomeworkstudent.bean.ClassListBean;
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

public class ClassesListActivity extends ActivitySupport {

	private XListView classList;
	private ClassListAdapter listAdapter;

	private TextView headerTitle;
	private TextView headerBack;
	private Button addBtn;
	private View loadbox;
	private AnimationDrawable animationDrawable;
	private ImageView loadingImageView;
	private FrameLayout frame_box;

	private boolean isRegister = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classes_list);
		initView();
	}

	@Override
	public void initView() {
		// Read before anything else because handleBack depends on it.
		isRegister = getIntent().getBooleanExtra("from_register", false);
		headerTitle = (TextView) findViewById(R.id.header_tv_title);
		headerBack = (TextView) findViewById(R.id.header_tv_back);
		headerTitle.setText(R.string.classes_title);
		headerBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleBack();
			}
		});

		loadingImageView = (ImageView) findViewById(R.id.loadingImageView);
		animationDrawable = (AnimationDrawable) loadingImageView.getBackground();

		loadbox = findViewById(R.id.class_loading);
		frame_box = (FrameLayout) findViewById(R.id.frame);

		classList = (XListView) findViewById(R.id.classes_lists);
		TextView emptyText = (TextView) findViewById(R.id.classes_empty_text);
		classList.setEmptyView(emptyText);
		// Load more starts off. Nothing in this file turns it on, and handleFail turns it off
		// again.
		classList.setPullLoadEnable(false);
		classList.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				loadData(1);
			}

			@Override
			public void onLoadMore() {
				loadData(2);
			}
		});
		listAdapter = new ClassListAdapter(this);
		classList.setAdapter(listAdapter);
		classList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ClassesListActivity.this,
						ClassDetailActivity.class);
				// The offset of one maps the tapped row to the adapter. For example, the first
				// class arrives as position 1 and reads item 0.
				intent.putExtra("classNum",
						((ClassListBean) listAdapter.getItem(position - 1))
								.getClassNum());
				// onActivityResult ignores request codes, so this and the join screen both reload
				// on any RESULT_OK.
				startActivityForResult(intent, 1);
			}
		});

		addBtn = (Button) findViewById(R.id.add_btn);
		addBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(ClassesListActivity.this,
						JoinClassActivity.class), 0);
			}
		});

		loadData(0);
	}

	private void onStopLoad() {
		classList.stopLoadMore();
		classList.stopRefresh();
		classList.setRefreshTime(DateUtil.date2Str(new Date(), "kk:mm:ss"));
	}

	private void loadData(final int initType) {
		// With no connection, both list indicators and the loading box stop, and error type 1 is
		// shown whatever initType is.
		if (!hasInternetConnected()) {
			classList.stopLoadMore();
			classList.stopRefresh();
			loadbox.setVisibility(View.GONE);
			animationDrawable.stop();
			errorShow(null, 1);
		} else {
			// Only type 0 shows the loading box. Refresh and load more rely on the list's own
			// indicators.
			if (initType == 0) {
				loadbox.setVisibility(View.VISIBLE);
				animationDrawable.start();
			}

			HttpUtils httpUtils = HttpUtils.getInstance();
			httpUtils.configTimeout(10 * 1000);
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("token", MainApplication.token);
			httpUtils.send(HttpRequest.HttpMethod.GET,
					"http://homework.example/api/student/theClass/lists", params,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							if (validateToken(result)) {
								// If validateToken rejects the result, handleSuccess is skipped,
								// so onStopLoad does not run and the list indicators stay as they
								// were.
								handleSuccess(result, initType);
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							LogUtil.e("SERVER_NET_ERROR", msg, error);
							handleFail(
									getString(R.string.server_net_error),
									initType, 0);
						}
					});
		}
	}

	@Override
	public void initData() {

	}

	/**
	 * The extra MainActivity start happens only after registration. In every case this screen then
	 * finishes.
	 */
	private void handleBack() {
		if (isRegister) {
			Intent intent = new Intent(ClassesListActivity.this,
					MainActivity.class);
			intent.putExtra("FRAG_WHICH", 0);
			startActivity(intent);
		}
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			removeErrorView(frame_box);
			animationDrawable.start();
			loadbox.setVisibility(View.VISIBLE);
			loadData(0);
		}
	}

	private SetText setText = new SetText() {
		@Override
		public void onClick() {
			// Same steps as onActivityResult: clear the error view, show the loading box, then do
			// a type 0 load.
			removeErrorView(frame_box);
			animationDrawable.start();
			loadbox.setVisibility(View.VISIBLE);
			loadData(0);
		}
	};

	private void errorShow(String message, int errortype) {
		showExceptionView(frame_box, message, errortype, setText);
	}

	@Override
	public void onBackPressed() {
		handleBack();
	}

	@Override
	public void getDataFromServer() {
	}

	public void handleSuccess(String json, final int initType) {
		// Only type 0 started the box, so only type 0 stops it here.
		if (initType == 0) {
			animationDrawable.stop();
			loadbox.setVisibility(View.GONE);
		}
		JSONObject obj = null;
		try {
			obj = new JSONObject(json);
			boolean ret = obj.getBoolean("success");
			if (ret) {
				// Turns pull refresh back on in case an earlier handleFail turned it off.
				classList.setPullRefreshEnable(true);
				Gson gson = new Gson();
				TypeToken<List<ClassListBean>> type = new TypeToken<List<ClassListBean>>() {
				};
				JSONArray data = obj.getJSONArray("data");
				List<ClassListBean> lists = gson.fromJson(data.toString(),
						type.getType());
				// A non-empty list is always applied. An empty list replaces the rows only for
				// types 0 and 1, so an empty load-more page keeps the rows already shown. The
				// second argument is true for types below 2; for example, type 1 passes true and
				// type 2 passes false.
				if (lists != null && lists.size() > 0) {
					listAdapter.refresh(lists, initType >= 2 ? false : true);
				} else if (lists != null && lists.size() == 0 && initType < 2) {
					listAdapter.refresh(lists, initType >= 2 ? false : true);
				}
			} else {
				// On a refusal, types 0 and 1 clear the list before the error is shown.
				listAdapter.refresh(null, initType >= 2 ? false : true);
				String errorMsg = obj.getString("message");
				handleFail(errorMsg, initType, 0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Also runs after a JSON error, so the refresh header never stays spinning.
		onStopLoad();
	}

	public void handleFail(String message, final int inittype, int errortype) {
		animationDrawable.stop();
		loadbox.setVisibility(View.GONE);

		// For the first load or a refresh, the list area is replaced by the error view and both
		// pulls are disabled, so recovery goes through setText's type 0 load. A load-more failure
		// only shows a toast and leaves the rows.
		if (inittype == 0 || inittype == 1) {
			classList.setPullLoadEnable(false);
			classList.setPullRefreshEnable(false);
			errorShow(message, errortype);
		} else {
			showToast(message);
		}
		onStopLoad();
	}
}
