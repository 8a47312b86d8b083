/*
 * Shows one saved wrong-homework question from the ErrorHomeworkBean passed as the "bean" extra,
 * and lets the student rotate and zoom its image or switch to their own answer image. It can also
 * show a panel of teacher remarks, play voice remarks from a local cache, and delete the question
 * after a confirmation screen. onCreate runs initView and then initData, and the remark rows are
 * built at once, so audio downloads start when the screen opens. Each voice row keeps its audio
 * location in its view tag: downloadAudio swaps a remote URL for a local file path, and playAudio
 * plays only local paths. Playback state (mPlayer, isPlaying, voice_progress, lastItem) is shared
 * with mHandler, which animates the speaker icon of the row that is playing.
 */
package com.zenvaro.submithomeworkstudent.ui.errorhomework;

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

import com.zenvaro.submithomeworkstudent.MainApplication;
import com.zenvaro.submithomeworkstudent.R;
import com.zenvaro.submithomeworkstudent.bean.CorrectAudioBean;
import com.zenvaro.submithomeworkstudent.bean.CorrectTextBean;
import com.zenvaro.submithomeworkstudent.bean.ErrorHomeworkBean;
import com.zenvaro.submithomeworkstudent.ui.ActivitySupport;
import com.zenvaro.submithomeworkstudent.util.BitmapHelp;
import com.zenvaro.submithomeworkstudent.util.BitmapIncise;
import com.zenvaro.submithomeworkstudent.util.ClickUtil;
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
import com.zenvaro.submithomeworkstudent.xutils.http.HttpHandler;
import com.zenvaro.submithomeworkstudent.xutils.http.RequestParams;
import com.zenvaro.submithomeworkstudent.xutils.http.ResponseInfo;
import com.zenvaro.submithomeworkstudent.xutils.http.callback.RequestCallBack;
import com.zenvaro.submithomeworkstudent.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ErrorQuestionPhotoActivity extends ActivitySupport implements PhotoViewAttacher.OnViewTapListener,
		View.OnClickListener {
	/**
	 * Speaker icon of the voice row tapped most recently; null until a row is tapped, then
	 * animated by mHandler and reset when the remarks are hidden.
	 */
	protected ImageView voice_progress;
	private static final String TAG = "HomeWorkAnswerPhotoActivity";
	private TextView headerBack, headerTitle, headerRight;
	private ProgressBar detail_img_progressBar;
	private ImageView detail_img_srcImage, rotateImg;
	private String url;
	private BitmapUtils bitmapUtils;
	private PhotoViewAttacher mAttacher;
	private int degree = 0;
	private TextView deleteQuestionTv;
	private TextView myAnswerTv;
	private LinearLayout correctLl;
	private ErrorHomeworkBean bean;
	private CorrectAudioBean[] audioBeans;
	private CorrectTextBean[] correctTexts;
	/**
	 * Pending delete request, kept so onDestroy can cancel it.
	 */
	private HttpHandler<String> httpHander;
	/**
	 * Every audio download started here is added and none is removed, so onDestroy can cancel them
	 * all.
	 */
	private List<HttpHandler<File>> downloadHanders = new ArrayList<HttpHandler<File>>();
	private LodingDialog lodingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.error_question_photo_activity);
		initView();
		initData();
	}

	@Override
	public void initView() {
		detail_img_srcImage = (ImageView) findViewById(R.id.detail_img_srcImage);
		detail_img_srcImage.setDrawingCacheEnabled(true);
		rotateImg = (ImageView) findViewById(R.id.rotate_img);
		rotateImg.setOnClickListener(this);
		// Rotation stays disabled and hidden until the image load ends or showInstructions decides
		// the panel state.
		rotateImg.setEnabled(false);
		rotateImg.setVisibility(View.GONE);
		detail_img_progressBar = (ProgressBar) findViewById(R.id.detail_img_progressBar);
		bitmapUtils = BitmapHelp.getBitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.imagedetail_defaullt);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.imagedetail_failed);
		// The attacher adds pinch zoom to the image view; update() must be called after the
		// drawable changes so its matrix matches the new bitmap size.
		mAttacher = new PhotoViewAttacher(detail_img_srcImage);
		mAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mAttacher.setOnViewTapListener(this);
		headerTitle = (TextView) findViewById(R.id.header_tv_title);
		headerBack = (TextView) findViewById(R.id.header_tv_back);
		headerBack.setOnClickListener(this);
		deleteQuestionTv = (TextView) findViewById(R.id.delete_question_tv);
		myAnswerTv = (TextView) findViewById(R.id.my_answer_tv);
		deleteQuestionTv.setOnClickListener(this);
		myAnswerTv.setOnClickListener(this);
		headerRight = (TextView) findViewById(R.id.header_tv_right);
		headerRight.setOnClickListener(this);
		correctLl = (LinearLayout) findViewById(R.id.correct_layout);
		correctLl.setVisibility(View.GONE);
	}

	@Override
	public void initData() {
		headerTitle.setText("复习此错题");
		// The extra is read without a null check, so callers must always supply it; a null theme
		// URL shows the placeholder image instead of loading.
		bean = (ErrorHomeworkBean) getIntent().getSerializableExtra("bean");
		url = bean.getTheme();

		if (url != null) {
			detail_img_progressBar.setVisibility(View.VISIBLE);
			setAnswerImage(detail_img_srcImage, url);
		} else {
			detail_img_progressBar.setVisibility(View.GONE);
			detail_img_srcImage.setImageResource(R.drawable.no_theme_image_small);
		}
		addViewToLL();
	}

	@Override
	public void getDataFromServer() {
	}

	private void setAnswerImage(ImageView answerImage, String url) {
		detail_img_progressBar.setVisibility(View.VISIBLE);
		// Buttons stay disabled while loading because rotate, delete and answer all act on the
		// image or the bean, and rotate casts the current drawable to BitmapDrawable.
		setEnableFalse();
		bitmapUtils.display(answerImage, url, new DefaultBitmapLoadCallBack<ImageView>() {
			@Override
			public void onLoading(ImageView container, String uri, BitmapDisplayConfig config, long total,
					long current) {

				super.onLoading(container, uri, config, total, current);
				setEnableFalse();
			}

			@Override
			public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
					BitmapLoadFrom from) {
				super.onLoadCompleted(container, uri, bitmap, config, from);
				detail_img_progressBar.setVisibility(View.GONE);
				setEnableTrue();
				// Re-fits the zoom matrix to the bitmap that just arrived.
				mAttacher.update();
			}

			@Override
			public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
				super.onLoadFailed(container, uri, drawable);
				detail_img_progressBar.setVisibility(View.GONE);
				detail_img_srcImage.setImageResource(R.drawable.no_theme_image_small);
				setEnableTrue();// 加载失败,启用旋转图片,其他功能
			}
		});
	}

	private void setEnableFalse() {
		rotateImg.setEnabled(false);
		deleteQuestionTv.setEnabled(false);
		myAnswerTv.setEnabled(false);
	}

	private void setEnableTrue() {
		rotateImg.setEnabled(true);
		deleteQuestionTv.setEnabled(true);
		myAnswerTv.setEnabled(true);
	}

	@Override
	public void onViewTap(View view, float x, float y) {
	}

	@Override
	public void onClick(View v) {
		// The drawable is read for every button except back, but only the rotate branch uses it.
		BitmapDrawable bitmapDrawable = null;
		if (v.getId() != R.id.header_tv_back) {
			bitmapDrawable = (BitmapDrawable) detail_img_srcImage.getDrawable();
		}

		switch (v.getId()) {
			case R.id.rotate_img:
				// 旋转图片
				degree = 90;
				if (bitmapDrawable != null) {
					BitmapIncise.rotaingImageView(detail_img_srcImage, degree, bitmapDrawable.getBitmap());
					mAttacher.update();
				}
				break;
			case R.id.delete_question_tv:
				// The fast-click guard stops a double tap from opening two confirmation screens;
				// playback is stopped before leaving, and request code 1 is the one
				// onActivityResult handles.
				if (!ClickUtil.isFastClick()) {
					stopPlay();
					Intent intent = new Intent(this, DeleteErrorHomeworkPop.class);
					intent.putExtra("key_photo_index", true);
					startActivityForResult(intent, 1);
				}
				break;
			case R.id.my_answer_tv:// 我的作答

				headerTitle.setText("我的作答");
				// The corrected image is preferred and the raw answer is the fallback when it is
				// empty; showInstructions then decides whether the remarks panel and the right
				// button appear.
				if (StringUtil.isEmpty(bean.getCorrect())) {
					setAnswerImage(detail_img_srcImage, bean.getAnswer());
				} else {
					setAnswerImage(detail_img_srcImage, bean.getCorrect());
				}
				showInstructions();
				break;
			case R.id.header_tv_back:
				finish();
				break;
			case R.id.header_tv_right:// 右侧按钮:隐藏批示 or 显示批示

				// The current mode is kept only in the button's own text: hiding resets the
				// speaker icon, brings back rotation and stops playback, while showing hides
				// rotation and freezes the image.
				String rightString = headerRight.getText().toString();
				if ("隐藏批示".equals(rightString)) {
					headerRight.setText(getResources().getString(R.string.subject_right_show));
					if (voice_progress != null) {
						voice_progress.setImageDrawable(getResources().getDrawable(
								R.drawable.trumpet_larger_right));

					}
					correctLl.setVisibility(View.GONE);
					rotateImg.setVisibility(View.VISIBLE);
					rotateImg.setEnabled(true);
					detail_img_srcImage.setEnabled(true);
					stopPlay();
				} else if ("显示批示".equals(rightString)) {
					headerRight.setText(getResources().getString(R.string.subject_right_dismiss));
					correctLl.setVisibility(View.VISIBLE);
					rotateImg.setVisibility(View.GONE);
					detail_img_srcImage.setEnabled(false);
				}
				break;
			default:
				break;
		}
	}

	private void showInstructions() {
		// Remarks count as present if either array is non-empty; while the panel is shown, the
		// image view is disabled and rotation is hidden.
		if ((audioBeans != null && audioBeans.length > 0) || (correctTexts != null && correctTexts.length > 0)) {
			headerRight.setText(getResources().getString(R.string.subject_right_dismiss));
			headerRight.setVisibility(View.VISIBLE);// 显示批示
			rotateImg.setVisibility(View.GONE);
			correctLl.setVisibility(View.VISIBLE);// 显示批示
			detail_img_srcImage.setEnabled(false);
		} else {
			headerRight.setVisibility(View.GONE);
			rotateImg.setVisibility(View.VISIBLE);
			correctLl.setVisibility(View.GONE);
			detail_img_srcImage.setEnabled(true);
		}
	}

	private void addViewToLL() {
		// The panel is cleared first so that a rebuild does not duplicate rows.
		correctLl.removeAllViews();
		audioBeans = bean.correctAudio;
		correctTexts = bean.correctText;

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int i;
		// Text remarks are capped at two rows: with five items the loop adds two and breaks when i
		// reaches 2.
		if (correctTexts != null && correctTexts.length > 0) {
			i = 0;
			for (CorrectTextBean textBean : correctTexts) {
				View view = inflater.inflate(R.layout.error_homework_text_correct, correctLl, false);
				TextView tv_length = (TextView) view.findViewById(R.id.text_tv);
				tv_length.setText(textBean.getContent());
				correctLl.addView(view);
				i++;
				if (i >= 2) {
					break;
				}
			}
		}
		// Voice remarks are capped at three rows, and i, reset to 0 here, also serves as each
		// row's index.
		if (audioBeans != null && audioBeans.length > 0) {
			i = 0;

			for (CorrectAudioBean audioBean : audioBeans) {
				View view = inflater.inflate(R.layout.error_homework_voice_correct, correctLl, false);
				ImageView imageView = (ImageView) view.findViewById(R.id.voice_time_iv);

				// The icon's tag holds the row index (0 to 2), which toPlay and playAudio compare
				// to tell which row is playing; the row's own tag holds the audio URL until a
				// cached path replaces it.
				imageView.setTag(i);
				String radioPath = audioBean.getFile();
				view.setTag(radioPath);

				downloadAudio(radioPath, view);

				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The tapped row's icon is stored before playAudio because toPlay and
						// mHandler read voice_progress, not the view.
						voice_progress = (ImageView) view.findViewById(R.id.voice_time_iv);
						playAudio(view);
					}
				});

				TextView tv_length = (TextView) view.findViewById(R.id.voice_time_tv);
				// The duration is followed by a double-quote mark as the seconds sign, e.g. 12
				// becomes 12".
				tv_length.setText(audioBean.getTimeLen() + "\"");

				correctLl.addView(view);
				i++;
				if (i >= 3) {
					break;
				}
			}

		}
	}

	/*************************** 录音播放开始 *************************************/
	protected MediaPlayer mPlayer;
	private boolean isPlaying = false;
	/**
	 * Interval in milliseconds between frames of the speaker animation.
	 */
	private static final int _UPDATE_VOICE_PROGRESS = 500;// 播放音频时显示进度条的频率
	private static final int UPDATE_VOICE_PROGRESS = 1;
	private static final int HIDE_VOICE_PROGRESS = 2;
	/**
	 * Frame counter: step++ % 3 cycles lower, medium and larger icons, so steps 0, 1, 2, 3 show
	 * lower, medium, larger, lower.
	 */
	private int step = 0;
	/**
	 * The row index and icon that started the current playback, so a later tap can tell whether to
	 * stop or to switch rows.
	 */
	private int lastItem;
	private ImageView lastImageView;

	/**
	 * UPDATE reschedules itself every 500 ms until the completion listener nulls mPlayer; the next
	 * UPDATE then posts HIDE, which resets the icon only if the panel is still visible.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case UPDATE_VOICE_PROGRESS:
					if (mPlayer == null) {
						hideProgress();
						break;
					}
					switch (step++ % 3) {
						case 0:
							voice_progress.setImageDrawable(getResources().getDrawable(R.drawable.trumpet_lower_right));
							break;
						case 1:
							voice_progress
									.setImageDrawable(getResources().getDrawable(R.drawable.trumpet_medium_right));
							break;
						case 2:
							voice_progress.setImageDrawable(getResources().getDrawable(R.drawable.trumpet_larger_right));
							break;
					}
					sendEmptyMessageDelayed(UPDATE_VOICE_PROGRESS, _UPDATE_VOICE_PROGRESS);
					break;
				case HIDE_VOICE_PROGRESS:
					if (correctLl.getVisibility() == View.VISIBLE) {
						voice_progress.setImageDrawable(getResources().getDrawable(R.drawable.trumpet_larger_right));
					}
					break;
			}
		}
	};

	private void playAudio(View view) {
		int currentItem;
		String audioUrl = view.getTag().toString();
		if (TextUtils.isEmpty(audioUrl)) {
			Log.e(TAG, "语音地址为空");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(ErrorQuestionPhotoActivity.this, "服务器异常,语音下载失败!", Toast.LENGTH_LONG).show();
				}
			});
			return;
		}

		if (audioUrl.startsWith("http://")) {
			downloadAudio(audioUrl, view);
		} else {
			// When idle, the tapped row starts. When something is playing, it is stopped and
			// restarted only if a different row was tapped: with row 0 playing, tapping row 0
			// stops it, and tapping row 1 stops row 0 and plays row 1.
			if (!isPlaying) {
				toPlay(audioUrl);
			} else {
				isPlaying = false;
				if (mPlayer != null) {
					mPlayer.stop();
					mPlayer.reset();
					mHandler.removeMessages(UPDATE_VOICE_PROGRESS);
					lastImageView.setImageDrawable(getResources().getDrawable(R.drawable.trumpet_larger_right));
					currentItem = Integer.parseInt(voice_progress.getTag().toString());
					if (lastItem != currentItem) {
						toPlay(audioUrl);
					}
				}
			}
		}

	}

	private void toPlay(String audioUrl) {

		isPlaying = true;
		// The row is recorded before preparing so the stop-or-switch check in playAudio has
		// something to compare against.
		lastItem = Integer.parseInt(voice_progress.getTag().toString());
		lastImageView = voice_progress;
		try {
			// An existing player is reset to the idle state so a new data source can be set;
			// otherwise a fresh one is created.
			if (mPlayer == null) {
				mPlayer = new MediaPlayer();
			} else {
				mPlayer.reset();
			}
			mPlayer.setDataSource(audioUrl);
			// prepare() is synchronous, so it blocks the main thread until the local file is
			// ready.
			mPlayer.prepare();
			mPlayer.start();
			updateProgress();
			// On completion the player is released and nulled, which is what ends the animation
			// loop in mHandler.
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					isPlaying = false;
					mPlayer.stop();
					mPlayer.release();
					mPlayer = null;

				}
			});
		} catch (Exception e) {
			isPlaying = false;
			mPlayer.release();
			mPlayer = null;
			e.printStackTrace();
		}
	}

	private void downloadAudio(String audioPath, View view) {
		// The cache key is the text after the last slash, e.g. ".../audio/x.amr" gives "x.amr",
		// looked up under the radio cache directory.
		String saveFileName = audioPath.substring(audioPath.lastIndexOf("/") + 1);
		// 如果已经存在了,直接设置到tag
		String cacheRadio = checkRadio(saveFileName);
		if (!TextUtils.isEmpty(cacheRadio)) {
			view.setTag(cacheRadio);
		} else if (hasInternetConnected()) {
			HttpUtils http = HttpUtils.getInstance();
			http.configUserAgent("Android");
			// Each download makes a new dialog and overwrites the field; it is shown on start and
			// dismissed on success or failure.
			lodingDialog = LodingDialog.createDialog(this);
			final String radioFilePath = spUtil.getRadioCachePath() + saveFileName;
			downloadHanders.add(http.download(audioPath, radioFilePath, true, false, new RequestCallBack<File>() {
				@Override
				public void onStart() {
					lodingDialog.show();
				}

				@Override
				public void onLoading(long total, long current, boolean isUploading) {
				}

				@Override
				public void onSuccess(ResponseInfo<File> responseInfo) {
					lodingDialog.dismiss();
					String radioPath = responseInfo.result.getAbsolutePath();
					// On success the row's tag becomes the local path, so the next tap plays
					// instead of downloading.
					view.setTag(radioPath);
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					lodingDialog.dismiss();
					// The partial file is deleted because checkRadio matches by name alone and
					// would otherwise treat it as cached.
					if (!TextUtils.isEmpty(radioFilePath)) {
						FileUtil.deleteFile(new File(radioFilePath));
					}
					CustomToast.showToast(ErrorQuestionPhotoActivity.this, "语音下载失败！", Toast.LENGTH_SHORT);
				}
			}));
		}
	}

	/**
	 * Returns null when the cache directory is absent, otherwise the absolute path of the first
	 * file whose name matches exactly, or null if none does.
	 */
	private String checkRadio(String radioName) {
		File file = new File(spUtil.getRadioCachePath());
		if (!(file.exists() && file.isDirectory())) {
			return null;
		}
		File[] radios = file.listFiles();
		for (File radio : radios) {
			if (radioName.equals(radio.getName())) {
				return radio.getAbsolutePath();
			}
		}
		return null;
	}

	private void updateProgress() {
		// The frame counter is reset so each playback starts on the lower icon, with the first
		// frame after 200 ms.
		step = 0;
		if (mHandler != null) {
			mHandler.sendEmptyMessageDelayed(UPDATE_VOICE_PROGRESS, 200);
		}
	}

	private void hideProgress() {
		if (mHandler != null) {
			mHandler.sendEmptyMessageDelayed(HIDE_VOICE_PROGRESS, 0);
		}
	}

	private void stopPlay() {
		// Acts only while audio is actually playing; the player is stopped but not released, and
		// toPlay resets it for reuse.
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.stop();
			isPlaying = false;
			if (mHandler != null) {
				mHandler.removeMessages(UPDATE_VOICE_PROGRESS);
				hideProgress();
			}
		}
	}

	/*************************** 录音结束 *************************************/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Deletion runs only when the confirmation returns OK with "delete" set to true and a
		// network connection is available; otherwise the result is ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 1:
					boolean delete = data.getBooleanExtra("delete", false);
					if (delete) {
						if (hasInternetConnected()) {
							removeWrong();
						}
					}
					break;
			}
		}
	}

	/**
	 * Sends the login token and this question's answerId as a POST body; the handle is stored so
	 * onDestroy can cancel it.
	 */
	private void removeWrong() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", MainApplication.token);
		params.addBodyParameter("answerId", bean.answerId);
		lodingDialog = LodingDialog.createDialog(this);
		httpHander = HttpUtils.getInstance().send(HttpRequest.HttpMethod.POST,
				"https://school.example/api/student/answer/wrongRemove", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						lodingDialog.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						lodingDialog.dismiss();
						handlerSuccess(responseInfo);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						lodingDialog.dismiss();
						CustomToast.showToast(ErrorQuestionPhotoActivity.this, R.string.server_net_error, Toast.LENGTH_SHORT);
					}
				});
	}

	protected void handlerSuccess(ResponseInfo<String> responseInfo) {
		// Acts only when validateToken accepts the body. A true "success" broadcasts the refresh
		// action, sets an OK result and closes the screen; false shows the server's "message";
		// malformed JSON is only printed.
		if (validateToken(responseInfo.result)) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(responseInfo.result);
				if (jsonObject.getBoolean("success")) {

					Intent updateIntent = new Intent();
					updateIntent.setAction("com.zenvaro.submithomeworkstudent.action_error_homework");
					sendBroadcast(updateIntent);
					CustomToast.showToast(ErrorQuestionPhotoActivity.this, "成功删除错题", Toast.LENGTH_SHORT);
					Intent intent = new Intent(ErrorQuestionPhotoActivity.this, ErrorHomeWorkListActivity.class);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					CustomToast.showToast(ErrorQuestionPhotoActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops audio and drops queued icon updates so the animation does not continue after the
		// screen leaves view.
		stopPlay();
		if (mHandler != null) {
			mHandler.removeMessages(HIDE_VOICE_PROGRESS);
			mHandler.removeMessages(UPDATE_VOICE_PROGRESS);
		}
	}

	@Override
	public void onDestroy() {
		// Cancels the dialog, the delete request and every download, and releases the player. The
		// handler is nulled afterwards, so later updateProgress or hideProgress calls skip it
		// through their null checks.
		super.onDestroy();
		if (lodingDialog != null) {
			lodingDialog.cancel();
			lodingDialog = null;
		}
		if (httpHander != null) {
			httpHander.cancel();
			httpHander = null;
		}
		for (HttpHandler<File> downloadHander : downloadHanders) {
			downloadHander.cancel();
		}
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
	}
}
