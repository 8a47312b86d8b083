/*
 * Shows the locally stored interaction messages as a list paged ten rows at a time, read from
 * InteractionMessageManager as the user pulls up for more. initView wires the header, the list and
 * the clear-all dialog, then runs the first load. loadData is the single path for the first page,
 * later pages and the reload after clearing, and it shares currentPage with the pull-up listener.
 * Every first-page load also calls the manager's update() and broadcasts the update-message
 * action. Tapping a row opens MessageDetailActivity with that message's answerId.
 */
package com.zenvaro.submithomeworkstudent.ui.interaction;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zenvaro.submithomeworkstudent.R;
import com.zenvaro.submithomeworkstudent.adapter.InteractionMessageRecordAdapter;
import com.zenvaro.submithomeworkstudent.bean.InteractionMessageBean;
import com.zenvaro.submithomeworkstudent.manager.InteractionMessageManager;
import com.zenvaro.submithomeworkstudent.ui.ActivitySupport;
import com.zenvaro.submithomeworkstudent.util.DateUtil;
import com.zenvaro.submithomeworkstudent.view.XListView;

import java.util.Date;
import java.util.List;

/**
 * 消息记录
 * 
 */
public class MessageRecordActivity extends ActivitySupport {
	private InteractionMessageRecordAdapter adapter;
	private Dialog confirmAlert;
	private TextView confirmBtn, cancelBtn;
	/**
	 * Number of the next page to query; loadData resets it to 1 for first-page loads and advances
	 * it by one after every query.
	 */
	private int currentPage = 1;
	/**
	 * Rows per query; a page shorter than this is taken as the last one and turns pull-up loading
	 * off.
	 */
	private final int PAGESIZE = 10;
	private TextView headerRight;
	private TextView headerTitle;
	private TextView headerBack;
	XListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interaction_message_record);
		initView();
		initData();
	}

	@Override
	public void initView() {
		// 初始化控件
		headerTitle = (TextView) findViewById(R.id.header_tv_title);
		headerBack = (TextView) findViewById(R.id.header_tv_back);
		headerTitle.setText(R.string.message_list);
		headerBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		headerRight = (TextView) findViewById(R.id.header_tv_right);
		headerRight.setVisibility(View.VISIBLE);
		headerRight.setText(R.string.message_clear_all);
		headerRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// confirmAlert is built later in this same initView by initDialog, before any
				// click can arrive.
				confirmAlert.show();
			}
		});
		list = (XListView) findViewById(R.id.message_list);

		// 设置条目点击事件
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// The row is looked up with the listener's id argument rather than its position, and
			// the bean's answerId is the only value passed to the detail screen.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 根据id获取消息类
				InteractionMessageBean bean = (InteractionMessageBean) adapter.getItem((int) id);
				// 从消息类获取题目id，传值跳转到详情页
				Intent intent = new Intent(MessageRecordActivity.this, MessageDetailActivity.class);
				intent.putExtra("answerId", bean.getAnswerId());
				startActivity(intent);

			}

		});

		// 为XListView添加事件
		list.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() { // 下拉刷新
				currentPage = 1;
				loadData(1);
			}

			@Override
			public void onLoadMore() { // 上拉加载更多
				loadData(2);
			}
		});

		TextView emptyText = (TextView) findViewById(R.id.list_empty_text);
		list.setEmptyView(emptyText);
		list.setPullLoadEnable(true);
		// Pull-down refresh stays off, so onRefresh only runs if this is enabled; pull-up loading
		// starts on and loadData switches it off when a page comes back short or empty.
		list.setPullRefreshEnable(false); // 刷新未启用

		// The adapter has to be attached before loadData(0) below, which fills it and also touches
		// list and headerRight.
		adapter = new InteractionMessageRecordAdapter(this);
		list.setAdapter(adapter);

		// 初始化弹窗
		initDialog();
		// 加载数据
		loadData(0);
	}

	@Override
	public void onDestroy() {
		// Cancelling the dialog here keeps its window from outliving the activity.
		if (confirmAlert != null) {
			confirmAlert.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void initData() {

	}

	@Override
	public void getDataFromServer() {

	}

	/**
	 * 初始化弹窗
	 */
	private void initDialog() {
		confirmAlert = new Dialog(this, R.style.SaveDialog);
		confirmAlert.setContentView(R.layout.confirm_dialog);
		confirmAlert.getWindow().getAttributes().gravity = Gravity.CENTER;
		// The dialog is centred and 90% as wide as getPhoneWith(); for example, 1080 gives 972.
		confirmAlert.getWindow().getAttributes().width = (int) (getPhoneWith() * 0.9);
		confirmBtn = (TextView) confirmAlert.findViewById(R.id.ok_btn);
		cancelBtn = (TextView) confirmAlert.findViewById(R.id.cancel_btn);
		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 点击确定，清空消息表，刷新列表，收起弹窗
				InteractionMessageManager dao = InteractionMessageManager.getInstance(MessageRecordActivity.this);
				// After clearing, loadData(0) reloads page 1, which with no rows hides the
				// clear-all button and disables pull-up loading.
				dao.clearAll();
				loadData(0);
				confirmAlert.dismiss();
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmAlert.dismiss();
			}
		});
	}

	/**
	 * 根据状态加载数据
	 * @param initType <br>
	 *            0-初始化<br>
	 *            1-下拉刷新<br>
	 *            2-上拉加载更多<br>
	 */
	private void loadData(int initType) {

		// Types 0 and 1 both mean first page; only 2 continues from currentPage.
		InteractionMessageManager dao = InteractionMessageManager.getInstance(this);
		// 若是初始化和下拉刷新，则置页号为1，更新消息并发送更新广播
		if (initType < 2) {
			currentPage = 1;
			dao.update();
			Intent updateIntent = new Intent();
			updateIntent.setAction("com.zenvaro.submithomeworkstudent.action_update_message");
			this.sendBroadcast(updateIntent);
		}
		// 执行管理类相关查询
		List<InteractionMessageBean> lists = dao.query(currentPage, PAGESIZE);
		// 若查到数据，执行相关操作
		if (lists != null && lists.size() > 0) {
			// 调用适配器更新数据
			adapter.refresh(lists, initType < 2);
			// Example: a first page of 7 rows is shown and pull-up is turned off; a full page of
			// 10 leaves it on, so the next pull queries page 2.
			if (lists.size() < PAGESIZE) {
				list.setPullLoadEnable(false);
			}
			headerRight.setVisibility(View.VISIBLE);
		} else if (lists != null && lists.size() == 0 && initType < 2) { // 未查到数据，执行相关操作
			// 调用适配器更新数据
			adapter.refresh(lists, initType < 2);
			// 禁用列表上拉加载并隐藏右侧按钮
			list.setPullLoadEnable(false);
			// With no messages there is nothing to clear, so the clear-all header button stays
			// hidden until a later load finds rows.
			headerRight.setVisibility(View.GONE);
		} else if (lists != null && lists.size() == 0 && initType == 2) {
			// An empty further page only shows a toast; rows already in the adapter are kept.
			showToast(getString(R.string.list_no_more));
			list.setPullLoadEnable(false);
		}
		// Advanced after every query, so the next pull-up asks for the page after the one just
		// read.
		currentPage++;
		onStopLoad();
	}

	/**
	 * 下拉刷新/上拉加载更多结束
	 */
	private void onStopLoad() {
		list.stopLoadMore();
		list.stopRefresh();
		// The list's refresh time is stamped with the current clock time as hours, minutes and
		// seconds.
		list.setRefreshTime(DateUtil.date2Str(new Date(), "kk:mm:ss"));
	}
}
