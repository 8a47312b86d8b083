/*
 * Shows homework rows taken either from the draft list or from the main list of
 * HomeWorkMessageListBean; the isDraft value given at construction decides which. Every method
 * reads or changes only that one list. The type value decides how the right-hand button looks and
 * which time goes on the second line. Each title is the workbook name in 《》 followed by the
 * objective and subjective parts. Draft rows append those parts as stored strings, while main rows
 * build them page by page and question by question.
 */
package com.zenvaro.submithomeworkstudent.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvaro.submithomeworkstudent.R;
import com.zenvaro.submithomeworkstudent.bean.DraftHomeWorkInfoBean;
import com.zenvaro.submithomeworkstudent.bean.HomeWorkInfoBean;
import com.zenvaro.submithomeworkstudent.bean.HomeWorkMessageListBean;
import com.zenvaro.submithomeworkstudent.util.StringUtil;
import com.zenvaro.submithomeworkstudent.util.TimestampUtil;
import com.zenvaro.submithomeworkstudent.util.ViewHolder;

import java.util.List;

/**
 * 作业列表adapter 适用于 status 1，2 界面
 * 
 */
public class HomeWorkListAdapter extends BaseAdapter {

	private Context mContext;

	// 状态 ：待写状态,已批改状态
	private int type;
	// 是否是草稿箱
	private boolean isDraft;
	/**
	 * Holds both lists, but an adapter only ever uses the one that isDraft selects.
	 */
	private HomeWorkMessageListBean homeWorkMessageListBean = new HomeWorkMessageListBean();

	/**
	 * type and isDraft never change after this, so one instance cannot switch between draft and
	 * main data.
	 */
	public HomeWorkListAdapter(Context context, int type, boolean isDraft) {
		mContext = context;
		this.type = type;
		this.isDraft = isDraft;
	}

	/**
	 * 清空数据
	 */
	public void clearAll() {
		// Clears only the list this adapter shows.
		if (isDraft) {
			homeWorkMessageListBean.drafData.clear();
		} else {
			homeWorkMessageListBean.data.clear();
		}
		notifyDataSetChanged();
	}

	/**
	 * The list that does not match isDraft is ignored, so a draft adapter never reads mDataList. A
	 * null or empty argument leaves the shown list empty.
	 */
	public void refresh(List<HomeWorkInfoBean> mDataList, List<DraftHomeWorkInfoBean> mDraftList) {
		if (isDraft) {
			homeWorkMessageListBean.drafData.clear();
			if (mDraftList != null && mDraftList.size() > 0) {
				homeWorkMessageListBean.drafData.addAll(mDraftList);
			}
		} else {

			homeWorkMessageListBean.data.clear();
			if (mDataList != null && mDataList.size() > 0) {
				homeWorkMessageListBean.data.addAll(mDataList);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Counts the same list that getView and getItem index, so positions stay in range.
		return isDraft ? homeWorkMessageListBean.drafData.size() : homeWorkMessageListBean.data.size();
	}

	@Override
	public Object getItem(int position) {
		return isDraft ? homeWorkMessageListBean.drafData.get(position) : homeWorkMessageListBean.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (isDraft) {
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.homework_list_item, null);
			}
			DraftHomeWorkInfoBean draftHomeWorkInfoBean = homeWorkMessageListBean.drafData.get(position);
			TextView workbookTv = ViewHolder.get(convertView, R.id.workbook_tv);
			TextView createTimeTv = ViewHolder.get(convertView, R.id.createdTime_tv);
			TextView latestSubmitTimeTv = ViewHolder.get(convertView, R.id.latestSubmitTime_tv);
			TextView rightTv = ViewHolder.get(convertView, R.id.item_right_tv);
			// In the draft branch, objective and subjective are already strings and are appended
			// as they are.
			String titleStr = "《" + draftHomeWorkInfoBean.workbook + "》";

			if (StringUtil.notEmpty(draftHomeWorkInfoBean.objective)) {
				titleStr = titleStr + draftHomeWorkInfoBean.objective;
			}
			if (StringUtil.notEmpty(draftHomeWorkInfoBean.subjective)) {
				titleStr = titleStr + draftHomeWorkInfoBean.subjective;
			}
			workbookTv.setText(titleStr);
			createTimeTv.setText("作业布置时间:" + TimestampUtil.formatDateToHHMM(draftHomeWorkInfoBean.createdTime));
			// Type 1 shows a clickable 交作业 button in white text and the latest submission time.
			if (type == 1) {
				rightTv.setText("交作业");
				rightTv.setTextColor(Color.parseColor("#ffffff"));
				rightTv.setBackgroundResource(R.drawable.fillet_submithomework_white_baground_normal);
				rightTv.setClickable(true);
				latestSubmitTimeTv.setText("最晚提交时间:" + TimestampUtil.formatDateToHHMM(draftHomeWorkInfoBean.submittedTime));
			} else if (type == 2 && isDraft) {
				rightTv.setText("编辑");
				rightTv.setTextColor(Color.parseColor("#09bb07"));
				rightTv.setBackgroundResource(R.drawable.fillet_homework_white_baground_normal);
				latestSubmitTimeTv.setText("最晚提交时间:" + TimestampUtil.formatDateToHHMM(draftHomeWorkInfoBean.submittedTime));

			} else if (type == 2 && !isDraft) {
				// Corrected, non-draft rows hide the button and show the correction end time
				// instead of the deadline.
				rightTv.setVisibility(View.GONE);
				latestSubmitTimeTv.setText("批改结束时间:" + TimestampUtil.formatDateToHHMM(draftHomeWorkInfoBean.correctTime));
			}
		} else {
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.homework_list_item, null);
			}
			HomeWorkInfoBean homeWorkInfoBean = homeWorkMessageListBean.data.get(position);
			TextView workbookTv = ViewHolder.get(convertView, R.id.workbook_tv);
			TextView createTimeTv = ViewHolder.get(convertView, R.id.createdTime_tv);
			TextView latestSubmitTimeTv = ViewHolder.get(convertView, R.id.latestSubmitTime_tv);
			TextView rightTv = ViewHolder.get(convertView, R.id.item_right_tv);
			String titleStr = "《" + homeWorkInfoBean.workbook.title + "》";

