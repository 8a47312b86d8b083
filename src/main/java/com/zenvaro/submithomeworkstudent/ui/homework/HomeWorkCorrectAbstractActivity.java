package com.zenvaro.submithomeworkstudent.ui.homework;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvaro.submithomeworkstudent.R;
import com.zenvaro.submithomeworkstudent.bean.CorrectAudioBean;
import com.zenvaro.submithomeworkstudent.bean.CorrectTextBean;
import com.zenvaro.submithomeworkstudent.bean.HomeWorkDetailBean;
import com.zenvaro.submithomeworkstudent.bean.OtherWorkBean;
import com.zenvaro.submithomeworkstudent.bean.SubjectiveBean;
import com.zenvaro.submithomeworkstudent.ui.ActivitySupport;
import com.zenvaro.submithomeworkstudent.ui.ImageDetailActivity;
import com.zenvaro.submithomeworkstudent.util.BitmapHelp;
import com.zenvaro.submithomeworkstudent.util.CustomToast;
import com.zenvaro.submithomeworkstudent.util.FileUtil;
import com.zenvaro.submithomeworkstudent.util.StringUtil;
import com.zenvaro.submithomeworkstudent.view.LodingDialog;
import com.zenvaro.submithomeworkstudent.xutils.BitmapUtils;
import com.zenvaro.submithomeworkstudent.xutils.HttpUtils;
import com.zenvaro.submithomeworkstudent.xutils.exception.HttpException;
import com.zenvaro.submithomeworkstudent.xutils.http.ResponseInfo;
import com.zenvaro.submithomeworkstudent.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 主反馈通用的页面
 */
public class HomeWorkCorrectAbstractActivity extends ActivitySupport implements View.OnClickListener {
	protected static final String CHECKED = "checked";
	protected static final String CLICK_ZAN = "click_zan";
	/**
	 * Extra keys read from result intents in onActivityResult: COMMENT with ADD_WENZI, VOICE with
	 * ADD_VOICE, SHOUXIE with ADD_SHOUXIE.
	 */
	private static final String COMMENT = "comment";
	private static final String VOICE = "voice";
	private static final String SHOUXIE = "shouxie";
	/**
	 * Request codes matched against requestCode in onActivityResult, each paired with one of the
	 * extra keys above.
	 */
	private static final int ADD_WENZI = 100;
	private static final int ADD_VOICE = 101;
	private static final int ADD_SHOUXIE = 102;
	
	/**
	 * What codes for mHandler: UPDATE cycles the trumpet frames while playing, HIDE puts back the
	 * largest frame.
	 */
	private static final int UPDATE_VOICE_PROGRESS = 0x01;
	private static final int HIDE_VOICE_PROGRESS = 0x02;
	private static final String TAG = "HomeWorkCorrectAbstractActivity";
	protected AnimationDrawable animationDrawable;
	protected View loadbox;
	protected MediaPlayer mPlayer;
	protected ImageView loadingImageView;
	protected TextView header_tv_back;
	protected TextView header_tv_title;
	protected FrameLayout frame_box;
	protected ImageView turn_to_previous;
	protected ImageView turn_to_next;
	protected RelativeLayout voice_radio_img;
	protected ImageView answer_pic;
	protected ImageView result_img;
	protected RelativeLayout add_shouxie_content;
	protected RelativeLayout add_voice_content;
	protected RelativeLayout add_wenzi_content;
	protected ImageView voice_progress;
	protected TextView comment_tv;
	protected TextView voice_duration_tv;
	
	protected LodingDialog loadingDialog;
	private boolean isPlaying = false;
	/**
	 * Static, so all instances of this activity share one position; onCreate sets it to 0 before
	 * initData may move it to the requested question.
	 */
	private static int index; // 数据位置
	private SubjectiveBean subjectiveBean;
	private List<SubjectiveBean> subjectiveBeanList;
	protected BitmapUtils bitmapUtils;
	private HomeWorkDetailBean homeWorkDetailBean;
	private String questionId;
	
