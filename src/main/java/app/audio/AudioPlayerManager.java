/*
 * Plays short sound clips for a VideoPlayBubble, either from a local file or by streaming a URL. A
 * local file is first passed through DisplayUtils.decode into a sibling ".temp" file and prepared
 * synchronously; a URL is prepared with prepareAsync and started in onPrepared. The bubble is told
 * about progress through empty messages on its handler: 0 while preparing, 1 once started, and 2
 * when stopped or finished. playState, currentUrl, bubble and the one-shot retryAllowed flag are
 * shared between the public calls and the MediaPlayer callbacks. After a failed local play or a
 * player error, the cached file is deleted once and fetched again by download on a background
 * thread, while a screen wake lock is held during playback.
 */
package app.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.widgets.nomal.VideoPlayBubble;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URLEncoder;

import org.apache.http.util.ByteArrayBuffer;

import app.settings.AppEnvironment;
import viewutil.DisplayUtils;

public final class AudioPlayerManager implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener {
	/**
	 * Shared player obtained from the application object, which the constructor also configures
	 * with all four listeners.
	 */
	public MediaPlayer player;

	private VideoPlayBubble bubble;
	private String currentUrl;
	/**
	 * One-shot retry guard: prepareAndPlay and onError clear it before deleting and
	 * re-downloading, and nothing in this class sets it back to true.
	 */
	private boolean retryAllowed = true;

	/**
	 * Created non-reference-counted in the constructor, so a single release undoes any number of
	 * acquires.
	 */
	public PowerManager.WakeLock wakeLock;
	/**
	 * Holds STATE_IDLE while async preparation is pending, STATE_PLAYING once started and
	 * STATE_END after stop or reset; onPrepared reads it to avoid starting a clip that was
	 * cancelled meanwhile.
	 */
	public int playState = STATE_IDLE;
	boolean canStart = true;
	boolean pendingStart;
	File currentFile;

	/**
	 * Set by play to record whether the player was already playing when play was entered.
	 */
	boolean playing = true;
	public final static int STATE_END = 1;
	public final static int STATE_PLAYING = 2;
	public final static int STATE_IDLE = 3;

	public static AudioPlayerManager instance;

