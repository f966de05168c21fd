/*
 * Delayed step of BleBluetoothService.connect: on the service's handler it opens a GATT client to
 * the device and stores it as the service's gatt.
 */
package com.lorvolin.mprepubreader.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCallback;

final class ConnectGattTask implements Runnable {
    final BleBluetoothService service;
    final BluetoothDevice device;

    ConnectGattTask(BleBluetoothService service, BluetoothDevice device) {
        this.service = service;
        this.device = device;
    }

    @Override
    public final void run() {
        BluetoothGattCallback callback = service.gattCallback;
        // With autoConnect false, a direct connection is attempted, and the returned GATT replaces
        // the service's previous reference.
        service.gatt = this.device.connectGatt(service, false, callback);
    }
}
