package com.lorvolin.mprepubreader.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.VideoPlayerActivity;

import java.util.Locale;

/**
 * Playback controls laid over the bottom of the video (play/pause, elapsed time, seek bar, total
 * time). show(timeout) adds them to the anchor and hides them after the timeout; while shown,
 * the handler refreshes the progress every second. player is the screen whose player it drives.
 * Built in code: it has no layout of its own.
 */
public class VideoControllerView extends LinearLayout {

    Object player;
    boolean showing;
    boolean dragging;
    TextView currentTime;
    final VideoControllerHandler handler = new VideoControllerHandler(this);
    private FrameLayout anchor;
    private final TextView endTime;
    private final SeekBar seekBar;
    private final TextView pauseButton;

    public VideoControllerView(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0x99000000);
        // the button's word under its icon
        pauseButton = label(context);
        pauseButton.setText(R.string.player_play_pause);
        pauseButton.setGravity(Gravity.CENTER);
        pauseButton.setOnClickListener(new VideoControllerClickListener(this));
        currentTime = label(context);
        seekBar = new SeekBar(context);
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(new VideoSeekBarListener(this));
        endTime = label(context);
        addView(pauseButton);
        addView(currentTime);
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(endTime);
    }

    private static TextView label(Context context) {
        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setPadding(8, 0, 8, 0);
        return text;
    }

    public void setMediaPlayer(Context player) {
        this.player = player;
        updatePausePlay();
    }

    public void setAnchorView(FrameLayout anchor) {
        this.anchor = anchor;
    }

    /** Shows the controls; a timeout of 0 keeps them until hide(). */
    public void show(int timeout) {
        if (!showing && anchor != null) {
            setProgress();
            anchor.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            showing = true;
        }
        updatePausePlay();
        handler.sendEmptyMessage(2);
        handler.removeMessages(1);
        if (timeout != 0) {
            handler.sendMessageDelayed(handler.obtainMessage(1), timeout);
        }
    }

    public void hide() {
        if (anchor != null && showing) {
            anchor.removeView(this);
            handler.removeMessages(2);
            showing = false;
        }
    }

    /** Shows the position on the bar and labels, and returns it (ms). */
    int setProgress() {
        if (player == null || dragging) {
            return 0;
        }
        VideoPlayerActivity activity = (VideoPlayerActivity) player;
        int position = activity.getPosition();
        int duration = activity.getDuration();
        if (duration > 0) {
            seekBar.setProgress((int) (1000L * position / duration));
        }
        endTime.setText(formatTime(duration));
        currentTime.setText(formatTime(position));
        return position;
    }

    public void updatePausePlay() {
        if (player != null) {
            pauseButton.setCompoundDrawablesWithIntrinsicBounds(0, ((VideoPlayerActivity) player).isPlaying()
                    ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play, 0, 0);
        }
    }

    void doPauseResume() {
        VideoPlayerActivity activity = (VideoPlayerActivity) player;
        if (activity.isPlaying()) {
            activity.showReplayAndPause();
        } else {
            activity.resumePlayback();
        }
        updatePausePlay();
    }

    /** For example 65000 ms gives "01:05", 3725000 ms "1:02:05". */
    String formatTime(int millis) {
        int seconds = millis / 1000;
        int hours = seconds / 3600;
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60)
                : String.format(Locale.US, "%02d:%02d", seconds / 60 % 60, seconds % 60);
    }
}
