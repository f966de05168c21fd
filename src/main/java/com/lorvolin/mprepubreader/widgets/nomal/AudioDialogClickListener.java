/*
 * Handles clicks on the two buttons of the mobile-data dialog that ProgressTask builds, and mode
 * picks the button. Mode 0 is the continue button and resumes playback. Any other mode is the
 * pause button and leaves the player paused. Both paths dismiss the dialog and store the choice in
 * AppPrefs.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.app.AlertDialog;
import android.view.View;

import app.settings.AppPrefs;

final class AudioDialogClickListener implements android.view.View.OnClickListener {

    public AudioDialogClickListener(ProgressTask progresstask, AlertDialog alertdialog, int mode)
    {
        this.mode = mode;
        owner = progresstask;
        dialog = alertdialog;
    }

    public final void onClick(View view)
    {
        switch(mode)
        {
        default:
            AppPrefs.getSingleton();
            // Setting the flag keeps ProgressTask's wifi check active, so it can ask again on a
            // later play.
            AppPrefs.setMediaNetEnabled(true);
            dialog.dismiss();
            break;

        case 0:
            dialog.dismiss();
            AppPrefs.getSingleton();
            // Clearing the flag turns off ProgressTask's wifi check, since that check requires the
            // flag to be set.
            AppPrefs.setMediaNetEnabled(false);
            owner.widget.mUpdateStatus.sendEmptyMessage(1);
            owner.widget.mMediaPlayer.start();
            // ProgressTask did not repost updatesb when it showed the dialog, so progress polling
            // restarts here every 200 ms.
            owner.widget.mPercentHandler.postDelayed(owner.widget.updatesb, 200L);
            break;
        }
    }

    public final int mode;
    final ProgressTask owner;
    final AlertDialog dialog;
}
