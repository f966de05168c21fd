/*
 * Applies one of three display states to an AudioPlayBubble when run, chosen by the index given at
 * construction. Index 0 returns the bubble to idle: the wave animation stops and becomes a static
 * icon, the layout is enabled and the time text is shown. Index 1 shows an error: the same icon,
 * an error background on the time text and a disabled layout. Any other index shows the progress
 * bar in place of the time text and disables the layout.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lorvolin.mprepubreader.R;

final class AudioPlayRunnable
  implements Runnable
{
  public final int index;
  final AudioPlayBubble bubble;

  public AudioPlayRunnable(AudioPlayBubble bubble, int index)
  {
    this.index = index;
    this.bubble = bubble;
  }

  public final void run()
  {
    AudioPlayBubble bubble = this.bubble;
    switch (this.index) {
    case 0: {
        Drawable drawable = bubble.waveImage.getDrawable();
        if ((drawable instanceof AnimationDrawable)) {
            ((AnimationDrawable)drawable).stop();
            // Clearing the image first drops the stopped animation before the static icon is set.
            bubble.waveImage.setImageResource(0);
            bubble.waveImage.setImageResource(R.drawable.voice_play_animation_in_icon4);
        }
        bubble.mainLayout.setEnabled(true);
        bubble.progressBar.setVisibility(View.GONE);
        bubble.timeText.setVisibility(View.VISIBLE);
        bubble.timeText.setBackgroundResource(0);
        bubble.timeText.setText(bubble.text);
        bubble.invalidate();
        return;
    }
    case 1: {
        bubble.progressBar.setVisibility(View.GONE);
        bubble.timeText.setVisibility(View.VISIBLE);
        Drawable animDrawable = bubble.waveImage.getDrawable();
        if ((animDrawable instanceof AnimationDrawable)) {
            ((AnimationDrawable)animDrawable).stop();
        }
        bubble.waveImage.setImageResource(R.drawable.voice_play_animation_in_icon4);
        bubble.timeText.setBackgroundResource(R.drawable.ic_error);
        bubble.timeText.setText(bubble.text);
        bubble.mainLayout.setEnabled(false);
        return;
    }
    default:
        bubble.timeText.setVisibility(View.GONE);
        bubble.progressBar.setVisibility(View.VISIBLE);
        bubble.mainLayout.setEnabled(false);
        return;
    }
  }
}
