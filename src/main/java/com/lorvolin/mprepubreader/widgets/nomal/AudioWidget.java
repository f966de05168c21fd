/*
 * Plays one audio source in a small player bar, creating a new MediaPlayer on each startPlayback
 * from a file path or, if no path is set, a Uri. Play and pause clicks, seek changes and progress
 * ticks are handled by helper objects built with this widget, and state changes are signalled by
 * sending 0 or 1 to progressHandler. A screen-bright wake lock is held while audio runs and
 * released on pause or completion. Release runs on a separate thread: stopPlay sets stopRequested
 * and releases, and the prepare and buffering callbacks release again while that flag stays set.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

@SuppressLint({"NewApi", "HandlerLeak"})
public class AudioWidget extends LinearLayout implements MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener, PlaybackControl {


    Context context;
    private View rootView;
    Uri uri;
    String path;
    boolean looping;
    SeekBar seekBar;
    TextView durationText;
    TextView playingTimeText;
    TextView playImage;
    TextView pauseImage;
    MediaPlayer mediaPlayer;
    boolean playRequested = false;
    public RefreshListener playListener;
    Handler handler = new Handler();
    // lock serializes the wake-lock releases in onCompletion and pausePlayback.
    private Object lock = new Object();
    // Set by stopPlay and cleared at the start of startPlayback.
    private boolean stopRequested = false;
    Handler progressHandler = new UiMessageHandler(this, 2);
    // progressTask is posted on handler whenever playback starts or resumes.
    Runnable progressTask = new PlayerTickRunnable(this, 0);
    Runnable playbackTask = new PlayerTickRunnable(this, 1);
    public PowerManager.WakeLock wakeLock;


    public AudioWidget(Context context) {
        super(context);
        this.context = context;
        // The layout is inflated straight into this widget through the activity's inflater, so the
        // context must be an Activity.
        this.rootView = ((Activity) context).getLayoutInflater().inflate(R.layout.scan_isli_audio_layout, this);
        this.seekBar = rootView.findViewById(R.id.isli_audio_seekbar);
        this.durationText = this.rootView.findViewById(R.id.isli_audio_duration_time);
        this.playingTimeText = this.rootView.findViewById(R.id.isli_audio_playing_time);
        this.playImage = this.rootView.findViewById(R.id.isli_audio_play);
        this.pauseImage = this.rootView.findViewById(R.id.isli_audio_pause);
        this.pauseImage.setOnClickListener(new AudioClickListener2(this, 0));
        this.playImage.setOnClickListener(new AudioClickListener2(this, 1));
        this.seekBar.setOnSeekBarChangeListener(new ProgressSeekListener(this, 1));
        PowerManager powerManager = (PowerManager) context.getSystemService("power");
        // setReferenceCounted(false) means repeated acquire calls need only one release.
        this.wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "wakeLock");
        this.wakeLock.setReferenceCounted(false);
    }

    static void clearPlayer(AudioWidget widget) {
        widget.mediaPlayer = null;
    }

    // A null player, or any exception from isPlaying, counts as not playing.
    static boolean isPlayingSafe(AudioWidget widget) {
        try {
            return widget.mediaPlayer.isPlaying();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    static void markPlayRequested(AudioWidget widget) {
        widget.playRequested = true;
    }

    // Releases the wake lock, resets the playing time to 00:00, sends 0 to progressHandler as
    // pause does, and notifies playListener if one is set.
    public final void onCompletion(MediaPlayer player) {
        synchronized (this.lock) {
            if (this.wakeLock != null) {
                try {
                    this.wakeLock.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        this.playingTimeText.setText("00:00");
        this.progressHandler.sendEmptyMessage(0);
        RefreshListener listener = this.playListener;
        if (listener != null) {
            listener.complete();
        }

    }

    public final void onBufferingUpdate(MediaPlayer player, int percent) {
        if (this.stopRequested) {
            this.releasePlayerAsync();
        }

    }

    protected final void onDetachedFromWindow() {
        this.releasePlayerAsync();
        super.onDetachedFromWindow();
    }

    public final void onPrepared(MediaPlayer player) {
        if (this.stopRequested) {
            this.releasePlayerAsync();
        }

    }

    @Override
    public final void pausePlay() {
        this.pausePlayback();
    }

    // Formats the value as minutes and seconds of a UTC date, so the epoch offset reads as elapsed
    // time: 75000 gives 01:15. Hours are dropped, so 3661000 gives 01:01. Zero or negative input
    // returns null.
    public final String formatTime(long millis) {
        String formatted = null;
        if (millis > 0L) {
            Date date = new Date(millis);
            SimpleDateFormat format = new SimpleDateFormat("mm:ss");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            formatted = format.format(date);
        }

        return formatted;
    }

    // Acts only on a non-null player that is playing. If pause throws, the exception is logged and
    // the wake lock is left held.
    public final void pausePlayback() {
        try {
            if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
                this.progressHandler.sendEmptyMessage(0);
                this.mediaPlayer.pause();
                synchronized (this.lock) {
                    if (this.wakeLock != null) {
                        try {
                            this.wakeLock.release();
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

    @Override
    public final void stopPlay() {
        this.stopRequested = true;
        this.releasePlayerAsync();
    }


    // A setup failure is logged and playback is not started. A failure of start below is only
    // logged.
    public final void startPlayback() {
        try {
            this.stopRequested = false;
            this.mediaPlayer = new MediaPlayer();
            this.mediaPlayer.setAudioStreamType(3);
            this.mediaPlayer.setOnCompletionListener(this);
            this.mediaPlayer.setOnBufferingUpdateListener(this);
            this.mediaPlayer.setOnPreparedListener(this);
            this.mediaPlayer.setOnErrorListener(new ErrorListener(1));
            // A path takes precedence over a Uri when both are set.
            if (this.path != null) {
                File file = new File(this.path);
                this.mediaPlayer.setDataSource(file.getAbsolutePath());
                this.mediaPlayer.prepare();
            } else if (this.uri != null) {
                this.mediaPlayer.setDataSource(this.context, this.uri);
                this.mediaPlayer.prepare();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The player that could not open the source is dropped, so the next tap opens it again
            // instead of resuming a player that never played.
            this.mediaPlayer.release();
            this.mediaPlayer = null;
            return;
        }

        try {
            this.progressHandler.sendEmptyMessage(1);
            this.mediaPlayer.start();
            this.wakeLock.acquire();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // progressTask is posted even when start failed, since that failure is only logged.
        this.handler.post(this.progressTask);
    }

    // Restarts the existing player without preparing it again. With a null player the exception is
    // logged and progressTask is still posted.
    public final void resumePlayback() {
        try {
            this.progressHandler.sendEmptyMessage(1);
            this.mediaPlayer.start();
            this.wakeLock.acquire();
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.handler.post(this.progressTask);
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final void setUri(Uri uri) {
        this.uri = uri;
    }

    // Each call starts a new thread, so the release work never blocks the caller.
    public final void releasePlayerAsync() {
        Thread releaseThread = new Thread(new PlayerTickRunnable(this, 2));
        releaseThread.start();
    }
}
