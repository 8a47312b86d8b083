/*
 * Lets a student attach and upload an image for each homework question in turn. On start it reads
 * the homework id and book name from the launching intent, then fetches the next question and
 * fills in the counters and page label. Choosing an image goes through a picker activity (request
 * 3), whose returned file path is decoded off the main thread and shown as a preview; tapping the
 * preview opens a delete screen (request 4). The next button posts the file with the current
 * question id, then either loads the next question or, when the remaining count equals the total,
 * hands off to submission or closes. The fields nextQuestionBean and smallPath carry state from
 * one step to the next.
 */
package com.zenvaro.submithomeworkstudent.ui.homework;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvaro.submithomeworkstudent.MainApplication;
import com.zenvaro.submithomeworkstudent.R;
import com.zenvaro.submithomeworkstudent.bean.ErrorBean;
import com.zenvaro.submithomeworkstudent.bean.NextQuestionBean;
import com.zenvaro.submithomeworkstudent.handler.NextQuestionBeanHandler;
import com.zenvaro.submithomeworkstudent.ui.ActivitySupport;
import com.zenvaro.submithomeworkstudent.util.ClickUtil;
import com.zenvaro.submithomeworkstudent.util.CustomToast;
import com.zenvaro.submithomeworkstudent.util.StringUtil;
import com.zenvaro.submithomeworkstudent.view.LodingDialog;
import com.zenvaro.submithomeworkstudent.view.SelectPicPopupWindow;
import com.zenvaro.submithomeworkstudent.xutils.HttpUtils;
import com.zenvaro.submithomeworkstudent.xutils.exception.HttpException;
import com.zenvaro.submithomeworkstudent.xutils.http.RequestParams;
import com.zenvaro.submithomeworkstudent.xutils.http.ResponseInfo;
import com.zenvaro.submithomeworkstudent.xutils.http.callback.RequestCallBack;
import com.zenvaro.submithomeworkstudent.xutils.http.client.HttpRequest;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadQuestionPicActivity extends ActivitySupport implements View.OnClickListener {
		
	private TextView bookNameTv,remainCount,subjectTotal,questionNumTv,nextQuestionTv;
	private ImageView addQuestionPicImg,questionPicImg;
	private LodingDialog lodingDialog;
	private RelativeLayout question_pic_layout;
	/**
	 * Decoded preview bitmap, written in doInBackground and read in onPostExecute of the picker
	 * task.
	 */
	private Bitmap bm;
	/**
	 * smallPath is the local path of the chosen image, set when the picker returns and used for
	 * both the delete screen and the upload; URL receives the url field of a successful upload
	 * response.
	 */
	private String homeworkId,workBook,smallPath,URL;
	/**
	 * Last parsed question response; its data supplies the question id, counts, status and
	 * homework id for later steps.
	 */
	private NextQuestionBean nextQuestionBean;
	private View loadbox;		// 正在加载的提示框
	private FrameLayout frame_box;
	private ImageView loadingImageView;
	private ImageView uploadLoading;		// 上传图片的加载动画
	private AnimationDrawable animationDrawable,animationUpload;
	private TextView headerBackTv, headerTitleTv, headerRightTv;
	private TextView homework_subjectTotal_line;		// 分割线

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run first because every later step uses the views and animations; initData
		// must come before the request because the request sends homeworkId.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_question_pic);
		initView();
		initData();	
		getDataFromServer();		// 获取服务器数据
	}

	@Override
	public void initView() {		
		headerBackTv = (TextView) findViewById(R.id.header_tv_back);
		headerTitleTv = (TextView) findViewById(R.id.header_tv_title);
		headerRightTv = (TextView) findViewById(R.id.header_tv_right);
		headerTitleTv.setText("上传题面图片");
		headerBackTv.setOnClickListener(this);
		loadbox = findViewById(R.id.loading_box);
		frame_box = (FrameLayout) findViewById(R.id.frame_box);
		loadingImageView = (ImageView) findViewById(R.id.loadingImageView);
		// The layout must give loadingImageView an AnimationDrawable background, otherwise this
		// cast throws ClassCastException.
		animationDrawable = (AnimationDrawable) loadingImageView.getBackground();
		homework_subjectTotal_line = (TextView) findViewById(R.id.homework_subjectTotal_line);
		bookNameTv = (TextView) findViewById(R.id.book_name_tv);
		remainCount = (TextView) findViewById(R.id.homework_remainCount_tv);
		subjectTotal = (TextView) findViewById(R.id.homework_subjectTotal_tv);
		questionNumTv = (TextView) findViewById(R.id.question_num_tv);
		nextQuestionTv = (TextView) findViewById(R.id.next_question_tv);
		nextQuestionTv.setOnClickListener(this);
		question_pic_layout = (RelativeLayout) findViewById(R.id.question_pic_layout);
		addQuestionPicImg = (ImageView) findViewById(R.id.add_question_pic_img);
		questionPicImg = (ImageView) findViewById(R.id.question_pic_img);
		addQuestionPicImg.setOnClickListener(this);
		questionPicImg.setOnClickListener(this);

		uploadLoading = (ImageView) findViewById(R.id.upload_loadingIv);
		animationUpload=(AnimationDrawable) uploadLoading.getBackground();
	}

	@Override
	public void initData() {
		homeworkId = getIntent().getStringExtra("homeworkId");	// 作业id
		workBook = getIntent().getStringExtra("workBook");			// 作业名称
	}
		
	@Override
	public void getDataFromServer() {
		// With no connection the method does nothing, so no request is made and no loader is
		// shown.
		if(hasInternetConnected()){		// 判断手机网络
			loadbox.setVisibility(View.VISIBLE);
			animationDrawable.start();
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("token", MainApplication.token);
			params.addQueryStringParameter("homeworkId", homeworkId);
			String url = "http://homework.example/api/student/theme/subjectNext";
			HttpUtils.getInstance().send(HttpRequest.HttpMethod.GET,url, params,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// validateToken decides whether the body is handled at all.
							if(validateToken(responseInfo.result))		// 验证令牌
								handlerSuccess(responseInfo.result);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							handleFail(getString(R.string.server_net_error), 0);
						}
					});
		}
	}
	
	/**
	 * The parser returns either a NextQuestionBean or an ErrorBean; for any other result only the
	 * loader is hidden.
	 */
	protected void handlerSuccess(String result) {
		animationDrawable.stop();
		loadbox.setVisibility(View.GONE);
		NextQuestionBeanHandler handler = new NextQuestionBeanHandler();
		Object resultObject = handler.parseJSON(result);
		if (resultObject instanceof NextQuestionBean) {
			nextQuestionBean = (NextQuestionBean) resultObject;
			bookNameTv.setText("《" + workBook + "》");
			remainCount.setText(nextQuestionBean.data.remainCount);
			subjectTotal.setText(nextQuestionBean.data.subjectTotal);
			// The page label is only rewritten when page is non-empty, otherwise the previous text
			// stays.
			if(StringUtil.notEmpty(nextQuestionBean.data.page))
				questionNumTv.setText(nextQuestionBean.data.page+"页"+"第"+nextQuestionBean.data.problem+"题");
			
			// 是否已经完成作业，如果提交了最后一题，就出现完成按钮
			addQuestionPicImg.setVisibility(View.VISIBLE);
			// Resets to the empty state for a new question: plus icon shown, preview cleared and
			// hidden, next button hidden until an image is picked.
			questionPicImg.setImageBitmap(null);
			questionPicImg.setVisibility(View.GONE);
			nextQuestionTv.setVisibility(View.GONE);
			// The same equality test decides completion after an upload; for example total "10"
			// and remaining "10" turns the button label into the finish text.
			if(nextQuestionBean.data.subjectTotal.equals(nextQuestionBean.data.remainCount)){
				nextQuestionTv.setText("完成");
			}
			if(nextQuestionBean == null)
				handleFail("亲,加载出错了", 2);
		} else if (resultObject instanceof ErrorBean) {
			ErrorBean errorBean = (ErrorBean) resultObject;
			handleFail(errorBean.message, 0);
		}
		
	}

	/**
	 * errortype is passed to showExceptionView (0 for network or server messages, 2 for a load
	 * error); the retry callback removes the error view, shows the loader again and repeats
	 * getDataFromServer.
	 */
	protected void handleFail(String string, int errortype) {
		animationDrawable.stop();
		loadbox.setVisibility(View.GONE);
        showExceptionView(frame_box, string, errortype, new SetText() {
			
			@Override
			public void onClick() {
				removeErrorView(frame_box);
				animationDrawable.start();
				loadbox.setVisibility(View.VISIBLE);
				getDataFromServer();
			}
		});
	}

	@Override
	public void onClick(View view) {
		// One intent per click, filled only by the branches that launch an activity.
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.header_tv_back:			// 返回键
			finish();
			break;
		case R.id.add_question_pic_img:		// 加号
			// isFastClick stops a rapid double tap from opening the picker twice.
			if(!ClickUtil.isFastClick()){
				intent.setClass(this,SelectPicPopupWindow.class);
				startActivityForResult(intent, 3);
			}
			break;
		case R.id.question_pic_img:			// 图片
			intent.setClass(this, DeletePhotoActivity.class);
			// IMAGE_URL is only added when a path exists, while type 2 is always passed.
			if(StringUtil.notEmpty(smallPath))
				intent.putExtra("IMAGE_URL", smallPath);
			intent.putExtra("type",2);
			startActivityForResult(intent, 4);
			break;
		case R.id.next_question_tv:			// 下一题
			// Uploads whatever path smallPath holds; uploadHeadFile itself checks that the file
			// exists.
			if(hasInternetConnected())			
				uploadHeadFile(smallPath);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored, so the current preview state stays as it is.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case 3:
				// Decoding a full image file can be slow, so it runs on a background thread and
				// the views are updated in onPostExecute on the main thread.
				new AsyncTask<String, Integer, String>(){
					@Override
					protected String doInBackground(String... params) {
						smallPath = data.getStringExtra("key_upload_pic_path");
						bm = BitmapFactory.decodeFile(smallPath);
						return null;
					}
					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						// If there is no connection at this point the bitmap stays in bm but the
						// preview is not shown.
						if(hasInternetConnected()){	
							addQuestionPicImg.setVisibility(View.GONE);
							questionPicImg.setVisibility(View.VISIBLE);
							questionPicImg.setImageBitmap(bm);
							nextQuestionTv.setVisibility(View.VISIBLE);
							question_pic_layout.setBackgroundResource(R.color.line_color);
						}
					}
				}.execute();
				break;
			case 4:
				// Returning from the delete screen restores the empty state; smallPath and bm keep
				// their values.
				addQuestionPicImg.setVisibility(View.VISIBLE);
				questionPicImg.setVisibility(View.GONE);
				nextQuestionTv.setVisibility(View.GONE);
				break;
			}
		}
		
	}	
	
	/**
	 * The argument is a local file path; the request is a POST body with token, question id and
	 * the file under the key "theme".
	 */
	private void uploadHeadFile(String url) {
		File file = new File(url);
		if (file.exists()) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("token", MainApplication.token);
			params.addBodyParameter("questionId", nextQuestionBean.data.questionId);
			params.addBodyParameter("theme", file);
			HttpUtils http = HttpUtils.getInstance();
			// Sets a 10000 ms timeout on the instance returned by getInstance before sending.
			http.configTimeout(10000);
			http.send(HttpRequest.HttpMethod.POST, "http://homework.example/api/student/theme/submit", params,
					new RequestCallBack<String>() {
						@Override
						public void onStart() {
							animationUpload.start();
							uploadLoading.setVisibility(View.VISIBLE);
						}
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							uploadLoading.setVisibility(View.GONE);
							animationUpload.stop();
							try {
								JSONObject jsonObject = new JSONObject(responseInfo.result);
								// getBoolean throws JSONException when the key is missing; the
								// catch below only prints the stack trace, and the spinner is
								// already hidden.
								boolean success = jsonObject.getBoolean("success");
								if (validateToken(responseInfo.result) && success) {
									CustomToast.showToast(UploadQuestionPicActivity.this, "上传成功", Toast.LENGTH_SHORT);
									JSONObject data = jsonObject.getJSONObject("data");
									URL = data.getString("url");
									Intent intent = new Intent();
									// When the counts are equal and status is "ready", a
									// draft-update broadcast is sent, SubmitHomeworkActivity is
									// opened with the homework id and finish() closes this screen;
									// any other status shows an expired toast, broadcasts and
									// closes. Unequal counts load the next question, which resets
									// the views.
									if(nextQuestionBean.data.subjectTotal.equals(nextQuestionBean.data.remainCount)){
										if("ready".equals(nextQuestionBean.data.status)){
											// A separate intent carries the broadcast because
											// intent is used to start the submit activity.
											Intent intentReceiver=new Intent();
											intentReceiver.setAction("com.zenvaro.submithomeworkstudent.action_update_draft");
											sendBroadcast(intentReceiver);
											intent.setClass(UploadQuestionPicActivity.this, SubmitHomeworkActivity.class);
											intent.putExtra("homeworkId", nextQuestionBean.data.homeworkId);
											intent.putExtra("homeworkType", "ready");
											startActivity(intent);
											finish();
										}else{
											CustomToast.showToast(UploadQuestionPicActivity.this, "该作业已过期!", Toast.LENGTH_SHORT);
											// Here the same intent carries the broadcast, since no
											// activity is started in this branch.
											intent.setAction("com.zenvaro.submithomeworkstudent.action_update_draft");
											sendBroadcast(intent);
											finish();
										}
									}else{
										getDataFromServer();
									}
									
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// Only the spinner is hidden and a toast shown; the preview and next
							// button remain, so the user can tap again.
							uploadLoading.setVisibility(View.GONE);
							animationUpload.stop();
							CustomToast.showToast(UploadQuestionPicActivity.this, R.string.server_net_error, Toast.LENGTH_SHORT);
						}

					});
		}else{
			// No request is sent when the file is missing.
			CustomToast.showToast(this, "图片不存在", Toast.LENGTH_SHORT);
		}

	}
}
