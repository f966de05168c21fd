/*
 * Handles clicks for two buttons of the device list screen: action 0 closes the activity, and any
 * other action starts a Bluetooth scan once the GPS check passes.
 */
package com.lorvolin.mprepubreader.bluetooth.devices;

import android.view.View;

final class ActivityClickListener implements View.OnClickListener {
	public final int action;
	final BluetoothDevicesActivity activity;
	public ActivityClickListener(BluetoothDevicesActivity act, int but) {
		action = but;
		activity = act;
	}
	@Override
	public final void onClick(View view) {
		switch (action) {
			case 0:
				activity.finish();
			break;

			default:
				if (BluetoothDevicesActivity.ensureGpsEnabled(activity)) {
					activity.bluetoothService.startScan();
				}
			break;
		}
	}
}
