/*
 * Video player widget that binds an HlsView to a seek bar, position and duration labels, play and
 * pause buttons, and a loading spinner. It holds a screen-bright wake lock while playing. The
 * constructor attaches listener objects to those views and registers a VideoPlayerListener on the
 * video view. updateProgress refreshes the bar and position label and posts updateRunnable, an
 * ActionRunnable built with this widget, roughly once per second while playback runs. play
 * acquires the wake lock, and pause, stopPlay and detaching release it under a shared lock object.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.util.Util;
import com.lorvolin.mprepubreader.R;

import java.util.Formatter;
import java.util.Locale;

@SuppressLint({"NewApi", "HandlerLeak"})
public class VideoWidget extends LinearLayout implements PlaybackControl {
    private View rootView;
    HlsView videoView;
    CompletionListener listener;
    SeekBar seekBar;
    TextView positionText;
    TextView playButton;
    ProgressBar loadingBar;
    private TextView durationText;
    private StringBuilder timeBuilder;
    private Formatter timeFormatter;
    private TextView pauseButton;
    public PowerManager.WakeLock wakeLock;
    // The same runnable instance is used for every post, so removeCallbacks can cancel any pending
    // update.
    private final Runnable updateRunnable = new ActionRunnable(this, 4);
    private VideoPlayerListener playbackUpdater;
    Object lock = new Object();


    public VideoWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must be an Activity. The layout is inflated into this widget, so rootView is
        // this widget itself.
        rootView = ((Activity) context).getLayoutInflater().inflate(R.layout.isli_video_layout, this);
        videoView = rootView.findViewById(R.id.isli_videoview);
        seekBar = rootView.findViewById(R.id.isli_audio_seekbar);
        positionText = rootView.findViewById(R.id.isli_audio_playing_time);
        durationText = rootView.findViewById(R.id.isli_audio_duration_time);
        playButton = rootView.findViewById(R.id.isli_audio_play);
        pauseButton = rootView.findViewById(R.id.isli_audio_pause);
        loadingBar = rootView.findViewById(R.id.isli_audio_progressbar);
        timeBuilder = new StringBuilder();
        // One builder and formatter are shared by every time label; the formatter writes into the
        // builder that Util.getStringForTime fills.
        timeFormatter = new Formatter(timeBuilder, Locale.getDefault());
        playbackUpdater = new VideoPlayerListener(this);
        loadingBar.setVisibility(VISIBLE);
        seekBar.setProgress(0);
        videoView.setOnTouchListener(new VideoTouchListener(this));
        pauseButton.setOnClickListener(new VideoClickListener(this, 0));
        playButton.setOnClickListener(new VideoClickListener(this, 1));
        seekBar.setOnSeekBarChangeListener(new ProgressSeekListener(this, 3));

        videoView.addPlayerListener(playbackUpdater);

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // If the power service is null, wakeLock stays null. pause and stopPlay check for that,
        // but the acquire in play then throws a NullPointerException that its catch swallows.
        if (pm != null) {
            // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on and bright. ON_AFTER_RELEASE resets the
            // user-activity timer on release, so the screen stays on for a while after playback
            // stops.
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                    "wakeLock");
            // Because the lock is not reference-counted, one release undoes any number of
            // acquires, so repeated play calls need only one pause.
            wakeLock.setReferenceCounted(false);
        }

    }

    // The two static helpers read the video view on each call and write its position or duration,
    // in milliseconds, as formatted time text.
    static void updatePositionText(VideoWidget view) {
        view.positionText.setText(Util.getStringForTime(view.timeBuilder, view.timeFormatter, view.videoView.getCurrentPosition()));

    }

    static void updateDurationText(VideoWidget view) {
        view.durationText.setText(Util.getStringForTime(view.timeBuilder, view.timeFormatter, view.videoView.getDuration()));
    }


    public final void updateProgress() {

        // Nothing is refreshed or rescheduled when the video is not playing, so the updates stop
        // after a pause until something calls this again.
        if (videoView.isPlaying()) {
            int currentPos = videoView.getCurrentPosition();
            // Progress is set in milliseconds, so the bar lines up only when its max is the
            // duration in the same unit.
            seekBar.setProgress(currentPos);
            positionText.setText(Util.getStringForTime(timeBuilder, timeFormatter, videoView.getCurrentPosition()));
            // Remove scheduled updates.
            removeCallbacks(updateRunnable);
            // Schedule an update if necessary.
            int playbackState = videoView.getPlaybackState();
            // Playback states 1 and 4 post no further update.
            if (playbackState != 1 && playbackState != 4) {
                long delayMs;
                if (videoView.isPlaying() && playbackState == 3) {
                    // This lines the next update up with the next whole second of playback. At
                    // 2350 ms the delay is 650. At 2900 ms it would be 100, which is under 200, so
                    // it becomes 1100 and lands on 4000.
                    delayMs = 1000 - currentPos % 1000;
                    if (delayMs < 200) {
                        delayMs = 1000 + delayMs;
                    }
                } else {
                    // Any other state that still posts uses a flat one-second delay.
                    delayMs = 1000;
                }
                postDelayed(updateRunnable, delayMs);
            }
        }
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The pending update is removed before pausing, so no refresh runs after the view leaves
        // the window.
        removeCallbacks(updateRunnable);
        pause();
    }

    public final void setListener(CompletionListener l) {
        this.listener = l;
    }

    public final void setVideoUri(Uri uri) {
        videoView.setVideoPath(uri);
    }

    public final void play() {
        try {
            videoView.play();
            // The wake lock is taken only after play returns without throwing.
            wakeLock.acquire();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public final void pausePlay() {
        pause();
    }

    public final void pause() {
        if (videoView != null) {
            videoView.pausePlayback();
            videoView.getCurrentPosition();
        }
        // The shared lock object serialises wake lock releases between pause and stopPlay. The
        // release runs even if play never acquired the lock, and any exception is logged rather
        // than allowed to escape.
        synchronized (lock) {
            if (wakeLock != null) {
                try {
                    wakeLock.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void stopPlay() {
        // An update that is already posted still runs, but updateProgress does nothing once the
        // video is no longer playing.
        videoView.stopPlayback();
        synchronized (lock) {
            if (wakeLock != null) {
                try {
                    wakeLock.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
