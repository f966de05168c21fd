/*
 * Broadcast receiver that forwards each discovered Bluetooth device to the service's event bus. It
 * reacts only to the action string of BluetoothDevice.ACTION_FOUND, reads the device from the
 * EXTRA_DEVICE extra, and posts a BLUETOOTH_DEVICE_FIND_EVENT. Intents without a device are
 * dropped.
 */
package com.lorvolin.mprepubreader.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.bluetooth.BluetoothEvent;

final class DeviceFoundReceiver extends BroadcastReceiver{
    final BleBluetoothService service;

    DeviceFoundReceiver(BleBluetoothService service) {
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if("android.bluetooth.device.action.FOUND".equals(intent.getAction())) {
            BluetoothDevice device = (BluetoothDevice)intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
            if(device != null) {
                this.service.eventBus.post(new BluetoothEvent("BLUETOOTH_DEVICE_FIND_EVENT", device));
            }

        }
    }
}
