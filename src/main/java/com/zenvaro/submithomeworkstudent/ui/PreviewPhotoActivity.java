/*
 * Previews a single photo given by the IMAGE_URL extra on the image_detail layout, with zoom
 * through a PhotoViewAttacher, a turn button, and closing on a tap. The turn button is enabled
 * only after the photo has loaded successfully. It stays disabled on a failed load or when no URL
 * is given, so turning only ever works on a downloaded photo. The same image_default drawable
 * serves as both the loading and the failed image.
 */
package com.zenvaro.submithomeworkstudent.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zenvaro.submithomeworkstudent.R;
import com.zenvaro.submithomeworkstudent.util.BitmapHelp;
import com.zenvaro.submithomeworkstudent.util.BitmapIncise;
import com.zenvaro.submithomeworkstudent.xutils.BitmapUtils;
import com.zenvaro.submithomeworkstudent.xutils.ViewUtils;
import com.zenvaro.submithomeworkstudent.xutils.bitmap.BitmapDisplayConfig;
import com.zenvaro.submithomeworkstudent.xutils.bitmap.callback.BitmapLoadFrom;
import com.zenvaro.submithomeworkstudent.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.zenvaro.submithomeworkstudent.xutils.view.annotation.ViewInject;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 照片预览
 * 
 */
public class PreviewPhotoActivity extends ActivitySupport implements PhotoViewAttacher.OnViewTapListener {
	
	@ViewInject(R.id.rl_container)
	private RelativeLayout rl_container;
	@ViewInject(R.id.detail_img_progressBar)
	private ProgressBar detail_img_progressBar;
	@ViewInject(R.id.detail_img_srcImage)
	private ImageView detail_img_srcImage;
	@ViewInject(R.id.btn_turn_right)
	private ImageButton btn_turn_right;
	private BitmapUtils wentiBitmapUtils;
	private PhotoViewAttacher mAttacher;
	/**
	 * Set to 90 on every press, so each turn is made from the bitmap currently on screen.
	 */
	private int degree = 0;
	private Intent intentType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail);
		ViewUtils.inject(this);
		intentType = getIntent();
		
		btn_turn_right.setOnClickListener(listener);
		// Disabled until onLoadCompleted, since the handler needs the loaded bitmap from the
		// ImageView.
		btn_turn_right.setEnabled(false);

		wentiBitmapUtils = BitmapHelp.getBitmapUtils(this);
		wentiBitmapUtils.configDefaultLoadingImage(R.drawable.image_default);
		wentiBitmapUtils.configDefaultLoadFailedImage(R.drawable.image_default);

		// The attacher wraps the injected ImageView, so ViewUtils.inject must have run first.
		mAttacher = new PhotoViewAttacher(detail_img_srcImage);
		mAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mAttacher.setOnViewTapListener(this);

		String url = getIntent().getStringExtra("IMAGE_URL");
		// Without a URL nothing is shown and the turn button stays disabled.
		if (url != null) {
			detail_img_progressBar.setVisibility(View.VISIBLE);
			wentiBitmapUtils.display(detail_img_srcImage, url, new DefaultBitmapLoadCallBack<ImageView>() {
				@Override
				public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
						BitmapLoadFrom from) {
					super.onLoadCompleted(container, uri, bitmap, config, from);
					detail_img_progressBar.setVisibility(View.GONE);
					btn_turn_right.setEnabled(true);
					// Lets the attacher rescale to the size of the downloaded bitmap.
					mAttacher.update();
				}

				@Override
				public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
					super.onLoadFailed(container, uri, drawable);
					detail_img_progressBar.setVisibility(View.GONE);
					// Unlike a successful load, a failure leaves the button disabled, so the
					// failed image cannot be turned.
					btn_turn_right.setEnabled(false);
				}
			});
		}
	}
	
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			BitmapDrawable bd = (BitmapDrawable) detail_img_srcImage.getDrawable();
			switch (v.getId()) {
			case R.id.btn_turn_right:
				degree = 90;
				// Hands BitmapIncise the view, the value 90 and the bitmap shown, then refreshes
				// the attacher's scaling.
				BitmapIncise.rotaingImageView(detail_img_srcImage, degree, bd.getBitmap());
				mAttacher.update();
				break;
			default:
				break;
			}

		}
	};

	@Override
	public void onViewTap(View view, float x, float y) {
		// Any single tap on the photo closes the preview.
		finish();
	}

	@Override
	public void initView() {

	}

	@Override
	public void initData() {

	}

	@Override
	public void getDataFromServer() {

	}

}
