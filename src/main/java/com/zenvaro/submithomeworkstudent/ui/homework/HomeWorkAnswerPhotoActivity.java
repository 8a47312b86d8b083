/*
 * Shows a student's homework answer photo, preferring the corrected image URL and falling back to
 * the plain answer URL, with a right, wrong or partly-right icon chosen from rightStatus. When the
 * Intent asks for instructions, it fills a panel with up to two teacher text notes and up to three
 * voice notes. Each voice note is cached to a local file, and its row tag is switched from the
 * remote URL to that path, so that a tap can play it through one shared MediaPlayer. While a note
 * plays, mHandler cycles a trumpet icon. The header's right button switches between this
 * annotation panel and a zoomable, rotatable image; playback state lives in isPlaying, lastItem,
 * lastImageView, voice_progress and step.
 */
package com.zenvaro.submithomeworkstudent.ui.homework;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvaro.submithomeworkstudent.R;
import com.zenvaro.submithomeworkstudent.bean.CorrectAudioBean;
import com.zenvaro.submithomeworkstudent.bean.CorrectTextBean;
import com.zenvaro.submithomeworkstudent.bean.SubjectiveBean;
import com.zenvaro.submithomeworkstudent.ui.ActivitySupport;
import com.zenvaro.submithomeworkstudent.util.BitmapHelp;
import com.zenvaro.submithomeworkstudent.util.BitmapIncise;
import com.zenvaro.submithomeworkstudent.util.CustomToast;
import com.zenvaro.submithomeworkstudent.util.FileUtil;
import com.zenvaro.submithomeworkstudent.util.StringUtil;
import com.zenvaro.submithomeworkstudent.view.DeleteErrorHomeworkPop;
import com.zenvaro.submithomeworkstudent.view.LodingDialog;
import com.zenvaro.submithomeworkstudent.xutils.BitmapUtils;
import com.zenvaro.submithomeworkstudent.xutils.HttpUtils;
import com.zenvaro.submithomeworkstudent.xutils.bitmap.BitmapDisplayConfig;
import com.zenvaro.submithomeworkstudent.xutils.bitmap.callback.BitmapLoadFrom;
import com.zenvaro.submithomeworkstudent.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.zenvaro.submithomeworkstudent.xutils.exception.HttpException;
import com.zenvaro.submithomeworkstudent.xutils.http.ResponseInfo;
import com.zenvaro.submithomeworkstudent.xutils.http.callback.RequestCallBack;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 作业答案界面
 */
