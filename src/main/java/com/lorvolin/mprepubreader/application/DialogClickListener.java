/*
 * Handles the two buttons of the mobile-data download dialog: index 0 continues, any other index
 * cancels, and both dismiss the dialog first.
 */
package com.lorvolin.mprepubreader.application;

import android.app.AlertDialog;
import android.view.View;

import app.download.DownloadManager;
import app.settings.AppPrefs;

final class DialogClickListener implements View.OnClickListener {
    public final int buttonIndex;
    final AlertDialog dialog;

    public DialogClickListener(AlertDialog dialog, int buttonIndex) {
        this.buttonIndex = buttonIndex;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.buttonIndex) {
            case 0:
                this.dialog.dismiss();
                AppPrefs.getInstance();
                // Confirming clears the Wi-Fi-only preference through AppPrefs before starting
                // pending tasks.
                AppPrefs.setWifiDownloadOnly(false);
                DownloadManager.getInstance().startPendingTasks();
                break;
            default:
                this.dialog.dismiss();
                // Cancel leaves the preference as it is and only resets the running flags.
                DownloadManager.getInstance().resetRunningFlags();
                break;
        }
    }
}
