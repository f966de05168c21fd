/*
 * Timeout that startScan posts; it ends the scan 10 seconds after the scan began.
 */
package com.lorvolin.mprepubreader.bluetooth;

final class StopScanTask implements Runnable {
    final BleBluetoothService service;

    StopScanTask(BleBluetoothService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        this.service.stopScan();
    }
}
