/*
 * Runnable that switches an AudioPlayBubble from its preparing look to its playing look. It always
 * shows the time text and hides the progress bar. Only while the shared VoicePlayer's media player
 * is playing does it start the supplied wave animation, clear the time text background, re-enable
 * the bubble and restore its text.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;

import app.audio.VoicePlayer;

final class AudioAnimationRunnable implements Runnable {
    final AudioPlayBubble bubble;
    final AnimationDrawable drawable;

    AudioAnimationRunnable(AudioPlayBubble bubble, AnimationDrawable drawable) {
        this.bubble = bubble;
        this.drawable = drawable;
    }

    @Override
    public final void run() {
        AudioPlayBubble bubble = this.bubble;
        bubble.timeText.setVisibility(View.VISIBLE);
        bubble.progressBar.setVisibility(View.GONE);

        if (VoicePlayer.getInstance().mediaPlayer.isPlaying()) {
            bubble.waveImage.setImageDrawable(this.drawable);
            this.drawable.start();
            bubble.timeText.setBackgroundResource(0);
            bubble.mainLayout.setEnabled(true);
            bubble.timeText.setText(bubble.text);
        }

    }
}
