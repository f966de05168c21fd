/*
 * Click handler that finishes the BluetoothConnectedActivity it was built with, closing that
 * screen.
 */
package com.lorvolin.mprepubreader.bluetooth;

import android.view.View;

final class CloseClickListener implements android.view.View.OnClickListener {
    final BluetoothConnectedActivity activity;

    CloseClickListener(BluetoothConnectedActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.finish();
    }
}
