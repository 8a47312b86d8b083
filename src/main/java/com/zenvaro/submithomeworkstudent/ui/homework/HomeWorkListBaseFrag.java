/*
 * Base for the homework list pages. setOnclick makes a list's row clicks open the detail screen or
 * the submit screen, depending on the host's homeworkType and the row's status, and turns off
 * load-more on that list. The row handler casts getActivity() to HomeWorkListActivity, so these
 * fragments must be hosted by that activity.
 */
package com.zenvaro.submithomeworkstudent.ui.homework;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zenvaro.submithomeworkstudent.bean.HomeWorkBean;
import com.zenvaro.submithomeworkstudent.ui.BaseFragment;
import com.zenvaro.submithomeworkstudent.view.XListView;

public class HomeWorkListBaseFrag extends BaseFragment {

	@Override
	public void initView() {

	}
	
	@Override
	public void initData() {

	}

	@Override
	public void getDataFromServer() {

	}
	
	/**
	 * Sends the row as a Serializable under "bean", and always labels the detail screen with
	 * homeworkType "ready".
	 */
	public void intentDetail(Intent intent , HomeWorkBean bean){
		intent.setClass(getActivity(),WaitSubmitHomeWorkDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("bean", bean);
		intent.putExtra("homeworkType", "ready");
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	public void setOnclick(XListView listView){
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// Type 1 opens every row as a detail. Other types ignore "timeout" rows, open
				// "ready" rows as details, and send the rest to SubmitHomeworkActivity with the
				// row status as homeworkType.
				if(((HomeWorkListActivity) getActivity()).homeworkType == 1){
					HomeWorkBean bean = (HomeWorkBean) parent.getAdapter()
							.getItem(position);
						intentDetail(intent,bean);
				}else{
					HomeWorkBean bean = (HomeWorkBean) parent.getAdapter()
							.getItem(position);
					if ("timeout".equals(bean.status)) {
						// timed-out homework is not opened
					}else{
						if ("ready".equals(bean.status)) {
							intentDetail(intent,bean);
						}else{
							intent.setClass(getActivity(), SubmitHomeworkActivity.class);
							intent.putExtra("homeworkId", bean.homeworkId);
							intent.putExtra("homeworkType", bean.status);
							startActivity(intent);
						}
					}
					
				}
				
			}
		});
		listView.setPullLoadEnable(false);
	}

}
