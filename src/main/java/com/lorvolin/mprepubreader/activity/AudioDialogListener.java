/*
 * Handles the buttons of an audio dialog owned by an AudioPlayerActivity, with the button chosen
 * by mode. Mode 0 turns media networking off, then signals the activity's handler and refreshes
 * its progress. Any other mode turns networking on and only closes the dialog.
 */
package com.lorvolin.mprepubreader.activity;

import android.app.AlertDialog;
import android.view.View;

import app.settings.AppPrefs;

final class AudioDialogListener implements View.OnClickListener
{

    public final int mode;
    final ActivityMessageHandler messageHandler;
    final AlertDialog dialog;

    public AudioDialogListener(ActivityMessageHandler messageHandler, AlertDialog dialog, int mode)
    {
        this.mode = mode;
        this.messageHandler = messageHandler;
    	this.dialog = dialog;
    }

    @Override
    public final void onClick(View view)
    {
        switch(mode){
            case 0 :
            // Mode 0 requires the handler's owner to be an AudioPlayerActivity, and the cast
            // throws otherwise.
            AudioPlayerActivity audioPlayerActivity = (AudioPlayerActivity)messageHandler.owner;
            dialog.dismiss();
            AppPrefs appPrefs = AppPrefs.getSingleton();
            appPrefs.setMediaNetEnabled(false);
            audioPlayerActivity.handler.sendEmptyMessage(2);
            AudioPlayerActivity.updateProgress(audioPlayerActivity);
            return;

            default :
            AppPrefs appPrefs2 = AppPrefs.getSingleton();
            appPrefs2.setMediaNetEnabled(true);
            dialog.dismiss();
        }
    }
}
