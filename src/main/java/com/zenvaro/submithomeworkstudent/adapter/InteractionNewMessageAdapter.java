/*
 * Lists new interaction messages. Each row shows a name, an avatar, a comment or like icon, and
 * the item's recommendation text. refresh fills the list, and getView looks up and sets all four
 * child views on each call because rows are recycled.
 */
package com.zenvaro.submithomeworkstudent.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvaro.submithomeworkstudent.R;
import com.zenvaro.submithomeworkstudent.bean.InteractionMessageBean;
import com.zenvaro.submithomeworkstudent.util.BitmapHelp;
import com.zenvaro.submithomeworkstudent.util.ViewHolder;
import com.zenvaro.submithomeworkstudent.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class InteractionNewMessageAdapter extends BaseAdapter {
	private Context mContext;
	private List<InteractionMessageBean> list;
	private BitmapUtils headIconBitmapUtils;

	public InteractionNewMessageAdapter(Context mContext) {
		this.mContext = mContext;
		list = new ArrayList<InteractionMessageBean>();
		headIconBitmapUtils = BitmapHelp.getHeadPortrait(mContext);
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

	/**
	 * View.setBackground needs API level 16, which is why the NewApi lint check is suppressed on
	 * this method.
	 */
	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.interaction_new_message_list_item, null);
		}
		TextView comment = ViewHolder.get(convertView, R.id.comment);
		ImageView avatar = ViewHolder.get(convertView, R.id.avatar);
		TextView recommand = ViewHolder.get(convertView, R.id.recommand);
		TextView userName = ViewHolder.get(convertView, R.id.name_tv);
		InteractionMessageBean bean = list.get(position);
		userName.setText(bean.getUserName());
		// Comments show their content with the background cleared. Other trigger actions show the
		// interaction_zan_icon background and clear the text, so a recycled row never keeps text
		// and icon together.
		if ("comment".equals(bean.getTriggerAction())) {
			comment.setText(bean.getContent());
			comment.setBackground(null);
		} else {
			comment.setBackgroundResource(R.drawable.interaction_zan_icon);
			comment.setText("");
		}
		headIconBitmapUtils.display(avatar, bean.getPortrait());
		recommand.setText(bean.getRecommendText());
		return convertView;
	}

	/**
	 * When isRefresh is true the list is cleared before adding, and when it is false new items are
	 * appended; null or empty input adds nothing, yet observers are still notified.
	 */
	public void refresh(List<InteractionMessageBean> lists, boolean isRefresh) {
		if (isRefresh) {
			list.clear();
		}
		if (lists != null && lists.size() > 0) {
			list.addAll(lists);
		}
		notifyDataSetChanged();
	}
}
