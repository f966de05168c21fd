/*
 * Singleton that plays note audio through the application's MediaPlayer and tracks one current
 * clip, with its url, its bubble and a playState. play toggles: a paused clip resumes, the playing
 * clip pauses, and another clip replaces it. startPlayback either decodes a cached file into a
 * .temp copy and prepares it synchronously, or streams a url with prepareAsync and starts it in
 * onPrepared. startDownload spawns an AudioDownloadTask that calls back into play or playUrl, and
 * a bad cached file is deleted and fetched again once, from startPlayback or onError. Bubbles get
 * handler message 0 when playback starts, 1 when it stops, pauses or completes, and 2 when
 * preparing begins.
 */
package app.audio;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.Toast;

import app.settings.AppEnvironment;
import viewutil.DisplayUtils;
import android.support.mdroid.cache.CacheDirectoryUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.widgets.nomal.IslsPlayBubble;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URLEncoder;

import org.apache.http.util.ByteArrayBuffer;

public final class AudioPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener {
    public static AudioPlayer instance;
    /**
     * Claimed and released by AudioDownloadTask; true while a download is running.
     */
    boolean downloading;
    File cacheFile;
    IslsPlayBubble bubble;
    String currentUrl;
    private boolean retryAllowed = true;
    /**
     * Cleared by detachBubble and re-armed by each AudioDownloadTask; a finished download starts
     * playback only while this is set.
     */
    boolean playAfterDownload = true;
    // 1 stopped, 2 playing, 3 preparing, 4 paused
    public int playState = 3;
    private BroadcastReceiver stopReceiver = new PlayerReceiver(this, 1);
    /**
     * Set by play depending on whether the player was busy, and by AudioDownloadTask before
     * caching; AudioDownloadTask reads it to decide whether to send message 2.
     */
    boolean wasPlaying = true;
    public MediaPlayer player;
    public PowerManager.WakeLock wakeLock;

