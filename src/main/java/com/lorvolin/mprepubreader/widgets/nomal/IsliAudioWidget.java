package com.lorvolin.mprepubreader.widgets.nomal;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;

/**
 * Floating player of an ISLI audio note, shown over the reader. The short bar (play button, seek
 * bar, seconds left) turns into the extended bar (seconds left, resume, close) when paused. The
 * host sets handler: 1003 shows, 1004 hides and 1005 closes the widget. Built in code: it has no
 * layout of its own.
 */
public class IsliAudioWidget extends LinearLayout implements MediaPlayer.OnCompletionListener {

    Context context;
    public Handler handler;
    Handler uiHandler = new Handler();
    Handler progressHandler = new Handler();
    // Message 1 marks playing, 0 stopped (swaps the play button's image).
    Handler stateHandler = new UiMessageHandler(this, 7);
    Runnable countdownTask = new AudioProgressTask(this, 1);
    Runnable progressRunnable = new AudioProgressTask(this, 0);
    MediaPlayer mediaPlayer;
    Uri uri;
    int duration;
    boolean playing;
    SeekBar seekBar;
    TextView countDownText;
    TextView extendCountDownText;
    View playButton;
    LinearLayout limitLayout;
    LinearLayout extendLayout;

    public IsliAudioWidget(Context context) {
        super(context);
        this.context = context;
        setBackgroundColor(0xCC000000);
        limitLayout = bar();
        playButton = button(R.drawable.isli_audio_pause, 0);
        limitLayout.addView(playButton);
        seekBar = new SeekBar(context);
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(new ProgressSeekListener(this, 2));
        limitLayout.addView(seekBar, new LayoutParams(dp(120), LayoutParams.WRAP_CONTENT));
        countDownText = label();
        limitLayout.addView(countDownText);
        extendLayout = bar();
        extendCountDownText = label();
        extendLayout.addView(extendCountDownText);
        extendLayout.addView(button(R.drawable.isli_audio_play, 2));
        extendLayout.addView(button(android.R.drawable.ic_menu_close_clear_cancel, 1));
        extendLayout.setVisibility(View.GONE);
        addView(limitLayout);
        addView(extendLayout);
    }

    private int dp(int v) {
        return (int) (v * getResources().getDisplayMetrics().density);
    }

    private LinearLayout bar() {
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(dp(6), dp(4), dp(6), dp(4));
        return bar;
    }

    private TextView label() {
        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setText("0''");
        return text;
    }

    private View button(int image, int tag) {
        ImageView button = new ImageView(context);
        button.setBackgroundResource(image);
        button.setOnClickListener(new IsliAudioClickListener(this, tag));
        button.setLayoutParams(new LayoutParams(dp(28), dp(28)));
        return button;
    }

    // Preparing blocks, so the clip is opened on a worker thread (WorkerThread kind 1).
    public final void play(Uri uri) {
        releasePlayer();
        // The stopped state queued by releasePlayer (here and by the host) would clear playing
        // after it is set below, and the clip would never start.
        stateHandler.removeMessages(0);
        this.uri = uri;
        synchronized (this) {
            playing = true;
        }
        limitLayout.setVisibility(View.VISIBLE);
        extendLayout.setVisibility(View.GONE);
        new WorkerThread(this, 1).start();
    }

    public final void startPlayback() {
        Uri requested = uri;
        MediaPlayer player = null;
        try {
            player = new MediaPlayer();
            player.setOnCompletionListener(this);
            player.setDataSource(context, requested);
            player.prepare();
            synchronized (this) {
                if (requested != uri) {
                    player.release();
                    return;
                }
                mediaPlayer = player;
                duration = player.getDuration();
                if (!playing) {
                    return;
                }
                player.start();
            }
            stateHandler.sendEmptyMessage(1);
            uiHandler.removeCallbacks(countdownTask);
            uiHandler.post(countdownTask);
        } catch (Exception e) {
            e.printStackTrace();
            if (player != null && player != mediaPlayer) {
                player.release();
            }
            // The host closes the widget; a clip asked for since then keeps it.
            if (requested == uri) {
                handler.sendEmptyMessage(1005);
            }
        }
    }

    // Starts the paused clip again; the caller restarts the countdown.
    public final void startLoading() {
        synchronized (this) {
            playing = true;
        }
        try {
            mediaPlayer.start();
            stateHandler.sendEmptyMessage(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void resumePlayback() {
        startLoading();
        uiHandler.post(countdownTask);
    }

    public final void pausePlayback() {
        uiHandler.removeCallbacks(countdownTask);
        synchronized (this) {
            playing = false;
        }
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        stateHandler.sendEmptyMessage(0);
    }

    // Called before the widget leaves the window: stops the clip and the countdown.
    public final void stopPlay() {
        pausePlayback();
        progressHandler.removeCallbacks(progressRunnable);
        countDownText.setText("0''");
        extendCountDownText.setText("0''");
        seekBar.setProgress(0);
    }

    public final void releasePlayer() {
        uiHandler.removeCallbacks(countdownTask);
        synchronized (this) {
            uri = null;
            playing = false;
        }
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        stateHandler.sendEmptyMessage(0);
    }

    // A clip is loaded (playing or paused).
    public final boolean isActive() {
        return mediaPlayer != null;
    }

    @Override
    public final void onCompletion(MediaPlayer player) {
        uiHandler.removeCallbacks(countdownTask);
        stateHandler.sendEmptyMessage(0);
        seekBar.setProgress(seekBar.getMax());
        countDownText.setText("0''");
        extendCountDownText.setText("0''");
    }
}
