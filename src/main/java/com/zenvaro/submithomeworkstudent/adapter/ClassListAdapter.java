/*
 * Shows a list of classes, each row filled from a ClassListBean with the class name, the creator's
 * user name as teacher, and the subject name. Rows keep their TextViews in a ViewHolder stored as
 * the view tag, and refresh replaces or appends data before asking the list to redraw.
 */
package com.zenvaro.submithomeworkstudent.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvaro.submithomeworkstudent.R;
import com.zenvaro.submithomeworkstudent.bean.ClassListBean;

import java.util.ArrayList;
import java.util.List;

public class ClassListAdapter extends BaseAdapter {
	private List<ClassListBean> list;
	private Context context;

	class ViewHolder {
		TextView className, teacherName, subjectName;
	}

	public ClassListAdapter(Context context) {
		this.context = context;
		this.list = new ArrayList<ClassListBean>();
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
		ViewHolder vh = null;
		// A convertView whose tag is not this adapter's ViewHolder is not reused and a new row is
		// inflated, so the cast in the else branch always gets a ViewHolder.
		if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
			// 说明是空及布局不匹配 重新创建新的convertview
			vh = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.classes_list_item, null);
			vh.className = (TextView) convertView.findViewById(R.id.class_name);
			vh.teacherName = (TextView) convertView.findViewById(R.id.teacher_name);
			vh.subjectName = (TextView) convertView.findViewById(R.id.subject_name);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		vh.className.setText(list.get(position).getClassName());
		
		vh.teacherName.setText(list.get(position).getCreator().getUserName());
		vh.subjectName.setText(list.get(position).getSubjectName());
		return convertView;
	}

	/**
	 * isRefresh true clears before adding; null or empty input only triggers a redraw.
	 */
	public void refresh(List<ClassListBean> mDataList, boolean isRefresh) {
		if (isRefresh) {
			list.clear();
		}
		if (mDataList != null && mDataList.size() > 0) {
			list.addAll(mDataList);
		}
		notifyDataSetChanged();
	}
}
