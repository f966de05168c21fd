/*
 * Audio message bubble that inflates its layout into itself and exposes its inner views. The state
 * methods post an AudioPlayRunnable with a numeric code (0 stopped, 1 preparing, 2 playing), and
 * startWaveAnimation posts an AudioAnimationRunnable, onto the application's Handler, so the work
 * happens later on that handler's thread. When the bubble leaves the window, the listener is told
 * through onBubbleChanged.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;

/**
 * 播放条目状态相关布局
 */
public class AudioPlayBubble extends LinearLayout {
    public RelativeLayout mainLayout;
    public AudioBubbleListener listener;
    public ImageView waveImage;
    public View bubbleView;
    String text;
    TextView timeText;
    ProgressBar progressBar;

    public AudioPlayBubble(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must be an Activity; any other Context fails this cast in the constructor.
        Activity activity = (Activity) context;
        LayoutInflater inflater = activity.getLayoutInflater();
        // The layout is inflated with no parent, then added below as this view's only child.
        bubbleView = inflater.inflate(R.layout.audio_bubble, null);
        mainLayout = bubbleView.findViewById(R.id.layout_bubble_main);
        progressBar = bubbleView.findViewById(R.id.progressbar_audio_prepareing);
        timeText = bubbleView.findViewById(R.id.text_bubble_time);
        waveImage = bubbleView.findViewById(R.id.img_bubble_wave);
        this.addView(bubbleView);
    }

    public final void showPreparing() {
        // Codes passed to AudioPlayRunnable: 1 here, 2 in showPlaying and 0 in showStopped.
        MPREpubReader.getInstance().getHandler().post(new AudioPlayRunnable(this, 1));
    }

    public final void showPlaying() {
        MPREpubReader.getInstance().getHandler().post(new AudioPlayRunnable(this, 2));
    }

    /**
     * Unlike the state methods, this updates the TextView directly, so it must be called on the
     * thread that owns the view.
     */
    public final void setTime(String time) {
        this.text = time;
        timeText.setText(time);
    }

    public final void startWaveAnimation(AnimationDrawable animaiton) {
        MPREpubReader.getInstance().getHandler().post(new AudioAnimationRunnable(this, animaiton));
    }

    public final void showStopped() {
        MPREpubReader.getInstance().getHandler().post(new AudioPlayRunnable(this, 0));
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Lets the owner react when the bubble is taken off screen, for example during list
        // recycling.
        if (listener != null) {
            listener.onBubbleChanged(this);
        }
    }
}