    private AudioPlayer() {
        this.player = MPREpubReader.getInstance().getMediaPlayer();
        this.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        this.player.setOnCompletionListener(this);
        this.player.setOnErrorListener(this);
        this.player.setOnInfoListener(this);
        this.player.setOnPreparedListener(this);
        this.wakeLock = ((PowerManager) MPREpubReader.getInstance().getSystemService("power")).newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "wakeLock");
        // Not reference counted: one release undoes any number of acquire calls, so repeated
        // startPlayback calls need only a single release in stop, pause or onCompletion.
        this.wakeLock.setReferenceCounted(false);
        IntentFilter intentFilter = new IntentFilter("stop_isls_view");
        FileUtils.registerReceiver(MPREpubReader.getInstance(), this.stopReceiver, intentFilter);
    }

    final void play(IslsPlayBubble islsPlayBubble, String url, File file, boolean fromDownload) {
        try {
            // While paused, any call resumes the paused clip, whatever url or file is passed.
            if (this.playState == 4) {
                this.playState = 2;
                islsPlayBubble.handler.sendEmptyMessage(0);
                this.player.start();
                return;
            }
            if (this.player == null) {
                this.player = MPREpubReader.getInstance().getMediaPlayer();
                this.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                this.player.setOnCompletionListener(this);
            }
            // While something plays, an unknown current url stops it, the same url pauses it, and
            // any other url stops the old bubble before the new clip starts.
            if (this.player.isPlaying()) {
                if (TextUtils.isEmpty(this.currentUrl)) {
                    stop(islsPlayBubble);
                } else if (this.currentUrl.equals(url)) {
                    // same clip requested again: pause it
                    IslsPlayBubble current = this.bubble;
                    this.player.pause();
                    this.playState = 4;
                    if (current != null) {
                        current.handler.sendEmptyMessage(1);
                    }
                    synchronized (current.lock) {
                        PowerManager.WakeLock lock = this.wakeLock;
                        if (lock != null) {
                            try {
                                lock.release();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    stop(this.bubble);
                    startPlayback(islsPlayBubble, url, file, fromDownload);
                }
                this.wasPlaying = true;
                return;
            }
            this.wasPlaying = false;
            startPlayback(islsPlayBubble, url, file, fromDownload);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the single instance on first use; the constructor needs the MPREpubReader instance
     * and its MediaPlayer to exist already.
     */
    public static synchronized AudioPlayer getInstance() {
        AudioPlayer audioPlayer;
        synchronized (AudioPlayer.class) {
            if (instance == null) {
                instance = new AudioPlayer();
            }
            audioPlayer = instance;
        }
        return audioPlayer;
    }

    private void startPlayback(IslsPlayBubble islsPlayBubble, String url, File file, boolean fromDownload) {
        this.playState = 3;
        this.currentUrl = url;
        this.bubble = islsPlayBubble;
        islsPlayBubble.handler.sendEmptyMessage(2);
        boolean prepared;
        if (file != null) {
            try {
                this.cacheFile = file;
                // the cached file is stored encoded; play from a decoded copy
                File tempFile = new File(file.getAbsolutePath() + ".temp");
                if (!tempFile.exists()) {
                    FileInputStream fileInputStream = new FileInputStream(file);
                    FileOutputStream fileOutputStream = null;
                    // If reading, decoding or writing throws, the partial .temp file is deleted,
                    // so a later call decodes again instead of playing a truncated copy.
                    boolean written = false;
                    try {
                        fileOutputStream = new FileOutputStream(tempFile);
                        byte[] chunk = new byte[1024];
                        ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(8192);
                        while (true) {
                            int read = fileInputStream.read(chunk);
                            if (read == -1) {
                                break;
                            }
                            byteArrayBuffer.append(chunk, 0, read);
                        }
                        byte[] decoded = DisplayUtils.decode(byteArrayBuffer.toByteArray());
                        fileOutputStream.write(decoded, 0, decoded.length);
                        fileOutputStream.close();
                        written = true;
                    } finally {
                        if (!written) {
                            tempFile.delete();
                        }
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                        fileInputStream.close();
                    }
                }
                this.player.reset();
                this.player.setDataSource(tempFile.getAbsolutePath());
                // Synchronous prepare; any failure in this block, such as an unreadable file,
                // marks the clip as unprepared.
                this.player.prepare();
                prepared = true;
            } catch (Exception e) {
                e.printStackTrace();
                prepared = false;
            }
        } else {
            prepared = false;
        }
        if (prepared) {
            this.wakeLock.acquire();
        } else if (fromDownload) {
            // unusable cached file: delete it once and download it again
            if (file != null && file.exists() && this.retryAllowed) {
                // retryAllowed starts true and only this branch and onError clear it, so this
                // re-download runs at most once in the singleton's lifetime.
                this.retryAllowed = false;
                new File(file.getAbsolutePath() + ".temp").delete();
                if (file.delete()) {
                    startDownload(url, islsPlayBubble);
                }
            }
        } else {
            // Streaming path, reached from playUrl with no file: prepareAsync returns at once and
            // onPrepared starts playback.
            try {
                this.wakeLock.acquire();
                this.player.reset();
                this.player.setDataSource(url);
                this.player.prepareAsync();
            } catch (Exception e3) {
                e3.printStackTrace();
            }
        }
    }

    public final void stop(IslsPlayBubble islsPlayBubble) {
        this.player.stop();
        this.playState = 1;
        if (islsPlayBubble != null) {
            islsPlayBubble.handler.sendEmptyMessage(1);
        }
        synchronized (islsPlayBubble.lock) {
            if (this.wakeLock != null) {
                try {
                    this.wakeLock.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final void startDownload(String url, IslsPlayBubble islsPlayBubble) {
        // Only checks that some network is active; without one a toast is shown and nothing is
        // downloaded.
        boolean connected = ((ConnectivityManager) MPREpubReader.getInstance().getSystemService("connectivity")).getActiveNetworkInfo() != null;
        if (connected) {
            String dir = AppEnvironment.noteSoundDir;
            File directory = new File(dir);
            if (!directory.exists()) {
                directory.mkdirs();
            }
            StringBuilder path = CacheDirectoryUtils.newBuilderWith(dir);
            // The cache name is the form-encoded url, e.g. "a/b c" becomes "a%2Fb+c"; onError
            // rebuilds the name as noteSoundDir plus the same encoding, so the two must stay in
            // step.
            path.append(URLEncoder.encode(url));
            File file = new File(path.toString());
            new Thread(new AudioDownloadTask(this, file, islsPlayBubble, url)).start();
            return;
        }
        Toast.makeText(MPREpubReader.getInstance(), R.string.not_notework, Toast.LENGTH_LONG).show();
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        IslsPlayBubble islsPlayBubble = this.bubble;
        // bubble is null after detachBubble or after a retrying onError, and then nothing is
        // notified.
        if (islsPlayBubble == null) {
            return;
        }
        islsPlayBubble.handler.sendEmptyMessage(1);
        this.wakeLock.release();
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Gives up without a retry when no url is known or the single retry is already used.
        if (TextUtils.isEmpty(this.currentUrl) || !this.retryAllowed) {
            return false;
        }
        // Returning false makes MediaPlayer call onCompletion; because bubble is cleared below
        // once a retry starts, onCompletion then returns without notifying.
        this.retryAllowed = false;
        File file = new File(AppEnvironment.noteSoundDir + URLEncoder.encode(this.currentUrl));
        new File(file.getAbsolutePath() + ".temp").delete();
        if (!file.exists() || !file.delete()) {
            return false;
        }
        startDownload(this.currentUrl, this.bubble);
        this.bubble = null;
        return false;
    }

    @Override
    public final boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        return false;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        // State 1 means detachBubble or stop ran while the clip was preparing, so the prepared
        // clip is not started.
        if (this.playState != 1) {
            this.player.start();
            this.bubble.handler.sendEmptyMessage(0);
            this.playState = 2;
        }
    }

    public final void playUrl(String url, IslsPlayBubble islsPlayBubble) {
        try {
            this.bubble = islsPlayBubble;
            // A null file with fromDownload false sends startPlayback down the streaming path.
            play(islsPlayBubble, url, null, false);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void detachBubble() {
        // While preparing, only the state is set to stopped so that onPrepared will not start the
        // clip; bubble and playAfterDownload stay as they are.
        if (this.playState == 3) {
            this.playState = 1;
            if (this.bubble != null) {
                this.bubble.handler.sendEmptyMessage(1);
            }
        } else {
            if (!(this.bubble == null || this.player == null || this.playState != 2)) {
                stop(this.bubble);
            }
            if (this.bubble != null) {
                this.bubble = null;
            }
            // Clearing this keeps a download that is still running from starting playback once its
            // file is written.
            if (this.playAfterDownload) {
                this.playAfterDownload = false;
            }
        }
    }
}
