/*
 * Compact audio player view with play and pause buttons, a seek bar, time labels and a spinning
 * background. play() builds a new MediaPlayer from mPlayPath or, failing that, from uri and
 * prepares it asynchronously. onPrepared then seeks to currentPosition, starts playback, takes a
 * screen wake lock and starts progress updates. pause stores the position in AppPrefs under the
 * uri's path, and setDurationTime reads it back and moves the labels and seek bar to it. Button
 * state changes go through mUpdateStatus as STOPMUSIC or PLAYMUSIC messages. The isRelease flag
 * lets stopPlay cancel a player that is still preparing.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.audio.StringUtils2;
import app.download2.SecureFileCache;
import app.settings.AppPrefs;

import com.lorvolin.mprepubreader.R;

import java.io.File;
import java.util.Formatter;
import java.util.Locale;

/**
 * 音频文件播放器简易控制展示控件
 * 封装了MediaPlayer对象播放音频文件
 * 封装了RotateAnimation对象，播放时带动背景旋转
 * 封装了SeekBar对象，展示当前播放进度
 * 实现了停止暂停播放的接口{@link PlaybackControl},用以外部调整控制播放
 */
@SuppressLint({ "NewApi", "HandlerLeak" })
public class AudioTempWidget extends LinearLayout
		implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnPreparedListener, PlaybackControl {
	// 旋转动画相关的一下参数设置和类
	private final int DURATION = 8000;

	// 动画
	RotateAnimation animator;
	// 动画的开始时间
	long animationStartTime;
	// Angle the spin stopped at, so the next spin continues from there.
	float lastRotation;
	// 旋转背景
	ImageView backImg;
	// 展示播放进度
	TextView curProgressText;
	// 进度条
	SeekBar mPlaySeek;
	// Bound to the thread that constructs the widget; startSeekBarUpdate posts the start task to
	// it.
	Handler mPercentHandler = new Handler();
	// 是否播放完成
	boolean completeFlag;
	// 播放音频文件
	MediaPlayer mMediaPlayer;
	// Playback position in milliseconds: set by setCurProgress and saveCurProgress, used by seekTo
	// in onPrepared and zeroed on completion.
	int currentPosition;
	// 播放文件路径
	String mPlayPath;
	// 暂停
	TextView pauseImg;
	// 播放
	TextView playImg;
	private View mMainView;
	// 展示音频总时长
	TextView mPlayTime;
	boolean isPlaying;
	Context mContext;
	// 监听当前播放音频的播放状态
	public Marker listener;
	private final int STOPMUSIC = 0;
	private final int PLAYMUSIC = 1;
	// 释放wakeLock时使用的同步锁
	private Object LOCK = new Object();
	private boolean isRelease = false; // 播放器是否需要被销毁
	private final String INITSEEK = "00:00";
	private boolean isToasted = false;
	// Its path plus the suffix "mediaplayercurProgress" forms the AppPrefs key for this audio's
	// saved position.
	private Uri uri;

	private File mFile = null;

	// Handles the STOPMUSIC (0) and PLAYMUSIC (1) messages sent below.
	Handler mUpdateStatus = new UiMessageHandler(this, 0);

	public AudioTempWidget(Context context) {
		super(context);
		mContext = context;
		initViews();
		pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.ON_AFTER_RELEASE
				| PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "wakeLock");
		// Without reference counting, one release() undoes any number of acquire() calls, which
		// matters because both onPrepared and restart call acquire().
		wakeLock.setReferenceCounted(false);
	}

	public AudioTempWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initViews();
		pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.ON_AFTER_RELEASE
				| PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "wakeLock");
		wakeLock.setReferenceCounted(false);
	}

	// Always refreshes currentPosition from the player, but writes it to AppPrefs only when active
	// and a uri is set; after completion it stores 0, so the next load starts from the beginning.
	final void saveCurProgress(final boolean active) {
		if (mMediaPlayer != null) {
			currentPosition = mMediaPlayer.getCurrentPosition();
			if (active && uri != null) {
				if (completeFlag) {
					AppPrefs.getSingleton()
							.setLongForUser(uri.getPath()+"mediaplayercurProgress", 0);
				} else {
					AppPrefs.getSingleton()
							.setLongForUser(uri.getPath()+"mediaplayercurProgress", currentPosition);
				}
			}
		}
	}

	private void setCurProgress() {
		// Without a uri there is no saved progress, so currentPosition is left as it is.
		if (uri == null) {
			return;
		}
		currentPosition = (int) AppPrefs.getSingleton()
				.getLongForUser(uri.getPath()+"mediaplayercurProgress");
	}

	private void initViews() {
		LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();

		// Passing this as the root attaches the layout to the widget itself, so mMainView is this
		// widget.
		mMainView = inflater.inflate(
				R.layout.isli_audio_temp_layout,
				this);
		backImg = mMainView.findViewById(R.id.isli_audio_bg);

		// 设置动画
		animator = new RotateAnimation(0f, 359f, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animator.setDuration(DURATION);
		animator.setInterpolator(new LinearInterpolator());
		animator.setAnimationListener(new AnimationDispatcher(this, 0));
		animator.setFillAfter(true);
		// The rotation repeats forever, one full turn every DURATION milliseconds.
		animator.setRepeatCount(Animation.INFINITE);
		mPlaySeek = mMainView.findViewById(R.id.isli_audio_seekbar);
		mPlayTime = mMainView.findViewById(R.id.isli_audio_duration_time);
		curProgressText = mMainView.findViewById(R.id.isli_audio_playing_time);
		playImg = mMainView.findViewById(R.id.isli_audio_play);
		pauseImg = mMainView.findViewById(R.id.isli_audio_pause);
		pauseImg.setOnClickListener(new AudioClickListener(this, 0));
		playImg.setOnClickListener(new AudioClickListener(this, 1));
		mPlaySeek.setOnSeekBarChangeListener(new ProgressSeekListener(this, 0));
	}


	private boolean isPlaying() {
		try {
			return mMediaPlayer.isPlaying();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public PowerManager pm;
	public PowerManager.WakeLock wakeLock;

	Runnable updatesb = new ProgressTask(this, 1);
	Runnable start = new ProgressTask(this, 0);

	// 播放结束
	public void onCompletion(MediaPlayer mp) {
		// LOCK serialises this release with the one in pause.
		synchronized (LOCK) {
			if (wakeLock != null) {
				try {
					wakeLock.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		curProgressText.setText(INITSEEK);
		currentPosition = 0;
		mPlaySeek.setProgress(0);
		// Marks the track finished so that a later saveCurProgress(true) stores 0 instead of the
		// end position.
		completeFlag = true;
		mUpdateStatus.sendEmptyMessage(STOPMUSIC);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removing the view from the window also triggers the background stop task.
		stop();
		super.onDetachedFromWindow();
	}

	// 播放文件加载完成
	public void onPrepared(MediaPlayer mp) {
		// The file finished preparing after stopPlay was called, so it is stopped instead of
		// started.
		if (isRelease) {
			// 停止播放
			stop();
		} else {
			try {
				mUpdateStatus.sendEmptyMessage(PLAYMUSIC);
				// Seeking before start resumes from the position restored by setDurationTime or
				// kept by pause.
				mMediaPlayer.seekTo(currentPosition);
				mMediaPlayer.start();
				wakeLock.acquire();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 开始更新进度条
			startSeekBarUpdate();
		}
	}

	/**
	 * 暂停
	 */
	public void pause() {
		try {
			// Nothing happens unless the player exists and is actually playing, so repeated pauses
			// do no harm.
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				mUpdateStatus.sendEmptyMessage(STOPMUSIC);
				mMediaPlayer.pause();
				// 记录播放进度
				saveCurProgress(true);
				synchronized (LOCK) {
					// 释放资源
					if (wakeLock != null) {
						try {
							wakeLock.release();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 暂停时关闭声音播放
	 */
	public void pausePlay() {
		pause();
	}

	@SuppressLint("SdCardPath")
	public void play() {
		doPrepare();
	}

	private boolean doPrepare() {
		boolean result = false;
		try {
			// Cleared so that an earlier stopPlay does not cancel this new preparation.
			isRelease = false;
			// 初始化播放器
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnBufferingUpdateListener(this);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnErrorListener(new ErrorListener(0));
			// A file path takes precedence over the uri; with neither set this returns false and
			// no preparation is started.
			if (mPlayPath != null) {
				mFile = new File(mPlayPath);
				mMediaPlayer.setDataSource(mFile.getAbsolutePath());
			} else if (uri != null) {

				mMediaPlayer.setDataSource(mContext, uri);
			} else {
				return result;
			}
			// Returns at once; playback continues in onPrepared once the player is ready.
			mMediaPlayer.prepareAsync();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public void encrypt() {
		if (!StringUtils2.isEmpty(mPlayPath)) {
			// 对当前文件进行加密操作
			SecureFileCache.getInstance().encryptFile(mPlayPath);
		}
	}

	// 获取格式化时间
	@SuppressLint("SimpleDateFormat")
	public String getDateToString(int mctime) {
		// Sub-second parts are dropped: 3,725,000 ms is 3725 s, so hour 1, minute 2, second 5,
		// which gives "1:02:05"; 65,000 ms has no hours and gives "01:05".
		int time = mctime / 1000;
		int second = time % 60;
		int minute = time / 60 % 60;
		int hour = time / 3600;

		final StringBuilder formatBuilder = new StringBuilder();
		final Formatter formatter = new Formatter(formatBuilder,
				Locale.getDefault());
		formatBuilder.setLength(0);
		final Object[] timeArgs = new Object[] { hour, minute, second };

		return (hour > 0)
				? formatter.format("%d:%02d:%02d", timeArgs).toString()
				: formatter.format("%02d:%02d", minute, second).toString();
	}

	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// The buffering callback is used as one more point at which a pending stopPlay takes
		// effect.
		if (isRelease) {
			stop();
		}
	}

	// Resumes the existing player without preparing it again; if there is no player, the exception
	// is caught and progress updates still start.
	public void restart() {
		try {
			mUpdateStatus.sendEmptyMessage(PLAYMUSIC);
			mMediaPlayer.start();
			wakeLock.acquire();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 开始更新进度条
		startSeekBarUpdate();
	}

	// 将传递过来的播放时间打印到页面
	public void setDurationTime(Long text) {
		mPlayTime.setText(getDateToString(text.intValue()));
		// 设置播放进度
		setCurProgress();
		String dateToString = getDateToString(currentPosition);
		if (!TextUtils.isEmpty(dateToString)) {
			curProgressText.setText(dateToString);
		}
		int tempTime = text.intValue();
		int max = mPlaySeek.getMax();
		// 设置seekBar播放进度
		if (tempTime <= 0) {
			return;
		}
		// The seek bar scales the position to its max: with max 100, a position of 30,000 ms and a
		// duration of 120,000 ms, 30000 * 100 / 120000 gives 25.
		int progress = currentPosition * max / tempTime;
		mPlaySeek.setProgress(progress);
	}

	// 设置mPlayPath属性
	public void setFilePath(String filepath) {
		mPlayPath = filepath;
	}

	public void setCompletionListener(Marker completionListener) {
	}

	// 设置uri属性
	public void setUri(Uri uri) {
		this.uri = uri;
	}

	/**
	 * 开启进度条更新
	 */
	public void startSeekBarUpdate() {
		mPercentHandler.post(start);
	}

	/**
	 * 释放当前某些操作
	 */
	public void stop() {
		// Each call runs ProgressTask code 2 on a new thread, so stop returns before that work has
		// finished.
		Thread stopThread = new Thread(new ProgressTask(this, 2));
		stopThread.start();
	}

	@Override
	public void stopPlay() {
		// 播放器在内部准备播放前被调用，防止销毁失败
		isRelease = true;
		stop();
	}
}
