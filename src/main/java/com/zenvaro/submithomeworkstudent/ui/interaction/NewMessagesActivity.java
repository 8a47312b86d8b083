/*
 * Lists the messages that the manager reports as new and opens the detail screen for a tapped one.
 * initView sets up the header and the click handler. initData then queries
 * InteractionMessageManager.queryNew(), hands the result to the adapter, calls the manager's
 * update() and broadcasts the same update-message action that the message record screen uses.
 */
package com.zenvaro.submithomeworkstudent.ui.interaction;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvaro.submithomeworkstudent.R;
import com.zenvaro.submithomeworkstudent.adapter.InteractionNewMessageAdapter;
import com.zenvaro.submithomeworkstudent.bean.InteractionMessageBean;
import com.zenvaro.submithomeworkstudent.manager.InteractionMessageManager;
import com.zenvaro.submithomeworkstudent.ui.ActivitySupport;

import java.util.List;

/**
 * 消息列表
 * 
 */
public class NewMessagesActivity extends ActivitySupport {
	private TextView headerTitle;
	private TextView headerBack;
	/**
	 * A plain ListView, so the click position maps straight to the adapter row.
	 */
	ListView list;
	InteractionNewMessageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interaction_new_message);
		initView();
		initData();
	}

	@Override
	public void initView() {
		// 初始化控件
		headerTitle = (TextView) findViewById(R.id.header_tv_title);
		headerBack = (TextView) findViewById(R.id.header_tv_back);
		headerTitle.setText("与我相关");
		headerBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		list = (ListView) findViewById(R.id.message_list);

		// 设置条目点击事件
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Looks the row up by position; only its answerId is passed to MessageDetailActivity.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 根据位置获取消息类
				InteractionMessageBean bean = (InteractionMessageBean) adapter.getItem(position);
				// 从消息类获取题目id，传值跳转到详情页
				Intent intent = new Intent(NewMessagesActivity.this, MessageDetailActivity.class);
				intent.putExtra("answerId", bean.getAnswerId());
				startActivity(intent);

			}

		});

	}

	@Override
	public void initData() {
		adapter = new InteractionNewMessageAdapter(this);
		InteractionMessageManager dao = InteractionMessageManager.getInstance(this);
		// queryNew() runs before update(), so the list is filled from the manager's state as it
		// was before update() is called.
		List<InteractionMessageBean> messageList = dao.queryNew();
		// The adapter is attached to the list before refresh(messageList, true) fills it.
		list.setAdapter(adapter);
		adapter.refresh(messageList, true);
		dao.update();
		Intent updateIntent = new Intent();
		updateIntent.setAction("com.zenvaro.submithomeworkstudent.action_update_message");
		this.sendBroadcast(updateIntent);
	}

	@Override
	public void getDataFromServer() {

	}

}
