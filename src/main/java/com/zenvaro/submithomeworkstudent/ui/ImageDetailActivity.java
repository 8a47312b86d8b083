/*
 * Shows one picture full-screen from the IMAGE_URL extra and lets the user zoom it through a
 * PhotoViewAttacher, turn it with a button, and leave by tapping it or pressing back. The turn
 * button stays disabled until some drawable (the loaded image, the failed image or the
 * placeholder) is on the view, because its handler reads the bitmap currently shown. When the
 * from_interaction extra is true, a report button opens ReportActivity and forwards the answerId
 * extra. Otherwise that button is hidden.
 */
package com.zenvaro.submithomeworkstudent.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zenvaro.submithomeworkstudent.R;
import com.zenvaro.submithomeworkstudent.util.BitmapHelp;
import com.zenvaro.submithomeworkstudent.util.BitmapIncise;
import com.zenvaro.submithomeworkstudent.util.StringUtil;
import com.zenvaro.submithomeworkstudent.xutils.BitmapUtils;
import com.zenvaro.submithomeworkstudent.xutils.ViewUtils;
import com.zenvaro.submithomeworkstudent.xutils.bitmap.BitmapDisplayConfig;
import com.zenvaro.submithomeworkstudent.xutils.bitmap.callback.BitmapLoadFrom;
import com.zenvaro.submithomeworkstudent.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.zenvaro.submithomeworkstudent.xutils.view.annotation.ViewInject;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 图片展示
 * 
 */
public class ImageDetailActivity extends ActivitySupport implements PhotoViewAttacher.OnViewTapListener {
	
	@ViewInject(R.id.rl_container)
	private RelativeLayout rl_container;
	@ViewInject(R.id.detail_img_progressBar)
	private ProgressBar detail_img_progressBar;
	/**
	 * Looked up by hand in onCreate rather than injected, and must be found before the
	 * PhotoViewAttacher is built on it.
	 */
	private ImageView detail_img_srcImage;
	@ViewInject(R.id.btn_turn_right)
	private ImageButton btn_turn_right;
	private BitmapUtils wentiBitmapUtils;
	private PhotoViewAttacher mAttacher;
	/**
	 * Set to 90 on every press, so each press passes the same 90 and works on whatever bitmap is
	 * shown at that moment.
	 */
	private int degree = 0;
	private Button btn_report;
	/**
	 * Filled only when from_interaction is true; otherwise it stays null and the report button is
	 * hidden.
	 */
	private String answerId;
	private boolean from_interaction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail);
		ViewUtils.inject(this);
		Intent intent = getIntent();
		String url = intent.getStringExtra("IMAGE_URL");
		from_interaction = intent.getBooleanExtra("from_interaction", false);

		detail_img_srcImage = (ImageView) findViewById(R.id.detail_img_srcImage);
		btn_report = (Button) findViewById(R.id.detail_image_btn_report);
		btn_report.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(ImageDetailActivity.this, ReportActivity.class);
				// The extra is added only for a non-empty id, so ReportActivity gets no answerId
				// key at all when none was passed in.
				if (!StringUtil.isEmpty(answerId)) {
					intent.putExtra("answerId", answerId);
				}
				startActivity(intent);
			}
		});
		// Reading answerId after the listener is set is fine, since the listener reads the field
		// only when clicked.
		if (from_interaction) {
			answerId = intent.getStringExtra("answerId");
		}else {
			btn_report.setVisibility(View.GONE);
		}

		btn_turn_right.setOnClickListener(listener);
		// Kept off until a drawable is on the view, so the turn handler never runs against an
		// empty ImageView.
		btn_turn_right.setEnabled(false);

		wentiBitmapUtils = BitmapHelp.getBitmapUtils(this);
		wentiBitmapUtils.configDefaultLoadingImage(R.drawable.imagedetail_defaullt);
		wentiBitmapUtils.configDefaultLoadFailedImage(R.drawable.imagedetail_failed);

		// PhotoViewAttacher takes over touch and scaling on the ImageView; setting FIT_CENTER here
		// makes the whole picture visible at first.
		mAttacher = new PhotoViewAttacher(detail_img_srcImage);
		mAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mAttacher.setOnViewTapListener(this);

		if (url != null) {
			detail_img_progressBar.setVisibility(View.VISIBLE);
			wentiBitmapUtils.display(detail_img_srcImage, url, new DefaultBitmapLoadCallBack<ImageView>() {
				@Override
				public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
						BitmapLoadFrom from) {
					super.onLoadCompleted(container, uri, bitmap, config, from);
					detail_img_progressBar.setVisibility(View.GONE);
					btn_turn_right.setEnabled(true);
					// Lets the attacher recompute its scaling for the size of the newly set
					// bitmap.
					mAttacher.update();
				}

				@Override
				public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
					super.onLoadFailed(container, uri, drawable);
					// The failed image is shown and can be turned, as the placeholder is when there is no URL.
					detail_img_progressBar.setVisibility(View.GONE);
					btn_turn_right.setEnabled(true);
				}
			});
		}else {
			// With no URL nothing is downloaded: the placeholder is set at once and the turn
			// button enabled straight away.
			detail_img_srcImage.setImageResource(R.drawable.imagedetail_defaullt);
			detail_img_progressBar.setVisibility(View.GONE);
			btn_turn_right.setEnabled(true);
			mAttacher.update();
		}

	}
	
	@Override
	public void onBackPressed() {
		// Back simply closes this screen.
		finish();
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Read before the switch; the button is only enabled once a drawable has been set, so
			// there is something to hand on.
			BitmapDrawable bd = (BitmapDrawable) detail_img_srcImage.getDrawable();
			switch (v.getId()) {
			case R.id.btn_turn_right:
				degree = 90;
				// Hands BitmapIncise the view, the value 90 and the bitmap currently shown, then
				// refreshes the attacher for the new picture.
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
		// A single tap anywhere on the picture closes the screen, the same as back.
		finish();
	}

	/**
	 * Left empty; all setup happens in onCreate.
	 */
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