			if (StringUtil.notEmpty(homeWorkInfoBean.objective)) {
				// Each item adds page + "页" + topic + "题", so pages 3 and 4 with topics 5 and 1
				// give 《T》3页5题4页1题.
				for (int i = 0; i < homeWorkInfoBean.objective.size(); i++) {
					titleStr = titleStr + homeWorkInfoBean.objective.get(i).page + "页" + homeWorkInfoBean.objective.get(i).topic + "题";
				}
			}
			if (StringUtil.notEmpty(homeWorkInfoBean.subjective)) {
				for (int i = 0; i < homeWorkInfoBean.subjective.size(); i++) {
					titleStr = titleStr + homeWorkInfoBean.subjective.get(i).page + "页" + homeWorkInfoBean.subjective.get(i).topic + "题";
				}
			}
			workbookTv.setText(titleStr);
			// Both branches format their times with the same TimestampUtil call.
			createTimeTv.setText("作业布置时间:" + TimestampUtil.formatDateToHHMM(homeWorkInfoBean.createdTime));
			if (type == 1) {
				rightTv.setText("交作业");
				rightTv.setTextColor(Color.parseColor("#ffffff"));
				rightTv.setBackgroundResource(R.drawable.fillet_submithomework_white_baground_normal);
				rightTv.setClickable(true);
				latestSubmitTimeTv.setText("最晚提交时间:" + TimestampUtil.formatDateToHHMM(homeWorkInfoBean.submittedTime));
			} else if (type == 2 && isDraft) {
				rightTv.setText("编辑");
				rightTv.setTextColor(Color.parseColor("#09bb07"));
				rightTv.setBackgroundResource(R.drawable.fillet_homework_white_baground_normal);
				latestSubmitTimeTv.setText("最晚提交时间:" + TimestampUtil.formatDateToHHMM(homeWorkInfoBean.submittedTime));

			} else if (type == 2 && !isDraft) {
				rightTv.setVisibility(View.GONE);
				latestSubmitTimeTv.setText("批改结束时间:" + TimestampUtil.formatDateToHHMM(homeWorkInfoBean.correctTime));
			}

		}

		return convertView;
	}

}
