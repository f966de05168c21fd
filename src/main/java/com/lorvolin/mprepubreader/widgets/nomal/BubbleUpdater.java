/*
 * A Runnable, posted to the UI thread, that switches a VideoPlayBubble into one of two fixed
 * looks. Mode 0 sets the error look and any other mode sets the loading look. Both looks disable
 * taps on the bubble's main layout, so the next state change must enable them again.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lorvolin.mprepubreader.R;

final class BubbleUpdater implements Runnable
{

    public BubbleUpdater(VideoPlayBubble videoplaybubble, int mode)
    {
        this.mode = mode;
        bubble = videoplaybubble;
    }

    public final void run()
    {
        switch(mode)
        {
        default:
            // Loading: the time is hidden, the spinner is shown, and taps are disabled
            // until the state changes.
            bubble.timeText.setVisibility(View.GONE);
            bubble.progressBar.setVisibility(View.VISIBLE);
            bubble.mainLayout.setEnabled(false);
            break;

        // Error look: the spinner is hidden, the wave image is reset to a static frame, and the
        // time text shows only an error icon.
        case 0:
            bubble.progressBar.setVisibility(View.GONE);
            bubble.timeText.setVisibility(View.VISIBLE);
            Drawable drawable = bubble.waveImage.getDrawable();
            // Only an AnimationDrawable is stopped; any other drawable is replaced without being
            // stopped.
            if((drawable instanceof AnimationDrawable))
                ((AnimationDrawable)drawable).stop();
            bubble.waveImage.setImageResource(R.drawable.voice_play_animation_in_icon4);
            bubble.timeText.setBackgroundResource(R.drawable.ic_error);
            bubble.timeText.setText(null);
            bubble.mainLayout.setEnabled(false);
            break;
        }
    }

    final VideoPlayBubble bubble;
    public final int mode;
}
