/*
 * Lists a student's homework in a ListView, drawing each HomeWorkBean from homeWorkListBean.data
 * into a recycled row. The type given at construction picks what the row's right side shows. With
 * 1 it is a submit button, and one shared click listener reads the row position from the button's
 * tag. With 3 it is a status image chosen from the bean's status string. refresh and add change
 * the held data, and each change calls notifyDataSetChanged so the list redraws from the current
 * data.
 */
package com.zenvaro.submithomeworkstudent.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvaro.submithomeworkstudent.R;
import com.zenvaro.submithomeworkstudent.bean.HomeWorkBean;
import com.zenvaro.submithomeworkstudent.bean.HomeWorkListBean;
import com.zenvaro.submithomeworkstudent.bean.NewObjective;
import com.zenvaro.submithomeworkstudent.bean.NewSubjective;
import com.zenvaro.submithomeworkstudent.ui.homework.QuestionPicDialogActivity;
import com.zenvaro.submithomeworkstudent.ui.homework.SubmitHomeworkActivity;
import com.zenvaro.submithomeworkstudent.util.StringUtil;
import com.zenvaro.submithomeworkstudent.util.TimestampUtil;
import com.zenvaro.submithomeworkstudent.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class AllHomeWorkListAdapter extends BaseAdapter{
	private Context mContext;
	//列表类型：1显示交作业按钮  3显示作业状态图标
	private int type;
	/**
	 * Starts as an empty bean so getCount works before any data arrives; every method reads
	 * through this reference, so replacing it in add changes what all the others see.
	 */
	private HomeWorkListBean homeWorkListBean=new HomeWorkListBean();
    private Activity activity;
	public AllHomeWorkListAdapter(Context context,int type,Activity activity){
		this.mContext=context;
		this.type=type;
        this.activity=activity;
	}
	
	public void clearAll(){
		homeWorkListBean.data.clear();
		notifyDataSetChanged();
	}
	/**
	 * With isRefresh true the old rows are dropped first, otherwise new rows are appended after
	 * them; a null or empty list adds nothing but still triggers a redraw, so refreshing with no
	 * results leaves the list empty.
	 */
	public void refresh(List<HomeWorkBean> mDataList,boolean isRefresh){
		if(isRefresh){
			homeWorkListBean.data.clear();
		}
		if(mDataList != null && mDataList.size()>0){
			homeWorkListBean.data.addAll(mDataList);
		}

		notifyDataSetChanged();
	}
	/**
	 * Replaces the held bean instead of appending, so later refresh and clearAll calls act on the
	 * data list of the bean passed here.
	 */
	public void add(HomeWorkListBean mHomeWorkListBean){
		this.homeWorkListBean=mHomeWorkListBean;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return homeWorkListBean.data.size();
	}
	@Override
	public Object getItem(int position) {
		return homeWorkListBean.data.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView=View.inflate(mContext, R.layout.all_homework_list_item, null);
		}
       HomeWorkBean homeWorkBean= homeWorkListBean.data.get(position);
       TextView workbookTv = ViewHolder.get(convertView, R.id.workbook_tv);
       TextView createTimeTv = ViewHolder.get(convertView, R.id.createdTime_tv);
       TextView latestSubmitTimeTv = ViewHolder.get(convertView, R.id.latestSubmitTime_tv);
       TextView  rightTv = ViewHolder.get(convertView, R.id.item_right_tv);
       ImageView  imagerightTv= ViewHolder.get(convertView, R.id.image_item_right_tv);
       
       setWorkBookTitle(workbookTv,homeWorkBean);
       createTimeTv.setText("作业布置时间:"+TimestampUtil.formatDateToHHMM(homeWorkBean.createdTime));
       latestSubmitTimeTv.setText("最晚提交时间:"+TimestampUtil.formatDateToHHMM(homeWorkBean.latestSubmitTime));
	   if (type==1) {
		//显示交作业按钮
		rightTv.setVisibility(View.VISIBLE);
		rightTv.setText("交作业");
		rightTv.setBackgroundResource(R.drawable.fillet_green_background_button);
		rightTv.setTextColor(Color.parseColor("#ffffff"));
		rightTv.setClickable(true);
		// The position stored as the tag is how the single shared listener knows which row was
		// tapped.
		rightTv.setTag(position);
		rightTv.setOnClickListener(listener);
			 }else if (type==3) {
				 imagerightTv.setVisibility(View.VISIBLE);
				 // Each known status maps to one icon; for finished and partCorrect the second
				 // date line is relabelled to show correctTime, and for notCorrect it shows
				 // submittedTime when that is non-empty.
				 if ("timeout".equals(homeWorkBean.status)){//过期
					 imagerightTv.setImageResource(R.drawable.homework_white_baground_expire);
				 }else if ("submitted".equals(homeWorkBean.status)) {//已交作业
					 imagerightTv.setImageResource(R.drawable.homework_white_baground_submit);
				}else if ("ready".equals(homeWorkBean.status)) {//未交作业
					 imagerightTv.setImageResource(R.drawable.homework_white_baground_unpaid);
				}else if ("finished".equals(homeWorkBean.status)) {//已批改
					latestSubmitTimeTv.setText("批改结束时间:"+TimestampUtil.formatDateToHHMM(homeWorkBean.correctTime));
					 imagerightTv.setImageResource(R.drawable.homework_white_baground_approved);
				}else if ("partCorrect".equals(homeWorkBean.status)) {//部分批改
					latestSubmitTimeTv.setText("批改结束时间:"+TimestampUtil.formatDateToHHMM(homeWorkBean.correctTime));
					 imagerightTv.setImageResource(R.drawable.homework_white_baground_partial_correction);
				}else if ("notCorrect".equals(homeWorkBean.status)) {//未批改
					if (StringUtil.notEmpty(homeWorkBean.submittedTime)) {
						latestSubmitTimeTv.setText("提交时间:"+TimestampUtil.formatDateToHHMM(homeWorkBean.submittedTime));
					}
					 imagerightTv.setImageResource(R.drawable.homework_white_baground_not_correction);
				}
				 
			 }
		return convertView;
	}
	//列表控件点击事件
		View.OnClickListener listener = new View.OnClickListener() {
	        @Override
		    public void onClick(View v) {
		    	// The tag is the Integer set in getView; toString then parseInt turns it back into
		    	// the row index.
		    	int position=Integer.parseInt(v.getTag().toString());
		    	switch (v.getId()) {
				case R.id.item_right_tv:
					 // Rows flagged isThemeProvider first open the question-picture screen with
					 // the homework id and the workbook title, or an empty string when origin is
					 // null; other rows go straight to the submit screen marked as ready.
					 if (homeWorkListBean.data.get(position).isThemeProvider) {
						// 调出题目图片页面
						Intent intent = new Intent(mContext, QuestionPicDialogActivity.class);
						intent.putExtra("homeworkId",homeWorkListBean.data.get(position).homeworkId);
						// 传入作业本名称
						intent.putExtra("workBook",homeWorkListBean.data.get(position).origin==null?"":homeWorkListBean.data.get(position).origin.workbook.title);
						// Started from the held Activity rather than mContext so the result for
						// request code 1 goes to that Activity's onActivityResult.
						activity.startActivityForResult(intent, 1);
					} else {
						Intent intent = new Intent(mContext,SubmitHomeworkActivity.class);
						intent.putExtra("homeworkId",homeWorkListBean.data.get(position).homeworkId);
						intent.putExtra("homeworkType", "ready");
						mContext.startActivity(intent);
					}	
					break;
				}
		    }
		};		
	//设置作业本名称题号文字
		private void setWorkBookTitle(TextView tv,HomeWorkBean bean){
					// The text is set only when both bean and origin are present.
					if (bean!=null) {
						if (bean.origin!=null) {
							String str="《"+bean.origin.workbook.title+"》";
							if (StringUtil.notEmpty(bean.origin.objective)) {
								ArrayList<NewObjective> objective=bean.origin.objective;
								// Objective items come first, then subjective ones, appended with
								// no separator: title Math with objective page 3 topic 5 and
								// subjective page 7 topic 2 gives 《Math》3页第5题7页第2题.
								for(int i=0;i<objective.size();i++){
									str=str+objective.get(i).page+"页"+"第"+objective.get(i).topic+"题";
								}
							}
							if (StringUtil.notEmpty(bean.origin.subjective)) {
								ArrayList<NewSubjective> subjective=bean.origin.subjective;
								for(int i=0;i<subjective.size();i++){
									str=str+subjective.get(i).page+"页"+"第"+subjective.get(i).topic+"题";
								}
							}
							tv.setText(str);
						}
					}
			
				}
}
