/*
 * A Runnable whose mode is fixed at construction drives an audio widget's progress display. Mode 0
 * only posts the widget's countdownTask to its UI handler. Any other mode, while the widget is
 * playing, moves the seek bar, writes the remaining whole seconds to both countdown labels and
 * posts countdownTask again one second later, which keeps the tick going. If playing over a
 * network is restricted and wifi is off, it pauses playback and asks the user instead of
 * rescheduling. The dialog buttons get DialogClickListener instances holding this task. All state
 * is read and written directly on the widget's fields.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.app.AlertDialog;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.audio.FileUtils;
import app.settings.AppPrefs;

final class AudioProgressTask implements Runnable {
    public final int mode;
    final IsliAudioWidget widget;

    public AudioProgressTask(IsliAudioWidget isliAudioWidget, int mode) {
        this.mode = mode;
        this.widget = isliAudioWidget;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        IsliAudioWidget isliAudioWidget = this.widget;
        // Mode 0 is a plain repost; every other mode value takes the progress path.
        switch (mode) {
            case 0:
                isliAudioWidget.uiHandler.post(isliAudioWidget.countdownTask);
                return;
            default:
                if (isliAudioWidget.playing) {
                    try {
                        int currentPosition = isliAudioWidget.mediaPlayer.getCurrentPosition();
                        int duration = isliAudioWidget.mediaPlayer.getDuration();
                        int max = isliAudioWidget.seekBar.getMax();
                        // The product is taken before dividing so integer math keeps precision,
                        // e.g. max 100, position 30000 ms, duration 120000 ms gives 25. A zero
                        // duration throws ArithmeticException here, which lands in the catch block
                        // below.
                        isliAudioWidget.seekBar.setProgress((max * currentPosition) / duration);
                        if (duration > 0) {
                            Date date = new Date(duration);
                            SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
                            sdf.format(date).toString();
                        }
                        // The test reads the widget's own duration field, not the local one. Above
                        // 1000 ms the remaining time is truncated to seconds, e.g. (120000 -
                        // 30500) / 1000 shows 89''.
                        if (isliAudioWidget.duration <= 1000) {
                            isliAudioWidget.countDownText.setText("1''");
                            isliAudioWidget.extendCountDownText.setText("1''");
                        } else {
                            isliAudioWidget.countDownText.setText(((duration - currentPosition) / 1000) + "''");
                            isliAudioWidget.extendCountDownText.setText(((duration - currentPosition) / 1000) + "''");
                        }
                        AppPrefs.getSingleton().getClass();
                        // Rescheduling goes on when the network-media setting is off or wifi is
                        // connected. Otherwise the chain stops here until a dialog answer or other
                        // code posts countdownTask again.
                        if (!AppPrefs.isMediaNetEnabled() || FileUtils.isWifiConnected(isliAudioWidget.context)) {
                            isliAudioWidget.uiHandler.postDelayed(isliAudioWidget.countdownTask, 1000L);
                        } else {
                            isliAudioWidget.pausePlayback();
                            AlertDialog.Builder builder = new AlertDialog.Builder(isliAudioWidget.context);
                            builder.setTitle(R.string.save_isli_net_title);
                            builder.setMessage(R.string.play_media_net_message);
                            builder.setPositiveButton(R.string.play_media_continue, new DialogClickListener(this, 0));
                            builder.setNegativeButton(R.string.play_media_pause, new DialogClickListener(this, 1));
                            builder.create().show();
                            // The widget's handler is also told, with message 1004, in addition to
                            // the dialog.
                            isliAudioWidget.handler.sendEmptyMessage(1004);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        isliAudioWidget.countDownText.setText("0''");
                        // Any failure while reading the player resets the label to 0'' and tries
                        // to prepare the player again; the countdown goes on.
                        isliAudioWidget.uiHandler.postDelayed(isliAudioWidget.countdownTask, 1000L);
                        try {
                            isliAudioWidget.mediaPlayer.prepareAsync();
                        } catch (IllegalStateException e2) {
                            e2.printStackTrace();
                        } catch (Exception e3) {
                            e3.printStackTrace();
                        }
                    }
                    return;
                }
                // When not playing nothing is reposted, so the one-second chain ends.
                return;
        }
    }
}
