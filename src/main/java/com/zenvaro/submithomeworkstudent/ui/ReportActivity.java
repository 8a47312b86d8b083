/*
 * Shows a report screen where the user picks one of six reasons for an answer and posts that
 * reason along with the session token. Tapping a reason row goes through setSelectItem, which
 * keeps at most one box checked. The submit button calls getDataFromServer, which turns the
 * checked box into a type number with checkReortType and sends the request only when a reason is
 * set. The answer id comes from the starting intent in initData, and a successful response
 * replaces this screen with ReportSuccessActivity.
 */
package com.zenvaro.submithomeworkstudent.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvaro.submithomeworkstudent.MainApplication;
import com.zenvaro.submithomeworkstudent.R;
import com.zenvaro.submithomeworkstudent.util.CustomToast;
import com.zenvaro.submithomeworkstudent.view.LodingDialog;
import com.zenvaro.submithomeworkstudent.xutils.HttpUtils;
import com.zenvaro.submithomeworkstudent.xutils.exception.HttpException;
import com.zenvaro.submithomeworkstudent.xutils.http.HttpHandler;
import com.zenvaro.submithomeworkstudent.xutils.http.RequestParams;
import com.zenvaro.submithomeworkstudent.xutils.http.ResponseInfo;
import com.zenvaro.submithomeworkstudent.xutils.http.callback.RequestCallBack;
import com.zenvaro.submithomeworkstudent.xutils.http.client.HttpRequest;