	/**
	 * Works as a toggle: if the player is playing, this call stops it, and it starts the new clip
	 * only when a different URL was given.
	 */
	final void play(final VideoPlayBubble bubble, String url, File file, boolean play_local_file) {
		try {
			if (player == null) {
				player = MPREpubReader.getInstance().getMediaPlayer();

				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				player.setOnCompletionListener(this);
			}

			// Same URL as the current one means stop only; a different URL stops the previous
			// bubble and then prepares the new clip; with no current URL it only stops, using the
			// bubble that was passed in.
			if (player.isPlaying()) {
				if (!TextUtils.isEmpty(currentUrl)) {
					if (currentUrl.equals(url)) {
						stop(this.bubble);
					} else {
						stop(this.bubble);
						prepareAndPlay(bubble, url, file, play_local_file);
					}
				} else {
					stop(bubble);
				}
				playing = true;
			} else {
				playing = false;
				prepareAndPlay(bubble, url, file, play_local_file);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Synchronized so that concurrent first calls cannot create two managers, which would mean two
	 * wake locks.
	 */
	public static synchronized AudioPlayerManager getInstance() {
		if (instance == null) {
			instance = new AudioPlayerManager();
		}
		return instance;
	}

	private void prepareAndPlay(final VideoPlayBubble bubble, String url, File file, boolean play_local_file) {
		// Stored before any preparation so that the callbacks and stop refer to this clip and this
		// bubble.
		this.currentUrl = url;
		this.bubble = bubble;
		boolean localIsReady = false;
		if (file != null) {
			try {
				currentFile = file;
				// The decoded copy sits beside the source, for example /a/b.mp3 becomes
				// /a/b.mp3.temp, and an existing copy is reused without decoding again.
				File tempFile = new File(file.getAbsolutePath() + ".temp");
				if (!tempFile.exists()) {
					// 下载文件需要解密

					FileInputStream fis = new FileInputStream(file);
					FileOutputStream fos = null;
					boolean written = false;
					try {
					fos = new FileOutputStream(tempFile);

					byte[] buffer = new byte[1024];
					// The whole file is gathered into memory because decode takes a complete byte
					// array; 1024-byte reads fill a buffer that starts at 8192 bytes and grows.
					final ByteArrayBuffer baf = new ByteArrayBuffer(8192);
					int result = 0;

					while ((result = fis.read(buffer)) != -1) {
						baf.append(buffer, 0, result);
					}
					byte[] bs = DisplayUtils.decode(baf.toByteArray());

					fos.write(bs, 0, bs.length);
					fis.close();

					fos.close();
					written = true;
					} finally {
						fis.close();
						if (fos != null) {
							fos.close();
						}
						if (!written) {
							tempFile.delete();
						}
					}
				}
				player.reset();
				player.setDataSource(tempFile.getAbsolutePath());

				// Synchronous prepare; any failure in decoding, file access or preparation falls
				// to the catch below and leaves localIsReady false.
				player.prepare();
				localIsReady = true;
			} catch (Exception e) {
				e.printStackTrace();
				localIsReady = false;
			}
		}
		if (localIsReady) {
			bubble.handler.sendEmptyMessage(1);
			playState = STATE_PLAYING;
			player.start();
			// The wake lock is held until stop, onCompletion or reset releases it.
			wakeLock.acquire();
		} else {
			// A local-only request that failed deletes the source and its decoded copy and
			// downloads again, but only the first time; a later failure does nothing.
			if (play_local_file) {
				if (file != null && file.exists()) {
					if (retryAllowed) {
						retryAllowed = false;
						boolean result = file.delete();
						new File(file.getAbsolutePath() + ".temp").delete();
						if (result) {
							download(url, bubble);
						}
					}
				}
			} else {
				// Streaming path: state IDLE and message 0 show that the clip is loading, and
				// onPrepared starts it once prepareAsync completes.
				try {
					player.reset();
					player.setDataSource(url);
					playState = STATE_IDLE;
					bubble.handler.sendEmptyMessage(0);
					player.prepareAsync();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Requires player to be non-null; sends message 2 before stopping so the bubble updates even
	 * if stop throws.
	 */
	public final void stop(final VideoPlayBubble bubble) {
		bubble.handler.sendEmptyMessage(2);
		player.stop();
		playState = STATE_END;
		release(bubble);
	}

	private void release(VideoPlayBubble bubble) {
		// Release errors, such as releasing a lock that is not held, are printed and ignored.
		synchronized (bubble.lock) {
			if (wakeLock != null) {
				try {
					wakeLock.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private AudioPlayerManager() {
		player = MPREpubReader.getInstance().getMediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		player.setOnInfoListener(this);
		player.setOnPreparedListener(this);

		PowerManager pm = (PowerManager) MPREpubReader.getInstance().getSystemService(Context.POWER_SERVICE);
		// A bright screen lock keeps the display on during playback; ON_AFTER_RELEASE affects the
		// screen timeout when it is released.
		wakeLock = pm.newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "wakeLock");
		wakeLock.setReferenceCounted(false);
	}

	public final void download(final String url, final VideoPlayBubble bubble) {
		ConnectivityManager cm = (ConnectivityManager) MPREpubReader.getInstance().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// Any active network counts as connected; with none, only a toast is shown and nothing is
		// fetched.
		boolean connected = netInfo != null;
		if (connected) {
			final File folder = new File(AppEnvironment.noteSoundDir);
			if (!folder.exists()) {
				folder.mkdirs();
			}

			// The cache name is the URL-encoded URL inside noteSoundDir, so each URL maps to
			// exactly one cached file.
			File file = new File(android.support.mdroid.cache.CacheDirectoryUtils.newBuilderWith(AppEnvironment.noteSoundDir)
					.append(URLEncoder.encode(url)).toString());

			Thread thread = new Thread(new VideoDownloadTask(this, file, bubble, url));
			thread.start();
		} else {
			Toast.makeText(MPREpubReader.getInstance(), R.string.not_notework, Toast.LENGTH_LONG).show();
		}
	}

	public final void playOnline(String url, VideoPlayBubble bubble) {
		try {
			play(bubble, url, null, false);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onCompletion(MediaPlayer mp) {
		// bubble is null after reset or after onError started a re-download, and then completion
		// is ignored; playState is left unchanged here.
		if (bubble == null) {
			return;
		} else {
			bubble.handler.sendEmptyMessage(2);
			release(bubble);
		}
	}

	@Override
	public final boolean onError(MediaPlayer mp, int what, int extra) {
		// On the first error for a known URL, the cached file and its decoded copy are deleted and
		// fetched again, and bubble is cleared so the completion callback that follows a false
		// return has no effect.
		if (!TextUtils.isEmpty(currentUrl) && retryAllowed) {
			retryAllowed = false;
			File file = new File(AppEnvironment.noteSoundDir + URLEncoder.encode(currentUrl));
			if (file.exists()) {
				boolean result = file.delete();
				new File(file.getAbsolutePath() + ".temp").delete();
				if (result) {
					download(currentUrl, bubble);
					bubble = null;
				}
			}
		}

		return false;
	}

	@Override
	public final boolean onInfo(MediaPlayer mp, int what, int extra) {
		return false;
	}

	@Override
	public final void onPrepared(MediaPlayer mp) {
		// A stop or reset during async preparation sets STATE_END, which keeps the prepared clip
		// from starting.
		if (playState != STATE_END) {
			player.start();
			bubble.handler.sendEmptyMessage(1);
			playState = STATE_PLAYING;
		}

	}

	public final void reset() {
		// While still preparing, marking the clip END is enough, because onPrepared then skips
		// start; otherwise a playing clip is stopped. Both branches forget the bubble and URL.
		if (playState == STATE_IDLE) {
			playState = STATE_END;
			if (bubble != null) {
				bubble.handler.sendEmptyMessage(2);
			}
			bubble = null;
			currentUrl = null;
		} else {
			if (bubble != null) {
				if (player != null) {
					if (playState == STATE_PLAYING) {
						stop(bubble);
					}
				}
			}
			if (bubble != null) {
				bubble = null;
			}
			if (canStart) {
				canStart = false;
			}
			currentUrl = null;
		}
	}
}
