/*
 * Broadcast receiver that relays Wi-Fi transfer events to a DownloadTask, to MainActivity and to a
 * pause popup. Actions are matched case-insensitively. A null or unrecognised action matches no
 * branch and is ignored.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.PopupWindow;

import download.DownloadTask;

final class TransferReceiver extends BroadcastReceiver {
    final MainActivity activity;
    final DownloadTask uploadHandler;
    final PopupWindow popupWindow;

    TransferReceiver(MainActivity mainActivity, DownloadTask task, PopupWindow popupWindow) {
        this.activity = mainActivity;
        this.uploadHandler = task;
        this.popupWindow = popupWindow;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if ("WIFI_TRANSFER_CONNECTED".equalsIgnoreCase(intent.getAction())) {
            this.uploadHandler.onConnected();
        } else if ("WIFI_TRANSFER_UPLOADING".equalsIgnoreCase(intent.getAction())) {
            // The file name is stored in activity.pendingTag before the task is told, so the
            // activity and the task hold the same value.
            this.activity.pendingTag = intent.getStringExtra("filename");
            this.uploadHandler.onUploading(this.activity.pendingTag);
        } else if ("WIFI_TRANSFER_PAUSE".equalsIgnoreCase(intent.getAction())) {
            // A pause does not reach the task; it only shows the given popup centred over
            // titleBar.
            this.popupWindow.showAtLocation(this.activity.titleBar, Gravity.CENTER, 0, 0);
        } else if ("WIFI_TRANSFER_STOP".equalsIgnoreCase(intent.getAction())) {
            this.uploadHandler.onStop();
        } else if ("WIFI_TRANSFER_COMPLETE".equalsIgnoreCase(intent.getAction())) {
            this.uploadHandler.onComplete();
        } else if ("WIFI_TRANSFER_INSERT".equalsIgnoreCase(intent.getAction())) {
            MainActivity.saveLocalBook(this.activity, intent.getStringExtra("path"));
        } else if ("WIFI_TRANSFER_DELETE".equalsIgnoreCase(intent.getAction())) {
            // Delete notifies the task first and then removes the same path from history through
            // MainActivity.
            String path = intent.getStringExtra("path");
            this.uploadHandler.onDelete(path);
            MainActivity.removeHistory(this.activity, path);
        }
    }
}
