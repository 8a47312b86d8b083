/*
 * Shows one image from the "IMAGE_URL" extra with zoom gestures, a rotate button and a delete
 * action in the header. The delete action depends on the "type" extra. Type 1 posts a delete
 * request for homeworkId and questionId; on success it records the question as false in
 * MainApplication.submitQuestionMap, returns RESULT_OK and finishes. Any other type opens a
 * confirm dialog whose confirm button returns RESULT_OK without contacting the server. initView
 * builds the dialog and header before the image loads.
 */
package com.zenvaro.submithomeworkstudent.ui.homework;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvaro.submithomeworkstudent.MainApplication;
import com.zenvaro.submithomeworkstudent.R;
import com.zenvaro.submithomeworkstudent.ui.ActivitySupport;
import com.zenvaro.submithomeworkstudent.util.BitmapHelp;
import com.zenvaro.submithomeworkstudent.util.BitmapIncise;
import com.zenvaro.submithomeworkstudent.util.CustomToast;
import com.zenvaro.submithomeworkstudent.xutils.BitmapUtils;
import com.zenvaro.submithomeworkstudent.xutils.HttpUtils;
import com.zenvaro.submithomeworkstudent.xutils.ViewUtils;
import com.zenvaro.submithomeworkstudent.xutils.bitmap.BitmapDisplayConfig;
import com.zenvaro.submithomeworkstudent.xutils.bitmap.callback.BitmapLoadFrom;
import com.zenvaro.submithomeworkstudent.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.zenvaro.submithomeworkstudent.xutils.exception.HttpException;
import com.zenvaro.submithomeworkstudent.xutils.http.RequestParams;
import com.zenvaro.submithomeworkstudent.xutils.http.ResponseInfo;
import com.zenvaro.submithomeworkstudent.xutils.http.callback.RequestCallBack;
import com.zenvaro.submithomeworkstudent.xutils.http.client.HttpRequest;
import com.zenvaro.submithomeworkstudent.xutils.view.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 删除图片界面
 */
