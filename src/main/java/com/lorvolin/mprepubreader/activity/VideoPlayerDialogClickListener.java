/*
 * Handles the two choices of a dialog in VideoPlayerActivity, reached through the owner field of
 * an ActivityMessageHandler. Mode 0 turns the media network preference off and resumes playback;
 * any other mode turns it on and finishes the activity.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.DialogInterface;

import app.settings.AppPrefs;

final class VideoPlayerDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    final ActivityMessageHandler owner;

    public VideoPlayerDialogClickListener(ActivityMessageHandler owner,
                                          int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        switch (mode){
            case 0:
                dialog.dismiss();
                // The preference is written before playback resumes; the cast below requires the
                // handler's owner to be a VideoPlayerActivity.
                AppPrefs.getSingleton().setMediaNetEnabled(false);
                ((VideoPlayerActivity)(this.owner).owner).resumePlayback();
                break;
            default:
                AppPrefs.getSingleton().setMediaNetEnabled(true);
                dialog.dismiss();
                ((VideoPlayerActivity)(this.owner).owner).finish();
                break;
        }
    }
}
