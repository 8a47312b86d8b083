/*
 * Lists a student's wrongly answered questions from ErrorHomeworkBean items. Objective rows show
 * the title with the correct and the given answer as text. Other rows load the question and answer
 * images through a BitmapUtils from BitmapHelp and show a review button. The two images and the
 * review button share one click listener, which reads the row position from the view tag and opens
 * either a full-size image or the review screen with the bean.
 */
package com.zenvaro.submithomeworkstudent.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvaro.submithomeworkstudent.R;
import com.zenvaro.submithomeworkstudent.bean.ErrorHomeworkBean;
import com.zenvaro.submithomeworkstudent.ui.ImageDetailActivity;
import com.zenvaro.submithomeworkstudent.ui.errorhomework.ReviewActivity;
import com.zenvaro.submithomeworkstudent.util.BitmapHelp;
import com.zenvaro.submithomeworkstudent.util.StringUtil;
import com.zenvaro.submithomeworkstudent.util.TimestampUtil;
import com.zenvaro.submithomeworkstudent.util.ViewHolder;
import com.zenvaro.submithomeworkstudent.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class ErrorHomeWorkListAdapter extends BaseAdapter{
	private Context mContext;
	private List<ErrorHomeworkBean> list;
    private final BitmapUtils headBitmapUtils;
	public ErrorHomeWorkListAdapter(Context context){
		this.mContext=context;
	    this. list=new ArrayList<ErrorHomeworkBean>();
	    // One BitmapUtils for the whole adapter, created up front and reused by every getView call
	    // to load row images.
	    headBitmapUtils = BitmapHelp.getPhotoBitmap(context);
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
		if (convertView==null) {
			convertView=View.inflate(mContext, R.layout.error_homework_list_item, null);
		}
		TextView title=ViewHolder.get(convertView, R.id.title_tv);
		View subjective= ViewHolder.get(convertView, R.id.subjective_layout);
		View objective= ViewHolder.get(convertView, R.id.objective_layout);
		TextView time=ViewHolder.get(convertView, R.id.create_time_tv);
		ImageView question=ViewHolder.get(convertView,R.id.question_iv);
		ImageView answer= ViewHolder.get(convertView, R.id.answer_iv);
		TextView review=ViewHolder.get(convertView, R.id.check_iv);
		
		//选择题正确答案
		TextView correct=ViewHolder.get(convertView, R.id.right_answer_tv);
		//选择题错误答案
		TextView error= ViewHolder.get(convertView, R.id.error_answer_tv);
		
		//题目和答案布局点击事件
		question.setOnClickListener(listener);
		answer.setOnClickListener(listener);
		review.setOnClickListener(listener);
		
		// The type string picks the layout: objective shows the answer text block, and subjective
		// or any other type shows the image block and review button; the answer is shown as text
		// for objective and passed to display as an image source otherwise.
		ErrorHomeworkBean bean=list.get(position);
		//判断题目类型
		if ("objective".equals(bean.getType())) {
			//设置标题
			title.setText("《"+bean.origin.workbook.title+"》"+bean.getPage()+"页第"+bean.getProblem()+"题");
			//让题目布局隐藏
			subjective.setVisibility(View.GONE);
			//让答案布局显示
			objective.setVisibility(View.VISIBLE);
			//让检查按钮隐藏或者显示
			review.setVisibility(View.GONE);
			//设置正确答案和错误答案
			correct.setText(mContext.getString(R.string.right_answer)+bean.getCorrect());
			error.setText(mContext.getString(R.string.wrong_answer)+bean.getAnswer());
			
		}else {
			subjective.setVisibility(View.VISIBLE);
			objective.setVisibility(View.GONE);
			review.setVisibility(View.VISIBLE);
			// An empty theme gets a fixed placeholder image instead of a load.
			if (StringUtil.notEmpty(bean.getTheme())) {
				headBitmapUtils.display(question, bean.getTheme());
			}else {
				question.setImageResource(R.drawable.no_theme_image_small);
			}
			
			headBitmapUtils.display(answer, bean.getAnswer());
		  // Tags are set only in this branch, the one where the review button is visible; the
		  // listener parses them back into the row position.
		  question.setTag(position);
		  answer.setTag(position);
		  review.setTag(position);
		  // Subjective rows get page and problem in the title, for example 《Math》12页第3题; any other
		  // non-objective type shows the workbook title followed directly by the problem value.
		  if ("subjective".equals(bean.getType())) {
				//设置标题
				title.setText("《"+bean.origin.workbook.title+"》"+bean.getPage()+"页第"+bean.getProblem()+"题");
			}else {
				title.setText("《"+bean.origin.workbook.title+"》"+bean.getProblem());
			}
		  
		}
        // Every row, whatever its type, uses correctTime for its date line.
        time.setText(TimestampUtil.formatDateToHHMM(bean.getCorrectTime()));
		return convertView;
	}
	/**
	 * Clears first when isRefresh is true and appends otherwise; it redraws even when nothing is
	 * added.
	 */
	public void refresh(List<ErrorHomeworkBean> mDataList,boolean isRefresh){
		if(isRefresh){
			list.clear();
		}
		if(mDataList != null && mDataList.size()>0){
			list.addAll(mDataList);
		}
		notifyDataSetChanged();
		
	}
	//列表控件点击事件
			View.OnClickListener listener = new View.OnClickListener() {
		        @Override
			    public void onClick(View v) {
		        int position=Integer.parseInt(v.getTag().toString());
		        // The intent is built up front; the review button sends it on to ReviewActivity.
		        Intent intent=new Intent(mContext, ImageDetailActivity.class);
		    	switch (v.getId()) {
				case R.id.question_iv:
					//带入参数
					intent.putExtra("IMAGE_URL",list.get(position).getTheme());
					mContext.startActivity(intent);
					break;
				case R.id.answer_iv:
					//带入参数
					intent.putExtra("IMAGE_URL",list.get(position).getAnswer());
					mContext.startActivity(intent);
					break;
				case R.id.check_iv:
					// setClass retargets the same intent to ReviewActivity, and the whole bean
					// goes under the key bean, so ErrorHomeworkBean has to be Serializable or
					// Parcelable for this putExtra to compile.
					intent.setClass(mContext, ReviewActivity.class).putExtra("bean", list.get(position));
					mContext.startActivity(intent);
					break;
				}
			    }
			};		
}
