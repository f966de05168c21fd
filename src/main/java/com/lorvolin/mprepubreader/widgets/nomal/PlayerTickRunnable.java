/*
 * Drives AudioWidget playback; the action chosen at construction picks what run does. Action 0
 * posts playbackTask to the widget's handler. Action 1 is a progress tick: while looping, it
 * updates the seek bar and time labels, fires playListener once near the end, and reposts
 * playbackTask every 200 ms. The exception is a stream (null path) off Wi-Fi with the media-net
 * setting on, where it pauses and asks through a dialog whose DialogClickListener3 buttons decide
 * whether ticking resumes. Any other action tears down the MediaPlayer and starts playback again.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;

import app.settings.AppPrefs;
import app.audio.FileUtils;

final class PlayerTickRunnable implements Runnable {
    public final int action;
    final AudioWidget widget;

    public PlayerTickRunnable(AudioWidget host, int method) {
        this.action = method;
        this.widget = host;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                widget.handler.post(widget.playbackTask);
                return;
            case 1:
                if (widget.looping) {
                    try {
                        int pos = widget.mediaPlayer.getCurrentPosition();
                        int duration = widget.mediaPlayer.getDuration();
                        int max = widget.seekBar.getMax();
                        // Progress is scaled to the seek bar's maximum. With max 1000, position
                        // 30000 and duration 120000, it is 250. A zero duration throws
                        // ArithmeticException here, which the catch below handles.
                        widget.seekBar.setProgress(max * pos / duration);
                        String text = widget.formatTime(duration);
                        if (!TextUtils.isEmpty(text)) {
                            widget.durationText.setText(text);
                        }
                        text = widget.formatTime(pos);
                        if (!TextUtils.isEmpty(text)) {
                            widget.playingTimeText.setText(text);
                        }
                        // With a duration of 180000 and position 176000, 4000 ms remain, so
                        // onRefresh fires. playRequested then blocks repeats on later ticks.
                        if (duration - pos < 5000) {
                            if (widget.playListener != null && !widget.playRequested) {
                                widget.playListener.onRefresh();
                                widget.playRequested = true;
                            }
                        }
                        AppPrefs.getSingleton().getClass();
                        boolean mediaNetAllowed = AppPrefs.isMediaNetEnabled();
                        // Ticking continues when there is a local path, when on Wi-Fi, or when the
                        // media-net setting is off. Only a stream on another network with the
                        // setting on falls through to the prompt.
                        if (widget.path != null || FileUtils.isWifiConnected(widget.context) || !mediaNetAllowed) {
                            widget.handler.postDelayed(widget.playbackTask, 200);
                            return;
                        }
                        // The player is paused and progressHandler gets message 0. No tick is
                        // reposted, so the chain stops until the continue button restarts it.
                        widget.mediaPlayer.pause();
                        widget.progressHandler.sendEmptyMessage(0);
                        AlertDialog.Builder builder = new AlertDialog.Builder(widget.context);
                        View dialogView = View.inflate(widget.context, R.layout.custom_dialog_layout, null);
                        ((TextView) dialogView.findViewById(R.id.content)).setText(widget.context.getString(R.string.play_media_net_message));
                        TextView confirmButton = (TextView) dialogView.findViewById(R.id.confirm);
                        TextView cancelButton = (TextView) dialogView.findViewById(R.id.cancel);
                        confirmButton.setText(widget.context.getString(R.string.play_media_continue));
                        cancelButton.setText(widget.context.getString(R.string.play_media_pause));
                        AlertDialog dialog = builder.create();
                        confirmButton.setOnClickListener(new DialogClickListener3(this, dialog, 0));
                        cancelButton.setOnClickListener(new DialogClickListener3(this, dialog, 1));
                        dialog.show();
                        // The view is set after show because AlertDialog installs its own layout
                        // when first shown. setCancelable(false) leaves the two buttons as the
                        // only way to close it.
                        dialog.setContentView(dialogView);
                        dialog.setCancelable(false);
                        return;
                    } catch (Exception e) {
                        // On any failure the time label resets to "00:00", ticking goes on after
                        // 200 ms and prepareAsync is tried. prepareAsync throws
                        // IllegalStateException when the player is not in a state that allows
                        // preparing; such errors are only printed.
                        e.printStackTrace();
                        widget.playingTimeText.setText("00:00");
                        widget.handler.postDelayed(widget.playbackTask, 200);
                        try {
                            widget.mediaPlayer.prepareAsync();
                            return;
                        } catch (IllegalStateException ex) {
                            ex.printStackTrace();
                            return;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            return;
                        }
                    }
                }
                // When not looping, nothing is reposted, so ticking stops.
                return;
            default:
                widget.progressHandler.sendEmptyMessage(0);
                // With no player, only message 0 is sent and playback is not restarted.
                if (widget.mediaPlayer != null) {
                    try {
                        if (widget.mediaPlayer.isPlaying()) {
                            widget.mediaPlayer.stop();
                        }
                        // The player is stopped, reset, released and nulled before startPlayback() runs,
                        // so startPlayback always makes a fresh instance.
                        widget.mediaPlayer.reset();
                        widget.mediaPlayer.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    widget.mediaPlayer = null;
                    widget.startPlayback();
                    return;
                }
                return;
        }
    }
}
