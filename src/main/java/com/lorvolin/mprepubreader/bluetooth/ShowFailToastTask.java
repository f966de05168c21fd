/*
 * Shows the generic failure message on the service's handler thread. It creates one toast on first
 * use and, on later runs, resets the text and duration of that same toast held in the service's
 * toast field before showing it again.
 */
package com.lorvolin.mprepubreader.bluetooth;

import android.widget.Toast;

import com.lorvolin.mprepubreader.R;

final class ShowFailToastTask implements Runnable {
    final BleBluetoothService service;
    final int failMessageRes;

    ShowFailToastTask(BleBluetoothService service) {
        this.service = service;
        this.failMessageRes = R.string.result_failed;
    }

    @Override
    public final void run() {
        Toast toast = this.service.toast;
        int messageRes = this.failMessageRes;
        if (toast == null) {
            this.service.toast = Toast.makeText(this.service.getApplicationContext(), messageRes, Toast.LENGTH_SHORT);
        } else {
            this.service.toast.setText(this.service.getApplicationContext().getString(messageRes));
            this.service.toast.setDuration(Toast.LENGTH_SHORT);
        }

        this.service.toast.show();
    }
}
