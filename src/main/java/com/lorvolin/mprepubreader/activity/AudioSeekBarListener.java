package com.lorvolin.mprepubreader.activity;

import android.widget.SeekBar;

/**
 * Turns the seek bar position into a player position when the user drags it.
 */
final class AudioSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    int progress;
    final AudioPlayerActivity activity;

    AudioSeekBarListener(AudioPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The elapsed-time label follows every change, formatting progress as a time.
        activity.lapsedTimeView.setText(activity.formatTime(progress));
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        activity.userDragging = true;
    }

    /**
     * Seeks to duration * progress / max, computed in float and truncated; for example 200000 ms,
     * progress 25 and max 100 give 50000 ms.
     */
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        activity.handler.removeMessages(0);
        activity.userDragging = false;

        final AudioPlayerActivity audioPlayerActivity = activity;

        final float duration = audioPlayerActivity.player.getDuration();
        final float result = 1.0F * duration;

        final SeekBar seekBar1 = seekBar;
        final int progress = seekBar1.getProgress();

        final float progress1 = (float) progress;
        final float progress2 = result * progress1;
        final int max1 = seekBar1.getMax();
        final float max = (float) max1;
        final float res = progress2 / max;

        int progress3 = (int) res;
        this.progress = progress3;
        audioPlayerActivity.positionMs = progress3;
        audioPlayerActivity.lapsedTimeView.setText(activity.formatTime((int) audioPlayerActivity.positionMs));

        final AudioPlayerActivity audioPlayerActivity1 = activity;

        audioPlayerActivity1.player.seekTo(this.progress);

        AudioPlayerActivity.updateProgress(activity);
    }
}
