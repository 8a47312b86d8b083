/*
 * Shows saved login accounts in a popup list, each row with the account's mobile number and
 * portrait. The delete icon asks for confirmation, then removes the account from UserManager by
 * userId and from the caller's list, which is changed in place. If the removed account's number is
 * the one typed into the login field, both login fields are cleared. The popup closes once no
 * accounts remain.
 */
package com.zenvaro.submithomeworkstudent.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvaro.submithomeworkstudent.R;
import com.zenvaro.submithomeworkstudent.bean.UserBean;
import com.zenvaro.submithomeworkstudent.manager.UserManager;
import com.zenvaro.submithomeworkstudent.util.BitmapHelp;
import com.zenvaro.submithomeworkstudent.util.StringUtil;
import com.zenvaro.submithomeworkstudent.xutils.BitmapUtils;

import java.util.List;

public class LoginListAdapter extends BaseAdapter {

	/**
	 * The caller supplies this list and it is mutated here on delete; getCount follows its size.
	 */
	private List<UserBean> userlist1;
	private Context context;
	private PopupWindow pw;
	private UserManager dao;
	private EditText et_mfgnum;
	private EditText et_mfgpsw;
	private BitmapUtils bitmapUtils;
		
	public LoginListAdapter(List<UserBean> userlist1, Context context,
			PopupWindow pw, UserManager dao,
			EditText et_mfgnum,EditText et_mfgpsw) {
		super();
		this.userlist1 = userlist1;
		this.context = context;
		this.pw = pw;
		this.dao = dao;
		this.et_mfgnum = et_mfgnum;
		this.et_mfgpsw = et_mfgpsw;
		// While a portrait loads, or if loading fails, the default user icon is shown.
		bitmapUtils=BitmapHelp.getBitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.user_icon);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.user_icon);
	}
	
	@Override
	public int getCount() {
		return userlist1.size();
	}

	/**
	 * getItem returns null and getItemId returns 0 for every row; rows are bound straight from
	 * userlist1.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.login_select_item,
					null);
			holder = new ViewHolder();
			holder.ib_listview_item_delete = (ImageView) convertView
					.findViewById(R.id.ib_listview_item_delete);
			holder.iv_usericon = (ImageView) convertView
					.findViewById(R.id.iv_usericon);
			holder.tv_listview_item_number = (TextView) convertView
					.findViewById(R.id.tv_listview_item_number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The listener is replaced on every bind because a recycled row may now show a different
		// position.
		holder.ib_listview_item_delete
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						final AlertDialog.Builder builder = new AlertDialog.Builder(
								context);

						builder.setTitle(context.getResources().getString(R.string.login_notice));

						builder.setMessage(context.getResources().getString(R.string.login_this_will)
								+ userlist1.get(position).getMobile()+context.getResources().getString(R.string.login_this_will2));

						builder.setPositiveButton(context.getResources().getString(R.string.confirm),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// The account is deleted from storage and the typed number
										// is compared before userlist1.remove runs, because
										// afterwards position would point at the next account. For
										// example, removing position 1 of three accounts shifts
										// the third account into position 1.
										dao.delete(userlist1.get(position)
												.getUserId());
										// 清空输入框
										String etStr = et_mfgnum.getText()
												.toString();
										// The fields are cleared only when the typed number equals
										// the removed account's mobile; an empty field is left as
										// it is.
										if (!StringUtil.isEmpty(etStr)) {// 判断是否为空
											if (etStr
													.equals(userlist1.get(
															position)
															.getMobile())) {
												et_mfgnum.setText("");
												et_mfgpsw.setText("");
											}

										}
										userlist1.remove(position);
										// 刷新Adapter
										notifyDataSetChanged();
										// 判断是否是最后一条数据
										if (userlist1.size() == 0) {
											// Removing the last account closes the popup instead
											// of leaving an empty list on screen.
											pw.dismiss();
										}

									}
								});
						// The cancel handler is empty, so the dialog just closes.
						builder.setNegativeButton(context.getResources().getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								});
						builder.show();

					}
				});

		holder.tv_listview_item_number.setText(userlist1.get(position)
				.getMobile());
		// A portrait string goes through replaceSpace and then BigConvertSmall before loading. A
		// portrait that StringUtil.notEmpty rejects shows the default icon directly, which also
		// replaces any image left from a recycled row.
		if(StringUtil.notEmpty(userlist1.get(position).getPortrait())){
			bitmapUtils.display(holder.iv_usericon, StringUtil.BigConvertSmall(
					StringUtil.replaceSpace(userlist1.get(position).getPortrait())));
		} else {
			holder.iv_usericon.setImageResource(R.drawable.user_icon);
		}
		
		return convertView;
	}

	class ViewHolder {
		ImageView iv_usericon;// 图标
		TextView tv_listview_item_number;// 账号名称
		ImageView ib_listview_item_delete;// 删除图标
	}
	
}
