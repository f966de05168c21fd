/*
 * Playback bubble that inflates an audio bubble layout. It shows a spinner until playback starts,
 * a running wave animation while playing, and a still wave icon when stopped. showPlaying and
 * showStopped switch between these looks. showPlaying does nothing beyond hiding the spinner
 * unless the shared AudioPlayerManager player reports that it is playing. The handler built here
 * is given this bubble.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.audio.AudioPlayerManager;
import com.lorvolin.mprepubreader.R;

public class VideoPlayBubble extends LinearLayout {
    public View bubbleView;
    public RelativeLayout mainLayout;
    ImageView waveImage;
    TextView timeText;
    ProgressBar progressBar;
    private AnimationDrawable animation;
    public Handler handler;

    public VideoPlayBubble(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context is cast to Activity, so any other kind of context throws a
        // ClassCastException. The bubble is inflated without a parent and then added as this
        // layout's only child.
        bubbleView = ((Activity)context).getLayoutInflater().inflate(R.layout.audio_bubble, null);
        mainLayout = bubbleView.findViewById(R.id.layout_bubble_main);
        mainLayout.setBackgroundResource(R.drawable.audio_play_bg);

        // 获取相关控件
        progressBar = bubbleView.findViewById(R.id.progressbar_audio_prepareing);
        timeText = bubbleView.findViewById(R.id.text_bubble_time);
        waveImage = bubbleView.findViewById(R.id.img_bubble_wave);
        handler = new UiMessageHandler(this);
        addView(bubbleView);
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public Object lock = new Object();

    public final void showPlaying() {
        timeText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        if (AudioPlayerManager.getInstance().player.isPlaying()) {
                mainLayout.setBackgroundResource(R.drawable.audio_play_bg);
                waveImage.setImageResource(R.drawable.voice_play_animation_in);
                // The animation is read back from the image view so that showStopped can stop this
                // same instance later.
                animation = (AnimationDrawable) waveImage.getDrawable();
                animation.start();
                timeText.setBackgroundResource(0);
                mainLayout.setEnabled(true);
                // The time text is cleared rather than filled in both the playing and stopped
                // states.
                timeText.setText(null);
        }
    }

    public final void showStopped() {
        // 再恢复原状
        if (animation != null && animation.isRunning()) {
            animation.stop();
        }
        // The wave is replaced with a fixed icon, so the bubble shows no motion after stopping.
        waveImage.setImageResource(R.drawable.voice_play_animation_in_icon4);
        mainLayout.setBackgroundResource(R.drawable.audio_play_bg);
        mainLayout.setEnabled(true);
        progressBar.setVisibility(View.GONE);
        timeText.setVisibility(View.VISIBLE);
        timeText.setBackgroundResource(0);
        timeText.setText(null);
    }
}
