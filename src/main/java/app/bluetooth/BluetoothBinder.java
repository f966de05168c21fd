/*
 * Binder handed to bound clients so they can reach, through getService, the BleBluetoothService
 * instance it was built with.
 */
package app.bluetooth;

import android.os.Binder;

import com.lorvolin.mprepubreader.bluetooth.BleBluetoothService;

public final class BluetoothBinder extends Binder {
    final BleBluetoothService service;

    public BluetoothBinder(final BleBluetoothService _service) {
        super();
        this.service = _service;
    }

    public final BleBluetoothService getService() {
        return this.service;
    }
}