	/**
	 * Frame counter for the trumpet animation; updateProgress resets it to 0 so each playback
	 * starts on the lower frame.
	 */
	private int step = 0;
	protected String page;
	protected String problem;
	/**
	 * Local path of the last cached or downloaded audio file.
	 */
	private String tmpRadioPath = "";
	/**
	 * Minimum gap in milliseconds between two accepted taps in playAudio.
	 */
	private static final int _PLAY_VOICE_DELAY = 1000;
	private static final int _UPDATE_VOICE_PROGRESS = 500;
	/**
	 * Time of the last accepted tap, compared with _PLAY_VOICE_DELAY in playAudio.
	 */
	private long startPlayTime;
	private Handler mHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
			case UPDATE_VOICE_PROGRESS:// 更新声音进度
				// Once playback has ended the message is not re-posted, so the loop ends here and
				// the icon returns to its full frame.
				if (!isPlaying) {
					hideProgress();
					break;
				}
				// step++ % 3 cycles through 0, 1, 2 for the lower, medium and larger frames; for
				// example step 4 gives 1, the medium frame.
				switch (step++ % 3) {
				case 0:
					voice_progress.setImageDrawable(getResources()
							.getDrawable(R.drawable.trumpet_lower_left));
					break;

				case 1:
					voice_progress.setImageDrawable(getResources()
							.getDrawable(R.drawable.trumpet_medium_left));
					break;

				case 2:
					voice_progress.setImageDrawable(getResources()
							.getDrawable(R.drawable.trumpet_larger_left));
					break;
				}
				// This message re-posts itself every 500 ms for as long as isPlaying stays true.
				sendEmptyMessageDelayed(UPDATE_VOICE_PROGRESS, _UPDATE_VOICE_PROGRESS);
				break;
			case HIDE_VOICE_PROGRESS:
				voice_progress.setImageDrawable(getResources()
						.getDrawable(R.drawable.trumpet_larger_left));
				break;
			default:
				break;
			}
    	}
    };

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homework_correct_detail_activity);
		// Reset first because the static value may still hold a position from an earlier instance.
		index = 0;
		bitmapUtils = BitmapHelp.getPhotoBitmap(this);
		mPlayer = new MediaPlayer();
		loadingDialog = this.getProgressDialog();
		loadingDialog.setCancelable(false);
		initView();
		initData();
		// Shows the item chosen by initData, or item 0 if no questionId matched.
		getDataFromServer(index);
	}
	
	
	@Override
	public void initView() {
		header_tv_title = (TextView) findViewById(R.id.header_tv_title);
		header_tv_back = (TextView) findViewById(R.id.header_tv_back);
		header_tv_back.setOnClickListener(this);
		header_tv_back.setText("");
		frame_box = (FrameLayout) findViewById(R.id.frame_box);
		loadbox = findViewById(R.id.loading_box);
		loadingImageView = (ImageView) findViewById(R.id.loadingImageView);
		// The loading image's background must be an AnimationDrawable, or this cast throws.
		animationDrawable = (AnimationDrawable) loadingImageView
				.getBackground();
		turn_to_previous = (ImageView) findViewById(R.id.turn_to_previous);
		turn_to_previous.setOnClickListener(this);
		turn_to_next = (ImageView) findViewById(R.id.turn_to_next);
		turn_to_next.setOnClickListener(this);
		answer_pic = (ImageView) findViewById(R.id.answer_pic);
		answer_pic.setOnClickListener(this);
		result_img = (ImageView) findViewById(R.id.result_img);
		result_img.setOnClickListener(this);
		add_shouxie_content = (RelativeLayout) findViewById(R.id.add_shouxie_content);
		add_voice_content = (RelativeLayout) findViewById(R.id.add_voice_content);
		voice_duration_tv = (TextView) findViewById(R.id.voice_duration_tv);
		add_wenzi_content = (RelativeLayout) findViewById(R.id.add_wenzi_content);
		add_shouxie_content.setOnClickListener(this);
		add_voice_content.setOnClickListener(this);
		add_wenzi_content.setOnClickListener(this);
		
		voice_radio_img = (RelativeLayout) findViewById(R.id.voice_radio_img);
		voice_radio_img.setOnClickListener(this);
		voice_progress = (ImageView) findViewById(R.id.voice_progress);
		comment_tv = (TextView) findViewById(R.id.comment_tv);

	}

	//获取数据
	@Override
	public void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			// questionId is compared below with each kept item's questionId to choose the start
			// position.
			homeWorkDetailBean = (HomeWorkDetailBean) intent.getSerializableExtra("homeworkDetailBean");
			questionId = intent.getStringExtra("questionId");
			subjectiveBeanList = new ArrayList<SubjectiveBean>();	
			if (StringUtil.notEmpty(homeWorkDetailBean.data.subjective)) {
				for (int i = 0; i < homeWorkDetailBean.data.subjective.size(); i++) {
					SubjectiveBean subjectiveBean = homeWorkDetailBean.data.subjective.get(i);
					CorrectAudioBean[] audioBeans = subjectiveBean.correctAudio;
					CorrectTextBean[] textStrings = subjectiveBean.correctText;
					// An item is kept unless it lacks all three kinds of correction: handwriting
					// image, audio and text; for example an item with only one text correction is
					// kept.
					if (!(StringUtil.isEmpty(subjectiveBean.correct)
							&& !(audioBeans != null && audioBeans.length > 0) && !(textStrings != null && textStrings.length > 0))) {
						subjectiveBeanList.add(subjectiveBean);
					}
					
				}
				
			}
			// Other work is turned into a SubjectiveBean and appended, so it is always the last
			// item.
			if (StringUtil.notEmpty(homeWorkDetailBean.data.otherWork)) {
				OtherWorkBean otherWorkBean = homeWorkDetailBean.data.otherWork;
				SubjectiveBean subjectiveBean = new SubjectiveBean();
				subjectiveBean.answer = otherWorkBean.answer;
				subjectiveBean.correct = otherWorkBean.correct;
				subjectiveBean.correctAudio = otherWorkBean.correctAudio;
				subjectiveBean.correctText = otherWorkBean.correctText;
				subjectiveBean.problem = otherWorkBean.problem;
				// An empty page makes resetViews show only the problem in the title, with no
				// "page:" prefix.
				subjectiveBean.page = "";//这里必须要设空
				subjectiveBean.questionId = otherWorkBean.questionId;
				subjectiveBeanList.add(subjectiveBean);
			}
		
			// The last match wins; if nothing matches, index keeps its earlier value.
			for (int i = 0; i < subjectiveBeanList.size(); i++) {
				if (questionId.equals(subjectiveBeanList.get(i).questionId)) {
					index = i;
				}
			}
		}
	}

	@Override
	public void getDataFromServer() {
		
	}
	
	//切换到指定位置的题目，并更新前后翻页按钮
	public void getDataFromServer(int index) {
		// Both arrows are first enabled, then the first-item and last-item cases below disable one
		// side. With a single item, index 0 is both first and last, so both arrows end up
		// disabled.
		turn_to_next.setClickable(true);
		turn_to_previous.setClickable(true);
		turn_to_next.setImageDrawable(getResources().getDrawable(R.drawable.homework_correct_detail_next));
		turn_to_previous.setImageDrawable(getResources().getDrawable(R.drawable.homework_correct_detail_previous));
		if (index == subjectiveBeanList.size()-1) {
			turn_to_next.setClickable(false);
			turn_to_next.setImageDrawable(getResources().getDrawable(R.drawable.homework_correct_detail_arraw));
			if (index!=0) {
				turn_to_previous.setClickable(true);
				turn_to_previous.setImageDrawable(getResources().getDrawable(R.drawable.homework_correct_detail_previous));
			}
		}
		if (index == 0) {
			turn_to_previous.setClickable(false);
			turn_to_previous.setImageDrawable(getResources().getDrawable(R.drawable.homework_correct_detail_arrow_left));
			if (index!=subjectiveBeanList.size()-1) {
				turn_to_next.setClickable(true);
				turn_to_next.setImageDrawable(getResources().getDrawable(R.drawable.homework_correct_detail_next));
			}
		}
		subjectiveBean = new SubjectiveBean();
		// The field now holds the displayed item, which onClick reads for the answer and
		// handwriting URLs.
		subjectiveBean = subjectiveBeanList.get(index);
		resetViews(subjectiveBean);
		
	}
	
	@Override
	public void onClick(View v) {
		// Built up front but used only by the two image cases.
		Intent intent = new Intent(this, ImageDetailActivity.class);
		switch (v.getId()) {
		case R.id.header_tv_back:
			finish();
			break;
		case R.id.turn_to_previous:
			// The arrows are clickable only when a neighbour exists, so index stays inside the
			// list.
			getDataFromServer(--index);
			break;
		case R.id.turn_to_next:
			getDataFromServer(++index);
			break;
		case R.id.answer_pic:
			if (TextUtils.isEmpty(subjectiveBean.answer)) {
				CustomToast.showToast(this, "图片加载失败", Toast.LENGTH_SHORT);
			} else {
				intent.putExtra("IMAGE_URL", subjectiveBean.answer);
				startActivity(intent);
			}
			break;

		case R.id.add_shouxie_content:
			if (TextUtils.isEmpty(subjectiveBean.correct)) {
				CustomToast.showToast(this, "没有手写批改", Toast.LENGTH_SHORT);
			} else {
				intent.putExtra("IMAGE_URL", subjectiveBean.correct);
				startActivity(intent);
			}
			break;
		case R.id.voice_radio_img:
			if (add_voice_content.getTag() != null) {
				playAudio((String)add_voice_content.getTag());
			}
			break;
		default:
			break;
		}
	}
	
	//下载声音文件
	protected void downloadAudio(String audioPath) {
		// Without a connection nothing happens and no message is shown.
		if (hasInternetConnected()) {
			// The name after the last slash is the cache key; for example ".../a/b.mp3" gives
			// "b.mp3".
			String saveFileName = audioPath.substring(audioPath.lastIndexOf("/")+1);
			// A file already in the cache is used directly, with no network request.
			String cacheRadio = checkRadio(saveFileName);
			if (!TextUtils.isEmpty(cacheRadio)) {
				tmpRadioPath = cacheRadio;
				setVoiceDuration(tmpRadioPath);
			} else {
				HttpUtils http = HttpUtils.getInstance();
				http.configUserAgent("Android");
				// Saves under the same name in the cache directory, so checkRadio finds it the
				// next time.
				http.download(audioPath, spUtil.getRadioCachePath() + saveFileName, true, 
						false, new RequestCallBack<File>() {
					@Override
					public void onStart() {
						loadingDialog.show();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						
					}

					
					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						// setVoiceDuration stores the local path in the voice tag, so the next tap
						// plays the file instead of downloading again.
						tmpRadioPath = responseInfo.result.getAbsolutePath();
						animationDrawable.stop();
						loadbox.setVisibility(View.GONE);
						loadingDialog.dismiss();
						setVoiceDuration(tmpRadioPath);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						animationDrawable.stop();
						loadbox.setVisibility(View.GONE);
						loadingDialog.dismiss();
						CustomToast.showToast(HomeWorkCorrectAbstractActivity.this, 
								"语音下载失败！", Toast.LENGTH_SHORT);
					}
					
				});
			}
		}
	}
	
	//读取语音时长并显示
	protected void setVoiceDuration(String audioPath) {
		// Prepares the file only to read its length; playback is started by playAudio.
		try {
			if (mPlayer == null) {
				mPlayer = new MediaPlayer();
			} else {
				mPlayer.reset();
			}
			mPlayer.setDataSource(audioPath);
			mPlayer.prepare();
			// Milliseconds are cut to whole seconds and capped at 60; for example 75400 ms gives
			// 75, shown as 60".
			int duration = mPlayer.getDuration()/1000;
			if (duration > 60) {
				duration = 60;
			}
			
			add_voice_content.setTag(audioPath);
			voice_radio_img.setVisibility(View.VISIBLE);
			voice_duration_tv.setText(duration+"\"");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Scans the cache directory for an exact file name and returns its absolute path, or null if
	 * the directory is missing or no file matches.
	 */
	private String checkRadio(String radioName) {
		File file = new File(spUtil.getRadioCachePath());
		if (file.exists() && file.isDirectory()) {
			File[] radios = file.listFiles();
			for (File radio : radios) {
				if (radioName.equals(radio.getName())) {
					return radio.getAbsolutePath();
				}
			}
		}
		return null;
	}
	
	private void playAudio(String audioUrl) {
		if (TextUtils.isEmpty(audioUrl)) {
			Log.e(TAG, "语音地址为空");
			return;
		}
		if (audioUrl.startsWith("http://")) {
			downloadAudio(audioUrl);
			return;
		}
		// Debounce: with taps at 0, 600 and 1200 ms, the first and third are accepted and the
		// second is dropped.
		long now = System.currentTimeMillis();
		if (now - startPlayTime > _PLAY_VOICE_DELAY) {
			startPlayTime = now;
		} else {
			return;
		}
		// An accepted tap during playback stops it and returns, so the voice button acts as a
		// play/stop toggle.
		if (!isPlaying) {
			isPlaying = true;
		} else {
			isPlaying = false;
			if (mPlayer != null) {
				mPlayer.reset();
				mPlayer.stop();
			}
			return;
		}
	
		try {
			if (mPlayer == null) {
				mPlayer = new MediaPlayer();
			} else {
				mPlayer.reset();
			}
			mPlayer.setDataSource(audioUrl);
			mPlayer.prepare();
			mPlayer.start();
			// Starts the icon loop 200 ms later.
			updateProgress();
			// On completion the player is released and nulled; later calls make a new one through
			// their null checks.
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
	
	@Override
	protected void onStop() {
		// The player is released here only if something is playing; onDestroy handles the other
		// case.
		if (isPlaying) {
			isPlaying = false;
			if (mPlayer != null) {
				mPlayer.stop();
				mPlayer.release();
				mPlayer = null;
			}
		}
		super.onStop();
	}
	
	private void updateProgress() {
		this.step = 0;
		// The first animation frame comes after 200 ms; later frames follow every 500 ms.
		if (mHandler != null)
			mHandler.sendEmptyMessageDelayed(UPDATE_VOICE_PROGRESS, 200);
	}
	
	private void hideProgress() {
		if (mHandler != null)
			mHandler.sendEmptyMessageDelayed(HIDE_VOICE_PROGRESS, 0);
	}
	
	/**
	 * Fills the title, right/wrong icon, answer image and handwriting tag for one item. With page
	 * "P12" and problem "3" the title is "P12:3".
	 */
	protected void resetViews(SubjectiveBean subjectiveBean) {
		if (StringUtil.notEmpty(subjectiveBean.page)) {
			header_tv_title.setText(subjectiveBean.page+":"+subjectiveBean.problem);
		} else {
			header_tv_title.setText(subjectiveBean.problem);
		}
		// Only rightStatus "2" shows the right icon; any other value, including null, shows the
		// wrong icon.
		if ("2".equals(subjectiveBean.rightStatus)) {
			result_img.setImageDrawable(getResources().getDrawable(R.drawable.correct_right_img));
		} else {
			result_img.setImageDrawable(getResources().getDrawable(R.drawable.correct_wrong_img));
		}
		
		answer_pic.setTag(subjectiveBean.answer);	
		bitmapUtils.display(answer_pic, subjectiveBean.answer);
		if (!StringUtil.isEmpty(subjectiveBean.correct)) {
			add_shouxie_content.setTag(subjectiveBean.correct);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results without RESULT_OK are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ADD_WENZI:// 文字点评
				String comment = data.getStringExtra(COMMENT);
				comment_tv.setText(comment);
				break;
			case ADD_VOICE:// 语音回答地址
				String voicePath = data.getStringExtra(VOICE);
				if (!TextUtils.isEmpty(voicePath)) {
					add_voice_content.setTag(voicePath);
					try {
						if (mPlayer == null) {
							mPlayer = new MediaPlayer();
						} else {
							mPlayer.reset();
						}
						mPlayer.setDataSource(voicePath);
						mPlayer.prepare();
						voice_radio_img.setVisibility(View.VISIBLE);
						// Same duration rule as setVoiceDuration: whole seconds, capped at 60.
						int duration = mPlayer.getDuration()/1000;
						if (duration > 60) {
							duration = 60;
						}
						voice_duration_tv.setText(duration+"\"");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case ADD_SHOUXIE:// 手写点评地址
				String reviewImgPath = data.getStringExtra(SHOUXIE);
				if (!TextUtils.isEmpty(reviewImgPath)) {
					add_shouxie_content.setTag(reviewImgPath);
				}
				
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void onDestroy() {
		// Stops playback if it is still running, then frees the player.
		if (mPlayer != null) {
			if (mPlayer.isPlaying()) {
				mPlayer.stop();
			}
			mPlayer.release();
			mPlayer = null;
		}
		if (mHandler != null) {
			mHandler.removeCallbacks(null);
			mHandler = null;
		}
		// The cache directory used by downloadAudio and checkRadio is passed to
		// FileUtil.deleteTmpRadioFile before the activity goes.
		FileUtil.deleteTmpRadioFile(spUtil.getRadioCachePath());
		super.onDestroy();
	}
}