public class HomeWorkAnswerPhotoActivity extends ActivitySupport implements
		PhotoViewAttacher.OnViewTapListener, View.OnClickListener {
	private TextView headerTitle,headerBack,headerRight;
	private PhotoViewAttacher mAttacher;
	private ImageView detail_img_srcImage;// 大图
	private ImageView rotateImg;// 旋转。删除按钮图片
	private ProgressBar detail_img_progressBar;// 加载条
	/**
	 * onClick sets this to 90 before every rotation, so each tap passes the same angle along with
	 * the bitmap currently shown.
	 */
	private int degree = 0;// 图片旋转度数
	private BitmapUtils bitmapUtils;
	private String url;// 下载图片地址
	private SubjectiveBean subjectiveBean;// 从服务器获取到的学生答案照片
	protected MediaPlayer mPlayer;
	private CorrectAudioBean[] audioBeans;
	private CorrectTextBean[] correctTexts;
	private LayoutInflater inflater;
	private ImageView result_iv;// 对错图标
	private boolean hasInstructions;// 是否有批示
	private LinearLayout correctLl;// 批注LinearLayout
	private boolean isPlaying = false;// 语音播放
	/**
	 * Icon of the voice row tapped most recently; the handler animates it, and playAudio and
	 * toPlay read its Integer tag as the row index.
	 */
	protected ImageView voice_progress;
	/**
	 * Index of the row that started the current playback; playAudio compares it with the tapped
	 * row to decide between stopping and switching.
	 */
	private int lastItem;// 要播放语音的Item位置
	private ImageView lastImageView;
	private LodingDialog lodingDialog;
	private static final int UPDATE_VOICE_PROGRESS = 1;
	private static final int HIDE_VOICE_PROGRESS = 2;
	/**
	 * Delay in milliseconds between animation frames of the trumpet icon.
	 */
	private static final int _UPDATE_VOICE_PROGRESS = 500;
	private static final String TAG = "HomeWorkAnswerPhotoActivity";

	/**
	 * Frame counter for the trumpet animation; step % 3 picks one of three icons, and
	 * updateProgress resets it to 0.
	 */
	private int step = 0;

	/**
	 * Makes sure the zoom and rotate hint toast shows at most once per activity instance.
	 */
	Boolean isFirst = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_work_answer_photo_activity);
		// initView must run first because initData writes into the views it looks up.
		initView();
		initData();
	}

	@Override
	public void initView() {
		inflater = LayoutInflater.from(this);
		detail_img_srcImage = (ImageView) findViewById(R.id.detail_img_srcImage);
		detail_img_srcImage.setDrawingCacheEnabled(true);
		rotateImg = (ImageView) findViewById(R.id.rotate_img);
		rotateImg.setOnClickListener(this);
		// Stays disabled until the answer image finishes loading, so rotation never works on the
		// placeholder.
		rotateImg.setEnabled(false);
		rotateImg.setVisibility(View.GONE);
		detail_img_progressBar = (ProgressBar) findViewById(R.id.detail_img_progressBar);
		bitmapUtils = BitmapHelp.getBitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.imagedetail_defaullt);// 默认加载图片
		bitmapUtils
				.configDefaultLoadFailedImage(R.drawable.imagedetail_failed);// 加载问题图片
		// Adds pinch and double-tap zoom to the ImageView; mAttacher.update() has to be called
		// after each drawable change so the zoom matrix fits the new bitmap.
		mAttacher = new PhotoViewAttacher(detail_img_srcImage);// 双击放大缩小
		mAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mAttacher.setOnViewTapListener(this);
		headerTitle = (TextView) findViewById(R.id.header_tv_title);
		headerBack = (TextView) findViewById(R.id.header_tv_back);
		headerRight = (TextView) findViewById(R.id.header_tv_right);
		headerRight.setVisibility(View.VISIBLE);
		headerRight.setOnClickListener(this);
		headerBack.setOnClickListener(this);
		correctLl = (LinearLayout) findViewById(R.id.correct_layout);
		result_iv = (ImageView) findViewById(R.id.answer_result_iv);
	}

	@Override
	public void initData() {
		result_iv.setVisibility(View.VISIBLE);
		mPlayer = new MediaPlayer();
		// The starting Intent must carry a serializable "subjectiveBean"; a missing
		// "hasInstructions" reads as false.
		Bundle bundle = getIntent().getExtras();
		subjectiveBean = (SubjectiveBean) bundle.getSerializable("subjectiveBean");
		hasInstructions = bundle.getBoolean("hasInstructions");
		if(StringUtil.notEmpty(subjectiveBean.page)){//页数  作业：第1页
			headerTitle.setText("查看批示");
		}else{
			headerTitle.setText("我的作答");
		}
		//答案地址
		url = subjectiveBean.correct;// 答案批注地址
		if(TextUtils.isEmpty(url)){
			url = subjectiveBean.answer;
		}
		if (url != null) {
			// 答案显示
			detail_img_progressBar.setVisibility(View.VISIBLE);
			setAnswerImage(detail_img_srcImage, url);
		} else {
			detail_img_progressBar.setVisibility(View.GONE);
			detail_img_srcImage
					.setImageResource(R.drawable.no_theme_image_small);
		}
		// 对错
		if ("2".equals(subjectiveBean.rightStatus)) {
			result_iv.setImageDrawable(getResources().getDrawable(
					R.drawable.home_work_right));
		} else if ("1".equals(subjectiveBean.rightStatus)) {
			result_iv.setImageDrawable(getResources().getDrawable(
					R.drawable.home_work_error));
		} else if ("3".equals(subjectiveBean.rightStatus)) {
			result_iv.setImageDrawable(getResources().getDrawable(
					R.drawable.home_work_dimidiate));
		} else {
			result_iv.setVisibility(View.GONE);
		}
		// 是否查看批注
		if (hasInstructions) {
			headerRight.setText(getResources().getString(
					R.string.subject_right_dismiss));
			headerRight.setOnClickListener(this);
			rotateImg.setVisibility(View.GONE);
			audioBeans = subjectiveBean.correctAudio;
			correctTexts = subjectiveBean.correctText;
			// The image is not interactive while annotations cover it; the hide branch of onClick
			// turns it back on.
			detail_img_srcImage.setEnabled(false);
			addViewToLL();
		} else {
			headerRight.setVisibility(View.GONE);
			correctLl.setVisibility(View.GONE);
			rotateImg.setVisibility(View.VISIBLE);
			// Stays off while the answer image loads; setAnswerImage turns it on when loading ends.
			rotateImg.setEnabled(detail_img_progressBar.getVisibility() != View.VISIBLE);
		}
	}

	/**
	 * Rebuilds correctLl from scratch, so calling it again does not duplicate rows. Only the first
	 * two text notes and the first three voice notes are added. Each voice row's tag holds its
	 * audio path, and its icon's tag holds the row index, 0 to 2.
	 */
	public void addViewToLL() {
		int i = 0;
		correctLl.removeAllViews();
		if (correctTexts != null && correctTexts.length > 0) {
			for (final CorrectTextBean corrects : correctTexts) {
				View view = inflater.inflate(
						R.layout.error_homework_text_correct, correctLl, false);
				TextView tv_length = (TextView) view.findViewById(R.id.text_tv);
				tv_length.setText(corrects.getContent());
				correctLl.addView(view);
				i++;
				if (i >= 2) {
					break;
				}
			}
		}
		if (audioBeans != null && audioBeans.length > 0) {
			i = 0;
			for (final CorrectAudioBean correctAudio : audioBeans) {
				LayoutInflater inflater = (LayoutInflater) this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final View view = inflater.inflate(
						R.layout.error_homework_voice_correct, correctLl, false);
				ImageView imageView = (ImageView) view
						.findViewById(R.id.voice_time_iv);
				imageView.setTag(i);
				String radioPath = correctAudio.getFile();
				view.setTag(radioPath);
				// Starts caching right away, so that by the time of a tap the row tag usually
				// holds a local path instead of the URL.
				downloadAudio(radioPath, view);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// voice_progress has to point at this row's icon before playAudio, because
						// toPlay and the stop-or-switch check read its tag.
						voice_progress = (ImageView) view
								.findViewById(R.id.voice_time_iv);
						playAudio(view);
					}
				});
				TextView tv_length = (TextView) view
						.findViewById(R.id.voice_time_tv);
				// Length followed by a seconds mark, for example 12 becomes 12".
				tv_length.setText(correctAudio.getTimeLen() + "\"");
				correctLl.addView(view);
				i++;
				if (i >= 3) {
					break;
				}
			}
		}

	}

	/**
	 * 播放语音文件
	 * 
	 * @param view
	 */
	private void playAudio(View view) {
		// The tag is either the cached local path or still the remote URL if caching has not
		// finished.
		String audioUrl = view.getTag().toString();
		if (TextUtils.isEmpty(audioUrl)) {
			HomeWorkAnswerPhotoActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(HomeWorkAnswerPhotoActivity.this,
							"服务器异常,语音下载失败!", Toast.LENGTH_LONG).show();
				};
			});
			Log.e(TAG, "语音地址为空");
		} else {// 播放完成的路径。
			// A remote URL is only downloaded here, not played; the user has to tap again once the
			// tag holds the local path.
			if (audioUrl.startsWith("http://")) {
				downloadAudio(audioUrl, view);
			} else {
				// If another note is playing, it is stopped first. Example: row 0 plays and row 2
				// is tapped, so lastItem 0 differs from 2 and row 2 starts. Tapping row 0 again
				// only stops it.
				if (!isPlaying) {
					toPlay(audioUrl);
				} else {
					isPlaying = false;
					if (mPlayer != null) {
						mPlayer.stop();
						mPlayer.reset();
						mHandler.removeMessages(UPDATE_VOICE_PROGRESS);
						// Restores the full icon on the row that was playing, because the
						// animation messages were just removed.
						lastImageView.setImageDrawable(getResources()
								.getDrawable(R.drawable.trumpet_larger_right));
						if (lastItem != Integer.parseInt(voice_progress.getTag().toString()))
							//点击当前item,停止播放
							toPlay(audioUrl);// 点击下一个即时,播放最新的
					}
				}
			}
		}
	}

	/**
	 * Records which row is playing before starting. The player may be null here because the
	 * completion listener and the catch block both release it, so a new one is created in that
	 * case. prepare() runs synchronously, then the animation begins.
	 */
	private void toPlay(String audioUrl) {
		isPlaying = true;
		lastItem = Integer.parseInt(voice_progress.getTag().toString());
		lastImageView = voice_progress;
		try {
			if (mPlayer == null) mPlayer = new MediaPlayer();else mPlayer.reset();
			mPlayer.setDataSource(audioUrl);
			mPlayer.prepare();
			mPlayer.start();
			updateProgress();

			// Releasing on completion leaves mPlayer null; the next animation tick sees this and
			// posts HIDE_VOICE_PROGRESS to reset the icon.
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					isPlaying = false;
					mPlayer.stop();
					mPlayer.release();
					mPlayer = null;
				}
			});
		} catch (Exception e) {
			// A failed setDataSource or prepare leaves the player released and null, so the next
			// toPlay builds a fresh one.
			isPlaying = false;
			mPlayer.release();
			mPlayer = null;
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops audio and drops queued animation frames when the screen leaves view.
		stopPlay();

		if (mHandler != null) {
			mHandler.removeMessages(HIDE_VOICE_PROGRESS);
			mHandler.removeMessages(UPDATE_VOICE_PROGRESS);
		}
	}

	/**
	 * 下载语音
	 * 
	 * @param audioPath
	 */
	protected void downloadAudio(String audioPath, final View view) {
		// The cache key is the text after the last '/'; for example ".../notes/a1.amr" gives
		// "a1.amr". Two URLs ending in the same name share one cached file.
		final String saveFileName = audioPath.substring(audioPath.lastIndexOf("/") + 1);
		String cacheRadio = checkRadio(saveFileName);
		// A cached hit only swaps the tag to the local path, with no network call.
		if (!TextUtils.isEmpty(cacheRadio)) {
			view.setTag(cacheRadio);
		} else {
			// With no connection nothing happens, and the tag keeps the URL.
			if (hasInternetConnected()) {
				HttpUtils http = HttpUtils.getInstance();
				http.configUserAgent("Android");
				lodingDialog = LodingDialog.createDialog(this);
				final String radioFilePath = spUtil.getRadioCachePath() + saveFileName;
				http.download(audioPath, radioFilePath, true, false,new RequestCallBack<File>() {
					@Override
					public void onStart() {
						lodingDialog.show();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						lodingDialog.dismiss();
						String radioPath = responseInfo.result.getAbsolutePath();
						// From now on the tag holds the local absolute path, so the next tap plays
						// the file.
						view.setTag(radioPath);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						lodingDialog.dismiss();
						// Deleting the partial file keeps checkRadio from later returning a broken
						// cache entry.
						if (!TextUtils.isEmpty(radioFilePath)) {
							FileUtil.deleteFile(new File(radioFilePath));
						}
						CustomToast.showToast(HomeWorkAnswerPhotoActivity.this,
								"语音下载失败！", Toast.LENGTH_SHORT);
					}
				});
			}
		}

	}

	/**
	 * 检查缓存目录中是否存在传入的语音文件
	 * 
	 * @param radioName
	 * @return
	 */
	private String checkRadio(String radioName) {
		// Scans the cache directory for an exact file-name match; returns null if the directory is
		// missing or no file matches.
		File file = new File(spUtil.getRadioCachePath());
		if (file.exists() && file.isDirectory())
			for (File radio : file.listFiles()) {
				if (radioName.equals(radio.getName())) {
					return radio.getAbsolutePath();
				}
			}
		return null;
	}

	/**
	 * UPDATE_VOICE_PROGRESS reschedules itself every 500 ms until mPlayer becomes null, then hands
	 * over to HIDE_VOICE_PROGRESS. The hide message restores the full icon only while the
	 * annotation panel is visible.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_VOICE_PROGRESS:
				if (mPlayer == null) {
					hideProgress();
					break;
				} else {
					// Example: step values 0, 1, 2, 3 give the lower, medium, larger and then
					// lower icon again.
					switch (step++ % 3) {
					case 0:
						voice_progress.setImageDrawable(getResources()
								.getDrawable(R.drawable.trumpet_lower_right));
						break;
					case 1:
						voice_progress.setImageDrawable(getResources()
								.getDrawable(R.drawable.trumpet_medium_right));
						break;
					case 2:
						voice_progress.setImageDrawable(getResources()
								.getDrawable(R.drawable.trumpet_larger_right));
						break;
					}
					sendEmptyMessageDelayed(UPDATE_VOICE_PROGRESS, _UPDATE_VOICE_PROGRESS);
					break;
				}
			case HIDE_VOICE_PROGRESS:
				if (correctLl.getVisibility() == View.VISIBLE) {
					voice_progress.setImageDrawable(getResources().getDrawable(R.drawable.trumpet_larger_right));
				}
				break;
			}
		};
	};

	@Override
	public void getDataFromServer() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Brings the rotate button's visibility back in line with the launch mode each time the
		// screen resumes.
		if (hasInstructions) {
			rotateImg.setVisibility(View.GONE);
		} else {
			rotateImg.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Disables rotate and the header toggle until the load ends. onLoading disables them again on
	 * every progress callback; both completion and failure turn them back on and hide the progress
	 * bar. On success the attacher is refreshed so zoom fits the loaded bitmap.
	 */
	private void setAnswerImage(ImageView answerImage, String url) {
		detail_img_progressBar.setVisibility(View.VISIBLE);
		setEnableFalse();
		bitmapUtils.display(answerImage, url,
				new DefaultBitmapLoadCallBack<ImageView>() {
					@Override
					public void onLoading(ImageView container, String uri,
							BitmapDisplayConfig config, long total,
							long current) {
						super.onLoading(container, uri, config, total, current);
						setEnableFalse();
					}

					@Override
					public void onLoadCompleted(ImageView container,
							String uri, Bitmap bitmap,
							BitmapDisplayConfig config, BitmapLoadFrom from) {
						super.onLoadCompleted(container, uri, bitmap, config,
								from);
						detail_img_progressBar.setVisibility(View.GONE);
						setEnableTrue();
						mAttacher.update();
					}

					@Override
					public void onLoadFailed(ImageView container, String uri,
							Drawable drawable) {
						super.onLoadFailed(container, uri, drawable);
						detail_img_progressBar.setVisibility(View.GONE);
						detail_img_srcImage
								.setImageResource(R.drawable.no_theme_image_small);
						setEnableTrue();
					}

				});
	}

	private void setEnableFalse() {
		rotateImg.setEnabled(false);
		headerRight.setEnabled(false);
	}

	private void setEnableTrue() {
		rotateImg.setEnabled(true);
		headerRight.setEnabled(true);
	}

	@Override
	public void onViewTap(View arg0, float arg1, float arg2) {

	}

	@Override
	public void onClick(View v) {
		// The back button needs no bitmap; every other button reads the displayed drawable as a
		// BitmapDrawable.
		BitmapDrawable bitmapDrawable = null;
		if (v.getId() != R.id.header_tv_back) {
			bitmapDrawable = (BitmapDrawable) detail_img_srcImage.getDrawable();
		}
		switch (v.getId()) {
		case R.id.rotate_img:// 旋转图片
			degree = 90;
			if (bitmapDrawable != null) {
				BitmapIncise.rotaingImageView(detail_img_srcImage, degree,
						bitmapDrawable.getBitmap());
				mAttacher.update();
			}
			break;
		case R.id.delete_question_tv:// 删除错题本回复
			// Stops audio so it does not keep playing behind the popup.
			stopPlay();
			Intent intent = new Intent(this, DeleteErrorHomeworkPop.class);
			intent.putExtra("key_photo_index", true);
			startActivityForResult(intent, 1);
			break;
		case R.id.header_tv_back:
			finish();
			break;
			case R.id.header_tv_right:
				String rightString = headerRight.getText().toString();
				// The mode is taken from the header's current text, so the string resources set in
				// initData and here must produce exactly these literals, or neither branch runs.
				if("隐藏批示".equals(rightString)){
					headerRight.setText(getResources().getString(R.string.subject_right_show));
                     if(isFirst==false){
						isFirst=true;
						Toast.makeText(getApplicationContext(), "图片可以进行放大，旋转。", Toast.LENGTH_SHORT).show();
					}
					// Playback is about to stop, so the last animated icon is reset to its resting
					// image.
					if(voice_progress!=null){
                     voice_progress.setImageDrawable(getResources().getDrawable(R.drawable.trumpet_larger_right));
					}
					 correctLl.setVisibility(View.GONE);
					 rotateImg.setVisibility(View.VISIBLE);
					 result_iv.setVisibility(View.VISIBLE);
					 rotateImg.setEnabled(true);
					 detail_img_srcImage.setEnabled(true);
				 	 stopPlay();
				} else if ("显示批示".equals(rightString)) {
					headerRight.setText(getResources().getString(R.string.subject_right_dismiss));
					correctLl.setVisibility(View.VISIBLE);
					rotateImg.setVisibility(View.GONE);
					detail_img_srcImage.setEnabled(false);
					result_iv.setVisibility(View.GONE);
				}
			break;
		}
	}

	private void stopPlay() {
		// Acts only while audio is actually playing. It removes the pending frames and queues a
		// hide message that resets the icon.
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.stop();
			isPlaying = false;
			if (mHandler != null) {
				mHandler.removeMessages(UPDATE_VOICE_PROGRESS);
				hideProgress();
			}
		}
	}

	private void updateProgress() {
		// The first frame comes after 200 ms; later frames come every 500 ms from the handler.
		step = 0;
		if (mHandler != null) {
			mHandler.sendEmptyMessageDelayed(UPDATE_VOICE_PROGRESS, 200);
		}
	}

	private void hideProgress() {
		if (mHandler != null) {
			// A zero delay still queues the message, so the reset runs after the message currently
			// being handled.
			mHandler.sendEmptyMessageDelayed(HIDE_VOICE_PROGRESS, 0);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mHandler != null) {
			mHandler.removeMessages(HIDE_VOICE_PROGRESS);
			mHandler.removeMessages(UPDATE_VOICE_PROGRESS);
			// Setting this to null makes the null checks in stopPlay, updateProgress and
			// hideProgress skip posting after destruction.
			mHandler = null;
		}
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}
}
