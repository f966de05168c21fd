/*
 * Handles a button press on an alert dialog, with behaviour chosen by the constructor used and by
 * mode. Built from the activity, mode 0 dismisses and saves the note to cache, and other modes
 * only dismiss. Built from a handler, the click instead updates the media-over-network preference.
 */
package com.lorvolin.mprepubreader.activity;

import android.app.AlertDialog;
import android.view.View;

import app.settings.AppPrefs;

/**
 * Dialog click listener of MediaPlayerActivity (save-note dialog) or, when built with its
 * MediaPlayerHandler, of the media-over-mobile-network dialog.
 */
final class DialogClickListener2
    implements View.OnClickListener
{

    public final int mode;
    final MediaPlayerActivity activity;
    /**
     * Null when built from the activity; a non-null value sends every click to onNetDialogClick.
     */
    final MediaPlayerHandler owner;
    final AlertDialog dialog;

    public DialogClickListener2(MediaPlayerActivity activity, AlertDialog dialog, int mode){
        this.mode = mode;
        this.activity = activity;
        this.owner = null;
        this.dialog = dialog;
    }

    public DialogClickListener2(MediaPlayerHandler handler, AlertDialog dialog, int mode)
    {
        this.mode = mode;
        owner = handler;
        // Taken from the handler so that activity is set by both constructors.
        activity = handler.activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view)
    {
        if (owner != null)
        {
            onNetDialogClick();
            return;
        }
        switch(mode){
            case 0 :
                dialog.dismiss();
                activity.saveNoteToCache();
                return;

            default :
                dialog.dismiss();
        }
    }

    private void onNetDialogClick()
    {
        switch (mode)
        {
        // Any mode except 0, such as 1, enables network media.
        default:
            AppPrefs.getInstance().getClass();
            AppPrefs.setMediaNetEnabled(true);
            dialog.dismiss();
            // The activity closes only when shouldFinish returns true.
            if (owner.activity.shouldFinish())
            {
                owner.activity.finish();
            }
            return;

        case 0: // '\0'
            dialog.dismiss();
            AppPrefs.getInstance().getClass();
            AppPrefs.setMediaNetEnabled(false);
            // Mode 0 disables network media, then toggles playback.
            owner.activity.togglePlayPause();
            return;
        }
    }
}
