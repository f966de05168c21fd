/*
 * Forwards every device reported by an LE scan to the default EventBus as a find event; signal
 * strength and scan record are dropped.
 */
package com.lorvolin.mprepubreader.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import org.greenrobot.eventbus.EventBus;

import app.bluetooth.BluetoothEvent;

final class LeScanResultCallback implements BluetoothAdapter.LeScanCallback {
    @Override
    public final void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        EventBus.getDefault().post((new BluetoothEvent("BLUETOOTH_DEVICE_FIND_EVENT", device)));
    }
}
