/*
 * Dismiss handler that writes straight into three views owned by the BluetoothConnectedActivity it
 * holds, so those fields must already be bound when the popup closes. It checks no download state,
 * so every dismissal resets the text and the two layouts.
 */
package com.lorvolin.mprepubreader.bluetooth;

import android.view.View;
import android.widget.PopupWindow;

import com.lorvolin.mprepubreader.R;

/**
 * Restores the idle view: default progress text, download view VISIBLE, progress view GONE.
 */
final class PopupDismissListener implements PopupWindow.OnDismissListener {
    final BluetoothConnectedActivity activity;

    PopupDismissListener(BluetoothConnectedActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss() {
        this.activity.downloadProgressText.setText(R.string.default_bluetooth_download_book_progress);
        this.activity.connectedLayout.setVisibility(View.VISIBLE);
        this.activity.downloadBookLayout.setVisibility(View.GONE);
    }
}
