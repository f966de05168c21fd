/*
 * Handles the two buttons of an AlertDialog shown for an AllIsliTarget: mode 0 dismisses it and
 * clears pendingDownload, and any other mode dismisses it, sets pendingDownload and starts
 * downloadAll.
 */
package com.lorvolin.mprepubreader.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

final class CommentWindowClickListener implements View.OnClickListener {
    public final int mode;
    final AllIsliTarget target;
    final AlertDialog dialog;

    public CommentWindowClickListener(AllIsliTarget allIsliTarget, AlertDialog alertDialog, int mode) {
        this.mode = mode;
        this.target = allIsliTarget;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        Dialog dialog = this.dialog;
        switch (mode) {
            case 0:
                target.pendingDownload = false;
                dialog.dismiss();
                return;
            default:
                // The flag is set before the call, so pendingDownload is already true while
                // downloadAll runs.
                dialog.dismiss();
                target.pendingDownload = true;
                target.downloadAll();
                return;
        }
    }
}
