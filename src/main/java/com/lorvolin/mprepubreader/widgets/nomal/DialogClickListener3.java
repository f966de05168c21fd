/*
 * Handles the two buttons of the mobile-data prompt that PlayerTickRunnable builds. Mode 0 closes
 * the dialog, turns the media-net setting off, sends message 1 to progressHandler and restarts
 * playbackTask after 200 ms. Any other mode turns the setting on and closes the dialog without
 * resuming, so playback stays paused.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.app.AlertDialog;
import android.view.View;

import app.settings.AppPrefs;

final class DialogClickListener3 implements View.OnClickListener {
    public final int mode;
    final PlayerTickRunnable owner;
    final AlertDialog dialog;

    public DialogClickListener3(PlayerTickRunnable owner, AlertDialog dialog, int method) {
        this.mode = method;
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                dialog.dismiss();
                AppPrefs.getSingleton().getClass();
                AppPrefs.setMediaNetEnabled(false);
                owner.widget.progressHandler.sendEmptyMessage(1);
                owner.widget.handler.postDelayed(owner.widget.playbackTask, 200);
                return;
            default:
                AppPrefs.getSingleton().getClass();
                AppPrefs.setMediaNetEnabled(true);
                dialog.dismiss();
                return;
        }
    }
}
