/*
 * Confirm-button handler that closes its dialog and then starts the download at the stored list
 * position through IsliDownloadPopup.startDownload. The owner's target is cast to
 * IsliDownloadPopup, so a target of any other type throws ClassCastException.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.app.AlertDialog;
import android.view.View;

final class ReportConfirmClickListener implements View.OnClickListener {
    final ListItemClickListener owner;
    final AlertDialog dialog;
    final int position;

    ReportConfirmClickListener(ListItemClickListener listItemClickListener, AlertDialog alertDialog, int position) {
        this.owner = listItemClickListener;
        this.dialog = alertDialog;
        this.position = position;
    }

    @Override 
    public final void onClick(View view) {
        this.dialog.dismiss();
        IsliDownloadPopup.startDownload((IsliDownloadPopup) this.owner.target, this.position);
    }
}
