/*
 * Dismisses the given dialog on any click. For action 0 it also calls saveNoteToCache on the audio
 * player activity after the dismissal; any other action value only dismisses.
 */
package com.lorvolin.mprepubreader.activity;

import android.app.AlertDialog;
import android.view.View;

/**
 * Dialog click listener.
 */
final class AudioDialogClickListener
    implements android.view.View.OnClickListener
{

    public final int action;
    final AudioPlayerActivity audioActivity;
    final AlertDialog dialog;

    public AudioDialogClickListener(AudioPlayerActivity audioActivity, AlertDialog dialog, int action)
    {
        this.action = action;
        this.audioActivity = audioActivity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view)
    {
        switch (action)
        {
        default:
            dialog.dismiss();
            return;

        case 0: // '\0'
            dialog.dismiss();
            break;
        }
        audioActivity.saveNoteToCache();
    }
}
