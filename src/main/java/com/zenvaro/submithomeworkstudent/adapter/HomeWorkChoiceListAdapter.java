/*
 * Shows one row per objective question, each with seven letter buttons, A to G, and keeps the
 * letters picked on each row in a position-keyed SparseArray of ChoiceBean objects. getView binds
 * a row and tags its answer layout with the position. The first time a position is bound, it fills
 * that row from the drafts DraftManager returns for homeworkId. onClick uses that tag to find the
 * row's ChoiceBean and toggles one letter in its buffer. getSelcetion hands back a row's letters
 * sorted with a local quicksort, and positions listed in emptyChoices have their question name
 * drawn in red.
 */
package com.zenvaro.submithomeworkstudent.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvaro.submithomeworkstudent.R;
import com.zenvaro.submithomeworkstudent.bean.Objective;
import com.zenvaro.submithomeworkstudent.bean.ObjectiveBean;
import com.zenvaro.submithomeworkstudent.manager.DraftManager;
import com.zenvaro.submithomeworkstudent.ui.homework.SubmitHomeworkActivity;
import com.zenvaro.submithomeworkstudent.util.ViewHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择题批改adapter
 * 
 */
public class HomeWorkChoiceListAdapter extends BaseAdapter implements View.OnClickListener{
	private final Context mContext;
	private final List<ObjectiveBean> objectiveBeans;

	/**
	 * Keyed by list position, not by view, so a row's picks outlive view recycling; each entry
	 * also holds the answer layout last bound for that position.
	 */
	private SparseArray<ChoiceBean> sparseArray = new SparseArray<ChoiceBean>();

	private static final String SELECTED = "selected";

	/**
	 * setSelect reads child i of the answer layout as choices[i], so the layout's button order
	 * must match this array.
	 */
	private static final String[] choices = new String[] { "A", "B", "C", "D", "E", "F", "G" };

	private List<Objective> objectiveList;

	private static boolean isLoad;
	/**
	 * Positions, counted from 0 as in getView, whose names are drawn in red; the caller assigns
	 * the list directly and it is read on every bind.
	 */
	public ArrayList<Integer> emptyChoices;

	private DraftManager manager;

	private String homeworkId;
	public HomeWorkChoiceListAdapter(Context context) {
		mContext = context;
		mContext.getResources().getDrawable(R.drawable.homework_correct_choice_answer_rect_selected);
		mContext.getResources().getDrawable(R.drawable.homework_correct_choice_answer_rect_normal);
		objectiveBeans = new ArrayList<ObjectiveBean>();
		manager = DraftManager.getInstance(context);
	}

	/**
	 * Set homeworkId before the first getView, because that call loads the drafts with it. A null
	 * or empty list gives zero rows, and sparseArray is left as it is.
	 */
	public void refresh(List<ObjectiveBean> mDataList, String homeworkId) {
		this.homeworkId = homeworkId;
		objectiveBeans.clear();
		if (mDataList != null && mDataList.size() > 0) {
			objectiveBeans.addAll(mDataList);
		}
		notifyDataSetChanged();
		
	}

