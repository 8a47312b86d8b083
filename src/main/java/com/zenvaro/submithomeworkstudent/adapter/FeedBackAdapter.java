/*
 * Binds a list of FeedBackBean records to list rows, showing each message with its time and, only
 * when a reply is present, a reply block beneath it. setDatas swaps the whole list and refreshes;
 * getView reuses recycled rows, so it sets every field it may have set before.
 */
package com.zenvaro.submithomeworkstudent.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvaro.submithomeworkstudent.R;
import com.zenvaro.submithomeworkstudent.bean.FeedBackBean;
import com.zenvaro.submithomeworkstudent.util.StringUtil;
import com.zenvaro.submithomeworkstudent.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈记录：每行是用户的反馈及提交时间，有回复时在下面显示回复及回复时间。
 */
public class FeedBackAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Starts empty so the list can be drawn before any data arrives.
	 */
	private List<FeedBackBean> list = new ArrayList<FeedBackBean>();

	public FeedBackAdapter(Context context) {
		this.mContext = context;
	}

	/**
	 * Keeps the caller's list reference rather than a copy; passing null makes getCount throw.
	 */
	public void setDatas(List<FeedBackBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows skip inflation, which is why each branch below rewrites visibility and
		// text.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.feed_back_listview_item, null);
		}
		TextView time = ViewHolder.get(convertView, R.id.time_tv);
		TextView message = ViewHolder.get(convertView, R.id.feed_back_text);
		View replyLayout = ViewHolder.get(convertView, R.id.ll_text);
		TextView replyTime = ViewHolder.get(convertView, R.id.notify_time);
		TextView reply = ViewHolder.get(convertView, R.id.comment_text);

		FeedBackBean bean = list.get(position);
		time.setText(bean.createdTime);
		message.setText(bean.message);
		// 没有回复时隐藏回复部分
		if (StringUtil.notEmpty(bean.reply)) {
			replyLayout.setVisibility(View.VISIBLE);
			// Clears any reply time left from a recycled row when this reply has none.
			replyTime.setText(StringUtil.notEmpty(bean.replyTime) ? bean.replyTime : "");
			reply.setText(bean.reply);
		} else {
			// Hiding is required here, or a recycled row that had a reply would still show it.
			replyLayout.setVisibility(View.GONE);
		}
		return convertView;
	}
}
