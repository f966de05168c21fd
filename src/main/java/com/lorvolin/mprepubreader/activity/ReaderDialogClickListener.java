/*
 * Handles the buttons of an AlertDialog shown by ReaderActivity; every press dismisses the dialog
 * first. Modes 0 and 2 carry on with the book: they start openBookFlow, request the book info and
 * set the Wi-Fi-only download preference to false. Mode 1 and any other mode end the reader with
 * finish() instead.
 */
package com.lorvolin.mprepubreader.activity;

import android.app.AlertDialog;
import android.view.View;

import app.settings.AppPrefs;


final class ReaderDialogClickListener implements View.OnClickListener {
    public final int mode;
    final ReaderActivity activity;
    final AlertDialog dialog;

    public ReaderDialogClickListener(ReaderActivity activity,
                                     AlertDialog dialog,
                                     int mode
    ) {
        this.mode = mode;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (mode){
            case 0: {
                this.dialog.dismiss();
                this.activity.openBookFlow();
                this.activity.requestBookInfo();
                AppPrefs.getInstance();
                AppPrefs.setWifiDownloadOnly(false);
                break;
            }
            case 1:
                this.dialog.dismiss();
                this.activity.finish();
                break;
            case 2: {
                this.dialog.dismiss();
                this.activity.openBookFlow();
                this.activity.requestBookInfo();
                AppPrefs.getInstance();
                AppPrefs.setWifiDownloadOnly(false);
                break;
            }
            default:
                this.dialog.dismiss();
                this.activity.finish();
                break;
        }
    }
}
