/*
 * Turns seek bar drags into player seeks and suspends the controller's progress loop while the
 * thumb is held.
 */
package com.lorvolin.mprepubreader.view;

import android.widget.SeekBar;

import com.lorvolin.mprepubreader.activity.VideoPlayerActivity;

final class VideoSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    private final VideoControllerView controller;

    VideoSeekBarListener(VideoControllerView videoControllerView) {
        this.controller = videoControllerView;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes not made by the user are ignored, so updating the bar from code never seeks.
        if (controller.player == null || !fromUser) {
            return;
        }
        // Progress is read as thousandths of the duration and computed as a long so the product
        // cannot overflow an int: a duration of 200000 at progress 250 gives 50000.
        long duration = (long) ((VideoPlayerActivity) controller.player).getDuration() * progress / 1000L;
        ((VideoPlayerActivity) controller.player).seekTo((int) duration);
        if (controller.currentTime != null) {
            controller.currentTime.setText(controller.formatTime((int) duration));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        controller.show(3600000);
        controller.dragging = true;
        // Pending progress updates are removed so they do not move the bar under the finger;
        // onStopTrackingTouch restarts them.
        controller.handler.removeMessages(2);
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        controller.dragging = false;
        controller.setProgress();
        controller.updatePausePlay();
        controller.show(3000);
        controller.handler.sendEmptyMessage(2);
    }
}
