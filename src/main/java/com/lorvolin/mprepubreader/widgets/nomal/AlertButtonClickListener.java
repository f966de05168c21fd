/*
 * Click handler for the buttons of a dialog that IsliDownloadPopup owns. Every click closes the
 * dialog, and a listener built with type 0 then asks the owner to queue its downloads; the alert
 * is already dismissed when queueDownloads starts.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.app.AlertDialog;
import android.view.View;

final class AlertButtonClickListener implements View.OnClickListener {
    public final int type;
    final IsliDownloadPopup owner;
    final AlertDialog dialog;

    public AlertButtonClickListener(IsliDownloadPopup isliDownloadPopup, AlertDialog alertDialog, int type) {
        this.type = type;
        owner = isliDownloadPopup;
        dialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        int type = this.type;
        AlertDialog alertDialog = dialog;
        switch (type) {
            case 0:
                alertDialog.dismiss();
                owner.queueDownloads();
                return;
            default:
                alertDialog.dismiss();
                return;
        }
    }
}
