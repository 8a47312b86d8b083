/*
 * Shows one voice clip for review. Once a clip address is set, it looks for a cached copy by file
 * name or downloads the clip into the cache folder, then reads the clip's length and shows it in
 * seconds. Tapping the row plays or stops the clip through one shared MediaPlayer, and a Handler
 * cycles speaker icons for as long as isPlaying stays true. The layout tag holds the address to
 * play: first the remote one, then the local path after a cache hit or download. setVoice must be
 * called before the view is created, because initView reads the address only once.
 */
package com.zenvaro.submithomeworkstudent.ui.errorhomework;

import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvaro.submithomeworkstudent.R;
import com.zenvaro.submithomeworkstudent.ui.ActivitySupport;
import com.zenvaro.submithomeworkstudent.ui.BaseFragment;
import com.zenvaro.submithomeworkstudent.util.FileUtil;
import com.zenvaro.submithomeworkstudent.util.SharePreferenceUtil;
import com.zenvaro.submithomeworkstudent.view.LodingDialog;
import com.zenvaro.submithomeworkstudent.xutils.HttpUtils;
import com.zenvaro.submithomeworkstudent.xutils.exception.HttpException;
import com.zenvaro.submithomeworkstudent.xutils.http.HttpHandler;
import com.zenvaro.submithomeworkstudent.xutils.http.ResponseInfo;
import com.zenvaro.submithomeworkstudent.xutils.http.callback.RequestCallBack;

import java.io.File;

public class ReviewVoiceFrag extends BaseFragment {