public class DeletePhotoActivity extends ActivitySupport implements
		View.OnClickListener, PhotoViewAttacher.OnViewTapListener {

	private TextView headerBackTv;
	private Button cancelBtn;
	private Button alertSaveBtn;
	private TextView headerTitleTv;
	private TextView headerRightTv;
	/**
	 * Built once in initDialog and shown only when type is not 1.
	 */
	private Dialog deletePhoto;
	private ImageView detail_img_srcImage;
	@ViewInject(R.id.detail_img_progressBar)
	private ProgressBar detail_img_progressBar;
	private BitmapUtils wentiBitmapUtils;
	@ViewInject(R.id.rl_container)
	private RelativeLayout rl_container;
	/**
	 * Rotate button. Each tap rotates the shown image by the fixed degree value.
	 */
	private ImageView rotateImg;
	/**
	 * Set to 90 on every rotate tap, so it does not grow across taps.
	 */
	private int degree = 0;// 默认为0
	/**
	 * Read from the "type" extra with default 0. Only 1 selects deletion on the server.
	 */
	private int type;
	/**
	 * Comes from the "homeworkId" extra and is sent in the delete request together with
	 * questionId.
	 */
	private String homeworkId;
	private String questionId;
	/**
	 * Adds zoom and tap gestures to the image view, and must be updated whenever the bitmap
	 * changes.
	 */
	private PhotoViewAttacher mAttacher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delete_photo);
		// Injection fills detail_img_progressBar and rl_container.
		ViewUtils.inject(this);
		initView();
		initData();
		
		//手势浏览
		detail_img_srcImage = (ImageView)findViewById(R.id.detail_img_srcImage);
		mAttacher = new PhotoViewAttacher(detail_img_srcImage);
        mAttacher.setOnViewTapListener(this);

		// Placeholder images shown while loading and after a failed load.
		wentiBitmapUtils = BitmapHelp.getBitmapUtils(this);
		wentiBitmapUtils.configDefaultLoadingImage(R.drawable.imagedetail_defaullt);

		wentiBitmapUtils.configDefaultLoadFailedImage(R.drawable.imagedetail_failed);
		final Intent intent = getIntent();
		final String url = intent.getStringExtra("IMAGE_URL");
		type = intent.getIntExtra("type", 0);
		// The progress bar and the load callbacks run only when a URL was supplied.
		if (url != null) {
			detail_img_progressBar.setVisibility(View.VISIBLE);
			wentiBitmapUtils.display(detail_img_srcImage, url,
					new DefaultBitmapLoadCallBack<ImageView>() {
						@Override
						public void onLoadCompleted(ImageView container,
								String uri, Bitmap bitmap,
								BitmapDisplayConfig config,
								BitmapLoadFrom from) {
							super.onLoadCompleted(container, uri, bitmap,
									config, from);
							detail_img_progressBar.setVisibility(View.GONE);
							// The delete action is wired up only once loading has ended. If the
							// url is null, tapping "删除" does nothing.
							headerRightTv.setOnClickListener(DeletePhotoActivity.this);
							// Makes the zoom matrix fit the newly loaded bitmap.
							mAttacher.update();
						}

						@Override
						public void onLoadFailed(ImageView container,
								String uri, Drawable drawable) {
							super.onLoadFailed(container, uri, drawable);
							detail_img_progressBar.setVisibility(View.GONE);
							// The delete action is enabled even when loading fails, so a broken
							// image can still be removed.
							headerRightTv.setOnClickListener(DeletePhotoActivity.this);
						}
					});
		}
	}

	@Override
	public void onBackPressed() {
		// Finishes without setResult, so the caller receives the default RESULT_CANCELED.
		finish();
	}

	@Override
	public void initView() {
		initDialog();
		headerBackTv = (TextView) findViewById(R.id.header_tv_back);
		headerTitleTv = (TextView) findViewById(R.id.header_tv_title);
		headerRightTv = (TextView) findViewById(R.id.header_tv_right);
		rotateImg = (ImageView) findViewById(R.id.rotate_img);
		rotateImg.setOnClickListener(this);
		headerTitleTv.setText("图片");
		headerBackTv.setOnClickListener(this);
		headerRightTv.setText("删除");
		headerRightTv.setVisibility(View.VISIBLE);
	}

	@Override
	public void initData() {
		homeworkId = getIntent().getStringExtra("homeworkId");
		questionId = getIntent().getStringExtra("questionId");
	}

	@Override
	public void getDataFromServer() {

	}

	@Override
	public void onClick(View v) {
		BitmapDrawable bitmapDrawable = null;
		if(v.getId() != R.id.header_tv_back){
			// Only the back button skips reading the drawable. The cast assumes the image view
			// currently holds a BitmapDrawable.
			bitmapDrawable = (BitmapDrawable) detail_img_srcImage.getDrawable();
		}
		switch (v.getId()) {
		case R.id.rotate_img:
			degree = 90;// 每次旋转的角度
			if (bitmapDrawable != null) {
				// 图片旋转
				BitmapIncise.rotaingImageView(detail_img_srcImage, degree,
						bitmapDrawable.getBitmap());
				// The attacher is refreshed because the image view's bitmap has changed.
				mAttacher.update();
			}
			break;
		case R.id.header_tv_back:
			finish();
			break;
		case R.id.header_tv_right:
			// Type 1 deletes on the server at once, without the confirm dialog.
			if(type==1){
				sendDelPhoto();
			}else{
				deletePhoto.show();
			}
			
			break;
		default:
			break;
		}

	}

	/**
	 * 初始化对话框
	 */
	private void initDialog() {
		deletePhoto = new Dialog(DeletePhotoActivity.this, R.style.SaveDialog);
		deletePhoto.setContentView(R.layout.submit_delete_photo);
		deletePhoto.getWindow().getAttributes().gravity = Gravity.CENTER;
		// The dialog is 90% of getPhoneWith(). For example, 1080 gives 972.
		deletePhoto.getWindow().getAttributes().width = (int) (getPhoneWith() * 0.9);
		alertSaveBtn = (Button) deletePhoto.findViewById(R.id.save_btn);
		cancelBtn = (Button) deletePhoto.findViewById(R.id.cancel_btn);
		alertSaveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deletePhoto.dismiss();
				// Confirming only returns RESULT_OK to the caller. No request is sent from this
				// dialog.
				setResult(RESULT_OK);
				finish();
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deletePhoto.dismiss();
				// Cancelling closes the dialog and the whole screen, with no result set.
				finish();
			}
		});
	}

	private void sendDelPhoto() {
		RequestParams params = new RequestParams();
		// The delete call is a POST with form body parameters rather than query parameters.
		params.addBodyParameter("token", MainApplication.token);
		params.addBodyParameter("homeworkId", homeworkId);
		params.addBodyParameter("questionId", questionId);
		HttpUtils.getInstance().send(HttpRequest.HttpMethod.POST,
				"https://homework.example/api/student/uploadFile/del", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							JSONObject object = new JSONObject(result);
							// A missing "success" key throws JSONException, which is caught. In
							// that case, and when success is false, the screen stays open with a
							// message.
							boolean success = object.getBoolean("success");
							if(success){
								// The question is marked false in the shared map before the screen
								// returns RESULT_OK.
								MainApplication.submitQuestionMap.put(questionId, false);
								CustomToast.showToast(DeletePhotoActivity.this, "删除成功", Toast.LENGTH_SHORT);
								setResult(RESULT_OK);
								finish();
							}else{
								// If "message" is missing, getString throws JSONException, and the
								// catch shows the generic retry text.
								CustomToast.showToast(DeletePhotoActivity.this, object.getString("message"), Toast.LENGTH_SHORT);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							CustomToast.showToast(DeletePhotoActivity.this, "删除失败，请重试!", Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A transport failure leaves the screen open so the user can tap delete
						// again.
						CustomToast.showToast(DeletePhotoActivity.this, "删除失败，请重试!", Toast.LENGTH_SHORT);
					}
				});
	}

	@Override
	public void onViewTap(View view, float x, float y) {

	}

}