	@Override
	public int getCount() {
		return objectiveBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return objectiveBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.homework_correct_choice_answers_list_item, null);
		}
		LinearLayout question_item_answer_list_layout = ViewHolder.get(convertView, R.id.question_item_answer_list_layout);
		TextView answer_a = ViewHolder.get(convertView, R.id.answer_a);
		TextView answer_b = ViewHolder.get(convertView, R.id.answer_b);
		TextView answer_c = ViewHolder.get(convertView, R.id.answer_c);
		TextView answer_d = ViewHolder.get(convertView, R.id.answer_d);
		TextView answer_e = ViewHolder.get(convertView, R.id.answer_e);
		TextView answer_f = ViewHolder.get(convertView, R.id.answer_f);
		TextView answer_g = ViewHolder.get(convertView, R.id.answer_g);
		TextView question_item_name = ViewHolder.get(convertView, R.id.question_item_name);
		answer_a.setText(choices[0]);
		answer_b.setText(choices[1]);
		answer_c.setText(choices[2]);
		answer_d.setText(choices[3]);
		answer_e.setText(choices[4]);
		answer_f.setText(choices[5]);
		answer_g.setText(choices[6]);
		answer_a.setOnClickListener(this);
		answer_b.setOnClickListener(this);
		answer_c.setOnClickListener(this);
		answer_d.setOnClickListener(this);
		answer_e.setOnClickListener(this);
		answer_f.setOnClickListener(this);
		answer_g.setOnClickListener(this);
		if (objectiveBeans != null && objectiveBeans.size() > 0) {
			// This tag is the only link onClick has from a tapped letter back to its row, so a
			// recycled view is retagged with its new position here.
			question_item_answer_list_layout.setTag(position);
			ObjectiveBean bean = objectiveBeans.get(position);
			question_item_name.setText(bean.page + "页" + "第" + bean.problem + "题");
			ChoiceBean choiceBean = sparseArray.get(position);
			// The draft is applied only when this position's bean is first made; a later bind shows
			// the row's own picks.
			String answer = choiceBean == null ? null : choiceBean.getSelected().toString();
			if (choiceBean == null) {
				choiceBean = new ChoiceBean();
			}
			// A recycled convertView may now be showing this position, so the stored layout is
			// replaced to keep setSelect and the view in step.
			choiceBean.setAnswerLayout(question_item_answer_list_layout);
			choiceBean.setPosition(position);
			sparseArray.put(position, choiceBean);
			if (objectiveList == null) {
				// Queried once and kept for the adapter's life; refresh does not reset it.
				objectiveList = manager.queryObjective(homeworkId);
				
			}
			// 设置漏选题型 的颜色字体
			if (showEmptyChoices(question_item_name,position)) {
				question_item_name.setTextColor(Color.RED);
			} else {
				question_item_name.setTextColor(mContext.getResources().getColor(R.color.grey_color));
			}
			// Draft names are parsed as integers and compared with the position, so a draft named
			// "2" fills the third row; a name that is not a number throws NumberFormatException.
			for (int i = 0; answer == null && i < objectiveList.size(); i++) {
				Objective objective = objectiveList.get(i);
				if (Integer.parseInt(objective.objectiveName) == position) {
					answer = objective.objectiveAnswer;
					break;
				}
			}
			// Repaints all seven buttons, which clears any selection left over from the row this
			// view showed before.
			setSelect(position, answer);
		}
		return convertView;
	}

	/**
	 * 判断该位置的题是否漏选
	 * @param question_item_name
	 * @param position
	 */
	private boolean showEmptyChoices(TextView question_item_name,int position) {
		
		// A null or empty list highlights nothing.
		if (emptyChoices != null && emptyChoices.size() > 0) {
			for (Integer integer : emptyChoices) {
				if (integer.equals(position)) {
					return true;
				}
		
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.answer_a:
		case R.id.answer_b:
		case R.id.answer_c:
		case R.id.answer_d:
		case R.id.answer_e:
		case R.id.answer_f:
		case R.id.answer_g:
			LinearLayout ll = (LinearLayout) v.getParent();
			// This is the Integer that getView stored on the answer layout.
			int location = (Integer) ll.getTag();
			ChoiceBean bean = sparseArray.get(location);
			// Comparing by reference works because onClick and setSelect both store this same
			// SELECTED constant as the tag.
			if (v.getTag() == SELECTED) {
				v.setTag(null);
				v.setSelected(false);
				String s = ((TextView) v).getText().toString().trim();
				// Removes the first occurrence of the letter: with the buffer "CA", tapping A
				// again deletes index 1 and leaves "C".
				int pos = bean.getSelected().indexOf(s);
				bean.getSelected().deleteCharAt(pos);
			} else {
				v.setTag(SELECTED);
				v.setSelected(true);
				bean.getSelected().append(((TextView) v).getText().toString().trim());
			}
			// Tells the activity that the student has changed an answer.
			SubmitHomeworkActivity.isAnswer=true;
			break;

		default:
			break;
		}
	}

	/**
	 * Letters are returned in ascending order whatever the tap order, so taps C, A, D give "ACD".
	 * The result is null when the position has no bean or nothing is picked.
	 */
	public String getSelcetion(int position) {
		ChoiceBean bean = sparseArray.get(position);
		String s = null;
		if (bean != null && bean.getSelected() != null && bean.getSelected().length() > 0) {
			char[] arr = bean.getSelected().toString().toCharArray();
			arr = quickSort(arr);
			s = new String(arr);
		}
		return s;
	}

	/**
	 * 快速排序
	 * 
	 * @param arr
	 * @return
	 */
	public char[] quickSort(char[] arr) {
		// An empty array gives high = -1, so qsort does nothing and returns it unchanged.
		return qsort(arr, 0, arr.length - 1);
	}

	/**
	 * 递归
	 * 
	 * @param arr
	 * @param low
	 * @param high
	 * @return
	 */
	private char[] qsort(char[] arr, int low, int high) {
		if (low < high) {
			// 将array[low]靠到仅此轴位置
			int pivot = partition(arr, low, high);
			// 对pivot左边的元素进行递归排序
			qsort(arr, low, pivot - 1);
			// 对pivot右边的元素进行递归排序
			qsort(arr, pivot + 1, high);
		}
		// Sorting happens in place; the returned array is the same object that was passed in.
		return arr;
	}

	/**
	 * 快排算法
	 * 
	 * @param arr
	 * @param low
	 * @param high
	 * @return
	 */
	private int partition(char[] arr, int low, int high) {
		// 用子表的第一个记录作轴值
		char pivot = arr[low];
		// 循环到表头和表尾相遇为止
		while (low < high) {
			// 当表尾的元素 >= 轴值，表尾向前推进一个位置
			while (low < high && arr[high] >= pivot)
				high--;
			// 将比轴值小的元素前移到表头
			arr[low] = arr[high];
			// 当表头元素<= 轴值
			while (low < high && arr[low] <= pivot)
				low++;
			// 表头元素后移到表尾
			arr[high] = arr[low];
		}
		// 将轴值元素移到仅此最终位置
		arr[low] = pivot;
		// On return, every element left of low is <= pivot and every element right of it is >=
		// pivot. With ['C','A','B'], the pivot C ends at index 2 and the array becomes
		// ['B','A','C'].
		return low;
	}

	/**
	 * One per list position; selected holds the picked letters in tap order, and answerLayout
	 * holds the row's button layout as last bound.
	 */
	class ChoiceBean implements Serializable {
		private static final long serialVersionUID = 1L;
		
		// 孩子个数
		private int childCount;
		public int getChildCount() {
			return childCount;
		}
		public void setChildCount(int childCount) {
			this.childCount = childCount;
		}

		// 位置
		private int position;

		public int getPosition() {
			return position;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		// 记录已选中
		private StringBuffer selected;

		public StringBuffer getSelected() {
			// Created lazily, so onClick and getSelcetion can append to it or read it without
			// checking for null.
			if (selected == null) {
				selected = new StringBuffer();
			}
			return selected;
		}

		public void setSelected(StringBuffer selected) {
			this.selected = selected;
		}

		// 记录答案布局
		private LinearLayout answerLayout;

		public LinearLayout getAnswerLayout() {
			return answerLayout;
		}

		public void setAnswerLayout(LinearLayout answerLayout) {
			this.answerLayout = answerLayout;
		}

	}

	/**
	 * 当修改时选择的答案
	 * 
	 * @param position
	 * @param answer
	 */
	public void setSelect(int position, String answer) {
		// The bean and its layout must already be stored for this position, which getView does
		// just before calling here.
		ChoiceBean bean = sparseArray.get(position);
		for (int i = 0; i < choices.length; i++) {
			TextView tv = (TextView) bean.getAnswerLayout().getChildAt(i);
			if (answer == null) {
				// A null answer counts as no letters picked, so every button is cleared.
				answer = "";
			}
			if (answer.contains(choices[i])) {
				tv.setTag(SELECTED);
				tv.setSelected(true);
				// getView passes the draft only to a new bean, whose buffer is empty, so "AC" appends A
				// and C to give "AC"; a later bind passes the buffer itself, which stays as it is.
				if (!answer.equals(bean.getSelected().toString())) {
					bean.getSelected().append(tv.getText().toString().trim());
				}
			} else {
				// Unpicked buttons are cleared, so a recycled view does not keep another row's
				// highlights.
				tv.setTag(null);
				tv.setSelected(false);
			}
		}
	}

}
