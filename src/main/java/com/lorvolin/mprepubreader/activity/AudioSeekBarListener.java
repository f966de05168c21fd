/*
 * Keeps the audio player's elapsed-time label and playback position in step with a seek bar. While
 * the user drags, each progress change only relabels the time from the raw bar value. On release,
 * the bar position is scaled to a millisecond position, stored on the activity, sought to, and the
 * progress update restarted.
 */
package com.lorvolin.mprepubreader.activity;

import android.widget.SeekBar;

final class AudioSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    int progress;
    final AudioPlayerActivity activity;

    AudioSeekBarListener(AudioPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        activity.lapsedTimeView.setText(activity.formatTime(progress));
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        activity.userDragging = true;
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        activity.handler.removeMessages(0);
        activity.userDragging = false;

        final float duration = activity.player.getDuration();

        final int progress = seekBar.getProgress();

        final float max = seekBar.getMax();
        // Scales bar progress to the track duration. For example, progress 250 of max 1000 on a
        // 200000 ms track gives 50000 ms. Float arithmetic keeps progress/max from truncating to
        // zero.
        final float position = duration * progress / max;

        this.progress = (int) position;
        activity.positionMs = this.progress;
        activity.lapsedTimeView.setText(activity.formatTime((int) activity.positionMs));

        activity.player.seekTo(this.progress);

        AudioPlayerActivity.updateProgress(activity);
    }
}