	private View mainView;
	private View layout;
	protected View loadbox;
	private TextView text;
	protected ImageView voiceProgress, loadingImageView;
	protected AnimationDrawable animationDrawable;
	protected FrameLayout frame_box;
	protected SharePreferenceUtil spUtil;
	private Drawable lower, medium, larger, voiceDefault;
	private String tmpRadioPath;
	/**
	 * Message codes for mHandler. The two underscored values below are milliseconds: the gap
	 * between speaker frames, and the minimum time between accepted taps.
	 */
	private final static int UPDATE_VOICE_PROGRESS = 1;
	private final static int HIDE_VOICE_PROGRESS = 2;
	private final static int _UPDATE_VOICE_PROGRESS = 500;
	private final static int _PLAY_VOICE_DELAY = 1000;
	private LodingDialog loadingDialog;
	private MediaPlayer mPlayer;
	/**
	 * Time of the last accepted tap; playAudio drops taps that come within _PLAY_VOICE_DELAY of
	 * it.
	 */
	private long startPlayTime;
	private boolean isPlaying = false;
	private int step = 0;
	/**
	 * Clip address given through setVoice; when it is null, initView only hides the loading box
	 * and starts no download.
	 */
	private String uri;
	private HttpHandler<File> httpHandler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.error_review_audio, container,
				false);
		initView();
		initData();
		return mainView;
	}

	@Override
	public void initView() {
		spUtil = new SharePreferenceUtil(getActivity());
		layout = mainView.findViewById(R.id.voice_layout);
		text = (TextView) mainView.findViewById(R.id.voice_duration_tv);
		voiceProgress = (ImageView) mainView.findViewById(R.id.voice_progress);
		frame_box = (FrameLayout) mainView.findViewById(R.id.frame_box);
		loadbox = mainView.findViewById(R.id.loading_box);
		loadingImageView = (ImageView) mainView
				.findViewById(R.id.loadingImageView);
		animationDrawable = (AnimationDrawable) loadingImageView
				.getBackground();
		if (null != uri) {
			Resources res = getResources();
			lower = res.getDrawable(R.drawable.trumpet_lower);
			medium = res.getDrawable(R.drawable.trumpet_medium);
			larger = res.getDrawable(R.drawable.trumpet_larger);
			voiceDefault = res.getDrawable(R.drawable.error_voice_default);
			loadingDialog = getProgressDialog();
			loadingDialog.setCancelable(false);
			layout.setVisibility(View.VISIBLE);
			// The tag starts as the remote address; setVoiceDuration later replaces it with the
			// local file path, which playAudio then receives on each tap.
			layout.setTag(uri);
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String path = (String) layout.getTag();
					playAudio(path);
				}
			});
			downloadAudio((String) layout.getTag());
		} else {
			loadbox.setVisibility(View.GONE);
		}
	}

	@Override
	public void initData() {

	}

	@Override
	public void getDataFromServer() {
	}

	protected void downloadAudio(final String uri) {
		// The cache key is the text after the last slash, so x/y/clip.amr gives clip.amr, and two
		// addresses ending in the same name share one cached file.
		String fileName = uri.substring(uri.lastIndexOf("/") + 1);
		String cachePath = checkRadio(fileName);
		// checkRadio returns null on a miss, which TextUtils.isEmpty treats as empty, so a miss
		// falls through to the network branch.
		if (!TextUtils.isEmpty(cachePath)) {
			tmpRadioPath = cachePath;
			setVoiceDuration(tmpRadioPath);
			animationDrawable.stop();
			loadbox.setVisibility(View.GONE);
		} else {
			// No network connection
			if (!hasInternetConnected()) {
				errorShow("", 1);
			} else {
				HttpUtils http = HttpUtils.getInstance();
				http.configUserAgent("Android");
				// Saves under the same file name that checkRadio looks for, so the next call for
				// this address is a cache hit.
				httpHandler = http.download(uri, spUtil.getRadioCachePath() + fileName, true,
						false, new RequestCallBack<File>() {
							@Override
							public void onStart() {
								loadbox.setVisibility(View.VISIBLE);
								animationDrawable.start();
							};

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {

							}

							@Override
							public void onSuccess(ResponseInfo<File> response) {
								tmpRadioPath = response.result
										.getAbsolutePath();
								animationDrawable.stop();
								loadbox.setVisibility(View.GONE);
								// Reading the duration also switches the tag to the local path and
								// makes the row visible.
								setVoiceDuration(tmpRadioPath);
							}

							@Override
							public void onFailure(HttpException e, String arg1) {
								errorShow("语音下载失败！", 0);
							}
						});
			}
		}
	}

	/**
	 * Shows an error view inside frame_box; its retry action clears that view, shows the loading
	 * animation and downloads again from whatever address the tag holds at that moment.
	 */
	private void errorShow(String content,int errortype) {
		showExceptionView(frame_box, content, errortype,
				new ActivitySupport.SetText() {
					@Override
					public void onClick() {
						removeErrorView(frame_box);
						animationDrawable.start();
						loadbox.setVisibility(View.VISIBLE);
						String uri = (String) layout.getTag();
						downloadAudio(uri);
					}
				});
	}

	private void playAudio(String uri) {

		if (!TextUtils.isEmpty(uri)) {
			if (uri.startsWith("http://")) {
				downloadAudio(uri);
			} else {
				long startTime = System.currentTimeMillis();
				// Example: taps at 5000 ms and 5800 ms give a gap of 800, which is not over 1000,
				// so the second tap is dropped and startPlayTime stays 5000.
				if (startTime - startPlayTime > _PLAY_VOICE_DELAY) {
					startPlayTime = startTime;
					if (!isPlaying) {
						isPlaying = true;
						try {
							if (null == mPlayer) {
								mPlayer = new MediaPlayer();
							} else {
								mPlayer.reset();
							}
							mPlayer.setDataSource(uri);
							mPlayer.prepare();
							mPlayer.start();
							updateProgress();
							mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									// Clearing the flag lets the next Handler tick restore the
									// default icon; the player is released, so the next tap
									// creates a new one.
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
					} else {
						isPlaying = false;
						if (null != mPlayer) {
							mPlayer.stop();
							mPlayer.reset();
						}
					}
				}
			}
		}
	}

	/**
	 * Prepares the file only to read its length; playAudio resets and reuses this same player.
	 */
	protected void setVoiceDuration(String tmpUri) {
		try {
			if (null == mPlayer) {
				mPlayer = new MediaPlayer();
			} else {
				mPlayer.reset();
			}
			mPlayer.setDataSource(tmpUri);
			mPlayer.prepare();
			// Whole seconds, truncated and capped at 60: 4800 ms shows 4" and 75300 ms shows 60".
			int second = mPlayer.getDuration() / 1000;
			if (second > 60) {
				second = 60;
			}
			layout.setTag(tmpUri);
			layout.setVisibility(View.VISIBLE);
			text.setText(second + "\"");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resets the frame counter so each playback starts on the lower icon, and schedules the first
	 * tick after 200 ms.
	 */
	private void updateProgress() {
		step = 0;
		if (null != mHandler) {
			mHandler.sendEmptyMessageDelayed(UPDATE_VOICE_PROGRESS, 200);
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HIDE_VOICE_PROGRESS:
				voiceProgress.setImageDrawable(voiceDefault);
				break;
			case UPDATE_VOICE_PROGRESS:
				if (isPlaying) {
					// step++ % 3 cycles through 0, 1 and 2, so ticks 0 to 3 show lower, medium,
					// larger, lower, 500 ms apart.
					switch (step++ % 3) {
					case 0:
						voiceProgress.setImageDrawable(lower);
						break;
					case 1:
						voiceProgress.setImageDrawable(medium);
						break;
					case 2:
						voiceProgress.setImageDrawable(larger);
						break;
					}
					sendEmptyMessageDelayed(UPDATE_VOICE_PROGRESS,
							_UPDATE_VOICE_PROGRESS);
				} else {
					// After playback ends, the loop stops rescheduling itself and posts one
					// message that restores the default icon; the null check covers the Handler
					// that onDestroy clears.
					if (null != mHandler) {
						mHandler.sendEmptyMessageDelayed(HIDE_VOICE_PROGRESS, 0);
					}
				}
				break;
			}
		}
	};

	/**
	 * Matches names exactly and returns the absolute path, or null if the folder is missing or no
	 * file matches.
	 */
	private String checkRadio(String file) {
		String path = null;
		File radioFolder = new File(spUtil.getRadioCachePath());
		if (radioFolder.exists() && radioFolder.isDirectory()) {
			File[] radios = radioFolder.listFiles();
			for (File radio : radios) {
				if (file.equals(radio.getName())) {
					path = radio.getAbsolutePath();
					break;
				}
			}
		}
		return path;
	}

	@Override
	public void onPause() {
		// Only an active playback is torn down here; an idle player left by setVoiceDuration or by
		// a stop tap remains until onDestroy.
		if (isPlaying) {
			isPlaying = false;
			if (null != mPlayer) {
				mPlayer.stop();
				mPlayer.release();
				mPlayer = null;
			}
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (null != mPlayer) {
			if (mPlayer.isPlaying()) {
				mPlayer.stop();
			}
			mPlayer.release();
			mPlayer = null;
		}
		// Dropping queued messages and nulling the Handler stops the icon loop from touching views
		// after destruction; the null checks elsewhere depend on this.
		if (null != mHandler) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		if (null != httpHandler) {
			httpHandler.cancel();
		}
		FileUtil.deleteTmpRadioFile(spUtil.getRadioCachePath());
		super.onDestroy();
	}

	/**
	 * Must be called before onCreateView; a later call changes nothing on screen.
	 */
	public void setVoice(String uri) {
		this.uri = uri;
	}

	/**
	 * Lets the host stop playback from outside, with the same teardown as onPause; it does nothing
	 * when idle.
	 */
	public void stopPlay() {
		if (isPlaying) {
			isPlaying = false;
			if (null != mPlayer) {
				mPlayer.stop();
				mPlayer.release();
				mPlayer = null;
			}
		}
	}
}