/**
* 类描述：用户举报
*/
public class ReportActivity extends ActivitySupport implements View.OnClickListener {
	private TextView header_tv_back;
	private TextView header_tv_title;
	private RelativeLayout eroticism_layout;
	private RelativeLayout ad_layout;
	private RelativeLayout reaction_layout;
	private RelativeLayout violence_layout;
	private RelativeLayout copyright_layout;
	private RelativeLayout other_layout;
	private CheckBox eroticism_cb;
	private CheckBox ad_cb;
	private CheckBox reaction_cb;
	private CheckBox violence_cb;
	private CheckBox copyright_cb;
	private CheckBox other_cb;
	private TextView eroticism_tv;
	private TextView ad_tv;
	private TextView reaction_tv;
	private TextView violence_tv;
	private TextView copyright_tv;
	private TextView other_tv;
	private Button btn_confirm;
	/**
	 * Id of the answer being reported, read from the "answerId" intent extra; getStringExtra
	 * yields null when that extra is absent.
	 */
	private String answerId;
	private LodingDialog lodingDialog;
	/**
	 * Handle returned by the send call for the latest submission; each new submit replaces it.
	 */
	private HttpHandler<String> httpHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_report);
		initView();
		initData();
	}

	@Override
	public void initView() {
		header_tv_back = (TextView) findViewById(R.id.header_tv_back);
		header_tv_back.setOnClickListener(this);
		header_tv_title = (TextView) findViewById(R.id.header_tv_title);
		header_tv_title.setText(R.string.report_title);

		eroticism_layout = (RelativeLayout) findViewById(R.id.eroticism_layout);
		eroticism_layout.setOnClickListener(this);
		ad_layout = (RelativeLayout) findViewById(R.id.ad_layout);
		ad_layout.setOnClickListener(this);
		reaction_layout = (RelativeLayout) findViewById(R.id.reaction_layout);
		reaction_layout.setOnClickListener(this);
		violence_layout = (RelativeLayout) findViewById(R.id.violence_layout);
		violence_layout.setOnClickListener(this);
		copyright_layout = (RelativeLayout) findViewById(R.id.copyright_layout);
		copyright_layout.setOnClickListener(this);
		other_layout = (RelativeLayout) findViewById(R.id.other_layout);
		other_layout.setOnClickListener(this);

		eroticism_cb = (CheckBox) findViewById(R.id.eroticism_cb);
		ad_cb = (CheckBox) findViewById(R.id.ad_cb);
		reaction_cb = (CheckBox) findViewById(R.id.reaction_cb);
		violence_cb = (CheckBox) findViewById(R.id.violence_cb);
		copyright_cb = (CheckBox) findViewById(R.id.copyright_cb);
		other_cb = (CheckBox) findViewById(R.id.other_cb);

		eroticism_tv = (TextView) findViewById(R.id.eroticism_tv);
		ad_tv = (TextView) findViewById(R.id.ad_tv);
		reaction_tv = (TextView) findViewById(R.id.reaction_tv);
		violence_tv = (TextView) findViewById(R.id.violence_tv);
		copyright_tv = (TextView) findViewById(R.id.copyright_tv);
		other_tv = (TextView) findViewById(R.id.other_tv);

		btn_confirm = (Button) findViewById(R.id.report_ib_submit);
		btn_confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The rows carry the click listeners, not the check boxes, so each tap on a row reaches
		// setSelectItem with that row's box.
		switch (v.getId()) {
		case R.id.header_tv_back:
			finish();
			break;
		case R.id.eroticism_layout:// 色情
			setSelectItem(eroticism_cb, eroticism_tv);
			break;
		case R.id.ad_layout:
			setSelectItem(ad_cb, ad_tv);
			break;
		case R.id.reaction_layout:
			setSelectItem(reaction_cb, reaction_tv);
			break;
		case R.id.violence_layout:
			setSelectItem(violence_cb, violence_tv);
			break;
		case R.id.copyright_layout:
			setSelectItem(copyright_cb, copyright_tv);
			break;
		case R.id.other_layout:
			setSelectItem(other_cb, other_tv);
			break;
		case R.id.report_ib_submit:
			// A submission is tried only when hasInternetConnected reports a connection; otherwise
			// the tap does nothing here.
			if (hasInternetConnected())
				getDataFromServer();//提交数据
			break;
		}
	}

	/**
	 * 设置选中项（单选，再次点击取消选中）
	 * @param cb
	 * @param tv
	 */
	private void setSelectItem(CheckBox cb, TextView tv) {
		// Tapping the checked row clears it and leaves no reason chosen. Tapping any other row
		// clears all six boxes and then checks the tapped one, so tapping ad after violence leaves
		// only ad checked.
		if (cb.isChecked()) {
			cb.setChecked(false);
		} else {
			eroticism_cb.setChecked(false);
			ad_cb.setChecked(false);
			reaction_cb.setChecked(false);
			violence_cb.setChecked(false);
			copyright_cb.setChecked(false);
			other_cb.setChecked(false);
			cb.setChecked(true);
		}
	}

	@Override
	public void initData() {
		answerId = this.getIntent().getStringExtra("answerId");//答案id
	}

	/**
	 * 检查用户选择的举报类型
	 * @return
	 */
	private int checkReortType() {
		// Checks the boxes in row order and returns the number of the first checked one, from 1
		// for eroticism to 6 for other, or -1 when none is checked. With only violence_cb checked
		// it returns 4.
		return eroticism_cb.isChecked() ? 1 : ad_cb.isChecked() ? 2 : reaction_cb.isChecked() ? 3 : violence_cb.isChecked() ? 4 : copyright_cb.isChecked() ? 5 : other_cb.isChecked() ? 6 : -1;
	}

	@Override
	public void getDataFromServer() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", MainApplication.token);
		params.addBodyParameter("answerId", answerId);
		// The token and answer id are added before the type is checked, but the params are sent
		// only when a type exists.
		int reportType = checkReortType();
		if (reportType != -1) {
			params.addBodyParameter("reportTypeId", reportType + "");
			// A new dialog is made for each submission and shown from onStart, so both callbacks
			// dismiss the dialog that belongs to this request.
			lodingDialog = LodingDialog.createDialog(this);
			httpHandler = HttpUtils.getInstance().send(HttpRequest.HttpMethod.POST, "https://homework.example/api/student/recommend/report", params, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					lodingDialog.show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					lodingDialog.dismiss();
					// After a successful post the success screen opens and this form is finished,
					// so going back from the success screen does not return to the form.
					Intent intent = new Intent(ReportActivity.this, ReportSuccessActivity.class);
					startActivity(intent);
					finish();
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// On failure the form stays open with its selection kept, so the user can
					// submit again.
					lodingDialog.dismiss();
					CustomToast.showToast(ReportActivity.this, R.string.server_error, Toast.LENGTH_SHORT);
				}
			});
		} else {
			// With no reason checked, nothing is sent and only a toast is shown.
			CustomToast.showToast(this, "请选择举报类型", Toast.LENGTH_SHORT);
		}
	}
}
