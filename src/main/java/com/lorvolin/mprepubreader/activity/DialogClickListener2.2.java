package com.lorvolin.mprepubreader.activity;

import android.app.AlertDialog;
import android.view.View;

import app.settings.AppPrefs;

/**
 * Dialog click listener.
 */
final class DialogClickListener2
    implements android.view.View.OnClickListener
{

    public final int action;
    final MessageHandler2 owner;
    final AlertDialog dialog;

    public DialogClickListener2(MessageHandler2 messagehandler2, AlertDialog alertdialog, int i)
    {
        // Action 0 disables media networking. Any other value enables it and may close the
        // activity.
        action = i;
        owner = messagehandler2;
        dialog = alertdialog;
    }

    @Override
    public final void onClick(View view)
    {
        switch (action)
        {
        default:
            AppPrefs.getDefault().getClass();
            AppPrefs.setMediaNetEnabled(true);
            dialog.dismiss();
            if (owner.activity.shouldFinish())
            {
                owner.activity.finish();
            }
            return;

        case 0: // '\0'
            // The dialog is dismissed before the activity is notified, so the notification runs
            // with the dialog already closed.
            dialog.dismiss();
            AppPrefs.getDefault().getClass();
            AppPrefs.setMediaNetEnabled(false);
            owner.activity.onMediaNetDisabled();
            return;
        }
    }
}
