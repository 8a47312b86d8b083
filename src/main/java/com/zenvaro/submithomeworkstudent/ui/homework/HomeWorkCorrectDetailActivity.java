/*
 * Shows the original question image for one wrong-answer entry. onCreate inflates the layout, then
 * initView finds the views and sets the loading and failure placeholders on the bitmap loader.
 * initData then reads the ErrorHomeworkBean passed in the intent and loads the image address from
 * its theme field. A progress bar is shown while the image loads. On success the bar is hidden and
 * the state image is revealed; on failure, or when the address is null, a fixed "no theme" picture
 * is shown instead. Tapping the back text in the header closes the screen.
 */
package com.zenvaro.submithomeworkstudent.ui.homework;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvaro.submithomeworkstudent.MainApplication;
import com.zenvaro.submithomeworkstudent.R;
import com.zenvaro.submithomeworkstudent.bean.ErrorHomeworkBean;
import com.zenvaro.submithomeworkstudent.ui.ActivitySupport;
import com.zenvaro.submithomeworkstudent.util.BitmapHelp;
import com.zenvaro.submithomeworkstudent.xutils.BitmapUtils;
import com.zenvaro.submithomeworkstudent.xutils.bitmap.BitmapDisplayConfig;
import com.zenvaro.submithomeworkstudent.xutils.bitmap.callback.BitmapLoadFrom;
import com.zenvaro.submithomeworkstudent.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.zenvaro.submithomeworkstudent.xutils.http.RequestParams;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class HomeWorkCorrectDetailActivity extends ActivitySupport implements View.OnClickListener{

	/** 原题图片 **/
	private ImageView detail_img_srcImage;
	public BitmapUtils mBitmapUtils;
	public final static String SCOPE = "all";
	
	public static final int DETAIL = 2;
	
	public static final int IMAGE = 0;
	public static final int ADVISER = 1;
	public static final int GESTURE_UP = 1;
	public static final int GESTURE_DOWN = 3;
	public static int screenHeight;
	public static int screenWidth;
	private static final String TAG = HomeWorkCorrectDetailActivity.class.getSimpleName();
	private Context mContext = this;
	/** 图片地址集合 **/
	private ArrayList<String> mImageList = null;
	String SENT_SMS_ACTION="SENT_SMS_ACTION";
	String DELIVERED_SMS_ACTION="DELIVERED_SMS_ACTION";
	
	/** 返回 **/
	private TextView headerBack;
	private TextView headerTitle;
	String pathname = null;
	private String url;
	
    private BitmapUtils bitmapUtils;  
    private ProgressBar detail_img_progressBar;  
    private ProgressBar pb;
    private ImageView stateImg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homework_correct_detail);
		// initView must run first because initData uses bitmapUtils, headerTitle and the progress
		// bar that initView assigns.
		initView();
		initData();
	}

	
 

	private int mAttireSchemePosition = 0;

	private boolean positionFlag;
	
	/**
	 * 初始化view
	 * 
	 */
	@Override
	public void initView(){
		 detail_img_srcImage = (ImageView) findViewById(R.id.detail_img_srcImage);
		 detail_img_srcImage.setDrawingCacheEnabled(true);
		 stateImg = (ImageView) findViewById(R.id.state_img);
		 stateImg.setOnClickListener(this);
		 // Starts hidden so it appears only after a successful load, when onLoadCompleted shows
		 // it.
		 stateImg.setVisibility(View.GONE);
		 detail_img_progressBar = (ProgressBar) findViewById(R.id.detail_img_progressBar);
		 bitmapUtils = BitmapHelp.getBitmapUtils(this); 
		// 加载时的显示  
		 bitmapUtils.configDefaultLoadingImage(R.drawable.imagedetail_defaullt);
		// 加载失败图片 
		 bitmapUtils.configDefaultLoadFailedImage(R.drawable.imagedetail_failed); 
		 headerTitle = (TextView) findViewById(R.id.header_tv_title);
		 headerBack = (TextView) findViewById(R.id.header_tv_back); 
		 headerBack.setOnClickListener(this);
		}

	/**
	 * 初始化数据
	 * 
	 */
	@Override
	public void initData(){
		headerTitle.setText("错题-原题");
		// The starting intent must carry an ErrorHomeworkBean under the key "bean", because the
		// next line uses it without a null check.
		bean = (ErrorHomeworkBean) getIntent().getSerializableExtra("bean");
		url = bean.getTheme();
		if (url != null) {
			detail_img_progressBar.setVisibility(View.VISIBLE);
			 // The request is asynchronous, so the progress bar stays visible until one of the two
			 // callbacks below runs.
			 bitmapUtils.display(detail_img_srcImage, url,
			new DefaultBitmapLoadCallBack<ImageView>() {  
			    @Override  
			    public void onLoadCompleted(ImageView container, String uri,  
			            Bitmap bitmap, BitmapDisplayConfig config,  
			            BitmapLoadFrom from) {  
			    	// Calling super first keeps the base callback's handling of the loaded bitmap
			    	// before the extra view changes below.
			    	super.onLoadCompleted(container, uri, bitmap, config, from);
			    	detail_img_progressBar.setVisibility(View.GONE);  
			    	stateImg.setVisibility(View.VISIBLE);
			    }  
			    @Override
			    public void onLoadFailed(ImageView container,
			    		String uri, Drawable drawable) {
			    	super.onLoadFailed(container, uri, drawable);
			    	detail_img_progressBar.setVisibility(View.GONE);
			    	// Set after super so this picture replaces the default failed image configured
			    	// in initView.
			    	detail_img_srcImage.setImageResource(R.drawable.no_theme_image_small);
			    }
			     });
		}else {
			// With no address no request is made, so the progress bar is hidden here and the same
			// fallback picture as a failed load is shown.
			detail_img_progressBar.setVisibility(View.GONE);
			detail_img_srcImage.setImageResource(R.drawable.no_theme_image_small);
			
		}
	 
	}

	
	private ErrorHomeworkBean bean;
	
	@Override
	public void getDataFromServer(){
		
	}

	
	
	@Override
	public void onClick(View v) {
		// Only the header back text is matched, and it just finishes the activity. Clicks on the
		// state image fall through to default and do nothing.
		switch (v.getId()) {
		case R.id.header_tv_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Results that are cancelled or carry any code other than RESULT_OK are ignored before the
		// request code is checked.
		if(resultCode == RESULT_OK)
		{
			switch (requestCode) {
			default:
				break;
			}
		}
	}

	private void removeWrong() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", MainApplication.token);
	}
}
