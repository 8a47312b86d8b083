/*
 * Lists interaction message records, where each row shows the sender's name and avatar plus either
 * the comment text or a like icon. refresh loads the list and getView binds rows, looking child
 * views up through ViewHolder.get on the row view.
 */
package com.zenvaro.submithomeworkstudent.adapter;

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

public class InteractionMessageRecordAdapter extends BaseAdapter {

	private Context mContext;
	private List<InteractionMessageBean> list;
	private BitmapUtils headIconBitmapUtils;

	public InteractionMessageRecordAdapter(Context mContext) {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.interaction_record_message_list_item, null);
		}

		TextView userName = ViewHolder.get(convertView, R.id.user_name);
		TextView comment = ViewHolder.get(convertView, R.id.comment);
		ImageView avatar = ViewHolder.get(convertView, R.id.avatar);
		InteractionMessageBean bean = list.get(position);
		userName.setText(bean.getUserName());
		// A comment shows its content with no background. Any other trigger action shows the like
		// icon as the background with empty text. Both properties are set in each branch because a
		// recycled row may still carry the other state.
		if ("comment".equals(bean.getTriggerAction())) {
			comment.setText(bean.getContent());
			comment.setBackground(null);
		} else {
			comment.setBackgroundResource(R.drawable.icon_like);
			comment.setText("");
		}
		headIconBitmapUtils.display(avatar, bean.getPortrait());
		return convertView;
	}

	/**
	 * When isRefresh is true the records are replaced, and when it is false they are appended;
	 * null or empty input adds nothing, but observers are still notified.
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
