/*
 * Swaps between one icon and a spinner in a row. The stop and play states show the icon with the
 * matching image, and loading hides the icon and shows the progress bar. The constructor starts in
 * the play state.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.lorvolin.mprepubreader.R;

/**
 * Play button of an ISLI audio clip. The player reports through handler (UiMessageHandler kind
 * 8): 0 playing (shows the stop icon), 1 stopped (shows the play icon), 2 loading.
 */
public class IslsPlayBubble extends LinearLayout {
    public final Handler handler = new UiMessageHandler(this, 8);
    public final Object lock = new Object();
    private final ImageView icon;
    private final ProgressBar loading;

    public IslsPlayBubble(Context context, AttributeSet attrs) {
        super(context, attrs);
        icon = new ImageView(context);
        loading = new ProgressBar(context);
        // Hidden at first so that only the icon shows.
        loading.setVisibility(View.GONE);
        addView(icon);
        addView(loading);
        showPlayIcon();
    }

    public final void showStopIcon() {
        loading.setVisibility(View.GONE);
        icon.setVisibility(View.VISIBLE);
        icon.setImageResource(R.drawable.isli_audio_pause);
    }

    public final void showPlayIcon() {
        loading.setVisibility(View.GONE);
        icon.setVisibility(View.VISIBLE);
        icon.setImageResource(R.drawable.isli_audio_play);
    }

    /**
     * The icon's image is left as it was, and the next show call makes it visible again with its
     * own image.
     */
    public final void showLoading() {
        icon.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
    }
}
