/*
 * Runs the playback steps of AudioTempWidget, and mode picks the step. Any mode other than 0 or 1
 * tears down the player: it stops it, saves the position, resets and releases it, then releases
 * the wake lock. Mode 0 starts progress polling at once. Mode 1 is the poll itself. While playing,
 * it updates the seek bar and time labels and reposts widget.updatesb every 200 ms. On a streamed
 * track without wifi, with the AppPrefs flag set, it pauses and hands the choice to a dialog whose
 * buttons are AudioDialogClickListener instances.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;
import app.audio.FileUtils;
import app.settings.AppPrefs;

final class ProgressTask implements Runnable {

    public ProgressTask(AudioTempWidget audiotempwidget, int mode)
    {
        this.mode = mode;
        widget = audiotempwidget;
    }

    public final void run() {
        switch (mode) {
        default:
            // The status handler is told first, before the player goes away.
            widget.mUpdateStatus.sendEmptyMessage(0);
            if(widget.mMediaPlayer != null) {
                try {
                    if(widget.mMediaPlayer.isPlaying())
                        widget.mMediaPlayer.stop();
                    // Progress is saved after stop but before reset, while the player still knows
                    // its position.
                    widget.saveCurProgress(true);
                    widget.mMediaPlayer.reset();
                } catch(Exception e1) {
                    e1.printStackTrace();
                }
                // release sits in its own try so it runs even if stop, save or reset throws.
                try {
                    widget.mMediaPlayer.release();
                } catch(Exception e2) {
                    e2.printStackTrace();
                }
                // Clearing the field marks the widget as having no player for later code.
                widget.mMediaPlayer = null;
            }
            // The screen lock that playing took goes with the player; the next play takes it again.
            try {
                widget.wakeLock.release();
            } catch(Exception e3) {
                e3.printStackTrace();
            }
            break;

        case 0:
            widget.mPercentHandler.post(widget.updatesb);
            break;

        case 1:
            // When not playing nothing is reposted, so polling ends until it is started again.
            if(widget.isPlaying)
                try {
                    int i = widget.mMediaPlayer.getCurrentPosition();
                    int j = widget.mMediaPlayer.getDuration();
                    int k = widget.mPlaySeek.getMax();
                    // Position is scaled to the bar's range; 30000 ms of 120000 on a bar of 100
                    // gives 25. A zero duration throws ArithmeticException and lands in the catch
                    // below.
                    widget.mPlaySeek.setProgress(i * k / j);
                    String s = widget.getDateToString(j);
                    // An empty formatted time leaves the label's old text in place.
                    if(!TextUtils.isEmpty(s))
                        widget.mPlayTime.setText(s);
                    s = widget.getDateToString(i);
                    if(!TextUtils.isEmpty(s))
                        widget.curProgressText.setText(s);
                    AppPrefs.getSingleton();
                    boolean flag = AppPrefs.isMediaNetEnabled();
                    // streaming without wifi: pause and ask the user before going on
                    if(widget.mPlayPath == null && !FileUtils.isWifiConnected(widget.mContext) && flag) {
                        widget.mMediaPlayer.pause();
                        widget.mUpdateStatus.sendEmptyMessage(0);
                        AlertDialog.Builder builder = new AlertDialog.Builder(widget.mContext);
                        View view = View.inflate(widget.mContext, R.layout.custom_dialog_layout, null);
                        ((TextView)view.findViewById(R.id.content)).setText(widget.mContext.getString(R.string.play_media_net_message));
                        TextView confirmText = (TextView)view.findViewById(R.id.confirm);
                        TextView cancelText = (TextView)view.findViewById(R.id.cancel);
                        confirmText.setText(widget.mContext.getString(R.string.play_media_continue));
                        cancelText.setText(widget.mContext.getString(R.string.play_media_pause));
                        AlertDialog alertdialog = builder.create();
                        // Continue and pause each get this task as owner, so their listeners reach
                        // the same widget.
                        confirmText.setOnClickListener(new AudioDialogClickListener(this, alertdialog, 0));
                        cancelText.setOnClickListener(new AudioDialogClickListener(this, alertdialog, 1));
                        alertdialog.show();
                        // The view is set after show() because AlertDialog installs its own layout
                        // when first shown, which would replace content set earlier.
                        alertdialog.setContentView(view);
                        // Back and outside taps cannot close it, so one of the two buttons must
                        // decide.
                        alertdialog.setCancelable(false);
                    } else {
                        // Normal path: the next poll in 200 ms.
                        widget.mPercentHandler.postDelayed(widget.updatesb, 200L);
                    }
                } catch(Exception exception) {
                    exception.printStackTrace();
                    widget.curProgressText.setText("00:00");
                    widget.mPercentHandler.postDelayed(widget.updatesb, 200L);
                    try {
                        widget.mMediaPlayer.prepareAsync();
                    } catch(IllegalStateException illegalstateexception) {
                        illegalstateexception.printStackTrace();
                    } catch(Exception exception2) {
                        exception2.printStackTrace();
                    }
                }
            break;
        }
    }

    public final int mode;
    final AudioTempWidget widget;
}
